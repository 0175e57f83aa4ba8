package com.quadanex.oldery;

import android.content.Context;
import android.telephony.SignalStrength;

/**
 * Reads the phone's signal as a level from 0 (none) to 4 (great).
 */
public class NetMonSignalStrength {

    public NetMonSignalStrength(Context context) {
    }

    public int getLevel(SignalStrength signalStrength) {
        return signalStrength.getLevel();
    }
}
