/*
 * Forwards SDK results as text to Unity, where each call invokes the method of the same name on
 * the scene object named by GAME_OBJECT.
 */
package com.jalderio.mgame.plugin;

import com.unity3d.player.UnityPlayer;

/**
 * Sends the SDK's results back to the game's Unity side.
 */
public class PluginCallback {

    /**
     * Must match the name of a GameObject in the Unity scene, or the messages reach no one.
     */
    private static final String GAME_OBJECT = "PluginCallback";

    public static void Sendunity3dHwLoginData(String data) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "Sendunity3dHwLoginData", data);
    }

    public static void Sendunity3dHwChangeAccount(String data) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "Sendunity3dHwChangeAccount", data);
    }

    public static void Sendunity3dInputString(String data) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "Sendunity3dInputString", data);
    }
}
