package net.fennora.sytaren.navi.presenter.model;

import android.os.Handler;
import android.os.Looper;

import net.fennora.sytaren.navi.presenter.inter.INaviDataManager;

/**
 * Times a running navigation: after each full interval of driving the engine is told, so that it
 * can remind the driver to rest.
 */
public class NaviDataManagerModel {
    /** Two hours of navigation between reminders. */
    public static final long RECORD_INTERVAL_MS = 2 * 60 * 60 * 1000L;
    private final INaviDataManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeArrive = new Runnable() {
        @Override
        public void run() {
            manager.onRecordNavigationTimeArrive();
            handler.postDelayed(this, RECORD_INTERVAL_MS);
        }
    };

    public NaviDataManagerModel(INaviDataManager manager) {
        this.manager = manager;
    }

    public void startRecordNavigationTime() {
        handler.removeCallbacks(timeArrive);
        handler.postDelayed(timeArrive, RECORD_INTERVAL_MS);
    }

    public void stopRecordNavigationTime() {
        handler.removeCallbacks(timeArrive);
    }
}
