// Stand-in for APMPlus's runtime log (a monitoring service that can't be had here): it keeps the size it was given.
package com.apm.insight.log;

import android.content.Context;

public final class VLog {
    public static int maxSizeMb = -1;

    private VLog() {
    }

    public static void init(Context context, int sizeMb) {
        maxSizeMb = sizeMb;
    }
}
