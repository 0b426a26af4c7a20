/*
 * Stand-in for the Unity engine's player (the engine is not rebuilt). There is no engine here:
 * it only holds the activity that hosts the game, as Unity's own static does.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;
}
