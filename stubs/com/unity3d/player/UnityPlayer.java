// Stand-in for Unity's com.unity3d.player.UnityPlayer, which the game brings: only the two members
// the plug-in uses. Unity is not rebuilt; each message is logged (tag "Unity") as Unity would deliver it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Real Unity invokes the method; this only logs.
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
