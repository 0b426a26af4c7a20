/*
 * Tests the start of the game and how its messages reach the SDK. The launcher activity game is
 * already running: its test layout exists and it holds the game id, platform code and device from
 * the SDK's init. Role messages are checked through the fields that reach server.backend after a
 * guest login, and the exit dialog's answer through the SDK callback. The text editor and the
 * push-message list are built directly with Robolectric.
 */
package com.m37.dtszj.a37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.jalderio.mgame.getui.PushData;
import com.jalderio.mgame.getui.PushDemoReceiver;
import com.jalderio.mgame.myactivity.AlertActivity;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        // These are filled from the SDK's init result once the launcher is up.
        assertEquals("17", game.m_Gid);
        assertEquals("gm99", game.m_PtCode);
        assertNotNull(game.m_Device);
    }

    @Test
    public void roleReportPayloadIsSplitIntoTheSdkCall() throws Exception {
        // Roles are reported only after a guest login: 20000 opens the chooser, and tvGuest picks
        // the guest login.
        post(20000, "");
        tap(nextActivity(), "tvGuest");
        // Ten fields: server id, server name, role id, role name and level, then five more; the
        // asserts read the first, third and fourth fields.
        post(20004, "s7____Server 7____r42____Hero____12____x____x____x____x____x");
        Map<String, String> role = server.backend.roles.values().iterator().next();
        assertEquals("s7", role.get("gameServerId"));
        assertEquals("r42", role.get("roleId"));
        assertEquals("Hero", role.get("roleName"));
        // Empty trailing fields are still fields: the report goes through.
        post(20004, "s7____Server 7____r43____Mage____3____________________");
        // The assert reads r43 from the first stored entry.
        assertEquals("r43", server.backend.roles.values().iterator().next().get("roleId"));
    }

    @Test
    public void createRolePayloadReportsTheNewCharacter() throws Exception {
        post(20000, "");
        tap(nextActivity(), "tvGuest");
        // Create-role fields come in another order: server id, server name, a flag, role name,
        // then role id.
        post(20003, "s3____S3____1____Knight____r9____1____guild____t0____t1____0");
        Map<String, String> role = server.backend.roles.values().iterator().next();
        assertEquals("s3", role.get("gameServerId"));
        assertEquals("r9", role.get("roleId"));
        assertEquals("Knight", role.get("roleName"));
    }

    /**
     * The Login button sends the typed text to Unity as Sendunity3dInputString(Ann) and then
     * finishes the editor.
     */
    @Test
    public void textEditorHandsTheTextBackToUnity() throws Exception {
        Activity editor = Robolectric.buildActivity(TextEditorActivity.class).setup().get();
        ((EditText) editor.findViewById(editor.getResources().getIdentifier("username", "id", editor.getPackageName()))).setText("Ann");
        tap(editor, "login");
        assertTrue(lastUnityMessage().endsWith("Sendunity3dInputString(Ann)"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void exitDialogAnswersTheGamesChoice() throws Exception {
        // A one-element array lets the anonymous callback write the status.
        final int[] code = {0};
        RiverSDKApi.getInstance().sqSDKExitGame(game, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> data) {
                code[0] = statusCode;
            }
        });
        settle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button answers the game with status 1.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, code[0]);
    }

    /**
     * Pushes are added oldest first, and item 0 of the list is the newest. The finally block
     * empties the static sDataList so the entries do not reach other tests.
     */
    @Test
    public void alertListsThePushMessagesNewestFirst() {
        PushData first = new PushData();
        first.title = "Old";
        first.msg = "first";
        PushData second = new PushData();
        second.title = "New";
        second.msg = "second";
        PushDemoReceiver.sDataList.add(first);
        PushDemoReceiver.sDataList.add(second);
        try {
            Activity alert = Robolectric.buildActivity(AlertActivity.class).setup().get();
            ListView list = alert.findViewById(alert.getResources().getIdentifier("lv", "id", alert.getPackageName()));
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("New", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
        } finally {
            PushDemoReceiver.sDataList.clear();
        }
    }
}
