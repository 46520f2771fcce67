package net.fennora.sytaren.navi.layer.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.VoiceBridge;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorNaviProtocolDialog;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.database.model.SearchAddress;
import net.fennora.sytaren.navi.driver.bean.RouteData;
import net.fennora.sytaren.navi.layer.MirrorBaseDriver;
import net.fennora.sytaren.navi.layer.MirrorMapDriverHost;
import net.fennora.sytaren.navi.layer.NaviLayer;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.navi.presenter.inter.callback.NavigationStartCallBack;
import net.fennora.sytaren.navi.presenter.inter.listener.IPlanRoutesListener;
import net.fennora.sytaren.speech.IProcessInterceptor;

/**
 * The route page of the map: plans from ROUTE_START to ROUTE_END, lists the routes, and starts the
 * navigation on the one chosen, after the navigation protocol is accepted (RouteProtocolCallback).
 * ROUTE_FROM names who asked ("push" for a place sent from WeChat). When that navigation is under
 * way, the navigation page (NaviLayer) replaces the map page.
 */
public class MirrorRouteDriver extends MirrorBaseDriver {
    public static final String KEY_ROUTE_START = "ROUTE_START";
    public static final String KEY_ROUTE_END = "ROUTE_END";
    public static final String KEY_ROUTE_FROM = "ROUTE_FROM";
    public static final String KEY_DESTINATION_INFO = "ROUTE_DESTINATION_INFO";
    public static final List<String> MVW_WORDS = Arrays.asList("开始导航", "第一条", "第二条", "第三条");

    public final List<RouteData> routes = new ArrayList<>();
    public int selectedIndex;
    @Nullable
    public NaviLatLng end;
    public boolean startingNavigation;
    public boolean destroyVoicePresenter = true;
    @Nullable
    public MirrorNaviProtocolDialog protocolDialog;

    public static void setStartingNavigation(MirrorRouteDriver driver, boolean starting) {
        driver.startingNavigation = starting;
    }

    public static void setProtocolDialog(MirrorRouteDriver driver, @Nullable MirrorNaviProtocolDialog dialog) {
        driver.protocolDialog = dialog;
    }

    @Nullable
    public static MirrorNaviProtocolDialog getProtocolDialog(MirrorRouteDriver driver) {
        return driver.protocolDialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.driver_mirror_route;
    }

    @Override
    public void onCreate(@NonNull View root) {
        super.onCreate(root);
        Bundle args = getArguments();
        NaviLatLng start = args.getParcelable(KEY_ROUTE_START);
        end = args.getParcelable(KEY_ROUTE_END);
        SearchAddress destination = args.getParcelable(KEY_DESTINATION_INFO);
        String endName = destination == null ? null : destination.getName();
        ((TextView) root.findViewById(R.id.tv_route_destination)).setText(endName);
        root.findViewById(R.id.tv_start_navi).setOnClickListener(v -> startNavigation());
        if (start == null || end == null) {
            showState(getContext().getString(R.string.error_end_point));
            return;
        }
        showState(getContext().getString(R.string.route_planning));
        NaviDataManager.get().planRoutes(getContext(), start, end, endName, null, planListener);
    }

    public final IPlanRoutesListener planListener = new PlanListener();

    private final class PlanListener implements IPlanRoutesListener {
        @Override
        public void onPlanSuccess(ArrayList<RouteData> result) {
            routes.clear();
            routes.addAll(result);
            selectedIndex = 0;
            showState("");
            showRoutes();
        }

        @Override
        public void onPlanFailure(int code, String message) {
            routes.clear();
            showState(getContext().getString(R.string.multiple_route_plan_failure));
            MToast.show(getContext(), R.string.multiple_route_plan_failure);
        }
    }

    private void showState(String text) {
        if (view != null) {
            ((TextView) view.findViewById(R.id.tv_route_state)).setText(text);
        }
    }

    private void showRoutes() {
        if (view == null) {
            return;
        }
        LinearLayout list = view.findViewById(R.id.ll_routes);
        list.removeAllViews();
        for (int i = 0; i < routes.size(); i++) {
            RouteData route = routes.get(i);
            TextView item = new TextView(getContext());
            item.setText(getContext().getString(R.string.route_item, route.getStrategyText(),
                    route.getFormatDistance(), route.getFormatTime()));
            item.setSelected(i == selectedIndex);
            item.setTextColor(i == selectedIndex ? 0xFF4FC3F7 : 0xFFFFFFFF);
            final int index = i;
            item.setOnClickListener(v -> selectRoute(index));
            list.addView(item);
        }
    }

    public void selectRoute(int index) {
        if (index >= 0 && index < routes.size()) {
            selectedIndex = index;
            showRoutes();
        }
    }

