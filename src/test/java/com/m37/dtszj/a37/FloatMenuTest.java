package com.m37.dtszj.a37;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrato.riversdk.gm99.floatview.view.FloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The float menu: the role report's stage answer brings it onto the game's activity with the
 * server's items; switching account removes it; a menu the server turned off stays away.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest extends GameHost {

    /** The float view on the game's activity, or null. */
    private View floatView() {
        return find(game.getWindow().getDecorView());
    }

    private static View find(View view) {
        if (view instanceof FloatView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View view) {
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

    private void loginAndReportRole() throws Exception {
        post(20000, "");
        tap(nextActivity(), "tvFB");
        post(20004, "s1____Server 1____r1____Hero____5____x____x____x____x____x");
    }

    @Test
    public void roleReportShowsTheMenuAndSwitchingAccountRemovesIt() throws Exception {
        loginAndReportRole();
        View menu = floatView();
        assertNotNull(menu);
        assertTrue(menu.isShown());
        String items = texts((View) menu.getParent());
        assertTrue(items, items.contains("Account|") && items.contains("Events|") && items.contains("Forum|"));

        post(20002, "");
        View after = floatView();
        assertTrue(after == null || !after.isShown());
    }

    @Test
    public void menuTurnedOffByTheServerIsNotShown() throws Exception {
        server.backend.floatMenu.put("sdk_state", "0");
        loginAndReportRole();
        View menu = floatView();
        assertTrue(menu == null || !menu.isShown());
    }
}
