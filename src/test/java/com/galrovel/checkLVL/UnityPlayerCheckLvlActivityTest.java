package com.galrovel.checkLVL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerCheckLvlActivityTest
{
  private static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";

  private ActivityController<UnityPlayerCheckLvlActivity> controller;
  private UnityPlayerCheckLvlActivity activity;

  @Before
  public void launch()
  {
    // setup() takes the activity through create, start and resume, so each test begins with a
    // running activity.
    controller = Robolectric.buildActivity(UnityPlayerCheckLvlActivity.class).setup();
    activity = controller.get();
  }

  // What the game received, as the Unity stand-in logs it.
  private static List<String> sent()
  {
    List<String> messages = new ArrayList<>();
    // Each entry reads "gameObject method message", because UnitySendMessage joins its three
    // arguments with spaces.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
      messages.add(item.msg);
    return messages;
  }

  private static String publicKey() throws Exception
  {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    // The X.509 encoding of a real RSA key is what LibraryChecker's KeyFactory accepts. NO_WRAP
    // keeps the Base64 text on a single line.
    generator.initialize(1024);
    return Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
  }

  @Test
  public void licenceCheckIsRefusedAndSentToTheGameObject() throws Exception
  {
    activity.SetCurrGameObject("Licence");
    activity.CheckLvL(publicKey());
    // Both entry points are expected to produce the same refusal for the chosen game object, one
    // message per call.
    assertEquals(Arrays.asList("Licence RetryCallBack 2"), sent());
    activity.CheckLvLGooglePlay("");
    assertEquals(Arrays.asList("Licence RetryCallBack 2", "Licence RetryCallBack 2"), sent());
  }

  @Test
  public void keyThatIsNotAKeyIsRefused()
  {
    activity.SetCurrGameObject("Licence");
    // This is Base64 text but not an X.509 key, so the stub's InvalidKeySpecException becomes
    // IllegalArgumentException before any message is sent.
    assertThrows(IllegalArgumentException.class, () -> activity.CheckLvL("bm90IGEga2V5"));
    assertEquals(Arrays.asList(), sent());
  }

  @Test
  public void finishingActivitySendsNothing() throws Exception
  {
    activity.SetCurrGameObject("Licence");
    // After finish() the refusal must not reach the game.
    activity.finish();
    activity.CheckLvL(publicKey());
    assertEquals(Arrays.asList(), sent());
  }

  @Test
  public void destroyRunsWithOrWithoutAChecker() throws Exception
  {
    // A second activity is destroyed without any check, while the first one is destroyed after a
    // check.
    Robolectric.buildActivity(UnityPlayerCheckLvlActivity.class).setup().destroy();
    activity.CheckLvL(publicKey());
    controller.destroy();
  }

  @Test
  public void permissionIsAskedForThenReportedOnceGranted()
  {
    // The code arrives as a string. Code 1 is index 1 of PermissionUtils' table, READ_PHONE_STATE,
    // which is not yet granted, so Android is asked and nothing is sent.
    UnityPlayerCheckLvlActivity.getPermissions(activity, "1", "Permissions");
    PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(Arrays.asList(READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));
    assertEquals(1, request.requestCode);
    assertEquals(Arrays.asList(), sent());

    // Once the permission is granted, the same call reports success at once without asking.
    shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
    UnityPlayerCheckLvlActivity.getPermissions(activity, "1", "Permissions");
    assertEquals(Arrays.asList("Permissions onGetPermissionSuccess CODE_READ_PHONE_STATE"), sent());
  }

  @Test
  public void codeAboveThreeSendsNothing()
  {
    UnityPlayerCheckLvlActivity.getPermissions(activity, "4", "Permissions");
    assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    assertEquals(Arrays.asList(), sent());
  }

  @Test
  public void userAnswerIsReported()
  {
    UnityPlayerCheckLvlActivity.getPermissions(activity, "2", "Permissions");
    String[] permissions = {"android.permission.ACCESS_COARSE_LOCATION"};
    // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED. A denial gives noAsk while the
    // rationale flag is false and ask once it is true. Empty arrays add no message, so four calls
    // yield three messages.
    activity.onRequestPermissionsResult(2, permissions, new int[]{0});
    activity.onRequestPermissionsResult(2, permissions, new int[]{-1});
    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
    activity.onRequestPermissionsResult(2, permissions, new int[]{-1});
    activity.onRequestPermissionsResult(2, new String[0], new int[0]);
    assertEquals(Arrays.asList(
        "Permissions onGetPermissionSuccess CODE_ACCESS_COARSE_LOCATION",
        "Permissions onGetPermissionFail CODE_ACCESS_COARSE_LOCATION||noAsk",
        "Permissions onGetPermissionFail CODE_ACCESS_COARSE_LOCATION||ask"), sent());
  }

  @Test
  public void appDetailsSettingIsOpened()
  {
    UnityPlayerCheckLvlActivity.toAPPDetailsSetting(activity);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
    // The data URI is built from the app's own package name.
    assertEquals(Uri.parse("package:com.galrovel.checkLVL"), intent.getData());
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
  }
}
