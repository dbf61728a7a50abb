package com.galrovel.checkLVL;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils
{
  // Indexed by request code, with the names that onRequestPermissionsResult reports.
  private static final String[] requestPermissions = {
    "android.permission.GET_ACCOUNTS",
    "android.permission.READ_PHONE_STATE",
    "android.permission.ACCESS_COARSE_LOCATION",
    "android.permission.WRITE_EXTERNAL_STORAGE"
  };

  public interface PermissionGrant
  {
    void onPermissionGranted(int requestCode);
  }

  /**
   * Reports a granted permission at once; else asks Android, whose answer comes back to the
   * activity's onRequestPermissionsResult.
   */
  public static void requestPermission(Activity activity, int requestCode, PermissionGrant permissionGrant)
  {
    String permission = requestPermissions[requestCode];
    if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
      permissionGrant.onPermissionGranted(requestCode);
    else
      ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
  }
}
