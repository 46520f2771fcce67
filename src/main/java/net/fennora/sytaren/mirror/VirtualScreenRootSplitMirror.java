/*
 * Acts as the root view of the car-side split-screen mirror UI: it builds the layer stack,
 * navigation bar, home grid, two status bars, wallpaper, dialog and toast containers and the
 * split-mirror panel and display. Inputs come from bar clicks, wheel keys, page commands from the
 * phone, EventBus car events and IM callbacks, and they end up as layerManagerImpl operations or
 * static card actions. The LayerHost callbacks send stack changes back to the bar highlight, the
 * float view and the choice between home and layer chrome. The split-mirror status listener adds
 * margins and rounded corners and moves constraints when mirroring starts, and removes them when
 * it stops. The constructor registers with many singletons, and onDestroy releases them.
 */
package net.fennora.sytaren.mirror;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.tencent.qqmusic.third.api.contract.Data;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.net.InetAddress;
import java.util.List;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.TrueMirrorService;
import net.fennora.sytaren.baidumap.layer.BaiduMapBaseLayer;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.bridge.NaviBridge;
import net.fennora.sytaren.bridge.OpenMirrorAppBridge;
import net.fennora.sytaren.bridge.OpenMirrorAppBridgeInterface;
import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.bridge.VoiceBridge;
import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.common.base.ImageMixPresenter;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.SplitMirrorPosition;
import net.fennora.sytaren.common.base.inter.OnImPlayingListener;
import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.common.base.mirror.DialogContainer;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerAnimOwner;
import net.fennora.sytaren.common.base.mirror.LayerHost;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MapBaseLayer;
import net.fennora.sytaren.common.base.mirror.MirrorBasePresentation;
import net.fennora.sytaren.common.base.mirror.MirrorDialog;
import net.fennora.sytaren.common.base.mirror.MusicBaseLayer;
import net.fennora.sytaren.common.base.mirror.NormalWebviewLayer;
import net.fennora.sytaren.common.base.mirror.Owner;
import net.fennora.sytaren.common.base.mirror.PhoneBaseLayer;
import net.fennora.sytaren.common.base.mirror.SpeechBaseLayer;
import net.fennora.sytaren.common.base.mirror.SplitScreenStatusBarManager;
import net.fennora.sytaren.common.base.mirror.StatusBarDisplayCallback;
import net.fennora.sytaren.common.base.mirror.ToastContainer;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootView;
import net.fennora.sytaren.common.base.mirror.VirtualWrcAction;
import net.fennora.sytaren.common.bluetoothpair.BluetoothAutoLinkHelper;
import net.fennora.sytaren.common.bluetoothpair.MirrorAutoPairDialog;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.common.eventbus.EventCover;
import net.fennora.sytaren.common.ftp.OtaManager;
import net.fennora.sytaren.common.httpapi.response.CustomMadeResponse;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.common.view.BaseCoverLayout;
import net.fennora.sytaren.common.view.MirrorSafeDriveDialog;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.game.MirrorGameCenterCard;
import net.fennora.sytaren.im.SafeImCallback;
import net.fennora.sytaren.im.bean.IResult;
import net.fennora.sytaren.im.view.MirrorTalkiePopup;
import net.fennora.sytaren.layer.BrowseLayer;
import net.fennora.sytaren.layer.DrivingCoverLayer;
import net.fennora.sytaren.layer.PhoneMirrorAppManagerLayer;
import net.fennora.sytaren.layer.TwinSpaceLauncherLayer;
import net.fennora.sytaren.layer.VirtualMachineLayer;
import net.fennora.sytaren.layer.VmBaseLayer;
import net.fennora.sytaren.layer.WebViewLayer;
import net.fennora.sytaren.mirror.presenter.DrivingHelper;
import net.fennora.sytaren.mirror.vm.AdbGuideLayer;
import net.fennora.sytaren.mirror.vm.VmFlowManager;
import net.fennora.sytaren.mirror.vm.VmMirrorAppHelper;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.qq.QQMusicController;
import net.fennora.sytaren.music.ui.mirror.layer.LocalMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.layer.MusicPlayingLayer;
import net.fennora.sytaren.music.ui.mirror.layer.QQMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.layer.QQMusicListLayer;
import net.fennora.sytaren.music.ui.mirror.radio.RadioMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.alubumlist.XmlyAlbumListLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.collection.XmlyCollectionLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.daily.XmlyDailyListenLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.main.XmlyMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.subscribe.XmlySubscribeLayer;
import net.fennora.sytaren.navi.database.dao.UserDestinationsDao;
import net.fennora.sytaren.navi.database.model.Destination;
import net.fennora.sytaren.navi.layer.AMapLayer;
import net.fennora.sytaren.navi.layer.NaviLayer;
import net.fennora.sytaren.navi.layer.WeatherLayer;
import net.fennora.sytaren.navi.layer.driver.MirrorPoiSelectDriver;
import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.navi.model.LocationInfo;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.navi.utils.MapUtil;
import net.fennora.sytaren.navi.utils.WeatherPresenter;
import net.fennora.sytaren.phone.layer.MirrorPhoneNewLayer;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.MDNSClient;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_OPEN_BLUETOOTH_PHONE;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_STOP_SERVICE;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.SpeechSource;
import net.fennora.sytaren.speech.controller.VoiceController;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.presenter.VoiceStateProxy;
import net.fennora.sytaren.speech.txz.TxzDialogInterceptor;
import net.fennora.sytaren.system.layer.OtaLayer;
import net.fennora.sytaren.system.layer.PersonalCenterLayer;
import net.fennora.sytaren.system.layer.SettingBaseLayer;
import net.fennora.sytaren.system.layer.ThemeStoreBaseLayer;
import net.fennora.sytaren.system.layer.ThemeStoreLayer;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.theme.Wallpaper;
import net.fennora.sytaren.theme.WallpaperManager;
import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.thirdapp.inter.InstallPackageAction;
import net.fennora.sytaren.thirdapp.receiver.InstallAppBroadcastReceiver;
import net.fennora.sytaren.utils.AdbGuideManager;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.ClientVerify;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.CustomChannelHelper;
import net.fennora.sytaren.utils.DangerPermissionCheckHelper;
import net.fennora.sytaren.utils.DensityUtils;
import net.fennora.sytaren.utils.DialogTips;
import net.fennora.sytaren.utils.DimenUtil;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.OutlineProvider;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.ResourcesUtil;
import net.fennora.sytaren.utils.ScreenBrightnessUtils;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.utils.WechatUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VirtualScreenRootSplitMirror extends VirtualScreenRootView implements LayerAnimOwner, VirtualWrcAction,
        OnImPlayingListener, WallpaperManager.OnWallpaperChangedCallback {

    public static final int defaultIndex = 0;
    private static final String TAG = "VirtualScreenRootSplitMirror";
    /**
     * Uptime in milliseconds of the last press that armed the exit gesture; exit() compares the
     * next press against it to detect a second press within 2000 ms.
     */
    private long lastExitClickTime;
    private BaseSplitScreenStatusBar statusBar;
    private BaseSplitScreenStatusBar layerStatusBar;
    /**
     * Map container whose top anchor applyStatusBarConstraint switches between the layer status
     * bar bottom and the wallpaper top as split mirroring starts and stops.
     */
    private View mirrorMapContainer;
    @NonNull
    private final LayerManager layerManager;
    /**
     * Dialog layer whose event listener keeps currentDialog in step; onDestroy clears that
     * listener and then nulls this field, which is why later users null-check it.
     */
    private DialogContainer dialogContainer;
    @Nullable
    private ToastContainer toastContainer;
    @NonNull
    private final SplitScreenNavigationBar navigationBar;
    @NonNull
    private final PageContainerManager pageContainerManager;
    @NonNull
    private final ImageView wallpaperView;
    @NonNull
    private final ImageView layerBgView;
    private View statusBarContainer;
    private View layerStatusBarContainer;
    @Nullable
    private SplitMirrorManagerView splitMirrorManagerView;
    @Nullable
    private SplitMirrorDisplayView splitMirrorDisplayView;
    /*
     * 随图层状态栏的显示而设置，为 true 时关闭图层动画。
     */
    private boolean animDisabled = false;

    @Nullable
    private MirrorDialog currentDialog;

    /**
     * Shows or hides the debug finger-touch overlay; if the layout has no such view the request is
     * ignored, so the callback is harmless on layouts without it.
     */
    private final DebugManager.Callback debugCallback = new DebugManager.Callback() {
        @Override
        public void onDebugTouchCoordChanged(boolean visible) {
            L.d(TAG, "onDebugTouchCoordChanged: " + visible);
            View debugFingerTouchView = findViewById(R.id.debug_finger_touch_view);
            int visibility = visible ? View.VISIBLE : View.GONE;
            L.d(TAG, "onDebugTouchCoordChanged: debugFingerTouchView.setVisibility: " + visibility
                    + " ,debugFingerTouchView=" + debugFingerTouchView);
            if (debugFingerTouchView != null) {
                debugFingerTouchView.setVisibility(visibility);
            }
        }
    };
    @NonNull
    private final SplitScreenNavigationBar.OnActionListener navigationActionListener = new SplitScreenNavigationBar.OnActionListener() {
        @Override
        public void onMirrorClick(int cardId) {
            L.d(TAG, "onMirrorClick");
            int defValue = 0;
            if (SplitMirrorManager.getInstance().supportSplitMirror()) {
                defValue = 2;
            }
            int clickMirrorCard = SpUtil.getInt(getContext(),
                    "MIRROR_FLOAT_OR_MIRROR_OVERLAY", defValue);
            L.d(TAG, "clickMirrorCard:" + clickMirrorCard);
            if (SplitMirrorManager.getInstance().supportSplitMirror() && clickMirrorCard == 2) {
                // In the split branch, card 10 stops the running split mirror and first clears the
                // stack if the app-manager layer is on top; card 11 starts one. Any other card id
                // does nothing here.
                if (cardId == 10) {
                    if (layerManagerImpl.getTop() instanceof PhoneMirrorAppManagerLayer) {
                        layerManagerImpl.popAll();
                    }
                    SplitMirrorManager.getInstance().stopMirror(true);
                } else if (cardId == 11) {
                    Layer curLayer = layerManagerImpl.getTop();
                    if (curLayer instanceof VmBaseLayer
                            || curLayer instanceof SettingBaseLayer
                            || curLayer instanceof NormalWebviewLayer
                            || curLayer instanceof DrivingCoverLayer) {
                        //当前层是车机可以放的应用才退栈
                        layerManagerImpl.popAll();
                    }
                    // split mirror
                    OpenMirrorAppBridge.getImpl().openSplitMirror(getContext());
                }
            } else {
                if (PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().supportFloatingMirror()
                        && clickMirrorCard == 1) {
                    // float mirror
                    OpenMirrorAppBridge.getImpl().openFloatMirror(getContext());
                } else {
                    // mirror
                    OpenMirrorAppBridge.getImpl().openMirror(getContext());
                }
            }
        }

        @Override
        public void onTwinSpaceClick() {
            TwinSpaceLauncherLayer.topClick(false);
        }

        @Override
        public void onTwinSpaceAppClick(@NonNull String appName) {
            // With the VM ROM installed and a non-empty install path for the app, split mirroring
            // stops before the VM card is told which app to open and clicked. An installed ROM
            // without the app only shows a failure toast, and with no ROM the twin-space launcher
            // opens instead.
            if (VmFlowManager.getInstance().isRomInstalled()) {
                // VM已安装
                String appPath = VMBridge.getImpl().getInstalledAppPath(appName);
                if (appPath != null && appPath.length() > 0) {
                    // stop split mirror
                    SplitMirrorManager.getInstance().stopMirror();
                    MirrorVMCard.setToClickApp(appName);
                    MirrorVMCard.topClick();
                } else {
                    MToast.show(getContext(), R.string.open_app_failure_please_check);
                }
            } else {
                // VM未安装
                TwinSpaceLauncherLayer.topClick(false);
            }
        }

        @Override
        public void onMirrorAppClick(@NonNull String appName) {
            // The driving cover is popped before the app is launched through the bridge; an app
            // not reported as installed only gets a failure toast.
            if (WechatUtil.isAppInstalled(appName)) {
                DrivingCoverLayer.popClick();
                OpenMirrorAppBridge.getImpl().openMirrorApp(getContext(), appName);
            } else {
                MToast.show(getContext(), R.string.open_app_failure_please_check);
            }
        }

        @Override
        public void onNaviClick() {
            MirrorNaviCard.performTopClick();
        }

        @Override
        public void onSpeechClick(int action) {
            // The action argument is ignored; the speech dialog always opens with the same
            // arguments as the page-3 command in executePageCommand.
            VoiceBridge.getImpl().showSpeechDialog(-1, 2, null);
        }

        @Override
        public void onSwitchPageClick() {
            // Switching grid pages also stops any split mirror, with false passed to stopMirror,
            // as the home action does.
            pageContainerManager.switchPage();
            SplitMirrorManager.getInstance().stopMirror(false);
        }

        @Override
        public void onHomeClick() {
            SplitMirrorManager.getInstance().stopMirror(false);
            if (layerManagerImpl.getLayerCount() > 0) {
                layerManagerImpl.popAll();
            }
        }

        @Override
        public void onLocalTypeClick(int type) {
            Layer topLayer = layerManagerImpl.getTop();
            switch (type) {
                case SplitScreenNavigationBar.TYPE_OTHER_WEATHER: {
                    MirrorWeatherCard.performTopClick(false);
                } break;
                case SplitScreenNavigationBar.TYPE_OTHER_SETTINGS:
                    if (topLayer instanceof SettingBaseLayer) {
                        return;
                    }
                    MirrorPersonalCenterCard.performTopClick(false);
                    SplitMirrorManager.getInstance().stopMirror(false);
                    break;
                case SplitScreenNavigationBar.TYPE_OTHER_PHONE: {
                    MirrorPhoneCard.topClick(getContext());
                } break;
                case SplitScreenNavigationBar.TYPE_OTHER_BROWSER: {
                    if (topLayer instanceof BrowseLayer) {
                        return;
                    }
                    layerManagerImpl.replaceAll(new BrowseLayer());
                } break;
                case SplitScreenNavigationBar.TYPE_THEME_STORE: {
                    if (topLayer instanceof ThemeStoreBaseLayer) {
                        return;
                    }
                    layerManagerImpl.replaceAll(new ThemeStoreLayer());
                } break;
                case SplitScreenNavigationBar.TYPE_OTHER_MUSIC_LOCAL: {
                    MirrorNativeMusicCard.topClick();
                } break;
                case SplitScreenNavigationBar.TYPE_OTHER_MUSIC_QQ: {
                    MirrorQQMusicCard.topClick(getContext());
                } break;
                case SplitScreenNavigationBar.TYPE_OTHER_MUSIC_XMLY_RADIO: {
                    MirrorRadioCard.topClick();
                } break;
                case SplitScreenNavigationBar.TYPE_OTHER_MUSIC_XMLY: {
                    MirrorXmlyMusicCard.topClick();
                } break;
            }
        }
    };

    @Nullable
    private InstallPackageAction installPackageAction;
    @Nullable
    private VMBridge.AppInstallCallback appInstallCallback;

    /**
     * Registered at the end of the constructor and unregistered in onDestroy; it only refreshes
     * whether the twin-space entry is visible in the bar.
     */
    private final VMBridge.VmSwitchStatusCallback vmSwitchStatusCallback = new VMBridge.VmSwitchStatusCallback() {
        @Override
        public void refreshSupportVmSwitch() {
            L.d(TAG, "refreshSupportVmSwitch:");
            navigationBar.refreshTwinSpaceVisible();
        }
    };

    @NonNull
    private final LayerHost layerHost = new LayerHost() {
        @Override
        @NonNull
        public Owner getOwner() {
            return VirtualScreenRootSplitMirror.this;
        }

        @Override
        @NonNull
        public ViewGroup getContainer(int viewId) {
            @Nullable
            View view = findViewById(viewId);
            if (view instanceof ViewGroup) {
                return (ViewGroup) view;
            } else if (view == null) {
                throw new NullPointerException("findViewById return is null id: " + ResourcesUtil.getIdName(viewId));
            } else {
                throw new IllegalArgumentException("findViewById return not ViewGroup view: " + view);
            }
        }

        @Override
        @NonNull
        public Context getContext() {
            return VirtualScreenRootSplitMirror.this.getContext();
        }

        @Override
        @NonNull
        public LayerManagerImpl getLayerManager() {
            return layerManagerImpl;
        }

        @Override
        public void onLayerAdd(@NonNull Layer layer) {
            L.d(TAG, "onLayerAdd: " + layer);
            if (layer instanceof AMapLayer || layer instanceof NaviLayer) {
                navigationBar.setNaviLocalType();
            } else if (layer instanceof QQMusicFragmentLayer) {
                navigationBar.setOtherLocalType(SplitScreenNavigationBar.TYPE_OTHER_MUSIC_QQ);
            } else if (layer instanceof XmlyMusicFragmentLayer) {
                navigationBar.setOtherLocalType(SplitScreenNavigationBar.TYPE_OTHER_MUSIC_XMLY);
            } else if (layer instanceof RadioMusicFragmentLayer) {
                navigationBar.setOtherLocalType(SplitScreenNavigationBar.TYPE_OTHER_MUSIC_XMLY_RADIO);
            } else if (layer instanceof LocalMusicFragmentLayer) {
                navigationBar.setOtherLocalType(SplitScreenNavigationBar.TYPE_OTHER_MUSIC_LOCAL);
            } else if (layer instanceof WeatherLayer) {
                navigationBar.setOtherLocalType(SplitScreenNavigationBar.TYPE_OTHER_WEATHER);
            } else if (layer instanceof PhoneBaseLayer) {
                navigationBar.setOtherLocalType(SplitScreenNavigationBar.TYPE_OTHER_PHONE);
            } else if (layer instanceof SettingBaseLayer) {
                navigationBar.setOtherLocalType(SplitScreenNavigationBar.TYPE_OTHER_SETTINGS);
            } else if (layer instanceof BrowseLayer) {
                navigationBar.setOtherLocalType(SplitScreenNavigationBar.TYPE_OTHER_BROWSER);
            } else if (layer instanceof ThemeStoreBaseLayer) {
                navigationBar.setOtherLocalType(SplitScreenNavigationBar.TYPE_THEME_STORE);
            }
            updateNaviBarChecked(layer);
            updateFloatViewVisibility(layer);
        }

        @Override
        public void onLayerPop(@NonNull Layer layer) {
            L.d(TAG, "onLayerPop: " + layer);

            VirtualScreenRootSplitMirror.this.updateNaviBarChecked(VirtualScreenRootSplitMirror.this.layerManagerImpl.getTop());
            VirtualScreenRootSplitMirror.this.updateFloatViewVisibility(VirtualScreenRootSplitMirror.this.layerManagerImpl.getTop());
        }

        @Override
        public void visible() {
            L.d(TAG, "visible()");
            if (splitMirrorManagerView != null && SplitMirrorManager.getInstance().onMirroring()) {
                splitMirrorManagerView.show(false);
            }
            if (!SplitMirrorManager.getInstance().onMirroring()) {
                pageContainerManager.setVisibility(VISIBLE);
                if (KeyConfig.get().supportCarStatusBar()) {
                    statusBarContainer.setVisibility(View.VISIBLE);
                }
            }
            if (statusBar!=null)statusBar.startGoldFingerMarquee();
            if (splitMirrorManagerView != null && splitMirrorManagerView.isShown() && KeyConfig.get().supportCarStatusBar()) {
                layerStatusBarContainer.setVisibility(VISIBLE);
            } else {
                layerStatusBarContainer.setVisibility(GONE);
            }
            // Outside split mirroring the layer status bar's marquee is stopped, so only the home
            // bar's marquee keeps running.
            if (layerStatusBar!=null && !SplitMirrorManager.getInstance().onMirroring())layerStatusBar.stopGoldFingerMarquee();
        }

        @Override
        public void gone() {
            L.d(TAG, "gone()");
            if (splitMirrorManagerView != null) {
                splitMirrorManagerView.dismiss(false);
            }
            pageContainerManager.setVisibility(GONE);
            statusBarContainer.setVisibility(GONE);
            if (statusBar!=null)statusBar.stopGoldFingerMarquee();
            if (KeyConfig.get().supportCarStatusBar()) {
                layerStatusBarContainer.setVisibility(View.VISIBLE);
            }
            if (layerStatusBar!=null)layerStatusBar.startGoldFingerMarquee();
        }

        @Override
        public void onResume(@Nullable Layer poppedLayer) {
            L.d(TAG, "onResume() poppedLayer: " + poppedLayer);
            // The home is back on top: the menu status is 2 while split mirroring and 1 otherwise.
            // The grid is resumed only when the manager panel is not standing in for it.
            navigationBar.setMenuStatus(SplitMirrorManager.getInstance().onMirroring() ? 2 : 1);
            if (splitMirrorManagerView == null || !splitMirrorManagerView.isShown()) {
                pageContainerManager.refreshMenuIconType(false);
                pageContainerManager.onResume();
            }
            returnFlag(false);
        }

        @Override
        public void onPause(@NonNull Layer topLayer) {
            L.d(TAG, "onPause() topLayer: " + topLayer);
            // A layer now covers the home, so the menu status is always 2, and the grid is paused
            // unless the manager panel already occupies that area.
            navigationBar.setMenuStatus(2);
            if (splitMirrorManagerView == null || !splitMirrorManagerView.isShown()) {
                pageContainerManager.refreshMenuIconType(true);
                pageContainerManager.onPause();
            }
            returnFlag(topLayer.goneTop());
        }

        @Override
        public void onBackPressed() {
            // Back requests from layers go to the same handler as the car back key.
            VirtualScreenRootSplitMirror.this.onCarBackPressed();
        }
    };

    @NonNull
    private final LayerManagerImpl layerManagerImpl = new LayerManagerImpl(layerHost);

    @Nullable
    private SplitMirrorFloatView floatView;

    /**
     * True from the end of a split-mirror start until the end of its stop; it lets
     * onStartMirrorEnd request the VM shutdown only on the first end of a session.
     */
    private boolean splitMirrorShowing = false;

    /**
     * Makes the A2DP acquire command go out once per split-mirror session: it is cleared when the
     * command is sent in onStartMirrorEnd and set again in onStopMirrorBegin.
     */
    private boolean needAcquireBtA2dp = true;

    /**
     * Because && binds tighter than ||, the view is GONE when split mirroring is off and the side
     * bar is shown, or when the layer is not in the browser; otherwise it is VISIBLE. For example,
     * mirroring on with the browser on top gives VISIBLE, and so does mirroring off with the side
     * bar hidden and the browser on top.
     */
    private void updateFloatViewVisibility(Layer layer) {
        if (floatView != null) {
            floatView.setVisibility(!SplitMirrorManager.getInstance().onMirroring()
                    && CustomMadeManager.get().getNonNullResponse().showSideBar(getContext())
                    || !isInBrowser(layerManager, layer) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Edits the view's existing params in place, using physical left and right whatever the layout
     * direction. With a positive margin m, START gives left 0 and right m, END gives left m and
     * right 0, and any other position gives m on both sides. Top and bottom always get m. Zero or
     * a negative value goes to all four sides, which is how onStopMirrorEnd clears them. A null
     * view is skipped, and the params must be MarginLayoutParams or the cast throws.
     */
    private void applyMirrorMargins(SplitMirrorPosition position, View view, int margin) {
        if (view != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (margin > 0) {
                params.leftMargin = position == SplitMirrorPosition.START ? 0 : margin;
                params.rightMargin = position != SplitMirrorPosition.END ? margin : 0;
            } else {
                params.leftMargin = margin;
                params.rightMargin = margin;
            }
            params.topMargin = margin;
            params.bottomMargin = margin;
        }
    }

    /**
     * With true, the map container's top is tied to the bottom of the layer status bar container,
     * leaving room for that bar during split mirroring. With false, it is tied to the top of the
     * wallpaper view. Each mode unsets the other constraint, so only one top anchor is active.
     */
    private void applyStatusBarConstraint(boolean belowLayerStatusBar) {
        if (mirrorMapContainer != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mirrorMapContainer.getLayoutParams();
            if (belowLayerStatusBar) {
                params.topToBottom = R.id.layer_status_bar_container;
                params.topToTop = ConstraintLayout.LayoutParams.UNSET;
            } else {
                params.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                params.topToTop = R.id.v_bg_wallpaper;
                mirrorMapContainer.setLayoutParams(params);
            }
            mirrorMapContainer.setLayoutParams(params);
        }
    }

    /**
     * Returning 0 makes the constructor pick the layout by orientation; a positive id returned
     * here would be inflated instead.
     */
    public int layoutId() {
        return 0;
    }

    public VirtualScreenRootSplitMirror(@NonNull Context context) {
        this(context, null);
    }

    public VirtualScreenRootSplitMirror(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the screen in one pass. It inflates the layout, binds views and registers this view
     * with the layer manager, dialog and toast factories, debug, OTA, wallpaper, status bar, VM
     * and EventBus singletons. It then wires the split-mirror callbacks and schedules the VM start
     * after the mirror container is laid out. Most of these registrations have a matching release
     * in onDestroy.
     */
    public VirtualScreenRootSplitMirror(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Theme theme = ThemeManager.get().getTheme(getContext());
        setBackgroundColor(theme.color(R.color.c_bg));
        int screenType = OrientationManager.get().getMirrorScreenType();
        if (layoutId() > 0) {
            inflate(context, this.layoutId(), this);
        } else {
            if (OrientationManager.get().isMirrorLand()) {
                inflate(context, R.layout.virtual_screen_standard_land_split_mirror_motion, this);

            } else {
                inflate(context, R.layout.virtual_screen_default_port, this);
                // Square portrait screens (type 4) shrink both status bars to the square height;
                // the generic lookups further down assign the same views to these fields again.
                if (screenType == 4) {
                    this.statusBar = findViewById(R.id.status_bar);
                    this.statusBar.getLayoutParams().height = DimenUtil.getDimensionPixelSize(context, R.dimen.height_split_screen_status_bar_square);
                    this.layerStatusBar = findViewById(R.id.layer_status_bar);
                    this.layerStatusBar.getLayoutParams().height = DimenUtil.getDimensionPixelSize(context, R.dimen.height_split_screen_status_bar_square);
                }
            }
        }
        mirrorMapContainer = findViewById(R.id.mirror_map_container);
        layerManager = LayerManager.get();
        layerManager.setCarImpl(layerManagerImpl);
        // Applies the current debug state once before registering, because registration alone
        // would only report later changes.
        debugCallback.onDebugTouchCoordChanged(DebugManager.get().isDebugTouchCoord());
        DebugManager.get().registerCallback(debugCallback);
        dialogContainer = findViewById(R.id.layer_dialog);
        // Keeps currentDialog in step with the container and lets the split-mirror display react
        // when dialogs appear and close.
        dialogContainer.setEventListener(new DialogContainer.EventListener() {
            @Override
            public void onShow(MirrorDialog dialog) {
                currentDialog = dialog;
                if (splitMirrorDisplayView != null) {
                    splitMirrorDisplayView.onDialogShow(dialog);
                }
            }
            @Override
            public void onDismiss(int reason) {
                currentDialog = null;
                if (splitMirrorDisplayView != null) {
                    splitMirrorDisplayView.onDialogDismiss();
                }
            }
            @Override
            public void onResume(MirrorDialog dialog) {
                currentDialog = dialog;
            }
        });
        DialogFactory.setCarDialogContainer(dialogContainer);
        toastContainer = findViewById(R.id.layer_toast);
        DialogFactory.setCarToastContainer(toastContainer);
        EngineManager.setCarSpeechContainer(findViewById(R.id.mirror_speech_container));
        navigationBar = findViewById(R.id.navigation_bar);
        // On this channel the navigation bar is 48 dp tall instead of the layout value.
        if (ChannelUtil.isAHJH01Channel()) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) navigationBar.getLayoutParams();
            params.height = DensityUtils.dip2px(getContext(), 48);
            navigationBar.setLayoutParams(params);
        }
        wallpaperView = findViewById(R.id.v_bg_wallpaper);
        layerBgView = findViewById(R.id.v_bg_layer);
        statusBarContainer = findViewById(R.id.status_bar_container);
        statusBar = findViewById(R.id.status_bar);
        layerStatusBarContainer = findViewById(R.id.layer_status_bar_container);
        layerStatusBar = findViewById(R.id.layer_status_bar);
        splitMirrorManagerView = findViewById(R.id.split_mirror_manager);
        splitMirrorDisplayView = findViewById(R.id.split_mirror_display);
        // The page container is a PalaceGridContainerManager, and the casts here and in onDestroy
        // rely on that concrete type. Page changes update the bar's menu icon, and the bar
        // receives grid clicks as their listener.
        pageContainerManager = new PalaceGridContainerManager((FrameLayout) findViewById(R.id.page_container));
        pageContainerManager.setOnPageChangedListener(navigationBar::setMenuIconType);
        pageContainerManager.setOnPalaceGridClickListener(navigationBar);
        ((PalaceGridContainerManager)pageContainerManager).registerLauncherChangeListener();

        // Each bar update is posted through navigationBar.post so that it runs on the UI thread,
        // whatever thread the bridge calls from. The mirror status type is stored under the key
        // that onMirrorClick later reads.
        OpenMirrorAppBridge.getImpl().setAppStatusCallback(new OpenMirrorAppBridgeInterface.OnAppStatusCallback() {
            @Override
            public void onMirrorAppLaunch(@NonNull String packageName) {
                navigationBar.post(() -> navigationBar.onMirrorAppLaunch(packageName));
            }

            @Override
            public void onMirrorStatusChange(int type) {
                L.d(TAG, "mirrorType: " + type);
                SpUtil.put(getContext(), "MIRROR_FLOAT_OR_MIRROR_OVERLAY", type);
                navigationBar.post(() -> navigationBar.refreshMirrorStatus(type));
            }

            @Override
            public void onTwinSpaceAppLaunch(@NonNull String packageName) {
                navigationBar.post(() -> navigationBar.onTwinSpaceAppLaunch(packageName));
            }

        });
        // Only removals matter here: an uninstalled package is dropped from the bar. The listener
        // is assigned to its field in the same expression so that onDestroy can unregister it.
        InstallAppBroadcastReceiver.registInstallPackageListener(installPackageAction = new InstallPackageAction() {
            @Override
            public void onPackageAdd(AppInfo appInfo) {
                // do nothing
            }

            @Override
            public void onPackageRemove(AppInfo appInfo) {
                navigationBar.post(() -> navigationBar.onMirrorAppUninstall(appInfo.getPackage_name()));
            }

            @Override
            public int getInstallActionOrder() {
                return 0;
            }
        });
        // Twin-space uninstall reaches the bar only when progress equals 2; every other progress
        // value only goes to the base implementation.
        VmMirrorAppHelper.getInstance().addAppInstallCallback(appInstallCallback = new VMBridge.AppInstallCallback() {
            @Override
            public String TAG() { return "VirtualScreenRootSplitMirror-AppInstallCallback"; }

            public final void notifyTwinSpaceUninstall(String packageName) {
                navigationBar.onTwinSpaceAppUninstall(packageName);
            }

            @Override
            public void onUnInstallAppState(String packageName, int progress) {
                super.onUnInstallAppState(packageName, progress);
                if (progress == 2) {
                    navigationBar.post(() -> notifyTwinSpaceUninstall(packageName));
                }
            }
        });

        // Without car status bar support both status bar containers start hidden, and visible(),
        // gone() and the split callbacks check the same flag before showing them.
        if (!KeyConfig.get().supportCarStatusBar()) {
            statusBarContainer.setVisibility(GONE);
            layerStatusBarContainer.setVisibility(GONE);
        }

        floatView = findViewById(R.id.mirror_float_view);
        // The float view's home button clears the whole layer stack.
        floatView.setHomeClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                layerManagerImpl.popAll();
            }
        });

        // Split-mirror wiring happens only when the feature is supported and the inflated layout
        // contains both split views.
        if (SplitMirrorManager.getInstance().supportSplitMirror() && splitMirrorManagerView != null && splitMirrorDisplayView != null) {
            // Panel show sets the bar's menu status to 2; on dismiss it becomes 2 if a layer is on
            // top and 1 otherwise.
            splitMirrorManagerView.setOnPageStatusChangedListener(new SplitMirrorManagerView.OnPageStatusChangedListener() {
                @Override
                public void onDismiss() {
                    navigationBar.setMenuStatus(layerManagerImpl.getTop() != null ? 2 : 1);
                }

                @Override
                public void onShow() {
                    navigationBar.setMenuStatus(2);
                }
            });
            View holderLeft = findViewById(R.id.mirror_palace_holder_left);
            View holderRight = findViewById(R.id.mirror_palace_holder_right);
            splitMirrorDisplayView.setPalaceHolderView(holderLeft, holderRight);
            splitMirrorDisplayView.setOnSplitMirrorStatusListener(new SplitMirrorDisplayView.OnSplitMirrorStatusListener() {
                @Override
                public void onStartMirrorBegin(boolean useAnim, @NonNull SplitMirrorPosition position, @NonNull Rect size) {
                    L.d(TAG, "onStartMirrorBegin() useAnim:" + useAnim + ", position:" + position + ", size:" + size);
                    int space = DimenUtil.getDimensionPixelSize(getContext(), R.dimen.r_4);
                    View mirrorContainer = findViewById(R.id.mirror_container);
                    View mirrorMapContainer = findViewById(R.id.mirror_map_container);

                    // 左右边距
                    applyMirrorMargins(position, mirrorContainer, space);
                    applyMirrorMargins(position, mirrorMapContainer, space);
                    applyMirrorMargins(position, layerBgView, space);
                    applyMirrorMargins(position, splitMirrorManagerView, space);

                    applyMirrorMargins(position, floatView, space);
                    // 圆角
                    OutlineProvider.clipRoundRect(mirrorContainer, R.dimen.r_2);
                    OutlineProvider.clipRoundRect(mirrorMapContainer, R.dimen.r_2);
                    OutlineProvider.clipRoundRect(layerBgView, R.dimen.r_2);
                    OutlineProvider.clipRoundRect(splitMirrorManagerView, R.dimen.r_2);

                    navigationBar.setMirrorStatus(10);

                    // Panel width is the screen width minus the mirror width, minus the side bar
                    // if it is shown, minus one gap. For example 1920 - 1200 - 100 - 8 = 612. A
                    // result of 0 or less leaves the layout width unchanged.
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    int sideBarWidth = CustomMadeManager.get().getNonNullResponse().showSideBar(getContext()) ? DimenUtil.getDimensionPixelSize(getContext(), R.dimen.L_2) : 0;
                    int menuWidth = screenWidth - size.width() - sideBarWidth - space;

                    // 设置宽度和translationX
                    ConstraintLayout.LayoutParams menuParams = (ConstraintLayout.LayoutParams) splitMirrorManagerView.getLayoutParams();
                    if (menuWidth > 0) menuParams.width = menuWidth;
                    // The panel's start offset is its full width, so it slides in from the side
                    // away from the mirror; the sign flips under RTL. With the mirror at START and
                    // width 612, a left-to-right layout gives +612 and RTL gives -612.
                    int menuTranslationX;
                    if (position == SplitMirrorPosition.START) {
                        menuTranslationX = isRtl() ? -menuWidth : menuWidth;
                        // 镜像左侧, 主页在右侧
                        menuParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
                        menuParams.startToEnd = R.id.mirror_palace_holder_left;
                        menuParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
                    } else {
                        menuTranslationX = isRtl() ? menuWidth : -menuWidth;
                        // 镜像右侧, 主页在左侧
                        menuParams.startToStart = R.id.mirror_palace_holder_left;
                        menuParams.startToEnd = ConstraintLayout.LayoutParams.UNSET;
                        menuParams.endToStart = R.id.mirror_palace_holder_right;
                    }
                    splitMirrorManagerView.setAnimParams(menuTranslationX, 0f);
                    splitMirrorManagerView.setLayoutParams(menuParams);

                    // Moves the map below the layer status bar, which the next lines show when car
                    // status bars are supported.
                    applyStatusBarConstraint(true);

                    // The panel appears only when no layer covers the home; otherwise
                    // layerHost.visible() shows it later.
                    if (layerManagerImpl.getTop() == null) {
                        splitMirrorManagerView.show(useAnim);
                    }

                    if (KeyConfig.get().supportCarStatusBar()) {
                        layerStatusBarContainer.setVisibility(VISIBLE);
                        if (layerStatusBar!=null)layerStatusBar.startGoldFingerMarquee();
                    }
                    if (layerStatusBar!=null)layerStatusBar.onThemeChanged(ThemeManager.get().getTheme(getContext()));
                    SplitScreenStatusBarManager.get().onSplitMirrorStart();

                }

                @Override
                public void onStartMirrorEnd(boolean useAnim, @NonNull SplitMirrorPosition position) {
                    L.d(TAG, "onStartMirrorEnd() useAnim:" + useAnim + ", position:" + position);
                    Layer topLayer = layerManagerImpl.getTop();
                    if (topLayer == null) {
                        pageContainerManager.refreshMenuIconType(true);
                        pageContainerManager.onPause();
                    }
                    updateFloatViewVisibility(topLayer);

                    if (splitMirrorManagerView != null) {
                        ConstraintLayout.LayoutParams menuParams = (ConstraintLayout.LayoutParams) splitMirrorManagerView.getLayoutParams();
                        if (position == SplitMirrorPosition.START) {
                            // 镜像左侧边, 主页在右侧边
                            menuParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
                            menuParams.startToEnd = R.id.mirror_palace_holder_left;
                            menuParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
                        } else {
                            // 镜像右侧边, 主页在左侧边
                            menuParams.startToStart = R.id.mirror_palace_holder_left;
                            menuParams.startToEnd = ConstraintLayout.LayoutParams.UNSET;
                            menuParams.endToStart = R.id.mirror_palace_holder_right;
                        }
                        splitMirrorManagerView.setLayoutParams(menuParams);
                    }

                    if (toastContainer != null) {
                        ConstraintLayout.LayoutParams toastParams = (ConstraintLayout.LayoutParams) toastContainer.getLayoutParams();
                        if (position == SplitMirrorPosition.START) {
                            toastParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
                            toastParams.startToEnd = R.id.mirror_palace_holder_left;
                            toastParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
                            toastParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                        } else {
                            toastParams.startToStart = R.id.mirror_palace_holder_left;
                            toastParams.startToEnd = ConstraintLayout.LayoutParams.UNSET;
                            toastParams.endToStart = R.id.mirror_palace_holder_right;
                            toastParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
                        }
                        toastContainer.setLayoutParams(toastParams);
                    }

                    pageContainerManager.setVisibility(GONE);
                    statusBarContainer.setVisibility(GONE);

                    L.d(TAG, "onStartMirrorEnd: mIsSplitMirrorShowing=" + splitMirrorShowing);
                    // Requests the VM shutdown only on the first end of a session; onStopMirrorEnd
                    // cancels it when the session ends.
                    if (!splitMirrorShowing) {
                        VmFlowManager.getInstance().shutdownVMWithMirror("onStartMirrorEnd", true);
                    }
                    splitMirrorShowing = true;
                    // Sends the A2DP acquire command once per session, together with whether the
                    // original playback is active.
                    if (needAcquireBtA2dp) {
                        needAcquireBtA2dp = false;
                        PXCService.getInstance(MainApplication.getInstance())
                                .getPXCForCar()
                                .sendAcquireBtA2dpCommand("splitMirror start", MusicPlayerStatusManager.isOriginalPlaying());
                    }
                    OpenMirrorAppBridge.getImpl().setShowMirrorControlToast(true);
                }

                @Override
                public void onStopMirrorBegin(boolean useAnim, @NonNull SplitMirrorPosition position) {
                    L.d(TAG, "onStopMirrorBegin() useAnim:" + useAnim + ", position:" + position);
                    navigationBar.setMirrorStatus(11);

                    Layer topLayer = layerManagerImpl.getTop();
                    if (topLayer == null) {
                        if (splitMirrorManagerView != null) {
                            splitMirrorManagerView.dismiss(useAnim);
                        }
                        pageContainerManager.refreshMenuIconType(false);
                        pageContainerManager.onResume();
                    }


                    applyStatusBarConstraint(false);
                    updateFloatViewVisibility(topLayer);
                    pageContainerManager.setVisibility(VISIBLE);
                    if (KeyConfig.sdkConfig().supportCarStatusBar() && topLayer == null) {
                        statusBarContainer.setVisibility(VISIBLE);
                    }
                    needAcquireBtA2dp = true;
                }

                @Override
                public void onStopMirrorEnd(boolean useAnim, @NonNull SplitMirrorPosition position) {
                    L.d(TAG, "onStopMirrorEnd() useAnim:" + useAnim + ", position:" + position);
                    View mirrorContainer = findViewById(R.id.mirror_container);
                    View mirrorMapContainer = findViewById(R.id.mirror_map_container);

                    // 左右间距去掉
                    applyMirrorMargins(position, mirrorContainer, 0);
                    applyMirrorMargins(position, mirrorMapContainer, 0);
                    applyMirrorMargins(position, layerBgView, 0);
                    applyMirrorMargins(position, splitMirrorManagerView, 0);

                    applyMirrorMargins(position, floatView, 0);
                    // 圆角去掉
                    OutlineProvider.clipRoundRect(mirrorContainer, 0f);
                    OutlineProvider.clipRoundRect(mirrorMapContainer, 0f);
                    OutlineProvider.clipRoundRect(layerBgView, 0f);
                    OutlineProvider.clipRoundRect(splitMirrorManagerView, 0f);
                    // 切到前台
                    CheckFrontAppUtils.moveToFrontNew("onStopMirrorEnd");
                    splitMirrorShowing = false;
                    VmFlowManager.getInstance().cancelShutdownVMWithMirror("onStopMirrorEnd");

                    Layer topLayer = layerManagerImpl.getTop();
                    if (toastContainer != null) {
                        ConstraintLayout.LayoutParams toastParams = (ConstraintLayout.LayoutParams) toastContainer.getLayoutParams();
                        toastParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                        toastParams.startToEnd = ConstraintLayout.LayoutParams.UNSET;
                        toastParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
                        toastParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                        toastContainer.setLayoutParams(toastParams);
                    }

                    // The layer status bar stays while a layer still covers the home, because that
                    // layer keeps using it.
                    if (KeyConfig.get().supportCarStatusBar() && topLayer == null) {
                        layerStatusBarContainer.setVisibility(GONE);
                        if (layerStatusBar!=null)layerStatusBar.stopGoldFingerMarquee();
                    }
                    if (layerStatusBar!=null)layerStatusBar.onThemeChanged(ThemeManager.get().getTheme(getContext()));

                    // On API 35 and newer, when the bridge supports user choice for mirroring, the
                    // media projection is stopped with the split-mirror type-change reason.
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM &&
                            OpenMirrorAppBridge.getImpl().supportUseChoiceForMirroring()) {
                        TrueMirrorService.stopMediaProjection(TrueMirrorService.REASON_SPLIT_MIRROR_TYPE_CHANGED);
                        L.d(TAG, "onStopMirrorEnd setMediaProjection null for android 15");
                    }
                }

                @Override
                public void onSwitchPosition() {
                    if (splitMirrorManagerView != null && splitMirrorDisplayView != null) {
                        SplitMirrorPosition oldPosition = SplitMirrorManager.getInstance().getSplitMirrorPosition();
                        if (oldPosition == null) return;
                        SplitMirrorPosition newPosition = oldPosition == SplitMirrorPosition.START ? SplitMirrorPosition.END : SplitMirrorPosition.START;
                        SplitMirrorManager.getInstance().setSplitMirrorPosition(newPosition);

                        SplitMirrorDisplayView manager = splitMirrorDisplayView;
                        manager.onSwitchPosition();
                    }
                }
            });
        }

        navigationBar.setActionListener(navigationActionListener);
        View mirrorContainer = findViewById(R.id.mirror_container);
        // The listener removes itself on its first call, so the sizes are taken once, from the
        // first layout. The image mix width is 38% of the container width, truncated: a 1000 px
        // wide container gives 380.
        mirrorContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout() {
                mirrorContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                MusicPlayingManager.get().setMirrorContainWidth(mirrorContainer.getWidth());
                MusicPlayingManager.get().setMirrorContainHeight(mirrorContainer.getHeight());
                ImageMixPresenter.getInstance().setDisplayWidth(Double.valueOf(mirrorContainer.getWidth() * 0.38).intValue());
            }
        });

        // LHU and Ford builds use fixed grid and bar settings. Other builds apply the custom-made
        // response, first from the cache and then from a fresh request, so applyCustomMade may run
        // twice.
        if (Config.isLHU()) {
            pageContainerManager.show(false);
            navigationBar.setVisibility(View.VISIBLE);
            statusBar.setVisibility(View.VISIBLE);
        } else if (Config.isFord()) {
            pageContainerManager.show(true);
            navigationBar.setVisibility(View.VISIBLE);
        } else {
            CustomMadeManager.OnGetCustomMadeListener listener = this::applyCustomMade;
            CustomMadeManager.get().getCustomMadeFromCache(listener);
            CustomMadeManager.get().getCustomMade(listener);
        }

        OtaManager.get().registerOtaUpdateCallback(otaUpdateCallback);

        EngineManager.getInstance().setDialogInterceptor(dialogInterceptor);
        SplitScreenStatusBarManager.get().addHomeDisplayCallback(homeStatusBarCallback);
        SplitScreenStatusBarManager.get().addLayerDisplayCallback(layerStatusBarCallback);
        WallpaperManager.get().addOnWallpaperChangedCallback(this);

        // 启动VM
        View container = findViewById(R.id.mirror_container);
        // Posted so that the container has been measured. The VM starts with the container size
        // and the screen density, and 25 dp is taken off the height when a custom navigation bar
        // is used: a 700 px tall container at density 2 becomes 650.
        container.post(new Runnable() {
            @Override
            public void run() {
                int dpi = getContext().getResources().getDisplayMetrics().densityDpi;
                int w = container.getWidth();
                int h = container.getHeight();
                L.d(TAG, "startVM: dpi=" + dpi + ", width=" + w + ", height=" + h);
                if (Config.supportCustomNaviBar()) {
                    h = h - DensityUtils.dip2px(getContext(), 25f);
                }
                VmFlowManager.getInstance().startVM(new Size(w, h), dpi, MediaProjectService.getInstance().isDAProduct());
            }
        });

        // In true-mirror mode the full container gets the theme background and is made clickable,
        // so it consumes touches instead of letting them reach views beneath it.
        if (PXCService.getInstance(getContext()).getPXCForCar().isEcTrueMirror()) {
            View mirrorFullContainer = findViewById(R.id.mirror_full_container);
            if (mirrorFullContainer != null) {
                mirrorFullContainer.setClickable(true);
                int bgColor = theme.color(R.color.c_bg);
                mirrorFullContainer.setBackgroundColor(bgColor);
            }
        }

        VMBridge.getImpl().registerVmSwitchStatusCallback(vmSwitchStatusCallback);

        // Guarded because EventBus throws when a subscriber that is already registered is
        // registered again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        applyThemeFilter(theme);
    }

    /**
     * Starts routing to the saved destination of the given type; the callers pass 0 and 1. Nothing
     * happens if navigation is disabled or already running. With no saved destination, a map layer
     * opens in search mode (Type 7) for that type; otherwise navigateToDestination plans the
     * route.
     */
    private void navigateToSearchType(Context context, int type) {
        if (!NaviBridge.getImpl().enableNavi()) return;
        if (NaviDataManager.isOnNavigation()) return;
        Destination destination = UserDestinationsDao.get().queryItem(context, type);
        if (destination == null) {
            Bundle extras = new Bundle();
            extras.putInt("Type", 7);
            extras.putInt("search_type", type);
            LayerManager.get().replaceAll(new AMapLayer(), extras);
            return;
        }
        navigateToDestination(destination);
    }

    /**
     * Requests the folder's song list from offset 0, parses the JSON reply into Data.Song items
     * and starts playback at index 0.
     */
    private void playFolderSongs(Data.FolderInfo folderInfo) {
        QQMusicApi.getInstance(MainApplication.getInstance()).getUserList(folderInfo, 0, (success, json) -> {
            List list = (List) GsonUtils.fromJson(json, new TypeToken<List<Data.Song>>() {}.getType());
            QQMusicApi.getInstance(MainApplication.getInstance()).playSongAtIndex("ASR", list, 0, null, 0);
        }, 2);
    }

    /**
     * Opens a map layer in route mode (Type 6) from the current location to the destination. It
     * stops without routing when navigation is already running or the destination has no location.
     * It shows a toast and stops when the current location is unknown, or when the two points are
     * 200 or less apart by MapUtil's distance. The runnable is run at once.
     */
    private void navigateToDestination(Destination destination) {
        if (NaviDataManager.isOnNavigation()) return;
        NaviLatLng latLng = destination.getLocation();
        if (latLng == null) return;
        Runnable toastAndExecuteRoute = () -> {
            LocationInfo currentLoc = LocationProviderProxy.get().getCurrentLocation();
            LatLng latLngInfo;
            if (currentLoc == null) {
                MToast.show(net.fennora.sytaren.navi.R.string.current_location_has_failure);
                return;
            } else {
                latLngInfo = currentLoc.point;
                if (MapUtil.calculateTowPointDistance(latLngInfo.latitude, latLngInfo.longitude,
                        latLng.getLatitude(), latLng.getLongitude()) <= 200.0f) {
                    MToast.show(net.fennora.sytaren.navi.R.string.destination_is_nearby);
                    return;
                }
            }
            Bundle extras = new Bundle();
            extras.putInt("Type", 6);
            extras.putParcelable("ROUTE_START", currentLoc.naviPoint);
            extras.putParcelable("ROUTE_END", latLng);
            LayerManager.get().replaceAll(new AMapLayer(), extras);
        };
        toastAndExecuteRoute.run();
    }

    /**
     * Speech engine hook for closing dialogs: all dialogs are dismissed unless the current one is
     * the safe-driving dialog, which stays up.
     */
    private final TxzDialogInterceptor dialogInterceptor = new TxzDialogInterceptor() {
        @Override
        public void dismissDialog() {
            if (!(currentDialog instanceof MirrorSafeDriveDialog)) {
                if (dialogContainer != null) {
                    dialogContainer.dismissAll();
                }
            }
        }
    };

    private final StatusBarDisplayCallback homeStatusBarCallback = new StatusBarDisplayCallback() {
        @Override
        public void onStatusBarDisplay(boolean display) {
            // The grid's margins follow the home status bar's visibility.
            statusBar.setVisibility(display ? View.VISIBLE : View.GONE);
            pageContainerManager.refreshContainerMargin(display);
        }
    };

    private final StatusBarDisplayCallback layerStatusBarCallback = new StatusBarDisplayCallback() {
        @Override
        public void onStatusBarDisplay(boolean display) {
            animDisabled = display;
            // Shows or hides the layer status bar, and the same flag is what disableAnim()
            // reports.
            layerStatusBar.setVisibility(display ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    public void onWallpaperChanged(@NonNull Wallpaper wallpaper) {
        L.d(TAG, "onWallpaperChanged: " + wallpaper);
        refreshWallpaper();
        applyThemeFilter(ThemeManager.get().getTheme(getContext()));
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        L.d(TAG, "onThemeChanged: " + theme);
        refreshWallpaper();
        navigationBar.onThemeChanged(theme);
        if (statusBar != null) {
            statusBar.onThemeChanged(theme);
        }
        if (layerStatusBar != null) {
            layerStatusBar.onThemeChanged(theme);
        }
        if (splitMirrorManagerView != null) {
            splitMirrorManagerView.onThemeChanged(theme);
        }
        applyThemeFilter(theme);
    }

    /**
     * A dark theme always gets a fully transparent filter. In a light theme, a few channels in
     * wallpaper mode 2 get a mostly opaque white filter (alpha 0xCC) that lightens the image.
     * Every other case uses white with zero alpha, which leaves the image unchanged.
     */
    private void applyThemeFilter(Theme theme) {
        if (wallpaperView != null) {
            int pagerMode = WallpaperManager.get().getWallpaperMode();
            String channel = ChannelUtil.getLinkChannel(MainApplication.getInstance());
            if (ChannelUtil.isHYTY126Channel(channel) || "43504".equals(channel) || "43505".equals(channel) || "43506".equals(channel)) {
                if (pagerMode == 2) {
                    wallpaperView.setColorFilter(Color.parseColor(theme.isDark() ? "#00000000" : "#CCFFFFFF"));
                } else {
                    wallpaperView.setColorFilter(Color.parseColor(theme.isDark() ? "#00000000" : "#00FFFFFF"));
                }
            } else {
                wallpaperView.setColorFilter(Color.parseColor(theme.isDark() ? "#00000000" : "#00FFFFFF"));
            }

        }
    }

    /**
     * Mode 1 uses a theme drawable for the current orientation, mode 2 loads the path as a remote
     * address through Glide, and any other mode loads it as a local file. Glide caches every
     * variant on disk and is bound to the application context rather than this view.
     */
    private void refreshWallpaper() {
        int wallpaperMode = WallpaperManager.get().getWallpaperMode();
        L.d(TAG, "refreshWallpaper wallpaperMode = " + wallpaperMode);
        if (wallpaperMode == 1) {
            Wallpaper wallpaper = WallpaperManager.get().getCurrentWallpaper();
            Theme theme = ThemeManager.get().getTheme(getContext());
            Drawable drawable;
            if (OrientationManager.get().isMirrorLand()) {
                //landscape img bg
                drawable = theme.drawable(getContext(), wallpaper.getHorizontal());
            } else {
                drawable = theme.drawable(getContext(), wallpaper.getVertical());
            }
            // A missing drawable keeps the previous wallpaper on screen.
            if (drawable == null) {
                L.ps(TAG, "wallpaper not found " + wallpaper);
                return;
            }
            // On this channel the wallpaper is stretched to fill the view.
            if (ChannelUtil.isYQHQ02Channel()) {
                wallpaperView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            wallpaperView.setImageDrawable(drawable);
        } else {
            String wallpaperPath = WallpaperManager.get().getWallpaperPath();
            // An empty path also keeps the previous wallpaper.
            if (TextUtils.isEmpty(wallpaperPath)) {
                L.e(TAG, "wallpaperPath is null");
                return;
            }
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            RequestBuilder<Drawable> requestBuilder;
            L.d(TAG, "wallpaperPath: " + wallpaperPath);
            if (wallpaperMode == 2) {
                // With no network, one fixed remote default path under this channel helper is
                // replaced by the built-in drawable for the orientation, and Glide is not used.
                if (CustomChannelHelper.isFt()
                    && !NetUtils.isOpenNetWork(getContext())
                    && "http://static.example/app_static_resource/background/21b2119df141cd00cd9e416e26d05da_1747379424.png".equals(wallpaperPath)
                ) {
                    // 无网时显示内置默认壁纸
                    Theme theme = ThemeManager.get().getTheme(getContext());
                    Drawable drawable = null;
                    if (OrientationManager.get().isMirrorLand()) {
                        //landscape img bg
                        drawable = theme.drawable(getContext(), R.drawable.theme_ivi_home_img_horizontalbg);
                    } else {
                        drawable = theme.drawable(getContext(), R.drawable.theme_ivi_home_img_verticalbg);
                    }
                    wallpaperView.setImageDrawable(drawable);
                    return;
                }
                requestBuilder = Glide.with(getContext().getApplicationContext()).load(wallpaperPath);
            } else {
                requestBuilder = Glide.with(getContext().getApplicationContext()).load(new File(wallpaperPath));
            }
            requestBuilder.apply(options)
                    .into(wallpaperView);
        }
    }

    /**
     * True only when client info exists and reports flavor 16; the wheel-key handlers then turn
     * keys into navigation bar clicks.
     */
    public static boolean isCPlusFlavor() {
        final ECP_C2P_CLIENT_INFO clientInfo = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().getClientInfo();
        return clientInfo != null && clientInfo.getFlavor() == 16;
    }

    /**
     * Two presses within 2000 ms exit; the first press only shows a toast and records its time.
     * For example, presses at uptime 50000 and 51500 differ by 1500, so the second exits, while a
     * second press at 52500 only restarts the window. The result is true except on the second
     * press in an LHU build, which returns false.
     */
    public boolean exit() {
        final long currentTime = SystemClock.uptimeMillis();
        L.e(TAG, "time: " + currentTime);
        if (currentTime - lastExitClickTime < 2000) {
            L.e(TAG, "send ECP_P2C_STOP_SERVICE");
            if (Config.isLHU()) return false;
            PXCForCar pxcForCar = PXCService.getInstance(getContext()).getPXCForCar();
            // The head unit's name and id go to ClientVerify.refuse only when both are non-empty,
            // and its UDP address goes to the MDNS refuse list when known. After that the app
            // switches to the background and the stop-service command is queued if connected.
            String HUName = "";
            String HUId = "";
            ECP_C2P_CLIENT_INFO clientInfo = pxcForCar.getClientInfo();
            String udpRemoteHostAddress = "";
            if (clientInfo != null) {
                HUName = clientInfo.getHUName();
                HUId = clientInfo.getHUID();
                InetAddress inetAddress = pxcForCar.getRemoteAddress();
                if (inetAddress != null && inetAddress.getHostAddress() != null) {
                    udpRemoteHostAddress = inetAddress.getHostAddress();
                }
            }
            if (HUName != null && HUName.length() > 0) {
                if (HUId != null && HUId.length() > 0) {
                    ClientVerify.refuse(MainApplication.getInstance(), HUName, HUId);
                }
            }
            if (udpRemoteHostAddress != null && udpRemoteHostAddress.length() > 0) {
                MDNSClient.getInstance().add2CarExitRefuseList(udpRemoteHostAddress);
            }
            pxcForCar.switchEc2Background("exit");
            pxcForCar.addSendCmdIfConnected(new ECP_P2C_STOP_SERVICE(getContext()));
        } else {
            MToast.show(Config.isLHU() ? R.string.again_click_exit : R.string.again_click_exit_ec);
            lastExitClickTime = currentTime;
        }
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        L.d(TAG, "onAttachedToWindow: ");
        if (LayerManager.get().getTop() == null) {
            // show
            layerHost.visible();
        } else {
            if (statusBar!=null)statusBar.stopGoldFingerMarquee();
            if (layerStatusBar!=null)layerStatusBar.startGoldFingerMarquee();
        }

        PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        if (!Config.isOnlySupportMirror() && !(pxcForCar.isEcTrueMirror() && !pxcForCar.isFixTrueMirror())) {
            return;
        }

        if (MirrorBasePresentation.getsLayerPage() == 101) {
            L.d(TAG, "getsLayerPage: ECP_APP_PAGE_PHONE_SCREEN, return!");
            return;
        }

    // When true mirroring is not yet active, a permission check runs with landscape, safe-drive
    // and to-mirror tips. On success true mirroring is switched on, and for true-mirror
    // connections the top activity's task is moved to the back.
    if (!MediaProjectService.getInstance().isTrueMirror()) {
        DialogTips dialogTips = new DialogTips();
        dialogTips.setShowLandScape(true);
        dialogTips.setShowSafeDrive(true);
        dialogTips.setShowToMirror(true);
        dialogTips.setShowPostNotificationBar(false);
        dialogTips.setShowOperateOnPhone(12);
        dialogTips.setSwitchFront(false);

        PermissionCheck.checkFennoRaPermissions(dialogTips, success -> {
            L.d(TAG, "VirtualScreenRootSplitMirror: checkFennoRaPermissions: " + success);
            if (success) {
                MediaProjectService.getInstance().setTrueMirror(true);
                if (PXCService.getInstance(getContext()).getPXCForCar().isEcTrueMirror()) {
                    Activity activity = ActivityStackManager.getInstance().getTopActivity();
                    if (activity != null) {
                        activity.moveTaskToBack(true);
                    }
                }
            } });

    }
        L.w(TAG, "VirtualScreenRootSplitMirror: isOnlySupportMirror, return!");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.d(TAG, "onCreate");
    }

    @Override
    public void onShow() {
        super.onShow();
        L.d(TAG, "onShow: ");
        Layer topLayer = layerManagerImpl.getTop();
        if (topLayer instanceof BaseLayer) {
            ((BaseLayer) topLayer).onResumeAttach();
        }
        if (splitMirrorDisplayView != null) {
            splitMirrorDisplayView.onShow();
        }
        ImDispatcher.get().registeImCallback(safeImCallback);
        if (TextUtils.equals(MirrorBasePresentation.LAUNCH_ACTION, "WRC_LEFT_UP")) {
            onLeftUpKey(-95);
        } else if (TextUtils.equals(MirrorBasePresentation.LAUNCH_ACTION, "WRC_LEFT_DOWN")) {
            onLeftDownKey(-95);
        }
        MirrorBasePresentation.LAUNCH_ACTION = "DEFAULT";
        if (MirrorTalkiePopup.isTalkingPopupShowing()) {
            MirrorTalkiePopup.destroy();
        }
        if (statusBar != null) {
            statusBar.onResume();
        }
        // Reapplies the overlay position when a split mirror is still running.
        if (SplitMirrorManager.getInstance().supportSplitMirror() && splitMirrorDisplayView != null && SplitMirrorManager.getInstance().onMirroring()) {
            splitMirrorDisplayView.checkSetMirrorOverlayPosition();
        }
    }

    @Override
    public void onExecuteAppPage(int appPage, int selectPos) {
        boolean isFirstRequest = DangerPermissionCheckHelper.isFirstRequest();
        Layer topLayer = LayerManager.get().getTop();
        L.d(TAG, String.format("onExecuteAppPage() page:%s isFirst:%s isScreenLock:%s top:%s",
                appPage, isFirstRequest, ScreenBrightnessUtils.isScreenIsLocked(), topLayer));
        boolean topPermissionDangerLayer = topLayer instanceof MirrorOperateOnPhone
                && ((MirrorOperateOnPhone) topLayer).getPage() == 6;


        int requestPage = appPage;
        if (isFirstRequest && appPage != -101) {
            DangerPermissionCheckHelper.showTTSForPermission(String.format(" page type = %s", -101));
            requestPage = -101;
        }
        if (topPermissionDangerLayer && requestPage == -101) {
            L.d(TAG, "already show Danger");
            return;
        }

        Activity topActivity = ActivityStackManager.getInstance().getLastRemainActivity();
        final int page = requestPage;
        CBThreadPoolExecutor.runOnMainThread(()->{
            executePageAfterResume(page,topActivity,isFirstRequest,selectPos);
        });

    }

    /**
     * When the page is -101, or 3 without phone mic support, the app has not started and the top
     * activity is a BaseActivity, that activity is brought to the front and the page runs after
     * its next resume. On requests other than the first, its fragments are popped and the cover
     * root is re-added before that. All other cases run the page at once.
     */
    private void executePageAfterResume(int appPage, Activity topActivity, boolean isFirstRequest,int selectPos){
        if (((appPage == 3 && !PXCService.getInstance(getContext()).getPXCForCar().isSupportMic())
                || appPage == -101)
                && !ActivityStackManager.getInstance().isAppStarted()
                && topActivity instanceof BaseActivity) {
            CheckFrontAppUtils.moveToFront(topActivity);
            ((BaseActivity) topActivity).runOnceOnResumeFinished(() -> {
                if (!isFirstRequest) {
                    ActivityBridge.getImpl().popAllFragment();
                    BaseCoverLayout coverRoot = ((BaseActivity) topActivity).getCoverRoot();
                    if (coverRoot != null) {
                        coverRoot.addToCover();
                    }
                }
                executePageCommand(appPage, selectPos, topActivity);
            });
            return;
        }
        executePageCommand(appPage, selectPos, topActivity);
    }

    @Override
    public void onExecuteSlaverPage(int slaverPage) {
        CBThreadPoolExecutor.runOnMainThread(() -> onExecuteAppPage(slaverPage, -1));
    }

    @Override
    public boolean onCarBackPressed() {
        if (currentDialog != null && currentDialog.isShowing()) {
            if (currentDialog instanceof MirrorAutoPairDialog) {
                return exit();
            } else {
                if (currentDialog.cancelable()) {
                    currentDialog.dismiss();
                }
                return true;
            }
        }
        if (Config.isLHU() && getContext() instanceof BaseActivity && ((BaseActivity)getContext()).isLHUReversing()) {
            return true;
        }
        if (!layerManagerImpl.onBackPressed()) {
            return exit();
        }
        return true;
    }

    @Override
    public void onCarHomePressed() {
        navigationActionListener.onHomeClick();
    }

    @Override
    public boolean onLeftDownKey(int keyCode) {
            if (isCPlusFlavor()) {
                navigationBar.topClickMenu();
                return true;
            }
        if (MirrorTalkiePopup.isTalkingPopupShowing()) {
            MirrorTalkiePopup.destroy();
            return true;
        }
        if (currentDialog != null && currentDialog.isShowing()) {
            return true;
        }
        if (EngineManager.getTop() != null) {
            EngineManager.dismissAllSpeech();
            return true;
        }
        if (ImDispatcher.get().isSelfOnline()) {
            ImDispatcher.get().reqSpeak(2);
        } else {
            VoiceController.getController().startPlay(getContext(), 1, "请登录进群后再试");
        }
        return true;
    }

    @Override
    public boolean onLeftUpKey(int keyCode) {
        if (isCPlusFlavor()) {
            navigationBar.topClickNavi();
            return true;
        }
        if (MirrorTalkiePopup.isTalkingPopupShowing()) {
            MirrorTalkiePopup.destroy();
            return true;
        }
        if (currentDialog != null && currentDialog.isShowing()) {
            return true;
        }
        VoiceBridge.getImpl().showSpeechDialog(-1, 0, null);
        return true;
    }

    @Override
    public boolean onCenterKey(int keyCode) {
        if (MirrorTalkiePopup.isTalkingPopupShowing()) {
            MirrorTalkiePopup.destroy();
            return true;
        }
        if (currentDialog != null && currentDialog.isShowing()) {
            return true;
        }
        if (EngineManager.getTop() != null) {
            EngineManager.dismissAllSpeech();
            return true;
        }
        if (layerManagerImpl.getLayerCount() > 0) {
            layerManagerImpl.popAll();
        } else {
            if (NaviDataManager.isOnNavigation()) {
                layerManagerImpl.add(new NaviLayer());
            } else {
                layerManagerImpl.add(new AMapLayer());
            }
        }
        return true;
    }

    @Override
    public boolean onRightDownKey(int keyCode) {
        if (isCPlusFlavor()) {
            navigationBar.topClickMusic();
            return true;
        }
        if (MirrorTalkiePopup.isTalkingPopupShowing()) {
            MirrorTalkiePopup.destroy();
            return true;
        }
        if (currentDialog != null && currentDialog.isShowing()) {
            return true;
        }
        if (EngineManager.getTop() != null) {
            EngineManager.dismissAllSpeech();
            return true;
        }
        return false;
    }

    @Override
    public boolean onRightUpKey(int keyCode) {
        if (isCPlusFlavor()) {
            navigationBar.topClickMirror();
            return true;
        }
        if (MirrorTalkiePopup.isTalkingPopupShowing()) {
            MirrorTalkiePopup.destroy();
            return true;
        }
        if (currentDialog != null && currentDialog.isShowing()) {
            return true;
        }
        if (EngineManager.getTop() != null) {
            EngineManager.dismissAllSpeech();
            return true;
        }
        return false;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        L.d(TAG, "onDismiss: ");
        if (splitMirrorDisplayView != null) {
            splitMirrorDisplayView.onDismiss();
        }
        EngineManager.getInstance().setDialogInterceptor(null);
        ImDispatcher.get().unRegisteImCallback(safeImCallback);
    }

    @Override
    public void onDestroy() {
        L.d(TAG, "onDestroy: ");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Zero sizes tell MusicPlayingManager that no mirror container is present.
        MusicPlayingManager.get().setMirrorContainHeight(0);
        MusicPlayingManager.get().setMirrorContainWidth(0);

        DebugManager.get().unregisterCallback(debugCallback);
        onDismiss();

        splitMirrorShowing = false;
        if (splitMirrorManagerView != null) {
            splitMirrorManagerView.onDestroy();
            splitMirrorManagerView = null;
        }
        if (splitMirrorDisplayView != null) {
            splitMirrorDisplayView.onDestroy();
            splitMirrorDisplayView = null;
        }
        if (statusBar != null) {
            statusBar.onDestroy();
            statusBar = null;
        }
        if (layerStatusBar != null) {
            layerStatusBar.onDestroy();
            layerStatusBar = null;
        }
        if (pageContainerManager != null) {
            pageContainerManager.setOnPalaceGridClickListener(null);
            pageContainerManager.onDestroy();
            if (pageContainerManager instanceof PalaceGridContainerManager) {
                ((PalaceGridContainerManager) pageContainerManager).unRegisterLauncherChangeListener();
            }
        }

        OpenMirrorAppBridge.getImpl().setAppStatusCallback(null);
        InstallAppBroadcastReceiver.unRegistInstallPackageListener(installPackageAction);
        VmMirrorAppHelper.getInstance().removeAppInstallCallback(appInstallCallback);

        WallpaperManager.get().removeWallpaperChangedCallback(this);
        SplitScreenStatusBarManager.get().removeHomeDisplayCallback(homeStatusBarCallback);
        SplitScreenStatusBarManager.get().removeLayerDisplayCallback(layerStatusBarCallback);
        OtaManager.get().unRegisterOtaUpdateCallback(otaUpdateCallback);
        layerManager.releaseCarImpl();
        if (MirrorTalkiePopup.isTalkingPopupShowing()) {
            MirrorTalkiePopup.destroy();
        }
        if (dialogContainer != null) {
            dialogContainer.setEventListener(null);
            dialogContainer = null;
        }
        DialogFactory.destroyByCar();
        EngineManager.destroyByCar();
        // The voice presenter is destroyed only while it is alive or still referenced.
        if (VoicePresenter.getPresenter().isAlive()
                || VoicePresenter.getPresenter().getReferenceCount() > 0) {
            VoicePresenter.getPresenter().destroy(true);
        }
        VMBridge.getImpl().unregisterVmSwitchStatusCallback(vmSwitchStatusCallback);
    }

    @Override
    public boolean disableAnim() {
        return animDisabled;
    }

    @Override
    public int getPageSize() {
        return pageContainerManager != null ? pageContainerManager.getPageSize() : -100;
    }

    @Override
    public int getPageIndex() {
        return pageContainerManager != null ? pageContainerManager.getPageIndex() : -100;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCover cover) {
        if (TextUtils.equals(cover.getEvent(), "event_car_info_driving")) {
            L.d(TAG, "收到消息: 行车状态");
            if (DrivingHelper.getInstance().isShowTwinSpaceDriving(null)) {
                DrivingCoverLayer.topClick();
            }
        } else if (TextUtils.equals(cover.getEvent(), "event_car_info_stop")) {
            L.d(TAG, "收到消息: 停车状态 ");
            DrivingCoverLayer.onFinishAndStartLauncher(false);
        }
    }

    /**
     * Without a network it speaks the network error and stops. Otherwise it loads the daily list;
     * with isMusic true, item 0 plays at once, or after the voice session ends if one is alive.
     * Either way the daily-listen page is shown: as a fragment replacement inside an Xmly layer
     * already on top, or through replaceAll with the daily page key.
     */
    private void playDailyListen(boolean isMusic) {
        if (!NetUtils.isOpenNetWork(getContext())) {
            TTSPresenter.getPresenter(getContext()).naviSpeak(getContext().getResources().getString(R.string.mirror_net_exception));
            return;
        }
        final boolean playNow = isMusic;
        MusicSource.get().getDailyListen().subscribe(new SingleObserver<List<AudioInfo>>() {
            @Override
            public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

            }

            @Override
            public void onSuccess(@io.reactivex.rxjava3.annotations.NonNull List<AudioInfo> audioInfoList) {
                if (playNow) {
                    final Runnable run = () -> {
                        L.d(TAG, "play music news");
                        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                        if (musicPlaying != null) {
                            musicPlaying.checkAndSetMusicType("xmly");
                            musicPlaying.setAudioInfoList(audioInfoList, 0);
                            musicPlaying.play(0, "ASR");
                        }
                    };
                    L.d(TAG, "voice is alive = " + VoicePresenter.getPresenter().isAlive());
                    // While voice is alive, the original-playing flag is cleared unless the
                    // current type is already xmly, and playback waits on the voice presenter's
                    // destroy hook.
                    if (VoicePresenter.getPresenter().isAlive()) {
                        // stop music
                        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                        boolean removeFocus = musicPlaying != null ?
                                !"xmly".equals(musicPlaying.getCurrentMusicType()) : false;
                        if (MusicPlayerStatusManager.isOriginalPlaying() && removeFocus) {
                            MusicPlayerStatusManager.setOriginalPlaying(false, "ASR");
                        }
                        VoicePresenter.getPresenter().addOnDestroy(run);
                    } else {
                        run.run();
                    }
                }
                // set layer
                if (LayerManager.get().getTop() instanceof XmlyMusicFragmentLayer) {
                    LayerManager.get().getTop().getFragmentLayerManager().replace(new XmlyDailyListenLayer());
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt(XmlyMusicFragmentLayer.KEY_PAGE, XmlyMusicFragmentLayer.DEFAULT_PAGE_DAILY_LISTEN);
                    LayerManager.get().replaceAll(new XmlyMusicFragmentLayer(), bundle);
                }
            }

            @Override
            public void onError(Throwable e) {
                L.e(TAG, "playDailyListen onError: " + e.getMessage());
                TTSPresenter.getPresenter(getContext()).naviSpeak(getContext().getResources().getString(R.string.mirror_net_exception));
            }
        });
    }

    /**
     * Shows an OTA dialog unless something else has priority: a danger fragment, an OTA or
     * personal center layer (including one whose class name contains PersonalCenterUseByLhuLayer),
     * or a visible auto-pair dialog. Local packages win over remote ones, and the remote dialog's
     * action adds an OtaLayer.
     */
    private final OtaManager.OtaUpdateCallback otaUpdateCallback = (localDataList, remoteDataList) -> {
        L.d(TAG, "onOtaUpdate() localDataList: " + localDataList + " remoteDataList: " + remoteDataList);
        BaseFragment topFragment = ActivityBridge.getImpl().getTopFragment();
        L.d(TAG, "checkUpdateSuccess() topFragment: " + topFragment);
        if (ActivityBridge.getImpl().isTopDangerFragment()) {
            L.d(TAG, "skip ota hint dialog because topFragment: " + topFragment);
            return;
        }
        Layer topLayer = LayerManager.get().getTop();
        L.d(TAG, "topLayer: " + topLayer);
        if (topLayer instanceof OtaLayer ||
                topLayer instanceof PersonalCenterLayer) {
            return;
        }
        if (topLayer != null && topLayer.getClass().getSimpleName().contains("PersonalCenterUseByLhuLayer")) {
            return;
        }
        L.d(TAG, "onOtaUpdate() mDialog: " + currentDialog);
        if (currentDialog != null && currentDialog.isShowing() && currentDialog instanceof MirrorAutoPairDialog) {
            L.d(TAG, "skip ota hint dialog because mDialog: " + currentDialog + " isShowing");
            return;
        }
        if (localDataList != null && localDataList.size() > 0) {
            OtaManager.get().showMirrorTransferDialog(getContext(), localDataList);
        } else if (remoteDataList != null && remoteDataList.size() > 0) {
            OtaManager.get().showMirrorHasRemoteUpdateDialog(() -> LayerManager.get().add(new OtaLayer()));
        }
    };

    /**
     * Drives the talkie popup from IM events; only source id 2 or role type 2 reaches the UI.
     */
    private final SafeImCallback safeImCallback = new SafeImCallback() {

        @Override
        public void onPreReqSpeak(int srcId, int roleType) {
            if (srcId == 2) {
                MirrorTalkiePopup.showRequesting();
            }
        }

        @Override
        public void onPreStopSpeak() {
            if (MirrorTalkiePopup.isTalkingPopupShowing()) {
                MirrorTalkiePopup.destroy();
            }
        }

        @Override
        public void onReqSpeakResp(IResult resp, int speakTime, boolean success, String srcNickname, String srcRolename, int srcId, int roleType, int timeLess) {
            if (roleType == 2) {
                if (resp.isOk()) {
                    MirrorTalkiePopup.showCountdown(srcNickname, srcRolename, speakTime);
                } else {
                    if (resp.errCode == -52) {
                        MToast.show("你已被禁言");
                    } else if (resp.errCode == -34){
                        MToast.show(R.string.no_has_speak_permission);
                        return;
                    }
                    MirrorTalkiePopup.showRequestError(srcNickname, srcRolename);
                }
            }
        }

        @Override
        public void onBreakSpeakingNtf(int srcId, String nickname, String roleName) {
            onPreStopSpeak();
            if (srcId == 2) {
                MToast.show(R.string.on_break_speaking);
            }
        }
    };

    /**
     * Posts the work to the main thread so the view updates run there whatever thread delivers the
     * response. The grid and polymerize entry follow isPolymerize2, the bar follows showSideBar,
     * navi visibility is applied 100 ms later, and the weather looper starts when weather is
     * supported.
     */
    private void applyCustomMade(final CustomMadeResponse response) {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            boolean showPocketEnabled = response.isPolymerize2(getContext());
            pageContainerManager.show(showPocketEnabled);
            pageContainerManager.refreshQQMusicCard();
            navigationBar.setVisibility(response.showSideBar(getContext()) ? View.VISIBLE : View.GONE);

            CBThreadPoolExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    navigationBar.showNavi(response.supportNavi() || response.supportBaiduNavi());
                }
            }, 100);

            navigationBar.showPolymerize(showPocketEnabled);
            navigationBar.refreshSpeechVisible();
            navigationBar.refreshItem();

            if (response.supportWeather()) {
                WeatherPresenter.getPresenter().startWeatherLooper();
            }
        });
    }

    private boolean returnFlag(boolean flag) {
        return flag;
    }

    /**
     * Map layers check navi, music layers check music and the twin-space launcher checks its own
     * item. Speech layers leave the current check in place so a speech overlay does not clear it.
     * Anything else, including null after the stack empties, resets the check.
     */
    private void updateNaviBarChecked(Layer topLayer) {
        L.d(TAG, "checkNaviBarStatus() topLayer: " + topLayer);
        if (topLayer instanceof MapBaseLayer || topLayer instanceof BaiduMapBaseLayer) {
            navigationBar.setNaviChecked();
        } else if (topLayer instanceof MusicBaseLayer) {
            navigationBar.setMusicChecked();
        } else if (topLayer instanceof TwinSpaceLauncherLayer) {
            // 如果是TwinSpaceLauncherLayer页面，不执行菜单重置
            navigationBar.setTwinSpaceChecked();
        } else if (!(topLayer instanceof SpeechBaseLayer)) {
            navigationBar.resetChecked();
        }
    }

    /**
     * Dispatches a numeric page command to a layer or card action; codes not listed do nothing.
     * Several cases return early, skipping the trailing break, when the target is already on top.
     */
    private void executePageCommand(int slaverPage, int selectPos, Context topActivity) {
        PXCForCar pxcForCar = PXCService.getInstance(topActivity).getPXCForCar();
        switch (slaverPage) {
            case -101: {
                // Shows MirrorOperateOnPhone with show_page 6, from_which 2 and later_add_page
                // -999.
                Bundle dangerBundle = new Bundle();
                dangerBundle.putInt("show_page", 6);
                dangerBundle.putInt("from_which", 2);
                dangerBundle.putInt("later_add_page", -999);
                layerManagerImpl.replaceAll(new MirrorOperateOnPhone(), dangerBundle);
                break;
            }
            case 1:
                MirrorNaviCard.performTopClick();
                break;
            case 2: {
                // 获取当前的播放音乐类型
                String playedType = SpMusicUtil.getString(getContext(), "SP_MUSIC_PLAYED_TYPE", "");
                QQMusicController controller = QQMusicController.getInstance(getContext());
                if (!TextUtils.isEmpty(playedType)) {
                    Bundle musicBundle = new Bundle();
                    musicBundle.putInt("position", -1);
                    if (TextUtils.equals("qplay", playedType)) {
                        boolean isAppInstalled = QQMusicController.isAppInstalled();
                        if (!isAppInstalled || !controller.isConnected()) {
                            layerManagerImpl.replaceAll(new QQMusicFragmentLayer());
                            break;
                        } else {
                            layerManagerImpl.replaceAll(new MusicPlayingLayer(), musicBundle);
                        }
                    } else {
                        layerManagerImpl.replaceAll(new MusicPlayingLayer(), musicBundle);
                    }
                    boolean noDangerFragment = !ActivityBridge.getImpl().isTopDangerFragment();
                    // Playback resumes only when no danger fragment is on top and either the
                    // Bluetooth cover is not showing or this is the first permission request. For
                    // example, a showing cover on a later request gives false, so the layer opens
                    // without resuming.
                    final boolean intercept = (!BluetoothAutoLinkHelper.getInstance().isShowBluetoothCover() || DangerPermissionCheckHelper.isFirstRequest()) && noDangerFragment;
                    final MusicPlaying mp = MusicPlayingManager.get().getMusicPlaying();
                    if (mp != null && intercept) {
                        boolean isLocal = TextUtils.equals(playedType, "local");
                        // Non-local types need a network, and qplay resumes through its
                        // controller; the local type and other online types resume through
                        // MusicPlaying.
                        if (!isLocal) {
                            if (!NetUtils.isOpenNetWork(getContext())) {
                                MToast.show(R.string.stander_network_avoid);
                                break;
                            }
                            if (TextUtils.equals(playedType, "qplay")) {
                                controller.playOrResume("ECP_EVENT");
                                break;
                            }
                        }
                        mp.getAudioInfoList();
                        mp.playResume("ECP_EVENT");
                    }
                } else {
                    layerManagerImpl.replaceAll(new LocalMusicFragmentLayer());
                }
                break;
            }
            case 3:
                VoiceBridge.getImpl().showSpeechDialog(-1, 2, null);
                break;
            case 4:
                if (ImDispatcher.get().isTalkieEnabled()) {
                    MirrorTalkieCard.performTopClick(getContext());
                } else {
                    L.e(TAG, "talkie is disable");
                }
                break;
            case 5:
                MirrorNaviCard.checkPlan(getContext(), 0);
                break;
            case 6:
                MirrorNaviCard.checkPlan(getContext(), 1);
                break;
            case 7:
                // Stops split mirroring, clears the stack and switches the app to the front.
                SplitMirrorManager.getInstance().stopMirror(false);
                layerManagerImpl.popAll();
                pxcForCar.switchEc2Front("executePage SlaverPage.PAGE_HOME");
                break;
            case 8:
            case 9:
                MirrorNaviCard.searchNearby(getContext(), slaverPage);
                break;
            case 11:
                MirrorXmlyMusicCard.topClick();
                break;
            case 13:
                MirrorRadioCard.topClick();
                break;
            case 14:
                MirrorNativeMusicCard.topClick();
                break;
            case 100:
                // Already on a VM layer, nothing is reopened. Otherwise a pending ADB guide has
                // priority, then the virtual launcher when supported, and only the direct VM card
                // path stops split mirroring first.
                if (LayerManager.get().getTop() instanceof VmBaseLayer) {
                    L.e(TAG, "skip open when already open");
                } else {
                    if (AdbGuideManager.getInstance().getNeedShowAdbGuide()) {
                        // 未打开adb开关，并且需要展示adb打开引导
                        LayerManager.get().replaceAll(new AdbGuideLayer());
                    } else if (Config.supportVirtualLauncher()) {
                        TwinSpaceLauncherLayer.topClick(false);
                    } else {
                        // stop split mirror
                        SplitMirrorManager.getInstance().stopMirror(false);
                        MirrorVMCard.topClick(selectPos);
                    }
                }
                // The VM background layer is shown even when opening was skipped.
                MirrorVMCard.showVmBackGroundLayer();
                break;
            case -100:
                // Opens the VM card directly unless a VirtualMachineLayer is already on top,
                // stopping split mirroring first.
                if (LayerManager.get().getTop() instanceof VirtualMachineLayer) {
                    L.e(TAG, "skip open when VirtualMachineLayer already open");
                } else {
                    // stop split mirror
                    SplitMirrorManager.getInstance().stopMirror(false);
                    MirrorVMCard.topClick(selectPos);
                }
                MirrorVMCard.showVmBackGroundLayer();
                break;
            case 101:
                OpenMirrorAppBridge.getImpl().openMirror(getContext(), false);
                break;
            case 104: {
                // Opens the playing layer for the current music, tagging radio types. Nothing
                // opens when no player exists.
                MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                if (musicPlaying != null) {
                    String currentMusicType = musicPlaying.getCurrentMusicType();
                    Bundle playingBundle = new Bundle();
                    playingBundle.putInt("position", -1);
                    if ("radio".equals(currentMusicType)) {
                        playingBundle.putString("xmly_card_type", "radio");
                    }
                    Layer topExcludeSpeech = LayerManager.get().getTopExcludeSpeech();
                    // Returns without reopening when a playing layer for the same source is
                    // already the top non-speech layer.
                    if (topExcludeSpeech instanceof MusicPlayingLayer
                            && currentMusicType.equals(((MusicPlayingLayer) topExcludeSpeech).getmPlaySource())) {
                        L.d(TAG, "MusicPlayingLayer is Same with now");
                        return;
                    }
                    layerManagerImpl.replaceAll(new MusicPlayingLayer(), playingBundle);
                }
                break;
            }
            case 110:
                requestQqMusicAuth(true);
                break;
            case 108:
                requestQqMusicAuth(false);
                break;
            case 109:
                // While connecting, a QQMusicListLayer on the inner stack is popped, or the outer
                // layer if it is the only inner layer; playback is paused either way.
                if (PXCService.getInstance(getContext()).getPXCForCar().isConnecting()) {
                    if (LayerManager.get().getTop() != null && LayerManager.get().getTop().getFragmentLayerManager().getTop() instanceof QQMusicListLayer) {
                        if (LayerManager.get().getTop().getFragmentLayerManager().getLayerCount() > 1) {
                            LayerManager.get().getTop().getFragmentLayerManager().pop();
                        } else {
                            LayerManager.get().pop();
                        }
                    }
                }
                QQMusicApi.getInstance(getContext()).pause("ASR");
                break;
            case 12:
                MirrorQQMusicCard.topClick(getContext());
                break;
            case 112:
                if (LayerManager.get().getTopExcludeSpeech() instanceof MusicPlayingLayer) {
                    LayerManager.get().pop();
                }
                break;
            case 111: {
                Bundle xmlyMusicBundle = new Bundle();
                xmlyMusicBundle.putInt("position", -1);
                LayerManager.get().add(new MusicPlayingLayer(), xmlyMusicBundle);
                break;
            }
            case 115: {
                MusicPlaying mp = MusicPlayingManager.get().getMusicPlaying();
                if (mp != null) {
                    mp.playPause("ECP_EVENT");
                }
                // After toggling playback, a subscribe or album-list inner layer is closed the
                // same way as in case 109.
                if (PXCService.getInstance(getContext()).getPXCForCar().isConnecting()) {
                    if (LayerManager.get().getTop() != null && (LayerManager.get().getTop().getFragmentLayerManager().getTop() instanceof XmlySubscribeLayer
                            || LayerManager.get().getTop().getFragmentLayerManager().getTop() instanceof XmlyAlbumListLayer)) {
                        if (LayerManager.get().getTop().getFragmentLayerManager().getLayerCount() > 1) {
                            LayerManager.get().getTop().getFragmentLayerManager().pop();
                        } else {
                            LayerManager.get().pop();
                        }
                    }
                }
                break;
            }
            case 118: {
                MusicPlaying mp2 = MusicPlayingManager.get().getMusicPlaying();
                if (mp2 != null) {
                    mp2.playPause("ECP_EVENT");
                }
                break;
            }
            case 114: {
                L.e(TAG, "openXmlyFavorLayer() ");
                Bundle bundleFavor = new Bundle();
                bundleFavor.putInt(XmlyMusicFragmentLayer.KEY_PAGE, XmlyMusicFragmentLayer.DEFAULT_PAGE_FAVOR);
                // Inside an Xmly layer already on top, the favor page is added to its inner stack
                // unless it is already the top; otherwise a new Xmly layer replaces the stack with
                // the favor page key.
                if (LayerManager.get().getTopExcludeSpeech() instanceof XmlyMusicFragmentLayer) {
                    XmlyMusicFragmentLayer layer = (XmlyMusicFragmentLayer) LayerManager.get().getTopExcludeSpeech();
                    Layer target = layer.getFragmentLayerManager().getTopExcludeSpeech();
                    if (!(target instanceof XmlyCollectionLayer)) {
                        layer.getFragmentLayerManager().add(new XmlyCollectionLayer());
                    }
                    return;
                }
                XmlyMusicFragmentLayer layer = new XmlyMusicFragmentLayer();
                LayerManager.get().replaceAll(layer, bundleFavor);
                break;
            }
            case 113: {
                L.e(TAG, "openXmlySubscribeLayer() ");
                Bundle bundle = new Bundle();
                bundle.putInt(XmlyMusicFragmentLayer.KEY_PAGE, XmlyMusicFragmentLayer.DEFAULT_PAGE_SUBSCRIBE);
                // Same pattern as case 114, for the subscribe page.
                if (LayerManager.get().getTopExcludeSpeech() instanceof XmlyMusicFragmentLayer) {
                    XmlyMusicFragmentLayer layer = (XmlyMusicFragmentLayer) LayerManager.get().getTopExcludeSpeech();
                    Layer target = layer.getFragmentLayerManager().getTopExcludeSpeech();
                    if (!(target instanceof XmlySubscribeLayer)) {
                        layer.getFragmentLayerManager().add(new XmlySubscribeLayer());
                    }
                    return;
                }
                XmlyMusicFragmentLayer layerSub = new XmlyMusicFragmentLayer();
                LayerManager.get().replaceAll(layerSub, bundle);
                break;
            }
            case 116: {
                L.e(TAG, "playXmlySubscribe ");
                // Loads the first subscribed album's first 20 tracks in the order saved for that
                // album (default asc) and plays them as daily listen does, then adds the subscribe
                // layer unless it is already the top non-speech layer. With no subscriptions,
                // albums.get(0) throws inside flatMap, RxJava passes it to onError, and nothing
                // happens.
                MusicSource.get().getSubscribe(0L).flatMap(albums -> MusicSource.get().getTracks(albums.get(0).getId(), 0, 20, SpMusicUtil.getString(getContext(), albums.get(0).getId() + "ALBUM_LIST_MODE", "asc"))).subscribe(new SingleObserver<List<AudioInfo>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@io.reactivex.rxjava3.annotations.NonNull List<AudioInfo> audioInfoList) {
                        final Runnable run = () -> {
                            L.d(TAG, "play music news");
                            MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                            if (musicPlaying != null) {
                                musicPlaying.checkAndSetMusicType("xmly");
                                musicPlaying.setAudioInfoList(audioInfoList, 0);
                                musicPlaying.play(0, "ECP_EVENT");
                            }
                        };
                        if (VoicePresenter.getPresenter().isAlive()) {
                            MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                            boolean removeFocus = musicPlaying != null ?
                                    !"xmly".equals(musicPlaying.getCurrentMusicType()) : false;
                            if (MusicPlayerStatusManager.isOriginalPlaying() && removeFocus) {
                                MusicPlayerStatusManager.setOriginalPlaying(false, "ECP_EVENT");
                            }
                            VoicePresenter.getPresenter().addOnDestroy(run);
                        } else {
                            run.run();
                        }
                        if (!(LayerManager.get().getTopExcludeSpeech() instanceof XmlySubscribeLayer)) {
                            XmlySubscribeLayer layerS = new XmlySubscribeLayer();
                            LayerManager.get().add(layerS);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
                break;
            }
            case 117:
                playDailyListen(false);
                break;
            case 119:
                // daily listen
                playDailyListen(true);
                break;
            case 200:
                if (!(LayerManager.get().getTop() instanceof ThemeStoreBaseLayer)) {
                    LayerManager.get().replaceAll(new ThemeStoreLayer());
                }
                break;
            case 99:
                // Opens the browser only when the current top is not already counted as in the
                // browser.
                if (!isInBrowser(layerManager, layerManagerImpl.getTop())) {
                    LayerManager.get().replaceAll(new BrowseLayer());
                }
                break;
            case 105:
            case 106:
            case 107:
                // All three codes go straight to the phone layer as its page type.
                openPhoneLayer(slaverPage);
                break;
            case 121:
                navigateToSearchType(getContext(), 0);
                break;
            case 122:
                navigateToSearchType(getContext(), 1);
                break;
            case 123:
                if (!(LayerManager.get().getTop() instanceof QQMusicFragmentLayer)) {
                    LayerManager.get().add(new QQMusicFragmentLayer());
                }
                break;
            case 124:
                MirrorGameCenterCard.performTopClick();
                break;
            case 125:
                MirrorWeatherCard.performTopClick();
                break;
            case 17:
                MirrorManageAppCard.topClick();
                break;
            case 18:
                LayerManager.get().add(new OtaLayer());
                break;
            case 103:
                MirrorPhoneCard.topClick(getContext());
                break;
            case 16:
                MirrorPersonalCenterCard.performTopClick();
                SplitMirrorManager.getInstance().stopMirror(false);
                break;
        }
    }

    /**
     * Reuses a MirrorPhoneNewLayer already on top by changing its page type; otherwise a new one
     * carrying the type replaces the stack.
     */
    private void openLayer(int layerType) {
        L.e(TAG, "openLayer  type === " + layerType);
        Layer curTop = LayerManager.get().getTop();
        if (curTop instanceof MirrorPhoneNewLayer) {
            ((MirrorPhoneNewLayer) curTop).setPageType(layerType);
        } else {
            MirrorPhoneNewLayer layer = new MirrorPhoneNewLayer();
            Bundle bundle = new Bundle();
            bundle.putInt("KEY_PAGE_TYPE", layerType);
            LayerManager.get().replaceAll(layer, bundle);
        }

    }

    /**
     * After the phone layer opens, the open-Bluetooth-phone command goes to the phone if
     * connected.
     */
    private void openPhoneLayer(int phoneType) {
        openLayer(phoneType);

        ECP_P2C_OPEN_BLUETOOTH_PHONE append = new ECP_P2C_OPEN_BLUETOOTH_PHONE(MainApplication.getInstance());
        PXCService.getInstance(getContext()).getPXCForCar().addSendCmdIfConnected(append);
    }

    /**
     * When the service is not connected it binds and waits for onConnect before requesting auth;
     * otherwise it requests auth at once. With isGrant true the QQ music card opens after the
     * result, whatever the error code.
     */
    private void requestQqMusicAuth(boolean isGrant) {
        QQMusicApi api = QQMusicApi.getInstance(MainApplication.getInstance());
        if (!api.isServiceConnected()) {
            api.bindService();
            api.addConnectListener(new QQMusicApi.OnConnectListener() {
                @Override
                public void onConnect() {
                    QQMusicApi.getInstance(MainApplication.getInstance()).requestAuth(new QQMusicApi.OnAuthGrantListener() {
                        @Override
                        public void onAuthGrant(int errCode) {
                            L.d(TAG, "recive QQ Music auth result is:" + errCode);
                            if (isGrant) {
                                MirrorQQMusicCard.topClick(getContext());
                            }
                        }
                    }, 0);
                }

                @Override
                public void onConnecting() {

                }

                @Override
                public void onConnectFailed() {

                }

                @Override
                public void onDisconnect() {

                }
            });
        } else {
            QQMusicApi.getInstance(MainApplication.getInstance()).requestAuth(new QQMusicApi.OnAuthGrantListener() {
                @Override
                public void onAuthGrant(int errCode) {
                    if (isGrant) {
                        MirrorQQMusicCard.topClick(getContext());
                    }
                }
            }, 0);
        }
    }

    @Override
    public MirrorDialog getCurrentDialog() {
        return currentDialog;
    }

    /**
     * True only when a BrowseLayer is somewhere in the manager's stack and the given top is a
     * BrowseLayer or WebViewLayer. A WebViewLayer on top with no BrowseLayer under it gives false,
     * as does a null layer list.
     */
    public static boolean isInBrowser(LayerManager layerManager, Layer top) {
        boolean isInBrowoer;
        List<Layer> layers = layerManager.getAllLayer();
        if (layers != null) {
            boolean isBrowerFind = false;
            for (Layer layer : layers) {
                if (layer instanceof BrowseLayer) {
                    isBrowerFind = true;
                    break;
                }
            }
            boolean isTopBrowser = top instanceof BrowseLayer
                    || top instanceof WebViewLayer;
            isInBrowoer = isBrowerFind && isTopBrowser;
        } else {
            isInBrowoer = false;
        }
        return isInBrowoer;
    }

    @Override
    public void onPlayImStart(String userId) {
        if (pageContainerManager != null) {
            pageContainerManager.onPlayImStart(userId);
        }
        List<Layer> layers = layerManagerImpl.getAllLayer();
        if (layers != null) {
            for (Layer layer : layers) {
                if (layer instanceof OnImPlayingListener) {
                    ((OnImPlayingListener) layer).onPlayImStart(userId);
                }
            }
        }
    }

    @Override
    public void onPlayImPause() {
        if (pageContainerManager != null) {
            pageContainerManager.onPlayImPause();
        }
        List<Layer> layers = layerManagerImpl.getAllLayer();
        if (layers != null) {
            for (Layer layer : layers) {
                if (layer instanceof OnImPlayingListener) {
                    ((OnImPlayingListener) layer).onPlayImPause();
                }
            }
        }
    }

    @Override
    public void onPlayImEnd() {
        if (pageContainerManager != null) {
            pageContainerManager.onPlayImEnd();
        }
        List<Layer> layers = layerManagerImpl.getAllLayer();
        if (layers != null) {
            for (Layer layer : layers) {
                if (layer instanceof OnImPlayingListener) {
                    ((OnImPlayingListener) layer).onPlayImEnd();
                }
            }
        }
    }

    /**
     * While voice recognition is active, a touch down is consumed and the voice
     * session is destroyed, unless a speech dialog, POI selection, multi-select
     * or a route / WeChat speech source is in use.
     *
     * @param event the touch event
     * @return true when the touch down is consumed
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            VoicePresenter presenter = VoicePresenter.getPresenter();
            Layer top = LayerManager.get().getTop();
            if (EngineManager.getTop() != null) {
                //语音弹框获取点击事件
                return super.onInterceptTouchEvent(event);
            }
            SpeechSource speechSource = presenter.getSpeechSource();
            boolean isTopPoiFrag = top instanceof AMapLayer
                    && ((AMapLayer) top).getTopDriver() instanceof MirrorPoiSelectDriver;
            boolean isMultiSelect = presenter.isMultiSelect();
            // Touches during a live voice session are consumed, and destroyVoice is posted to the
            // main thread 10 ms later instead of being called inline.
            if (presenter.isAlive()
                    && !isTopPoiFrag
                    && !isMultiSelect
                    && speechSource != SpeechSource.ROUTE
                    && speechSource != SpeechSource.WEIXIN
                    && speechSource != SpeechSource.WEIXIN_REPLY) {
                //语音识别时消耗点击事件
                CBThreadPoolExecutor.runOnMainThread(() -> VoiceStateProxy.get().destroyVoice(), 10);
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            L.e(TAG, "dispatchTouchEvent: " + e.getMessage());
            return false;
        }
    }
}
