package com.m37.dtszj.a37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The start: the launcher comes up on its test layout and the SDK's init result reaches the game;
 * the game's messages reach the SDK with their fields; the text editor hands its text back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameHost {

    @Test
    public void launcherShowsTestLayoutAndGetsInitResult() {
        assertNotNull(game.findViewById(game.getResources().getIdentifier("button_local_push", "id", game.getPackageName())));
        assertEquals("17", game.m_Gid);
        assertEquals("gm99", game.m_PtCode);
        assertNotNull(game.m_Device);
    }

    @Test
    public void roleReportPayloadIsSplitIntoTheSdkCall() throws Exception {
        post(20000, "");
        tap(nextActivity(), "tvGuest");
        post(20004, "s7____Server 7____r42____Hero____12____x____x____x____x____x");
        Map<String, String> role = server.backend.roles.values().iterator().next();
        assertEquals("s7", role.get("gameServerId"));
        assertEquals("r42", role.get("roleId"));
        assertEquals("Hero", role.get("roleName"));
    }

    @Test
    public void textEditorHandsTheTextBackToUnity() throws Exception {
        Activity editor = Robolectric.buildActivity(TextEditorActivity.class).setup().get();
        ((EditText) editor.findViewById(editor.getResources().getIdentifier("username", "id", editor.getPackageName()))).setText("Ann");
        tap(editor, "login");
        assertTrue(lastUnityMessage().endsWith("Sendunity3dInputString(Ann)"));
        assertTrue(editor.isFinishing());
    }
}
