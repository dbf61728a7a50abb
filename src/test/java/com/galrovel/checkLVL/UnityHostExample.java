package com.galrovel.checkLVL;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Unity host's part: Android launches the activity, the game's scripts call it, and
 * Android hands back the user's answer given as -Dgrant. Left out of the plain test run; started
 * with mvn test -Dtest=UnityHostExample -Dkey=... -Dpermission=... -Dgrant=true|false.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
  @Test
  public void run()
  {
    ShadowLog.stream = System.out;
    ActivityController<UnityPlayerCheckLvlActivity> controller =
      Robolectric.buildActivity(UnityPlayerCheckLvlActivity.class).setup();
    UnityPlayerCheckLvlActivity activity = controller.get();

    activity.SetCurrGameObject("LicenceObject");
    activity.CheckLvL(System.getProperty("key", ""));
    activity.CheckLvLGooglePlay("");

    UnityPlayerCheckLvlActivity.getPermissions(activity, System.getProperty("permission", "1"), "PermissionObject");
    PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    if (request != null) {
      boolean grant = Boolean.parseBoolean(System.getProperty("grant", "true"));
      if (grant)
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
      activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[]{grant ? 0 : -1});
    }

    UnityPlayerCheckLvlActivity.toAPPDetailsSetting(activity);
    System.out.println("Android starts " + shadowOf(activity).getNextStartedActivity().toUri(0));

    activity.finish();
    controller.pause().stop().destroy();
  }
}
