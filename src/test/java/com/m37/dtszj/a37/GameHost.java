package com.m37.dtszj.a37;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.lanrato.riversdk.billing.BillingHelper;
import com.lanrato.riversdk.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.floatview.view.FloatView;
import com.jalderio.mgame.plugin.UnityPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.gameserver.GameServer;

/**
 * Test base that does the device's and the Unity side's part: the stand-in server running and
 * pointed at, the game's activity launched from the manifest's Application, messages posted to
 * UnityPlugin.sdkHandler, and activities that the SDK starts brought up.
 */
public abstract class GameHost {

    protected GameServer server;
    protected UnityTestActivity game;
    /** The intent that starts the game; a plain launch unless beforeLaunch sets one. */
    protected Intent launchIntent;
    private static ActivityController<UnityTestActivity> gameController;
    private static ActivityController<? extends Activity> shownController;

    @Before
    public void launch() throws Exception {
        server = new GameServer();
        server.start();
        UnityPlayer.sentMessages.clear();
        BillingHelper.owned.clear();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.m37.dtszj.a37.firebaseinitprovider");
        beforeLaunch();
        // The SDK keeps its float view for the process; a game started earlier may have left one.
        FloatViewManager.INSTANCE.destroy();
        gameController = Robolectric.buildActivity(UnityTestActivity.class, launchIntent).setup();
        game = gameController.get();
        shownController = null;
        settle();
    }

    /** What is on the device before the game starts. */
    protected void beforeLaunch() {
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper while the SDK's worker threads and the server answer. When the SDK's
     * activity on top has finished, the game's activity comes back to the front, as on a device.
     */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            if (shownController != null && shownController.get().isFinishing()) {
                shownController.pause().stop().destroy();
                shownController = null;
                gameController.resume();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The player closes the game and starts it again; what the SDK stored on the device stays. The
     * SDK's float view, kept for the process, goes as a new process would not have it.
     */
    protected void restartGame() throws InterruptedException {
        FloatViewManager.INSTANCE.destroy();
        gameController.pause().stop().destroy();
        gameController = Robolectric.buildActivity(UnityTestActivity.class).setup();
        game = gameController.get();
        settle();
    }

    /** Logs in with Facebook on the login screen and reports the role r1 on server s1. */
    protected void loginAndReportRole() throws Exception {
        post(20000, "");
        tap(nextActivity(), "tvFB");
        reportRole();
    }

    /** Reports the role r1 on server s1, as the game does each time the player enters it. */
    protected void reportRole() throws InterruptedException {
        post(20004, "s1____Server 1____r1____Hero____5____x____x____x____x____x");
    }

    protected void post(int code, String payload) throws InterruptedException {
        Message.obtain(UnityPlugin.sdkHandler, code, payload).sendToTarget();
        settle();
    }

    /** Brings up the next activity that was started, as the device would; null if none was. */
    protected static Activity nextActivity() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        if (shownController == null) {
            gameController.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        shownController = controller;
        settle();
        return controller.get();
    }

    protected static void tap(Activity activity, String idName) throws InterruptedException {
        View view = activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
        view.performClick();
        settle();
    }

    protected static void tap(android.app.Dialog dialog, String idName) throws InterruptedException {
        View view = dialog.findViewById(dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName()));
        view.performClick();
        settle();
    }

    /** The first view of the type in a view and its children, or null. */
    protected static View findByClass(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByClass(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The float view on the game's activity, or null. */
    protected View floatView() {
        return findByClass(game.getWindow().getDecorView(), FloatView.class);
    }

    /** The texts of a view and its children, each followed by "|". */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    protected static String lastUnityMessage() {
        return UnityPlayer.sentMessages.isEmpty() ? null : UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }
}
