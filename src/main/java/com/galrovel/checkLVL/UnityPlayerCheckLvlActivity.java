/*
 * Connects a Unity game to Android licence checks and runtime permission requests, and reports
 * each result back through UnityPlayer.UnitySendMessage. Unity names its receiving object with
 * SetCurrGameObject, then calls CheckLvL, which builds a LibraryChecker with a ServerManagedPolicy
 * and starts the check at once. The licence callback turns the reason code into a RetryCallBack
 * digit sent to that object. Permission requests go through the static getPermissions, which
 * records a second receiver name that both the grant callback and onRequestPermissionsResult use.
 * toAPPDetailsSetting opens the system settings screen for this app.
 */
package com.galrovel.checkLVL;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.github.javiersantos.licensing.AESObfuscator;
import com.github.javiersantos.licensing.LibraryChecker;
import com.github.javiersantos.licensing.LibraryCheckerCallback;
import com.github.javiersantos.licensing.ServerManagedPolicy;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityPlayerCheckLvlActivity extends UnityPlayerActivity
{
  private static String TAG = "==== UnityPlayerCheckLvl====";
  static final byte[] SALT;

  static
  {
    // Placeholder: supply the app's own 20-byte obfuscator salt.
    byte[] salt = new byte[20];
    SALT = salt;
  }
  /**
   * Null until CheckLvL runs; doCheck and CheckLvLGooglePlay dereference it, while onDestroy
   * checks for null.
   */
  private LibraryChecker mChecker;
  private LibraryCheckerCallback mLicenseCheckerCallback;
  /**
   * Static receiver for permission results, set by getPermissions; it is separate from GameObject,
   * which receives licence results through SendMessage.
   */
  private static String unityCallbackName;
  private static String GameObject;
  /**
   * Handed to PermissionUtils.requestPermission in getPermissions; maps request codes 0 to 3 to
   * the success string sent to unityCallbackName, and any other code sends nothing.
   */
  private static PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant()
  {
    public void onPermissionGranted(int requestCode) {
      switch (requestCode) {
      case 0:
	Log.i("开启权限了", "允许CODE_GET_ACCOUNTS权限了");
	UnityPlayer.UnitySendMessage(UnityPlayerCheckLvlActivity.unityCallbackName, "onGetPermissionSuccess", 
	  "CODE_GET_ACCOUNTS");
	break;
      case 1:
	Log.i("开启权限了", "允许CODE_READ_PHONE_STATE权限了");
	UnityPlayer.UnitySendMessage(UnityPlayerCheckLvlActivity.unityCallbackName, "onGetPermissionSuccess", 
	  "CODE_READ_PHONE_STATE");
	break;
      case 2:
	Log.i("开启权限了", "允许CODE_ACCESS_COARSE_LOCATION权限了");
	UnityPlayer.UnitySendMessage(UnityPlayerCheckLvlActivity.unityCallbackName, "onGetPermissionSuccess", 
	  "CODE_ACCESS_COARSE_LOCATION");
	break;
      case 3:
	Log.i("开启权限了", "允许CODE_WRITE_EXTERNAL_STORAGE权限了");
	UnityPlayer.UnitySendMessage(UnityPlayerCheckLvlActivity.unityCallbackName, "onGetPermissionSuccess", 
	"CODE_WRITE_EXTERNAL_STORAGE");
	break;
      }
    }
  };

  protected void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);
  }

  public void SetCurrGameObject(String strParam)
  {
    Log.e(TAG, "SetCurrGameObject=" + strParam);
    // Must be set before a licence result arrives, otherwise SendMessage passes the still-null
    // static name to Unity.
    GameObject = strParam;
  }
  /**
   * Each call builds a new checker and callback, replacing any from an earlier call; strParam
   * becomes the checker's key.
   */
  public void CheckLvL(String strParam) {
    String deviceId = Settings.Secure.getString(getContentResolver(), "android_id");
    Log.e(TAG, "Package Name " + getPackageName() + " , Device ID：" + deviceId + " , Base 64key ：" + strParam);
    this.mChecker = new LibraryChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId)), 
      strParam);
    this.mLicenseCheckerCallback = new MyLicenseCheckerCallback();
    doCheck();
  }

  /**
   * Ignores strParam and reuses the checker and callback from the last CheckLvL call, so CheckLvL
   * must have run first.
   */
  public void CheckLvLGooglePlay(String strParam)
  {
    doCheck();
  }
  private void doCheck() {
    this.mChecker.checkAccess(this.mLicenseCheckerCallback);
  }

  /**
   * Static so the inner callback class can call it; all licence results go to GameObject.
   */
  private static void SendMessage(String strFunc, String strParam) {
    Log.e("=====UnityPlayerCheckLvlActivity=====", "SendMessage():" + strFunc + ";" + strParam);
    UnityPlayer.UnitySendMessage(GameObject, strFunc, strParam);
  }

  protected void onDestroy() {
    super.onDestroy();
    // The checker only exists once CheckLvL has been called.
    if (this.mChecker != null)
      this.mChecker.onDestroy();
  }
  
  /**
   * code must parse as an integer, or Integer.valueOf throws NumberFormatException; for example
   * "2" is forwarded as request code 2, whose grant reports CODE_ACCESS_COARSE_LOCATION, while "4"
   * is only logged.
   */
  public static void getPermissions(Activity activity, String code, String cName) {
    Log.e(TAG, "----getPermissions=" + code);
    unityCallbackName = cName;
    if (Integer.valueOf(code) <= 3)
      PermissionUtils.requestPermission(activity, Integer.valueOf(code), mPermissionGrant);
    else
      Log.i("UnityPlayerCheckLvlActivity", "--不支持开启当前权限");
  }
  
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // An interrupted request delivers empty arrays.
    if (permissions.length == 0 || grantResults.length == 0)
      return;
    // Only the first permission and its result are read, so a request for several permissions
    // reports just one of them.
    Log.i(TAG, " -- permissions" + permissions[0] + " , grantResults :" + grantResults[0]);
    // On denial the suffix is "noAsk" when shouldShowRequestPermissionRationale returns false,
    // which includes the case where the user chose not to be asked again; otherwise it is "ask". A
    // permission outside these four sends nothing.
    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
      if (permissions[0].equals("android.permission.GET_ACCOUNTS")) {
	if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
	  UnityPlayer.UnitySendMessage(unityCallbackName, "onGetPermissionFail", 
	  "CODE_GET_ACCOUNTS||noAsk");
	} else {
	  UnityPlayer.UnitySendMessage(unityCallbackName, "onGetPermissionFail", 
	    "CODE_GET_ACCOUNTS||ask");
	} 
      }
      else if (permissions[0].equals("android.permission.READ_PHONE_STATE")) {
	if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
	  UnityPlayer.UnitySendMessage(unityCallbackName, "onGetPermissionFail", 
	  "CODE_READ_PHONE_STATE||noAsk");
	} else {
	  UnityPlayer.UnitySendMessage(unityCallbackName, "onGetPermissionFail", 
	    "CODE_READ_PHONE_STATE||ask");
	} 
      }
      else if (permissions[0].equals("android.permission.ACCESS_COARSE_LOCATION")) {
	if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
	  UnityPlayer.UnitySendMessage(unityCallbackName, "onGetPermissionFail", 
	  "CODE_ACCESS_COARSE_LOCATION||noAsk");
	} else {
	  UnityPlayer.UnitySendMessage(unityCallbackName, "onGetPermissionFail", 
	  "CODE_ACCESS_COARSE_LOCATION||ask");
	} 
      }
      else if (permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
	if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
	  UnityPlayer.UnitySendMessage(unityCallbackName, "onGetPermissionFail", 
	  "CODE_WRITE_EXTERNAL_STORAGE||noAsk");
	} else {
	  UnityPlayer.UnitySendMessage(unityCallbackName, "onGetPermissionFail", 
	  "CODE_WRITE_EXTERNAL_STORAGE||ask");
	} 
      }
      } else if (permissions[0].equals("android.permission.GET_ACCOUNTS")) {
	// Granted: reports success with the same strings mPermissionGrant uses, and an unrecognised
	// permission again sends nothing.
	UnityPlayer.UnitySendMessage(unityCallbackName, "onGetPermissionSuccess", 
	"CODE_GET_ACCOUNTS");
      }
      else if (permissions[0].equals("android.permission.READ_PHONE_STATE")) {
	UnityPlayer.UnitySendMessage(unityCallbackName, "onGetPermissionSuccess", 
	"CODE_READ_PHONE_STATE");
      }
      else if (permissions[0].equals("android.permission.ACCESS_COARSE_LOCATION")) {
	UnityPlayer.UnitySendMessage(unityCallbackName, "onGetPermissionSuccess", 
	"CODE_ACCESS_COARSE_LOCATION");
      }
      else if (permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE"))
	UnityPlayer.UnitySendMessage(unityCallbackName, "onGetPermissionSuccess", 
	"CODE_WRITE_EXTERNAL_STORAGE");
    }

  public static void toAPPDetailsSetting(Activity act)
  {
    // The intent is built and started on the activity's UI thread, so callers on another thread,
    // such as Unity's, can use this method.
    act.runOnUiThread(new Runnable()
    {
      public void run() {
        Log.i(UnityPlayerCheckLvlActivity.TAG, " -- toAPPDetailsSetting");
        Intent mIntent = new Intent();
        // The flag starts the settings screen in its own task.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The two branches together cover every API level, since FROYO is the level just below
        // GINGERBREAD; newer devices open APPLICATION_DETAILS_SETTINGS for a package: URI naming
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
          mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
          mIntent.setData(Uri.fromParts("package", act.getPackageName(), null));
        }
        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
          mIntent.setAction("android.intent.action.VIEW");
          mIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
          mIntent.putExtra("com.android.settings.ApplicationPkgName", act.getPackageName());
        }
        act.startActivity(mIntent);
      }
    });
  }

  // Maps the licensing policy reason codes to the values reported to Unity.
  private class MyLicenseCheckerCallback
    implements LibraryCheckerCallback
  {
    /**
     * The library reports asynchronously, so the isFinishing guard drops results that arrive while
     * the activity is closing.
     */
    public void allow(int reason)
    {
      if (UnityPlayerCheckLvlActivity.this.isFinishing()) {
        return;
      }

      if (reason == 3144)
        Log.e(UnityPlayerCheckLvlActivity.TAG, "===== MyLicenseCheckerCallback Allow=====");
      else if (reason == 435)
        Log.e(UnityPlayerCheckLvlActivity.TAG, "=====MyLicenseCheckerCallback Not Licensed====");
      else if (reason == 2954)
        Log.e(UnityPlayerCheckLvlActivity.TAG, "===== MyLicenseCheckerCallback Licensed ===");
      else {
       Log.e(UnityPlayerCheckLvlActivity.TAG, "===== MyLicenseCheckerCallback Not Validation fails ====");
      }

      // Reason 3144 sends "1", 435 sends "2", 2954 sends "3", and any other value sends "4", all
      // under the RetryCallBack method name.
      if (reason == 3144) {
        SendMessage("RetryCallBack", "1");
      }
      else if (reason == 435) {
        SendMessage("RetryCallBack", "2");
      }
      else if (reason == 2954) {
        SendMessage("RetryCallBack", "3");
      }
      else
        SendMessage("RetryCallBack", "4");
    }

    /**
     * Uses the same guard and the same digit mapping as allow, so Unity cannot tell allow from
     * dontAllow by the message alone.
     */
    public void dontAllow(int reason)
    {
      if (UnityPlayerCheckLvlActivity.this.isFinishing()) {
        return;
      }

      if (reason == 3144)
        Log.e(UnityPlayerCheckLvlActivity.TAG, "=====dontAllow Allow=====");
      else if (reason == 435)
        Log.e(UnityPlayerCheckLvlActivity.TAG, "=====dontAllow Not Licensed====");
      else if (reason == 2954)
        Log.e(UnityPlayerCheckLvlActivity.TAG, "===== dontAllow Licensed ===");
      else {
       Log.e(UnityPlayerCheckLvlActivity.TAG, "===== dontAllow Not Validation fails ====");
      }

      if (reason == 3144) {
        SendMessage("RetryCallBack", "1");
      }
      else if (reason == 435) {
        SendMessage("RetryCallBack", "2");
      }
      else if (reason == 2954) {
        SendMessage("RetryCallBack", "3");
      }
      else
        SendMessage("RetryCallBack", "4");
    }

    /**
     * Only logged: no message reaches Unity, so after a library error the game object receives no
     * RetryCallBack.
     */
    public void applicationError(int errorCode)
    {
      if (UnityPlayerCheckLvlActivity.this.isFinishing()) {
        return;
      }

      Log.e(UnityPlayerCheckLvlActivity.TAG, "===== application Error：" + errorCode);
    }
  }
}
