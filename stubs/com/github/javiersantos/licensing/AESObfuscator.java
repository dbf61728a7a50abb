// Replaces the licensing library, which can't be had here: the obfuscator that the policy would
// keep the licence server's answers with. The server's stand-in refuses every check and leaves
// nothing to keep.
package com.github.javiersantos.licensing;

public class AESObfuscator
{
  public AESObfuscator(byte[] salt, String applicationId, String deviceId)
  {
  }
}
