/*
 * Shows a full-screen map layer and routes the app's map entry points, lifecycle events and voice
 * commands into its `BaiduMapView`. The static `to…Page` methods and `topClick` replace the whole
 * layer stack with a new instance. The page methods first put an action code in the layer's
 * arguments. `onCreate` finds the view, reads that code in `onAction` and hands it to
 * `BdFlowManager.checkPlan` after a short delay. Later calls are forwarded to `mapView` once it is
 * set. `mvwSuccess` matches recognized phrases against fixed regex patterns and posts the chosen
 * map or navigation action to the main thread.
 */
package net.fennora.sytaren.baidumap.layer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.sytaren.baidumap.model.StoragePoiInfo;
import net.sytaren.baidumap.utils.BdFlowManager;
import net.sytaren.baidumap.utils.StoragePoiManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.baidumap.view.BaiduMapView;
import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.mapengine.MapEngineController;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.mvw.MVWListener;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.L;

public class BaiduMapLayer extends BaiduMapBaseLayer implements MVWListener {

    /**
     * `popClick` passes this constant to `findLayerByTag`, and `TAG()` returns the same value, so
     * both must stay in step.
     */
    public static final String TAG = "BaiduMapLayer";


    @NonNull
    @Override
    public String getStatFriendlyName() {
        return "";
    }

    @Override
    public String TAG() {
        return TAG;
    }

    /**
     * Bundle key under which `openWithAction` stores the action code; `onAction` reads it back
     * with -1 as the default.
     */
    public static final String KEY_ACTION = "action";

    /**
     * Assigned in `onCreate` from the layout, so it is null before that; this is why the
     * forwarding methods check it first.
     */
    public BaiduMapView mapView;

    /**
     * Action codes passed by the entry points: home 0, company 1, search 3, collect 4, history 5.
     */
    public static void toHomePage(){
        openWithAction(0);
    }


    public static void toCompanyPage(){
        openWithAction(1);
    }


    public static void toSearchPage(){
        openWithAction(3);
    }


    public static void toCollectPage(){
        openWithAction(4);
    }


    public static void toHistoryPage(){
        openWithAction(5);
    }


