/*
 * Acts on push message JSON meant for the logged-in user. processWechatMsg drops messages whose
 * userid is not the current user's and dispatches on type: "location" starts route planning to the
 * shared point, "user_info" stores binding data, and "unbindDevice" clears it. Both binding cases
 * also update the guide layer when it is on top. shareLocation builds a route Bundle from the
 * current location and the pushed coordinates and drops repeats within 500 ms. On the main thread
 * it then either stops active navigation and waits for the stop callback, or goes straight to
 * route planning. Route planning replaces the map layer's driver or the whole layer stack, and the
 * app's activity is then brought forward.
 */
package net.fennora.sytaren.navi.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.io.UnsupportedEncodingException;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.bridge.NaviBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorBasePresentation;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.layer.AMapLayer;
import net.fennora.sytaren.navi.layer.MirrorBaseDriver;
import net.fennora.sytaren.navi.layer.WechatSendLocationGuideLayer;
import net.fennora.sytaren.navi.layer.driver.MirrorRouteDriver;
import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.navi.model.LocationInfo;
import net.fennora.sytaren.navi.presenter.AMapNaviDataCallback;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.navi.state.NavigationPage;
import net.fennora.sytaren.navi.state.NavigationStopType;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.presenter.VoiceStateProxy;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OpenAndSafeDriveAppState;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息解析及处理
 */
public class WechatSendMsgUtils {
    private static final String TAG = "WechatSendMsgUtils";
    private static WechatSendMsgUtils instance;
    /**
     * Time of the last accepted location share; it is updated only after the current-location
     * check passes.
     */
    private long lastClickTime;

