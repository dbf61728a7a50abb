// Replaces the licensing library, which can't be had here. Google Play's licensing service, a
// licence server, can't be had either: its stand-in refuses every check.
package com.github.javiersantos.licensing;

import android.content.Context;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class LibraryChecker
{
  // The reason code that the activity's callback names "Not Licensed".
  private static final int NOT_LICENSED = 435;

  private final PublicKey mPublicKey;

  public LibraryChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey)
  {
    mPublicKey = generatePublicKey(encodedPublicKey);
  }

  private static PublicKey generatePublicKey(String encodedPublicKey)
  {
    try {
      byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
      return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    } catch (InvalidKeySpecException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public void checkAccess(LibraryCheckerCallback callback)
  {
    callback.dontAllow(NOT_LICENSED);
  }

  public void onDestroy()
  {
    // The service's stand-in answers at once, so no connection is left to release.
  }
}
