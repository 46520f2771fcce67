/*
 * Hosts a map for a shared group session in the mirror container. It builds a `SytarenMapView` in
 * code and restores its camera from a static status string. The layer saves that string on pause,
 * unless the map is following or the user left the group. Creation starts location once fine
 * location is granted. On a virtual context it then asks for background location and, when that
 * allows it, the notification permission. A view-change listener registers the speech-choice proxy
 * only while a search view is on top. `mvwSuccess` posts group preview and leave commands to the
 * map container's queue.
 */
package net.fennora.sytaren.baidumap.layer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import net.sytaren.baidumap.base.BaseFloatChildView;
import net.sytaren.baidumap.bridge.EngineBaiduBridge;
import net.sytaren.baidumap.inter.BaiduViewChangeListener;
import net.sytaren.baidumap.utils.BdLocationManager;
import net.sytaren.baidumap.utils.GroupInfoManager;
import net.sytaren.baidumap.view.SytarenMapView;
import net.sytaren.baidumap.view.MirrorCarSearchSpeechView;
import net.sytaren.baidumap.view.SearchSpeechView;
import net.sytaren.baidumap.view.mirror.MirrorSearchView;
import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.baidumap.GroupInfoController;
import net.fennora.sytaren.bridge.VoiceBridge;
import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.VirtualContext;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.view.BaiduMapChoiceViewProxy;
import net.fennora.sytaren.permission.CheckingPermissionEntityUtils;
import net.fennora.sytaren.permission.CheckingPostNotificationPermission;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.mvw.MVWListener;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeMode;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.LocationPermissionManager;
import net.fennora.sytaren.utils.PermissionCheck;

public class GroupMapLayer extends BaseLayer implements MVWListener {

    public static final String TAG = "GroupMapLayer";

    /**
     * Static, so the camera status outlives a single layer: `onPause` writes it and the next
     * `onCreate` passes it to `setMapStatusJson`.
     */
    public static String BD_MAP_GROUP_STATUS = "";

    public SytarenMapView mapView;

    public FrameLayout mapContainer;

    public ConstraintLayout rootLayout;
    public BaiduMapChoiceViewProxy choiceViewProxy;
    /**
     * Records whether the proxy is registered, so it is unregistered only once after each
     * registration.
     */
    public boolean speechChoiceShowing = false;

    /**
     * Posted with a 100 ms delay from `onResume` and removed in `onPause` and `onDestroy`, so it
     * never runs on a paused or destroyed map.
     */
    private final Runnable resumeMapRunnable = () -> {
        if (mapView != null) {
            mapView.onResume();
        }
    };

    /**
     * Any of the three search view types registers the choice proxy; any other top view
     * unregisters it, but only if it was registered before.
     */
    public final BaiduViewChangeListener viewChangeListener = new BaiduViewChangeListener() {
        @Override
        public void onTopViewChanged(BaseFloatChildView topView) {
            L.d(TAG, "onTopViewChanged topView = " + topView);
            if (topView instanceof SearchSpeechView || topView instanceof MirrorSearchView || topView instanceof MirrorCarSearchSpeechView) {
                VoiceBridge.getImpl().registerSpeechChoiceAction(choiceViewProxy);
                speechChoiceShowing = true;
            } else {
                if (speechChoiceShowing) {
                    VoiceBridge.getImpl().unRegisterMulSpeechChoiceAction(choiceViewProxy);
                    speechChoiceShowing = false;
                }
            }
        }
    };

    @Override
    public int containerId() {
        return R.id.mirror_container;
    }

    /**
     * Adds on top of the existing stack instead of replacing it; does nothing if this layer is
     * already on top.
     */
    public static void topClick() {
        if (LayerManager.get().getTop() instanceof GroupMapLayer) {
            L.d(TAG, "GroupMapLayer already at the top level");
            return;
        }
        LayerManager.get().add(new GroupMapLayer());
    }

    /**
     * The `instanceof` test also rejects a null result, so a missing layer is ignored.
     */
    public static void popClick() {
        Layer groupLayer = LayerManager.get().findLayerByTag(TAG);
        if (groupLayer instanceof  GroupMapLayer) {
            groupLayer.finish();
        }
    }

    /**
     * The proxy is fetched before the listener that uses it is added. The saved status is applied
     * before `createMap(8)`. The scale control is shown only when not mirrored.
     */
    @Override
    public void onCreate(@NonNull View contentView) {
        super.onCreate(contentView);
        choiceViewProxy = BaiduMapChoiceViewProxy.getProxy();
        mapContainer = contentView.findViewById(R.id.fl_map_container);
        rootLayout = contentView.findViewById(R.id.cl_root);
        mapView = new SytarenMapView(getContext());
        mapContainer.addView(mapView);
        mapView.setMapStatusJson(BD_MAP_GROUP_STATUS);
        mapView.createMap(8);
        mapView.showScaleControl(!isMirror());
        mapView.addViewChangeListener(viewChangeListener);
        requestLocationPermission();

    }

