package net.fennora.sytaren.common.base;

import android.app.Application;
import android.content.Context;

/**
 * The program's one Application (the host's App extends it): everything reaches the application
 * context through getInstance(), which is set as soon as the application has a base context.
 */
public class MainApplication extends Application {

    private static MainApplication sInstance;

    public static MainApplication getInstance() {
        return sInstance;
    }

    /** Called with the host application by EcSdkManager.preInit; the host must extend this class. */
    public static void setInstance(Application application) {
        sInstance = (MainApplication) application;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
