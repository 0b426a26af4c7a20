package com.jalderio.mgame.getui;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the push messages that are waiting to be shown by the alert.
 */
public class PushDemoReceiver {

    public static final List<PushData> sDataList = new ArrayList<>();
}
