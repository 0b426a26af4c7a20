/*
 * Writes the coarse signal level reported by the telephony service to the host's debug log each
 * time it changes.
 */
package com.jalderio.mgame.getui;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.jalderio.mgame.util.Logger;

/**
 * Logs the signal strength level when it changes.
 */
public class GsmSignalStrListener extends PhoneStateListener {

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // getLevel gives a small bucket on the platform's scale, not a dBm reading.
        Logger.d("signal level:" + signalStrength.getLevel());
    }
}
