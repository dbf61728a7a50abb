// Stand-in for the Unity engine, which is not rebuilt here: the Unity player activity that the
// plug-in's activity extends, with nothing of the engine's.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity
{
}