    public static WechatSendMsgUtils getInstance() {
        if (instance == null) {
            synchronized (WechatSendMsgUtils.class) {
                if (instance == null) {
                    instance = new WechatSendMsgUtils();
                }
            }
        }
        return instance;
    }
    /**
     * @param application 应用上下文
     * @param custom      消息 JSON
     */
    public void processWechatMsg(final Application application, String custom) throws UnsupportedEncodingException {
        L.d(TAG,"custom == "+custom);
        try {
            String pushUserId = new JSONObject(custom).getString("userid");
            if (!TextUtils.equals(pushUserId, HttpApiBase.getUserId(application))) {
                L.d(TAG,"pushUserId == "+pushUserId + "currentUserId == " + HttpApiBase.getUserId(application));
                return;
            }
            String type = new JSONObject(custom).getString("type");
            if (TextUtils.equals(type, "location")) {
                String data = new JSONObject(custom).getString("data");
                shareLocation(application, data);
            } else if (TextUtils.equals(type, "user_info")){
                // Logs the bind action, then persists the raw data string under
                // "sp_wechat_user_info" before touching any UI.
                MobclickAgent.onAction(NewMotion.NAVI_SEARCH_WECHATBIND, "绑定");
                String userData = new JSONObject(custom).getString("data");
                SpUtil.put(application, "sp_wechat_user_info", userData);
                // The guide layer is updated only when it is the top layer other than speech;
                // otherwise storing the data is the only effect.
                Layer topLayer = LayerManager.get().getTopExcludeSpeech();
                if (topLayer instanceof WechatSendLocationGuideLayer){
                    WechatSendLocationGuideLayer guideLayer = (WechatSendLocationGuideLayer) topLayer;
                    guideLayer.setWechatUserData(userData);
                    guideLayer.showBindSuccess();
                }
            }else if (TextUtils.equals(type,"unbindDevice")){
                // Removing the stored binding happens whether or not the guide layer is showing.
                SpUtil.remove(application,"sp_wechat_user_info");
                Layer topLayer = LayerManager.get().getTopExcludeSpeech();
                L.d(TAG,"top layer === " +topLayer);
                if  (topLayer instanceof WechatSendLocationGuideLayer){
                    WechatSendLocationGuideLayer guideLayer = (WechatSendLocationGuideLayer) topLayer;
                    guideLayer.unBindSuccess();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接到微信传来的位置分享
     *
     * @param application 应用上下文
     * @param data        位置相关
     */
    private void shareLocation(final Application application, final String data) throws UnsupportedEncodingException {
        try {
            JSONObject wxMsgObj = new JSONObject(data).getJSONObject("wxmsg_poi");
            PXCForCar pxc = PXCService.getInstance(application).getPXCForCar();
            final LocationInfo currentLoc = LocationProviderProxy.get().getCurrentLocation();
            // Without a current fix there is no route start, so it shows a toast and stops before
            // the debounce time is updated.
            if (currentLoc == null ) {
                MToast.show(R.string.current_location_has_failure);
                return;
            }
            // Pushes at 1000 and 1300 ms: the second is dropped since 300 < 500; a third at 1600
            // ms is accepted because it is measured from 1000, the last accepted share.
            if (System.currentTimeMillis() - lastClickTime < 500) {
                L.e(TAG, " double click location share");
                return;
            }
            lastClickTime = System.currentTimeMillis();
            // An active voice session is torn down before navigation changes the screen.
            if (VoicePresenter.getPresenter().isAlive()) {
                VoiceStateProxy.get().destroyVoice();
            }
            // These arguments are handed to the new MirrorRouteDriver or AMapLayer in toRoutePlan.
            final Bundle args = new Bundle();
            args.putInt("Type", 6);
            args.putParcelable("ROUTE_START", currentLoc.naviPoint);
            NaviLatLng naviLatLng = new NaviLatLng();
            // A missing coordinate is caught here and the route end keeps whatever the NaviLatLng
            // constructor set; a non-numeric value throws NumberFormatException, which neither
            // catch handles.
            try {
                naviLatLng.setLatitude(Double.parseDouble(wxMsgObj.get("latitude").toString()));
                naviLatLng.setLongitude(Double.parseDouble(wxMsgObj.get("longitude").toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            args.putParcelable("ROUTE_END", naviLatLng);
            args.putString("ROUTE_FROM", "push");

            // Captured now and checked later inside the main-thread block.
            final Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    MToast.show("即将导航去微信位置");
                    // The one-shot callback is registered before stopNavigation is called so the
                    // stop event cannot be missed; it unregisters itself and then plans the route.
                    if (NaviBridge.getImpl().enableNavi() && NaviDataManager.isOnNavigation()) {
                        /*
                         正在导航时先停止导航，停止后再进行路径规划
                         */
                        NaviDataManager.get().registerDataCallback(new AMapNaviDataCallback() {
                            @Override
                            public void onNaviStopCallBack() {
                                NaviDataManager.get().unRegisterDataCallback(this);
                                toRoutePlan();
                            }

                            @Override
                            public void onNaviStartCallback(boolean isSuccess) { }

                            @Override
                            public void onRouteRecalculate() { }

                            @Override
                            public void onNavigationInfoChanged(AMapNaviInfo info) { }

                            @Override
                            public void onRouteLoadMap(NaviLatLng start, NaviLatLng end) { }

                            @Override
                            public void onRouteCalculateFail(boolean recaled) { }

                            @Override
                            public void onRouteRecalculateStart() { }

                            @Override
                            public void onRouteRecalculateStop() { }

                            @Override
                            public void onUpdateNavi(AMapNaviInfo amapNaviInfo) { }
                        });
                        NaviDataManager.get().stopNavigation(NavigationPage.SPEECH, NavigationStopType.CLICK);
                    } else {
                        toRoutePlan();
                    }
                }

                // With a map layer on top it swaps in a new route driver, first telling an
                // existing route driver not to destroy the voice presenter; otherwise every layer
                // is replaced by a new AMapLayer.
                private void toRoutePlan() {
                    Layer topLayer = LayerManager.get().getTopExcludeSpeech();
                    L.d(TAG, "toRoutePlan() ->>> top: " + topLayer);
                    if (topLayer instanceof AMapLayer) {
                        AMapLayer layer = (AMapLayer) topLayer;
                        MirrorBaseDriver driver = layer.getTopDriver();
                        if (driver instanceof MirrorRouteDriver) {
                            ((MirrorRouteDriver) driver).setDestroyVoicePresenter(false);
                        }
                        layer.replaceDriver(new MirrorRouteDriver(), args);
                    } else {
                        LayerManager.get().replaceAll(new AMapLayer(), args);
                    }
                }
            };
            // The true-mirror flag is cleared before navigation starts.
            if (MediaProjectService.getInstance().isTrueMirror()) {
                MediaProjectService.getInstance().setTrueMirror(false);
            }
            // Under a BaseActivity, the launch page is reset when the car link is connecting
            // without projection, and the runnable goes through runOnEasyConnect; any other
            // activity runs it directly.
            CBThreadPoolExecutor.runOnMainThread(() -> {
                if (topActivity instanceof BaseActivity) {
                    if (pxc.isConnecting() && !MediaProjectService.getInstance().isProjectionConnected()) {
                        /*
                         正在连接车机且未投屏时，重置启动页面
                         */
                        MirrorBasePresentation.resetLaunchLayerPage();
                    }
                    OpenAndSafeDriveAppState.getInstance().runOnEasyConnect(runnable);
                } else {
                    L.e(TAG, "activity is not BaseActivity");
                    runnable.run();
                }
            });
            // Brings the app's own activity forward if it is hidden.
            ActivityBridge.getImpl().showOwnActivityIfHidden();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
