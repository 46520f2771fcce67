// Stand-in for APMPlus performance monitoring (a monitoring service that can't be had here). It measures
// nothing: it keeps whether it was initialised and the configuration it was started with.
package com.bytedance.apm.insight;

import android.content.Context;

public final class ApmInsight {
    private static final ApmInsight INSTANCE = new ApmInsight();

    private boolean initialised;
    private ApmInsightInitConfig startedWith;

    public static ApmInsight getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        initialised = true;
    }

    public void start(ApmInsightInitConfig config) {
        startedWith = config;
    }

    public boolean isInitialised() {
        return initialised;
    }

    public ApmInsightInitConfig getStartedWith() {
        return startedWith;
    }
}
