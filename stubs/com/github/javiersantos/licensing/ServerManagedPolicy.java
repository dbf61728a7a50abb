// Replaces the licensing library, which can't be had here: the policy that would keep the licence
// server's answers. The server's stand-in refuses every check and leaves nothing to keep.
package com.github.javiersantos.licensing;

import android.content.Context;

public class ServerManagedPolicy
{
  public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
  {
  }
}
