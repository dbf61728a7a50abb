// Replaces the licensing library, which can't be had here: the callback of a licence check.
package com.github.javiersantos.licensing;

public interface LibraryCheckerCallback
{
  void allow(int reason);

  void dontAllow(int reason);

  void applicationError(int errorCode);
}
