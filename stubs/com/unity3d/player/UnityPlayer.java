// Stand-in for Unity's player, the engine that loads this plug-in: it holds the game's Activity
// and prints each message sent to the game on one line.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only prints; Unity calls that method on the named GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
