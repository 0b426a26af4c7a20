package com.m37.dtszj.a37;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.event.FlowEvent;
import com.lanrato.riversdk.purchase.error.GoogleErrorProcessor;
import com.lanrato.riversdk.purchase.stage.UnitedStatusCodeStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The rules that turn a Google Play error ("[code]message" from the store, at a purchase step) into
 * the game's result and the error tip's text.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreErrorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private FlowEvent.EventData toGame(int step, String msg) {
        Map<String, String> params = new HashMap<>();
        params.put("msg", msg);
        FlowEvent.EventData data = new FlowEvent.EventData("googlePlay", step, params, null);
        new UnitedStatusCodeStage(context, null).handleCallback(data);
        return data;
    }

    private Map<String, String> tip(String msg, PurchaseErrorTipDialog.DialogParams2 dialog) {
        Map<String, String> params = new HashMap<>();
        params.put("msg", msg);
        new GoogleErrorProcessor(context).process(dialog, 0, params);
        return params;
    }

    /** The store's cancel at a purchase step is a cancel; its other errors, and any before the steps, fail. */
    @Test
    public void storeErrorsBecomeTheGamesResult() {
        FlowEvent.EventData cancel = toGame(20040, "[1]User canceled");
        assertEquals(-1, cancel.getStatusCode());
        assertEquals("[20040][1]User canceled", cancel.getParams().get("msg"));
        assertEquals("20040", cancel.getParams().get("errorCode"));
        assertEquals(0, toGame(20040, "[7]Item already owned").getStatusCode());
        assertEquals(0, toGame(10005, "[1]User canceled").getStatusCode());

        FlowEvent.EventData uncoded = toGame(20040, "Server busy");
        assertEquals(0, uncoded.getStatusCode());
        assertEquals("[20040][10000]Server busy", uncoded.getParams().get("msg"));
    }

    /** The tip tells a known store error in the game's language; a store that lacks a permission offers to activate it. */
    @Test
    public void storeErrorsAreToldInTheTip() {
        PurchaseErrorTipDialog.DialogParams2 dialog = new PurchaseErrorTipDialog.DialogParams2();
        assertEquals("[20040][7]You already own this item.", tip("[20040][7]Item already owned", dialog).get("msg"));
        assertEquals("[20040][42]Odd", tip("[20040][42]Odd", dialog).get("msg"));
        assertEquals(PurchaseErrorTipDialog.Type.GENGERAL, dialog.type);

        assertEquals("[20040][6]The store needs a permission.", tip("[20040][6]data is null", dialog).get("msg"));
        assertEquals(PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM, dialog.type);
        assertEquals("Activate", dialog.buttonText);
        assertEquals("[20040][6]Purchase failed.", tip("[20040][6]Error", new PurchaseErrorTipDialog.DialogParams2()).get("msg"));
    }
}
