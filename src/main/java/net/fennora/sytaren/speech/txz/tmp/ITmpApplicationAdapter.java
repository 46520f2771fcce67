package net.fennora.sytaren.speech.txz.tmp;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application lifecycle hooks forwarded to the speech engine.
 */
public interface ITmpApplicationAdapter {
    void attachBaseContext(Context base);

    void onCreate();

    void onTrimMemory(int level);

    void onLowMemory();

    void onConfigurationChanged(Configuration newConfig);

    void onTerminate();
}
