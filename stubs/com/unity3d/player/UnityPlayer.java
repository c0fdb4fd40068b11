// Stand-in for the Unity engine's UnityPlayer: holds the game's activity and hands each message
// for the Unity side to standard output, one line each, so a person sees what Unity would receive.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + "): " + message);
    }
}
