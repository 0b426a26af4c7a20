/*
 * Records the name of every tracked event into EventDao, the store whose records
 * FirebaseConditionEventListener reads for multi conditions.
 */
package com.lanrato.riversdk.core.monitor.listener;

import android.content.Context;

import com.lanrato.riversdk.analytics.EventLog;
import com.lanrato.riversdk.analytics.TrackListener;
import com.lanrato.riversdk.core.monitor.dao.EventDao;

/**
 * 接收打点事件后，将事件记录到本地数据库
 */
public class RecordEventListener implements TrackListener {
    private Context context;

    public RecordEventListener(Context context) {
        // Keeps the application context, so the listener never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onTrack(EventLog eventLog) {
        EventDao.getInstance().recordEvent(context, eventLog.getEventName());
    }
}