    /**
     * Checks run in order: a disabled bridge only logs, an existing top instance stops the call,
     * and active navigation is stopped with `StopType.CLICK` before the stack is replaced with a
     * new layer carrying the action.
     */
    private static void openWithAction(int action){
        if(!BMapBridge.get().enableBMap()) {
            L.e(TAG,"BMapBridge enableBMap is FALSE");
            return ;
        }

        // Because of this early return, a page request made while this layer is already on top
        // does not re-run `checkPlan`.
        if(LayerManager.get().getTop() instanceof BaiduMapLayer) {
            L.d(TAG,"BaiduMapLayer already at the top level");
            return;
        }

        if (BMapBridge.get().isNavigation()) {
            BMapBridge.get().stopNavigation(BMapBridge.StopType.CLICK);
        }


        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ACTION,action);
        LayerManager.get().replaceAll(new BaiduMapLayer(),bundle);
    }

    /**
     * -1 means no action; it stays -1 when there are no arguments or the key is absent, as after
     * `topClick`, which passes no bundle.
     */
    public int mapAction = -1;

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);

        // Marks the Baidu engine as the current map before the view is looked up.
        MapEngineController.get().admitCurrentMap(MapEngineController.MAP_TYPE_BD);

        mapView = view.findViewById(R.id.fl_baidu_container);

        // Must run after `mapView` is assigned, since the action it schedules works on the shown
        // map.
        onAction();

        PXCService.getInstance(getContext()).getPXCForRV().isMirroring();

    }

    /**
     * Example: `toSearchPage` stores 3, and this method then posts `checkPlan(context, 3)` to the
     * main thread 100 ms later; with -1 nothing is posted.
     */
    private void onAction() {
        Bundle args = getArguments();
        if(args != null){
            mapAction = args.getInt(KEY_ACTION,-1);
        }

        L.d(TAG,"onAction mMapAction = "+mapAction);
        if(mapAction != -1){
            CBThreadPoolExecutor.runOnMainThread(()->{
                BdFlowManager.get().checkPlan(getContext(), mapAction);
            },100L);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_bmap;
    }

    /**
     * The route plan is exited only when no navigation is running, so active guidance is not
     * cancelled when the layer goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mapView != null) mapView.onDestroy();
        if(!BMapBridge.get().isNavigation()){
            BMapBridge.get().onExitRoutePlan();
        }
    }

    /**
     * The view is paused and then stopped; `onResume` reverses this, with start before resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mapView != null) {
            mapView.onPause();
            mapView.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mapView != null) {
            mapView.onStart();
            mapView.onResume();
        }

    }

    /**
     * Uses the base container when hosted in an Activity; any other context gets the mirror map
     * container.
     */
    @Override
    public int containerId() {
        return getContext() instanceof Activity ? super.containerId() : R.id.mirror_map_container;
    }

    /**
     * Enabling is synchronous, while `onSplitMirrorStop` posts the disable to the view's message
     * queue, so it runs after the current work finishes.
     */
    @Override
    public void onSplitMirrorStart() {
        super.onSplitMirrorStart();
        mapView.onSplitMirrorStart(true);
    }

    @Override
    public void onSplitMirrorStop() {
        super.onSplitMirrorStop();
        mapView.post(() -> mapView.onSplitMirrorStart(false));
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
    }

    /**
     * Wake words for this layer; they match `threeDModePattern` and `threeDCarHeadUpPattern`
     * exactly, which `mvwSuccess` maps to visual mode 3.
     */
    @Override
    public List<String> getMvwWords() {
        return Arrays.asList("3D模式","3D车头朝上");
    }



    /**
     * Finishes the layer found by `TAG`; does nothing when none is in the stack.
     */
    public static void popClick(){

        Layer layer = LayerManager.get().findLayerByTag(TAG);
        if(layer != null) layer.finish();

    }

    /**
     * Works like `openWithAction` but passes no bundle, so no action runs, and it does not stop
     * navigation first.
     */
    public static void topClick(boolean isChangeCarLogo) {
        if (!BMapBridge.get().enableBMap()) {
            L.e(TAG, "BMapBridge enableBMap is FALSE");
            return;
        }

        if (LayerManager.get().getTop() instanceof BaiduMapLayer) {
            L.d(TAG, "BaiduMapLayer already at the top level");
            return;
        }


        LayerManager.get().replaceAll(new BaiduMapLayer());
    }



    public void onClickSearchButton() {
        if (null != mapView) {
            mapView.onClickSearchButton();
        }
    }

    public void onClickSearchItem(int mSelectIndex, Boolean showMulSearch) {
        if (null != mapView) {
            mapView.onClickSearchItem(mSelectIndex,showMulSearch);
        }
    }

    public void onMapResetLocation() {
        if (null != mapView) {
            mapView.onMapResetLocation();
        }
    }

    public void onTraffic(boolean enabled) {
        if (null != mapView) {
            mapView.onTraffic(enabled);
        }
    }

    public void zoomIn() {
        if (null != mapView) mapView.zoomIn();

    }

    public void zoomOut(){
        if (null != mapView) mapView.zoomOut();
    }

    public void setCarVisual(int carVisual) {
        if (null != mapView) mapView.setCarVisual(carVisual);
    }

    public void popReserveFollow() {
        if (null != mapView) mapView.popReserveFollow();
    }


    /**
     * All patterns are used with `matches()`, so the whole phrase must match; for example,
     * `openTrafficPattern` accepts the phrase both with and without the optional group.
     */
    public static final Pattern openTrafficPattern = Pattern.compile("打开(实时)?路况");
    public static final Pattern closeTrafficPattern = Pattern.compile("关闭(实时)?路况");
    public static final Pattern zoomInPattern = Pattern.compile("放大地图");
    public static final Pattern zoomOutPattern = Pattern.compile("缩小地图");
    public static final Pattern threeDModePattern = Pattern.compile("3D模式");
    public static final Pattern threeDCarHeadUpPattern = Pattern.compile("3D车头朝上");
    public static final Pattern carHeadUpPattern = Pattern.compile("车头向上|车头朝上");
    public static final Pattern northUpPattern = Pattern.compile("正?北向上|正?北朝上");
    private static final Pattern autoModePattern = Pattern.compile("自动模式");
    private static final Pattern dayModePattern = Pattern.compile("白天模式");
    private static final Pattern nightModePattern = Pattern.compile("((夜晚)|(夜间))(模式)");
    private static final Pattern searchPattern = Pattern.compile("打开搜索");
    private static final Pattern collectPattern = Pattern.compile("((打开)|(我的))?(收藏)");
    private static final Pattern nearbyPattern = Pattern.compile("((打开)|(我的))?(周边)");
    private static final Pattern settingPattern = Pattern.compile("((打开)|(我的)|(导航))?(设置)");
    private static final Pattern backPattern = Pattern.compile("(回自车|(返回|回到)(当前|车辆|自车)位置)|退出移图|取消移图");
    public static final Pattern stopNavigationPattern = Pattern.compile("((停止)|(退出)|(取消)|(关闭))(导航)?");
    private static final Pattern startNavigationPattern = Pattern.compile("目的地?(搜索)");
    private static final Pattern avoidJamPattern = Pattern.compile("(开启)?(不走高速)");
    private static final Pattern avoidCostPattern = Pattern.compile("(开启)?(高速优先)");
    private static final Pattern highwayPattern = Pattern.compile("(开启)?(避免收费)");
    private static final Pattern carAccident = Pattern.compile("(开启)?(躲避拥堵)");
    private static final Pattern TravelModesPattern1 = Pattern.compile("收藏这里");
    private static final Pattern TravelModesPattern2 = Pattern.compile("((到)|(去))(这里)");
    private static final Pattern startVoice = Pattern.compile("打开(语音)?播报");
    private static final Pattern closeVoice = Pattern.compile("关闭(语音)?播报");

    private static final Pattern homePagePattern = Pattern.compile("我?要?([回的])?家");

    private static final Pattern companyPagePattern = Pattern.compile("我?要?([去回的])?公司");

    /**
     * Returns true when a phrase is handled, and the action is posted to the main thread. Zoom is
     * checked only for some speech sources. Traffic close is tested before open, then navigation
     * stop, visual modes (3D → 3, heading-up → 2, north-up → 1), full-route view and re-planning.
     * Unmatched text returns false.
     */
    @Override
    public boolean mvwSuccess(String text, IProcessInterceptor processInterceptor) {

        L.d(TAG, "mvwSuccess text = " + text);

        // Zoom commands are ignored when the speech source is -100 or 1; every other source value
        // allows them.
        if (VoicePresenter.getPresenter().getSpeechFrom() != -100 && VoicePresenter.getPresenter().getSpeechFrom() != 1) {
            if (zoomInPattern.matcher(text).matches()) {
                CBThreadPoolExecutor.runOnMainThread(()->{
                    if(mapView != null) mapView.zoomIn();
                });
                return true;
            } else if (zoomOutPattern.matcher(text).matches()) {
                CBThreadPoolExecutor.runOnMainThread(()->{
                    if(mapView != null) mapView.zoomOut();
                });
                return true;
            }
        }

        if (closeTrafficPattern.matcher(text).matches()) {
            CBThreadPoolExecutor.runOnMainThread(()->{
                if(mapView != null) mapView.onTraffic(false);
            });
            return true;
        } else if (openTrafficPattern.matcher(text).matches()) {
            CBThreadPoolExecutor.runOnMainThread(()->{
                if(mapView != null) mapView.onTraffic(true);
            });
            return true;
        } else if (stopNavigationPattern.matcher(text).matches() || endNavigationPattern.matcher(text).matches()) {
            CBThreadPoolExecutor.runOnMainThread(() -> BMapBridge.get().stopNavigation(BMapBridge.StopType.SPEECH));
            return true;

        }  else if (threeDModePattern.matcher(text).matches() || threeDCarHeadUpPattern.matcher(text).matches()) {
            CBThreadPoolExecutor.runOnMainThread(() -> mapView.setCarVisual(3));
            return true;
        } else if (carHeadUpPattern.matcher(text).matches()) {
            CBThreadPoolExecutor.runOnMainThread(() -> mapView.setCarVisual(2));
            return true;
        } else if (northUpPattern.matcher(text).matches()) {
            CBThreadPoolExecutor.runOnMainThread(() -> mapView.setCarVisual(1));
            return true;
        } else if ("预览全程".equals(text) || "查看全程".equals(text)) {
            CBThreadPoolExecutor.runOnMainThread(() -> {
                if (mapView != null) mapView.fullView(true);
            });
            return true;
        } else if ("重新规划".equals(text)) {
            CBThreadPoolExecutor.runOnMainThread(() -> {
                // The `mapView` check gates the re-plan, even though the refresh itself goes
                // through the bridge with the layer context.
                if (mapView != null) BMapBridge.get().onRefreshRoutePlan(getContext());
            });
            return true;
        }
        return false;
    }

    /**
     * Used only together with `stopNavigationPattern` in `mvwSuccess`.
     */
    public static final Pattern endNavigationPattern = Pattern.compile("((停止)|(取消)|(结束))(导航)?");


    public void fullView(boolean fullView) {
        if (null != mapView) mapView.fullView(fullView);
    }


    /**
     * Always returns a non-null list, which is empty when storage gives null or nothing. An entry
     * whose coordinates fail `isLatLngValid` carries only its name, with no address, position or
     * uid.
     */
    public ArrayList<BMapBridge.SuggestionInfo> getHistorySearchResult() {
        ArrayList<BMapBridge.SuggestionInfo> items = new ArrayList<>();
        List<StoragePoiInfo> storageResult = StoragePoiManager.get().getHistoryPois(getContext());
        if (storageResult != null && !storageResult.isEmpty()) {
            for (StoragePoiInfo info : storageResult) {
                BMapBridge.SuggestionInfo item = new BMapBridge.SuggestionInfo();
                item.setKey(info.getName());
                if (info.isLatLngValid()) {
                    item.setAddress(info.getAddress());
                    item.setLongitude(info.getLongitude());
                    item.setLatitude(info.getLatitude());
                    item.setUid(info.getUid());
                }
                items.add(item);
            }
        }
        return items;
    }
}
