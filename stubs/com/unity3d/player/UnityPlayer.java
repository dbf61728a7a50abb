// Stand-in for the Unity engine, which is not rebuilt here: UnitySendMessage stands for the engine
// delivering a message to a game object's script, and logs what the game would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
  public static void UnitySendMessage(String gameObject, String methodName, String message)
  {
    Log.i("UnityPlayer", gameObject + " " + methodName + " " + message);
  }
}
