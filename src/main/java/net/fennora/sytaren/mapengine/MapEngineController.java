package net.fennora.sytaren.mapengine;

import android.view.View;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.VoiceBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.navi.state.NavigationPage;
import net.fennora.sytaren.navi.state.NavigationStopType;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

/**
 * Which map engine the map pages use: 10 is AMap, 11 is Baidu. The map last admitted is kept in the
 * settings, so the next start opens the same one; listeners hear each change on the main thread.
 * The navi engine is the one that navigates now: only one of the two does at a time.
 */
public class MapEngineController {
    public static final String TAG = "MapEngineController";
    public static final int MAP_TYPE_GD = 10;
    public static final int MAP_TYPE_BD = 11;
    public static final String KEY_PRE_MAP_TYPE = "pre_map_type";

    private static volatile MapEngineController sInstance;

    private final List<OnCurrentMapChangeListener> mapChangeListeners = new CopyOnWriteArrayList<>();
    private int preMapType;
    private int naviEngine;
    @Nullable
    private View mapView;

    public static MapEngineController get() {
        if (sInstance == null) {
            synchronized (MapEngineController.class) {
                if (sInstance == null) {
                    sInstance = new MapEngineController();
                }
            }
        }
        return sInstance;
    }

    private MapEngineController() {
        preMapType = SpUtil.getInt(MainApplication.getInstance(), KEY_PRE_MAP_TYPE, MAP_TYPE_GD);
        naviEngine = preMapType;
    }

    public boolean isPreMapTypeBd() {
        return preMapType == MAP_TYPE_BD;
    }

    public boolean isPreMapTypeGd() {
        return preMapType == MAP_TYPE_GD;
    }

    /**
     * Makes type the current map and stores it. Unknown types and the map already current change
     * nothing and are not told to the listeners.
     */
    public void admitCurrentMap(int type) {
        if (type != MAP_TYPE_GD && type != MAP_TYPE_BD) {
            L.e(TAG, "admitCurrentMap unknown type " + type);
            return;
        }
        if (type == preMapType) {
            return;
        }
        L.d(TAG, "admitCurrentMap " + preMapType + " -> " + type);
        preMapType = type;
        SpUtil.put(MainApplication.getInstance(), KEY_PRE_MAP_TYPE, type);
        CBThreadPoolExecutor.runOnMainThread(() -> {
            for (OnCurrentMapChangeListener listener : mapChangeListeners) {
                listener.onCurrentMapChanged(type);
            }
        });
    }

    /**
     * Switches the map pages to type; the navigation of the other engine does not go on.
     */
    public void changeCurrentMapType(int type, @Nullable OnMapTypeChangedCallback callback) {
        switchNaviEngine(type);
        admitCurrentMap(type);
        if (callback != null) {
            callback.onMapTypeChanged(preMapType);
        }
    }

    /**
     * Switches to the map that is not current; the callback gets the map now current.
     */
    public void changeOtherMapType(@Nullable OnMapTypeChangedCallback callback) {
        changeCurrentMapType(isPreMapTypeBd() ? MAP_TYPE_GD : MAP_TYPE_BD, callback);
    }

    /**
     * The engine of type navigates from now on: a Baidu navigation ends the AMap one.
     */
    public void switchNaviEngine(int type) {
        L.d(TAG, "switchNaviEngine " + naviEngine + " -> " + type);
        naviEngine = type;
        if (type == MAP_TYPE_BD && NaviDataManager.isOnNavigation()) {
            NaviDataManager.get().stopNavigation(NavigationPage.MAIN_NAVIGATION, NavigationStopType.AUTO);
        }
    }

    /**
     * Speaks a navigation prompt of the map engine; bPreempt 1 speaks it at once, else after what is
     * being spoken.
     */
    public void playTts(String text, int bPreempt) {
        VoiceBridge.getImpl().tts(bPreempt == 1 ? 0 : 1, text);
    }

    /**
     * 1 while a voice session holds the speaker, so the map engine waits with its prompt; else 0.
     */
    public int getTtsStatus() {
        return VoiceBridge.getImpl().isSpeechAlive() ? 1 : 0;
    }

    public void setMapView(@Nullable View mapView) {
        this.mapView = mapView;
    }

    public void registerMapChangeListener(OnCurrentMapChangeListener listener) {
        if (listener != null && !mapChangeListeners.contains(listener)) {
            mapChangeListeners.add(listener);
        }
    }

    public void unRegisterMapChangeListener(OnCurrentMapChangeListener listener) {
        mapChangeListeners.remove(listener);
    }

    public interface OnCurrentMapChangeListener {
        void onCurrentMapChanged(int type);
    }

    public interface OnMapTypeChangedCallback {
        void onMapTypeChanged(int mapType);
    }
}
