/*
 * Drives the SDK's login flow by posting messages as the game, tapping views looked up by resource
 * name, and checking three outputs: the messages sent to Unity, the accounts held by the server's
 * backend, and the toasts and dialogs shown. openLoginScreen posts message 20000 and returns the
 * SDKLoginActivity that must follow. registerOnTheLoginScreen builds on openLoginScreen to create
 * and log in an account, which several tests then reuse. The post, tap, settle, nextActivity,
 * lastUnityMessage and server members come from GameHost, so each test starts from the state its
 * launch leaves.
 */
package com.m37.dtszj.a37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.login2.LoginPresenterImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.gameserver.GameBackend;

/**
 * Login from the game's message 20000 through the login screen to the game's Unity side, on the
 * stand-in server: guest, register and account login, Facebook, switch account, and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends GameHost {

    private Activity openLoginScreen() throws Exception {
        // Message 20000 with an empty body must start the login screen; the activity is matched by
        // simple class name, and callers tap its views.
        post(20000, "");
        Activity login = nextActivity();
        assertEquals("SDKLoginActivity", login.getClass().getSimpleName());
        return login;
    }

    /** Opens the login screen and registers through its dialog. */
    private void registerOnTheLoginScreen(String account, String password) throws Exception {
        tap(openLoginScreen(), "btnOpenRegister");
        // getLatestDialog returns the newest dialog, so btnOpenRegister must be the last thing
        // that opened one.
        Dialog register = ShadowDialog.getLatestDialog();
        type(register, "etRegisterAccount", account);
        type(register, "etRegisterPassword", password);
        type(register, "etConfirmPassword", password);
        tap(register, "btnRegister");
    }

    private static void type(Object window, String idName, String text) {
        // The root is the decor view of a Dialog, or else of an Activity, so any other window type
        // throws ClassCastException. An id name that does not resolve gives id 0, findViewById
        // returns null, and setText then throws NullPointerException.
        android.view.View root = window instanceof Dialog ? ((Dialog) window).getWindow().getDecorView() : ((Activity) window).getWindow().getDecorView();
        ((EditText) root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()))).setText(text);
    }

    @Test
    public void guestLoginReachesTheGame() throws Exception {
        tap(openLoginScreen(), "tvGuest");
        String message = lastUnityMessage();
        assertNotNull(message);
        // The message has the form name(fields). The text between the first '(' and the final
        // character is split on "____". For example, "F(A____B____C)" gives ["A", "B", "C"]. Index
        // 0 is the login type, 1 the uid, 2 the token, and 5 must be "ring".
        String[] fields = message.substring(message.indexOf('(') + 1, message.length() - 1).split("____");
        assertEquals("ANYNOMOUS_TYPE", fields[0]);
        // A guest login adds an account to the backend, and the test takes the first one from the
        // map.
        GameBackend.Account account = server.backend.accounts.values().iterator().next();
        assertEquals(account.uid, fields[1]);
        assertEquals(account.token, fields[2]);
        assertEquals("ring", fields[5]);
    }

    @Test
    public void registeredAccountLogsInAgainAndWrongPasswordIsRefused() throws Exception {
        registerOnTheLoginScreen("ann01", "secret1");
        assertTrue(server.backend.accounts.containsKey("ann01"));
        // Registering both stores the account and logs it in, so the game gets NORMAL_TYPE
        // followed by the new uid.
        assertTrue(lastUnityMessage().contains("NORMAL_TYPE____" + server.backend.accounts.get("ann01").uid));

        // Switch account: logout, then the login screen again.
        post(20002, "");
        Activity again = nextActivity();
        // This count of messages sent to Unity is the baseline, so the test can prove that a
        // refused login sends none.
        int sent = com.unity3d.player.UnityPlayer.sentMessages.size();
        type(again, "etAccount", "ann01");
        type(again, "etPassword", "wrong");
        tap(again, "btnLogin");
        assertEquals(sent, com.unity3d.player.UnityPlayer.sentMessages.size());
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());

        type(again, "etPassword", "secret1");
        tap(again, "btnLogin");
        // After message 20002, a successful login reaches the game as Sendunity3dHwChangeAccount
        // with the same login type and uid.
        assertTrue(lastUnityMessage().contains("Sendunity3dHwChangeAccount(NORMAL_TYPE____" + server.backend.accounts.get("ann01").uid));
    }

    @Test
    public void savedAccountListKeepsThePasswordEncrypted() throws Exception {
        registerOnTheLoginScreen("ann01", "secret1");
        // The saved list sits in shared preferences under PREF_ACCOUNTS. It begins with the
        // account name and '-', and the plain password must not appear in it.
        String saved = game.getSharedPreferences("RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME", 0).getString("PREF_ACCOUNTS", "");
        assertTrue(saved, saved.startsWith("ann01-"));
        assertFalse(saved, saved.contains("secret1"));
        // The login screen's account list gets the password back.
        assertEquals("secret1", new LoginPresenterImpl().getUserInfoList(game).get(0).getPwd());
    }

    @Test
    public void registerNeedsTheAgreementAndMatchingPasswords() throws Exception {
        tap(openLoginScreen(), "btnOpenRegister");
        Dialog register = ShadowDialog.getLatestDialog();
        type(register, "etRegisterAccount", "bob01");
        type(register, "etRegisterPassword", "pw1");
        type(register, "etConfirmPassword", "pw2");
        // ivAgree toggles the agreement. The first tap turns it off, so registration is refused on
        // the agreement before the passwords are compared. The second tap turns it back on, and
        // the mismatch is then reported.
        tap(register, "ivAgree");
        tap(register, "btnRegister");
        assertEquals("Please agree to the terms first.", ShadowToast.getTextOfLatestToast());
        tap(register, "ivAgree");
        tap(register, "btnRegister");
        assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt may create an account on the server.
        assertTrue(server.backend.accounts.isEmpty());
    }

    @Test
    public void logoutMessageEndsTheSession() throws Exception {
        tap(openLoginScreen(), "tvGuest");
        assertTrue(RiverSDKApi.getInstance().sqSDKhasLogin());
        // The float view is only checked after the role report, and message 20001 must hide it or
        // remove it, so floatView may return null.
        reportRole();
        assertTrue(floatView().isShown());
        post(20001, "");
        assertFalse(RiverSDKApi.getInstance().sqSDKhasLogin());
        assertTrue(floatView() == null || !floatView().isShown());
    }

    @Test
    public void facebookLoginGivesABoundAccount() throws Exception {
        tap(openLoginScreen(), "tvFB");
        assertTrue(lastUnityMessage().contains("FACEBOOK_TYPE____"));
        // A Facebook login creates a backend account whose key starts with "fb_".
        assertTrue(server.backend.accounts.keySet().iterator().next().startsWith("fb_"));
    }

    @Test
    public void autoLoginOfABannedAccountShowsTheBanOnTheLoginScreen() throws Exception {
        registerOnTheLoginScreen("cat01", "pw");
        // The ban is set on the backend after registration, so it only takes effect on the next
        // login, which is the automatic one made with the saved account.
        server.backend.accounts.get("cat01").banStartDate = "2026-12-01";
        server.backend.accounts.get("cat01").banReason = "cheating";
        int sent = com.unity3d.player.UnityPlayer.sentMessages.size();
        // The saved account logs in by itself; the server refuses it, and the login screen shows why.
        post(20000, "");
        assertNotNull(nextActivity());
        // A refused automatic login sends nothing to Unity; the reason appears in the dialog's
        // tv_reason view.
        assertEquals(sent, com.unity3d.player.UnityPlayer.sentMessages.size());
        Dialog ban = ShadowDialog.getLatestDialog();
        String reason = ((TextView) ban.findViewById(ban.getContext().getResources().getIdentifier("tv_reason", "id", ban.getContext().getPackageName()))).getText().toString();
        assertTrue(reason, reason.contains("cheating"));
    }

    @Test
    public void emptyFieldKeepsLoginDisabled() throws Exception {
        Activity login = openLoginScreen();
        type(login, "etAccount", "ann01");
        // A password made only of spaces counts as empty, so btnLogin stays disabled and no
        // message reaches Unity.
        type(login, "etPassword", "  ");
        assertFalse(login.findViewById(login.getResources().getIdentifier("btnLogin", "id", login.getPackageName())).isEnabled());
        assertNull(lastUnityMessage());
    }

    @Test
    public void closingTheLoginScreenTellsTheGameItWasCancelled() throws Exception {
        // The one-element array lets the anonymous callback store the status; it stays 0 if the
        // callback never runs.
        final int[] code = {0};
        RiverSDKApi.getInstance().sqSDKPresentLoginView(game, new SDKCallback() {
            @Override
            public void onResult(int statusCode, java.util.Map<String, String> data) {
                code[0] = statusCode;
            }
        });
        settle();
        Activity login = nextActivity();
        tap(login, "ivClose");
        // Closing with ivClose must report -1 to the callback and finish the activity.
        assertEquals(-1, code[0]);
        assertTrue(login.isFinishing());
    }
}