    /** Starts the navigation on the chosen route; the protocol is asked for first. */
    public void startNavigation() {
        if (routes.isEmpty() || end == null || startingNavigation) {
            return;
        }
        RouteData route = routes.get(selectedIndex);
        NaviDataManager.get().registerNaviStartCallback(naviStartCallback);
        NaviDataManager.get().startNavigation(route.getRouteId(), end,
                new RouteProtocolCallback(this, route, end), true);
    }

    /**
     * Once the navigation started here is under way, the navigation page takes the map page's
     * place (told on a pool thread, once).
     */
    public final NavigationStartCallBack naviStartCallback = pathData -> {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            MirrorMapDriverHost host = getHost();
            if (host instanceof Layer && view != null) {
                LayerManagerImpl layers = ((Layer) host).getLayerManager();
                if (layers != null && layers.getTop() == host) {
                    layers.replace(new NaviLayer());
                }
            }
        });
        return true;
    };

    public void setDestroyVoicePresenter(boolean destroy) {
        this.destroyVoicePresenter = destroy;
    }

    /** Ends the voice session that asks which route to take. */
    public void cancelRouteSpeech() {
        if (VoiceBridge.getImpl().isSpeechAlive()) {
            VoiceBridge.getImpl().dismissSpeechDialog();
        }
    }

    @Override
    public List<String> getMvwWords() {
        return MVW_WORDS;
    }

    @Override
    public boolean mvwSuccess(String text, IProcessInterceptor interceptor) {
        int index = MVW_WORDS.indexOf(text);
        if (index == 0) {
            startNavigation();
            return true;
        } else if (index > 0 && index <= routes.size()) {
            selectRoute(index - 1);
            return true;
        }
        return false;
    }

    @Override
    public String[] getBizTypes() {
        return new String[] {"navigation_route"};
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (protocolDialog != null) {
            protocolDialog.dismiss();
            protocolDialog = null;
        }
        if (!startingNavigation) {
            NaviDataManager.get().clearPathData();
            NaviDataManager.get().unRegisterNaviStartCallback(naviStartCallback);
        }
        if (destroyVoicePresenter) {
            cancelRouteSpeech();
        }
    }

    @NonNull
    @Override
    public String TAG() {
        return "MirrorRouteDriver";
    }

    /**
     * Navigation callback tied to one route and one end point, kept for the deferred start after the
     * protocol is accepted.
     */
    static class RouteProtocolCallback extends NaviDataManager.NaviProtocolCallback {
        public final MirrorRouteDriver driver;
        public final RouteData routeData;
        public final NaviLatLng naviLatLng;

        public RouteProtocolCallback(MirrorRouteDriver routeDriver, RouteData routeData, NaviLatLng naviLatLng) {
            this.driver = routeDriver;
            this.routeData = routeData;
            this.naviLatLng = naviLatLng;
        }

        public static void callStartNavigation(RouteProtocolCallback callback, int routeId, NaviLatLng endPoint, boolean z) {
            callback.startNavigation(routeId, endPoint, z);
        }

        @Override // net.fennora.sytaren.navi.presenter.NaviDataManager.NaviProtocolCallback
        public void readyStartNavigation() {
            super.readyStartNavigation();
            // The base handling runs before the starting flag is set.
            MirrorRouteDriver.setStartingNavigation(driver, true);
        }

        @Override // net.fennora.sytaren.navi.presenter.NaviDataManager.NaviProtocolCallback
        public void showNaviProtocol() {
            // Other dialogs are dismissed so the protocol dialog is the only one shown. If creation
            // yields null, nothing is shown and this path never starts navigation.
            DialogFactory.dismissAll();
            MirrorRouteDriver.setProtocolDialog(driver, DialogFactory.createDialog(driver.getContext(), MirrorNaviProtocolDialog.class));
            if (MirrorRouteDriver.getProtocolDialog(driver) != null) {
                MirrorRouteDriver.getProtocolDialog(driver).setActionListener(new ProtocolSureListener(this));
                MirrorRouteDriver.getProtocolDialog(driver).setOnDismissListener(i -> onProtocolDialogDismiss(i));
                MirrorRouteDriver.getProtocolDialog(driver).show();
            }
        }

        public final void onProtocolDialogDismiss(int i) {
            // The reference is cleared on dismiss, so the next request creates a new dialog.
            MirrorRouteDriver.setProtocolDialog(driver, null);
        }
    }

    static class ProtocolSureListener extends MirrorNaviProtocolDialog.OnActionListener {

        public final RouteProtocolCallback callback;

        public ProtocolSureListener(RouteProtocolCallback protocolCallback) {
            this.callback = protocolCallback;
        }

        @Override // net.fennora.sytaren.common.base.mirror.MirrorNaviProtocolDialog.OnActionListener
        public void onSure() {
            // Confirming the protocol starts navigation with the stored route id and end point. The
            // flag is always false on this path.
            RouteProtocolCallback.callStartNavigation(callback, callback.routeData.getRouteId(), callback.naviLatLng, false);
        }
    }
}
