/*
 * Stand-in for Unity's host activity (the engine is not rebuilt). It makes no player, so
 * mUnityPlayer stays null and the game's activity shows its own test layout.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
