/*
 * Shows the home map's error placeholder, either a loading view or a text message chosen from
 * errorType. The constructor inflates the layout and, half a second later on the main thread, runs
 * initErrorType. That method may revise errorType from link, SDK and navigation state, then
 * switches the two child views. resetDisplay reruns the same check starting from type 1. Theme
 * colours come through ThemeManager: the listener is added in onCreate and removed when the view
 * leaves the window.
 */
package net.fennora.sytaren.view;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.PreInit;
import net.fennora.sytaren.bridge.NaviBridge;
import net.fennora.sytaren.common.base.IVirtualHomeView;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;

/**
 * Description: 映射首页地图错误组件
 */

public class VirtualEmptyView extends IVirtualHomeView implements OnThemeChangedListener {
    public final TextView emptyText;
    public final MirrorLoadingView loadingView;

    // 1: 未获取到地图配置, 2: 地图配置错误, 3: 加载中
    public int errorType = 2;

    public VirtualEmptyView(@NonNull Context context) {
        this(context, null);
    }

    public VirtualEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualEmptyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_virtual_empty, this);

        loadingView = findViewById(R.id.loading_view);
        emptyText = findViewById(R.id.tv_empty);
        // Because of the 500 ms delay, a value assigned to errorType right after construction,
        // such as 3, is still seen by the first evaluation.
        CBThreadPoolExecutor.runOnMainThread(this::initErrorType, 500L);
    }

    private void initErrorType() {
        Application application = MainApplication.getInstance();
        String channel = ChannelUtil.getLinkChannel(MainApplication.getInstance());
        // errorType is revised only when linked and in SDK mode; otherwise it is displayed as it
        // stands.
        if (ChannelUtil.isLinked(application) && Config.isSdk()) {
            boolean noErrorBaidu = false;
            int channelVerify = KeyConfig.sdkConfig().verifyChannelForMap(channel);
            // Baidu counts as usable only when it is enabled and the bit with value 2 is set in
            // the channel check; for example, 3 & 2 == 2 passes while 1 & 2 == 0 fails.
            if (NaviBridge.getImpl().enableBaidu() && (channelVerify & 2) == 2) {
                noErrorBaidu = true;
            }
            boolean noErrorGaoDe = NaviBridge.getImpl().enableNavi();
            if (!(noErrorBaidu || noErrorGaoDe)) {
                // With no usable map provider, type 2 is forced unless loading (3) is showing or
                // SDK init has not succeeded, so resetDisplay's type 1 can become 2 here.
                if (errorType != 3 && PreInit.isSdkInitSuccess()) {
                    errorType = 2;
                }
            }
            L.d("VirtualEmptyView", "errorType = " + errorType + ", noErrorBaidu = " + noErrorBaidu + ", noErrorGaoDe = " + noErrorGaoDe);
        }
        if (errorType == 3) {
            emptyText.setVisibility(GONE);
            loadingView.setVisibility(VISIBLE);
        } else if (errorType == 2) {
            emptyText.setVisibility(VISIBLE);
            loadingView.setVisibility(GONE);
            emptyText.setText("地图配置错误");
        } else {
            emptyText.setVisibility(VISIBLE);
            loadingView.setVisibility(GONE);
            emptyText.setText("未获取到地图配置，请检查网络，断开互联后重新连接");
        }
        L.d("VirtualEmptyView", "initErrorType errorType = " + errorType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers for theme callbacks, and onDetachedFromWindow undoes this, so colours follow
        // the theme only between onCreate and detaching.
        ThemeManager.get().addThemeChangeListener(this, getContext());
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.get().removeThemeChangeListener(this);
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        this.setBackgroundColor(theme.color(R.color.c_bg3));
        emptyText.setTextColor(theme.color(R.color.c_t14));
        // The loading view gets the same theme, so its colours match the placeholder.
        loadingView.onThemeChanged(theme);
    }

    @Override
    public void onNavigationMapFragmentCreate() {

    }

    public void resetDisplay() {
        errorType = 1;
        // Unlike construction, this runs without a delay.
        CBThreadPoolExecutor.runOnMainThread(this::initErrorType);
    }
}
