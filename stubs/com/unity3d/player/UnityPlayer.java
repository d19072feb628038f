// Stand-in for Unity's player, which the Unity engine supplies; it only logs what Java sends to Unity.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;

import org.fmod.FMODAudioDevice;

public class UnityPlayer {
    private FMODAudioDevice r = new FMODAudioDevice();

    /**
     * The context is ignored; Unity's player is a view built on it.
     */
    public UnityPlayer(Context context) {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