    /**
     * Permission is checked against the top activity, not the layer context. Once granted, now or
     * later through request code 13, location starts and the background request follows. A denial
     * does nothing further.
     */
    private void requestLocationPermission() {
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        L.d(TAG(), "activity:" + activity);
        if (activity != null) {
            if (PermissionCheck.checkPermissionGrant(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                BdLocationManager.get().startLocation(activity);
                requestBackgroundLocation();
            } else {
                PermissionCheck.startCheckPermission(13,
                        granted -> {
                            if (granted) {
                                BdLocationManager.get().startLocation(activity);
                                requestBackgroundLocation();
                            }
                        });
            }
        } else {
            L.w(TAG(), "activity is null");
        }
    }

    /**
     * Runs only for a `VirtualContext` on API 29 or higher, and needs a top activity and a context
     * that is not itself an Activity; otherwise it returns or just logs.
     */
    private void requestBackgroundLocation() {
        Context context = getContext();
        if (!(context instanceof VirtualContext)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean onPhone = context instanceof Activity;
            Activity activity = ActivityStackManager.getInstance().getTopActivity();
            if (activity != null && !onPhone) {
                LocationPermissionManager.getInstance().requestBackgroundLocationPermission(activity, granted -> {
                    checkNotificationPermission(activity, granted);
                });
            } else {
                L.d(TAG(), "activity:" + activity + ", onPhone:" + onPhone);
            }
        }
    }

    /**
     * The notification permission (entity type 18) is requested only on API 33 or higher, when the
     * type 8 permissions are granted and the Android 13 request has not yet been made.
     */
    private void checkNotificationPermission(Activity activity, boolean granted) {
        boolean isLocationPermissionGranted = PermissionCheck.checkPermissionGrant(activity, PermissionCheck.getRequestPermissions(8));
        if (isLocationPermissionGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!CheckingPostNotificationPermission.isIsRequestedForAndroid13()) {
                PermissionCheck.checkFennoRaPermissions(CheckingPermissionEntityUtils.getCheckingPermissionFromType(getContext(),
                        18), b -> L.d(TAG(), "NOTIFICATION_BAR permission = " + b));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_baidu_group;
    }

    /**
     * Always consumes the back press and hands it to the engine bridge as a back-button click.
     */
    @Override
    public boolean onBackPressed() {
        EngineBaiduBridge.getImpl().onBackBtnClick(true);
        return true;
    }

    public boolean isMirror() {
        return getContext() instanceof VirtualContext;
    }

    @Override
    public boolean shouldApplyStatusBarMargin() {
        return true;
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        L.d(TAG(), "onThemeChanged()");
        rootLayout.setBackgroundColor(theme.color(R.color.c_bg));
    }

    @Override
    public void onThemeModeChanged(@NonNull ThemeMode mode) {
        super.onThemeModeChanged(mode);
    }

    @Override
    public List<String> getMvwWords() {
        return null;
    }

    /**
     * Always returns false, and the work runs later on the container's queue. Unlike
     * `BaiduMapLayer`, only speech sources -100 and 1 proceed. Preview starts the on-phone looper
     * and exiting preview stops it. Leaving sets `isExitBySelf`, so the next `onPause` drops the
     * saved camera status.
     */
    @Override
    public boolean mvwSuccess(String text, IProcessInterceptor mProcessInterceptor) {
        L.d(TAG(), "mvwSuccess:" + text);
        mapContainer.post(new Runnable() {
            @Override
            public void run() {
                L.d(TAG(), "VoicePresenter.getPresenter().getSpeechFrom():" + VoicePresenter.getPresenter().getSpeechFrom());
                if (VoicePresenter.getPresenter().getSpeechFrom() != -100 && VoicePresenter.getPresenter().getSpeechFrom() != 1)
                    return;
                if ("预览群友".equals(text)) {
                    GroupInfoManager.get().seeAll(true);
                    GroupInfoManager.get().startOnphoneLooper();
                } else if ("退出预览群友".equals(text)) {
                    GroupInfoManager.get().exitSeeAll(true);
                    GroupInfoManager.get().stopOnPhoneLooper();
                } else if ("离开群".equals(text)) {
                    GroupInfoManager.isExitBySelf = true;
                    GroupInfoController.get().onExitRoom();
                    GroupInfoManager.get().stopOnPhoneLooper();
                }
            }
        });
        return false;
    }

    /**
     * The listener and any pending resume are removed before the map is destroyed; the looper is
     * stopped even when `mapView` is null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d(TAG(), "onDestroy()");
        if (mapView != null) {
            mapView.removeViewChangeListener(viewChangeListener);
            mapView.removeCallbacks(resumeMapRunnable);
            mapView.onDestroy();
        }
        GroupInfoManager.get().stopOnPhoneLooper();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            // Clearing the status when the map follows or the user left means the next layer
            // starts without the old camera; otherwise the current status is saved.
            if (mapView.isMapFollowing() || GroupInfoManager.isExitBySelf) {
                BD_MAP_GROUP_STATUS = null;
            } else {
                BD_MAP_GROUP_STATUS = mapView.getMapStatusJson();
            }
            mapView.removeCallbacks(resumeMapRunnable);
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            // Removing before posting leaves at most one pending resume when `onResume` runs
            // several times within 100 ms.
            mapView.removeCallbacks(resumeMapRunnable);
            mapView.postDelayed(resumeMapRunnable, 100);
        }
    }

    @Override
    public String TAG() {
        return TAG;
    }

    @NonNull
    @Override
    public String getStatFriendlyName() {
        return null;
    }
}
