package com.m37.dtszj.a37;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.lanrato.riversdk.gm99.floatview.view.CircleMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The float menu: the role report's stage answer brings it onto the game's activity with the
 * server's items; switching account removes it; a menu the server turned off stays away.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest extends GameHost {

    @Test
    public void menuTurnedOffByTheServerIsNotShown() throws Exception {
        server.backend.floatMenu.put("sdk_state", "0");
        loginAndReportRole();
        View menu = floatView();
        assertTrue(menu == null || !menu.isShown());
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * One session, as the float menu keeps its state for the life of the process: the role report
     * brings the menu; a tap on the logo opens it; an item tap opens the item's page and clears its
     * red point on the server; switching account removes the menu.
     */
    @Test
    public void menuOfOneSession() throws Exception {
        loginAndReportRole();
        View logo = floatView();
        assertNotNull(logo);
        assertTrue(logo.isShown());
        String items = texts((View) logo.getParent());
        assertTrue(items, items.contains("Account|") && items.contains("Events|") && items.contains("Forum|"));

        touch(logo, MotionEvent.ACTION_DOWN, 5, 5);
        touch(logo, MotionEvent.ACTION_UP, 5, 5);
        settle();
        View menu = findByClass(game.getWindow().getDecorView(), CircleMenu.class);
        assertTrue(menu.isShown());
        View events = menu.findViewWithTag("Events");
        float x = events.getLeft() + events.getWidth() / 2f;
        float y = events.getTop() + events.getHeight() / 2f;
        for (View parent = (View) events.getParent(); parent != menu; parent = (View) parent.getParent()) {
            x += parent.getLeft();
            y += parent.getTop();
        }
        touch(menu, MotionEvent.ACTION_UP, x, y);
        settle();
        Activity page = nextActivity();
        assertNotNull(page);
        assertTrue(page.getIntent().toUri(0), page.getIntent().toUri(0).contains("events"));
        assertTrue(server.backend.riverActions.toString(), server.backend.riverActions.toString().contains("clear_red_point"));
        page.finish();
        settle();

        post(20002, "");
        View after = floatView();
        assertTrue(after == null || !after.isShown());
    }
}
