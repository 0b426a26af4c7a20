package com.m37.dtszj.a37;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.provider.FirebaseInitProvider;
import com.jalderio.mgame.plugin.UnityPlugin;
import com.lanrato.riversdk.gm99.floatview.view.FloatView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.gameserver.GameServer;

/**
 * The start (not a test): builds the game's Application from the manifest, launches its activity
 * with the stand-in game server running, then posts the message codes of the system property
 * "messages" to UnityPlugin.sdkHandler as the Unity side does ("code" or "code:payload", separated
 * by spaces) and prints what the game gets back. "tap:viewId" taps a view of the dialog or activity
 * on screen, as the player would, "type:viewId=text" types the text into it, and
 * "open:activityClass" opens a screen of the game as its Unity side does. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    private static GameServer server;
    private static Activity shown;
    private static ActivityController<UnityTestActivity> gameController;
    private static ActivityController<? extends Activity> shownController;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GameServer();
        System.out.println("[server] " + server.start());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        // Android creates the providers that the manifest declares (Firebase's start-up one).
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.m37.dtszj.a37.firebaseinitprovider");
        gameController = Robolectric.buildActivity(UnityTestActivity.class).setup();
        UnityTestActivity activity = gameController.get();
        shown = activity;
        settle();
        System.out.println("[init] gid=" + field(activity, "m_Gid") + " pid=" + field(activity, "m_Pid")
                + " ptCode=" + field(activity, "m_PtCode") + " device=" + field(activity, "m_Device"));
        for (String item : System.getProperty("messages", "").trim().split("\\s+")) {
            if (item.isEmpty()) {
                continue;
            }
            if (item.startsWith("tap:")) {
                System.out.println("[tap] " + item.substring(4));
                tap(item.substring(4));
                settle();
                continue;
            }
            if (item.startsWith("type:")) {
                System.out.println("[type] " + item.substring(5));
                String[] view = item.substring(5).split("=", 2);
                TextView field = (TextView) find(view[0]);
                if (field != null) {
                    field.setText(view.length > 1 ? view[1] : "");
                }
                settle();
                continue;
            }
            if (item.startsWith("open:")) {
                System.out.println("[open] " + item.substring(5));
                shown.startActivity(new Intent(shown, Class.forName(item.substring(5))));
                settle();
                continue;
            }
            int colon = item.indexOf(':');
            int code = Integer.parseInt(colon < 0 ? item : item.substring(0, colon));
            String payload = colon < 0 ? "" : item.substring(colon + 1);
            System.out.println("[post] " + code + " " + payload);
            Message.obtain(UnityPlugin.sdkHandler, code, payload).sendToTarget();
            settle();
        }
    }

    /** Runs the main looper until the SDK's background work has had time to come back, then prints the screen. */
    private static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            if (shownController != null && shown.isFinishing()) {
                // The SDK's screen closed: the game's activity comes back to the front.
                shownController.pause().stop().destroy();
                shownController = null;
                gameController.resume();
                shown = gameController.get();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            System.out.println("[toast] " + (toast.getView() != null ? texts(toast.getView(), false) : ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog] " + texts(dialog.getWindow().getDecorView(), true));
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            // No activity of the game answers it (a browser page, the store): the device would hand it on.
            System.out.println("[intent] " + next.getAction() + " " + next.getDataString());
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        while (next != null && next.getComponent() != null) {
            // The device would show the activity that the SDK started; the start shows it too.
            if (shownController == null) {
                gameController.pause();
            }
            shownController = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            shown = shownController.get();
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            System.out.println("[activity] " + shown.getClass().getSimpleName() + " " + texts(shown.getWindow().getDecorView(), true));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The float view stays on the game's decor view after the SDK hides or destroys it; it shows
        // only while the game's activity is in front. Its container holds the menu's items too.
        View floatView = GameHost.findByClass(gameController.get().getWindow().getDecorView(), FloatView.class);
        if (floatView != null && floatView.isShown() && shown == gameController.get()) {
            System.out.println("[float menu] " + texts((View) floatView.getParent(), false));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("mgame".equals(item.tag)) {
                System.out.println("[game log] " + item.msg);
            }
        }
        ShadowLog.clear();
    }

    private static void tap(String idName) {
        View view = find(idName);
        if (view != null) {
            view.performClick();
        }
    }

    /** The view of the dialog or activity on screen, or null (and said) if there is none. */
    private static View find(String idName) {
        int id = shown.getResources().getIdentifier(idName, "id", shown.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = shown.findViewById(id);
        }
        if (view == null) {
            System.out.println("[view] no view " + idName);
        }
        return view;
    }

    private static String texts(View view, boolean shownOnly) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && (!shownOnly || view.isShown()) && ((TextView) view).getText().length() > 0) {
            sb.append('"').append(((TextView) view).getText()).append("\" ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i), shownOnly));
            }
        }
        return sb.toString();
    }

    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
