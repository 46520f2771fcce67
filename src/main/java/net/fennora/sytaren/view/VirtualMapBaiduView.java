/*
 * Builds the virtual map home view. It inflates one of three layouts, registers its map view and
 * its toast, dialog and speech layers with shared holders, and forwards lifecycle calls to the map
 * view. Music, phone and message notices from PresentationMessageManager appear in one of two
 * places: the single cycling notice strip in the simple layout, or per-type containers that slide
 * in and out. Voice wake words arrive in mvwSuccess and are matched against the pattern constants
 * to drive map actions on the main thread. A create call carrying the "onCreate" flag starts a
 * chained phone, notification and microphone permission flow that ends by starting the voice
 * helper, and onDestroy clears the shared registrations again.
 */
package net.fennora.sytaren.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tencent.qqmusic.third.api.contract.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.baidumap.GroupInfoController;
import net.fennora.sytaren.baidumap.view.BaiduMapView;
import net.fennora.sytaren.bridge.EngineBridge;
import net.fennora.sytaren.common.base.IVirtualHomeView;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.utils.PhoneListenerUtils;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.im.bean.SystemStatusMsgInfo;
import net.fennora.sytaren.mapengine.MapEngineController;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.permission.CheckingPermission;
import net.fennora.sytaren.permission.CheckingPermissionEntityUtils;
import net.fennora.sytaren.permission.CheckingReadNotificationPermission;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.mvw.MVWListener;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.task.VoiceHelperTask;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.AnimationUtils;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.DimenUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.PresentationMessageManager;
import net.fennora.sytaren.utils.Protocol;
import net.fennora.sytaren.utils.SystemStatusMsgManager;

public class VirtualMapBaiduView extends IVirtualHomeView implements
        PresentationMessageManager.OnNotificationListener,
        OnThemeChangedListener, MVWListener {
    /**
     * Voice command patterns. Every use in the shown code calls matches(), so a wake word must
     * match the whole expression. Optional groups such as "(实时)?" let the short and long phrasing
     * hit the same pattern.
     */
    public static final Pattern closeTrafficPattern = Pattern.compile("关闭(实时)?路况");
    public static final Pattern openTrafficPattern = Pattern.compile("打开(实时)?路况");
    public static final Pattern threeDPattern = Pattern.compile("3D模式");
    public static final Pattern carHeadUpPattern = Pattern.compile("车头向上|车头朝上");
    public static final Pattern northUpPattern = Pattern.compile("正?北向上|正?北朝上");
    private static final Pattern autoModePattern = Pattern.compile("自动模式");
    private static final Pattern lightModePattern = Pattern.compile("白天模式");
    private static final Pattern nightModePattern = Pattern.compile("((夜晚)|(夜间))(模式)");
    private static final Pattern homePattern = Pattern.compile("我?要?([回的])?家");
    private static final Pattern companyPattern = Pattern.compile("我?要?([去回的])?公司");
    private static final Pattern openSearchPattern = Pattern.compile("打开搜索");
    private static final Pattern openCollectPattern = Pattern.compile("((打开)|(我的))?(收藏)");
    private static final Pattern openNearPattern = Pattern.compile("((打开)|(我的))?(周边)");
    private static final Pattern openSettingsPattern = Pattern.compile("((打开)|(我的)|(导航))?(设置)");
    public static final Pattern exitNavigationPattern = Pattern.compile("((停止)|(退出)|(取消)|(关闭))(导航)?");
    private static final Pattern backToCarPattern = Pattern.compile("(回自车|(返回|回到)(当前|车辆|自车)位置)|退出移图|取消移图");
    public static final Pattern stopNavigationPattern = Pattern.compile("((停止)|(取消)|(结束))(导航)?");
    private static final Pattern searchEndPattern = Pattern.compile("目的地?(搜索)");
    private static final Pattern noHighwayPattern = Pattern.compile("(开启)?(不走高速)"); //不走高速
    private static final Pattern highwayPriorPattern = Pattern.compile("(开启)?(高速优先)");// 高速优先
    private static final Pattern avoidChargePattern = Pattern.compile("(开启)?(避免收费)");
    private static final Pattern saveHerePattern = Pattern.compile("收藏这里");
    private static final Pattern goHerePattern = Pattern.compile("((到)|(去))(这里)");
    public static final Pattern zoomInPattern = Pattern.compile("放大地图");
    public static final Pattern zoomOutPattern = Pattern.compile("缩小地图");
    private static final Pattern openVoiceRoadConditionPattern = Pattern.compile("打开(语音)?播报");
    private static final Pattern closeVoiceRoadConditionPattern = Pattern.compile("关闭(语音)?播报");
    private static final Pattern avoidObstaclePattern = Pattern.compile("(开启)?(躲避拥堵)"); // 躲避拥堵
    /**
     * Notice containers and views found by id in the constructor. They are nullable because
     * findViewById returns null when the chosen layout lacks that id, so every use checks them
     * first.
     */
    @Nullable
    public final ConstraintLayout musicContainer;
    @Nullable
    public final ConstraintLayout phoneContainer;
    @Nullable
    public final ConstraintLayout messageContainer;
    @Nullable
    public final VirtualPhoneNotice phoneNotice;
    @Nullable
    public final VirtualMusicNotice musicNotice;
    @Nullable
    public final VirtualMessageNotice messageNotice;
    /**
     * Single notice strip that stands in for the three containers in the simple layout; its width
     * limits are set by the layout listener.
     */
    public final VirtualCycleShowNoticeLayout cycleNoticeLayout;

    /**
     * Receives every lifecycle call forwarded by this class. It is published to
     * MapEngineController in the constructor and withdrawn in onDestroy.
     */
    public final BaiduMapView mapView;
    /**
     * Repositioned under the HUD area by applyHudLayout. When this is absent, applyHudLayout
     * returns early and the notice strip widths are left unset as well.
     */
    @Nullable
    public final ConstraintLayout fpsLayout;

    public VirtualMapBaiduView(@NonNull Context context) {
        this(context, null);
    }

    public VirtualMapBaiduView(
            @NonNull Context context,
            @Nullable AttributeSet attrs
    ) {
        this(context, attrs, 0);
    }

    public VirtualMapBaiduView(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        // Layout choice: the simple layout wins, then the portrait safe-area layout, then the
        // default. Any id below that the chosen layout lacks leaves its field null.
        View.inflate(context, OrientationManager.isSimpleLayout() ? R.layout.view_virtual_baidu_map_simple
                : OrientationManager.get().isSafeAreaPort(getContext()) ? R.layout.view_virtual_baidu_map_port : R.layout.view_virtual_baidu_map, this);
        mapView = findViewById(R.id.view_baidu_map);
        // Makes the map view reachable through the shared controller; onDestroy sets it back to
        // null.
        MapEngineController.get().setMapView(mapView);
        musicContainer = findViewById(R.id.ct_music);
        phoneContainer = findViewById(R.id.ct_phone);
        messageContainer = findViewById(R.id.ct_message);
        phoneNotice = findViewById(R.id.phone_notice);
        musicNotice = findViewById(R.id.music_notice);
        messageNotice = findViewById(R.id.message_notice);
        this.cycleNoticeLayout = findViewById(R.id.cycle_notice_layout);
        fpsLayout = findViewById(R.id.fps_Layout);
        // Toast, dialog and speech layers go into static holders. onResume registers them again
        // and onDestroy clears them.
        DialogFactory.setVirtualMapToastContainer(findViewById(R.id.layer_toast));
        DialogFactory.setVirtualMapDialogContainer(findViewById(R.id.layer_dialog));
        EngineManager.setVirtualMapContainer(findViewById(R.id.mirror_speech_container));
        // Added during construction, before the first layout pass, because the listener reads the
        // measured width and height.
        listenGlobalLayout();
        // Removed again in onDestroy.
        ThemeManager.get().addThemeChangeListener(this, getContext());
    }

    /**
     * Gathers capability flags and permission checkers once, then starts a chain. First comes
     * phone permission if phone messages are supported; then phone listening and the
     * read-notification dialog; then notification permission if messages are supported; then
     * microphone permission; finally the voice helper. A skipped step does not stop the chain,
     * because requestPermissionIf reports false instead.
     */
    private void checkPermissionState() {
        Context context = getContext();

        CheckingPermission readNotificationPermission =
                CheckingPermissionEntityUtils.getCheckingPermissionFromType(context, 19);

        // setJumpWeChat(false) is applied only when the checker is that subtype; other checker
        // types are left as they are.
        if (readNotificationPermission instanceof CheckingReadNotificationPermission) {
            ((CheckingReadNotificationPermission) readNotificationPermission).setJumpWeChat(false);
        }

        CheckingPermission micPermission =
                CheckingPermissionEntityUtils.getCheckingPermissionFromType(context, 2);
        boolean supportSpeechWakeup = EngineBridge.getImpl().supportSpeechWakeup();
        PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
        boolean supportPhoneMessage = PresentationMessageManager.getManager().supportPhoneMessage();
        // Messages count as supported outside the SDK build, or inside it when local message
        // support is enabled.
        boolean supportMessage = !Config.isSdk() || KeyConfig.get().supportMessageByLocal();
        CheckingPermission phonePermission = CheckingPermissionEntityUtils.getCheckingPermissionFromType(getContext(), 14);
        // The grant state is sampled here, before any dialog, and passed unchanged to
        // showReadNotificationDialog.
        boolean notificationPermissionGranted = readNotificationPermission.checkPermission() == CheckingPermission.PermissionState.STATE_GRANT;

        L.d("VirtualMapBaiduView", "supportSpeechWeakUp = " + supportSpeechWakeup + ",isSupportMic = " + pxcForCar.isSupportMic() +
                "   notificationPermissionGranted:" + notificationPermissionGranted + " supportPhoneMessage = " + supportPhoneMessage);
        requestPermissionIf(phonePermission, supportPhoneMessage, granted ->
                startNotificationFlow(
                        readNotificationPermission,
                        supportMessage,
                        micPermission,
                        supportSpeechWakeup,
                        pxcForCar,
                        notificationPermissionGranted,
                        granted
                ));
    }

    private void listenGlobalLayout() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Unregistering on the first callback makes the positioning run once, after sizes
                // are known.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS.RoundScreenShowParams roundScreenShowParams = PXCService.getInstance(getContext()).getPXCForCar().getRoundScreenShowParams();
                Protocol.ViewAreaConfig viewAreaConfig = MediaProjectService.getInstance().getViewAreaConfig();
                // Source priority is round-screen parameters from the car link, then the
                // projection's view area config, then a fallback used only in the simple layout.
                // The view area config is passed in the first two branches so its safe area can
                // still narrow the notice width.
                if (roundScreenShowParams != null) {
                    applyHudLayout(roundScreenShowParams.getShowHudWidth(), roundScreenShowParams.getDisPlayWidth(), roundScreenShowParams.getTopHudMargin(), viewAreaConfig);
                } else if (viewAreaConfig != null) {
                    applyHudLayout(viewAreaConfig.getShowHudWidth(), viewAreaConfig.getDisPlayWidth(), viewAreaConfig.getTopHudMargin(), viewAreaConfig);
                } else {
                    if (OrientationManager.isSimpleLayout()) {
                        // Fallback example: a view 1000 px high gives a top margin of 180 px with
                        // a HUD width of 400 dp. Nothing is applied while the width is still 0.
                        int showHudWidth = DimenUtil.dp2PixelSize(getContext(), 400f);
                        int width = getWidth();
                        int topHudMargin = (int) (getHeight() * 0.18f);
                        if (width != 0 && showHudWidth != 0) {
                            applyHudLayout(showHudWidth, width, topHudMargin, null);
                        }
                    }
                }
            }

            // Anchors fpsLayout to the parent's top-end corner. Example: topHudMargin 100 at
            // density 2 gives topMargin 100 + 32 + 2 = 134. Display 1920 with HUD 1200 gives
            // rightMargin (1920 - 1200) / 2 = 360, lining it up with the HUD's right edge.
            private void applyHudLayout(int showHudWidth, int displayWidth, int topHudMargin, Protocol.ViewAreaConfig viewAreaConfig) {
                L.d("VirtualMapBaiduView", "topHudMargin:" + topHudMargin);
                if (fpsLayout == null) return;
                // Copying the current params keeps the width and height while the constraints are
                // replaced. A value of 0 is ConstraintLayout's parent id.
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(fpsLayout.getLayoutParams());
                layoutParams.topToTop = 0;
                layoutParams.endToEnd = 0;
                layoutParams.topMargin = (int) (topHudMargin + DimenUtil.dp2Pixel(getContext(), 16) + 2);
                layoutParams.rightMargin = (displayWidth - showHudWidth) / 2;
                fpsLayout.setLayoutParams(layoutParams);
                int reDisplayWidth = displayWidth;
                // A non-zero safe area width replaces the display width for the notice limits
                // only, not for the margins above.
                if (viewAreaConfig != null) {
                    Protocol.ViewArea safeArea = viewAreaConfig.getSafeArea();
                    if (safeArea != null && safeArea.getWidth() != 0) {
                        reDisplayWidth = safeArea.getWidth();
                    }
                }
                // Example: a width of 1920 at density 2 (60 dp = 120 px) gives a minimum of 480 -
                // 120 = 360 px and a maximum of 1152 - 120 = 1032 px.
                cycleNoticeLayout.setMinAndMaxWidth(reDisplayWidth * 0.25f - DimenUtil.dp2Pixel(getContext(), 60f), reDisplayWidth * 0.6f - DimenUtil.dp2Pixel(getContext(), 60f));
            }
        });
    }

    /**
     * Third link of the chain: asks for notification permission only when messages are supported,
     * then hands that result to startVoiceHelper.
     */
    public final void handleWakeupPermissions(
            CheckingPermission notificationPermission,
            boolean supportMessage,
            CheckingPermission micPermission,
            boolean supportSpeechWakeup,
            PXCForCar pxcForCar
    ) {
        requestPermissionIf(notificationPermission, supportMessage, notificationGranted ->
                startVoiceHelper(micPermission, supportSpeechWakeup, pxcForCar, notificationGranted));
    }

    /**
     * Second link: permissionGranted is the phone permission result. When it is true, phone state
     * listening starts unless it is already active, which avoids a second registration.
     * showReadNotificationDialog then gets the earlier sampled grant flag and a callback that
     * continues with handleWakeupPermissions.
     */
    public final void startNotificationFlow(
            CheckingPermission notificationPermission,
            boolean supportMessage,
            CheckingPermission micPermission,
            boolean supportSpeechWakeup,
            PXCForCar pxcForCar,
            boolean notificationPermissionGranted,
            boolean permissionGranted
    ) {
        if (permissionGranted) {
            if (!PhoneListenerUtils.getInstance(MainApplication.getInstance()).isListenPhoneState()) {
                PhoneListenerUtils.getInstance(MainApplication.getInstance()).startListen();
            }
        }

        showReadNotificationDialog(() ->
                handleWakeupPermissions(
                        notificationPermission,
                        supportMessage,
                        micPermission,
                        supportSpeechWakeup,
                        pxcForCar
                ), notificationPermissionGranted);
    }

    /**
     * Last link: the microphone permission is requested only when wake-up is supported and the car
     * reports no microphone of its own. The voice helper starts only on a grant, so when that
     * condition is false it is not started here.
     */
    public final void startVoiceHelper(
            CheckingPermission micPermission,
            boolean supportSpeechWakeup,
            PXCForCar pxcForCar,
            boolean permissionGranted
    ) {
        requestPermissionIf(
                micPermission,
                supportSpeechWakeup && !pxcForCar.isSupportMic(),
                granted -> {
                    if (granted) {
                        VoiceHelperTask.getInstance(false).execute(
                                true,
                                false
                        );
                    }
                }
        );
    }

    /**
     * Runs the real check only when condition holds and a checker exists. Otherwise it reports
     * false at once on the calling thread, and with a null listener nothing happens at all.
     */
    public final void requestPermissionIf(
            CheckingPermission permission,
            boolean condition,
            PermissionCheck.RequestResultListener listener
    ) {
        if (condition && permission != null) {
            PermissionCheck.checkFennoRaPermissions(permission, listener);
        } else if (listener != null) {
            listener.onResult(false);
        }
    }

    @Override
    public List<String> getMvwWords() {
        // A fresh empty list on each call, so this view adds no wake words of its own.
        return new ArrayList<>();
    }

    @NonNull
    @Override
    public String getStatFriendlyName() {
        return "";
    }

    /**
     * Type 1 maps to music, 2 to phone and 3 to message; other values do nothing. In the simple
     * layout every type hides the one cycling notice. Otherwise the matching container slides down
     * with duration 300, skipped when it is already GONE so the animation is not replayed.
     */
    @Override
    public void hideNotice(int mediaTypeValue) {
        if (mediaTypeValue == 1) {
            if (OrientationManager.isSimpleLayout()) {
                if (cycleNoticeLayout == null) return;
                cycleNoticeLayout.hideNotice();
            } else {
                if (musicContainer == null || musicContainer.getVisibility() == View.GONE)
                    return;
                AnimationUtils.showAndHiddenAnimation(musicContainer, AnimationUtils.AnimationState.STATE_HIDDEN_DOWN, 300);
            }
        } else if (2 == mediaTypeValue) {
            if (OrientationManager.isSimpleLayout()) {
                if (cycleNoticeLayout == null) return;
                cycleNoticeLayout.hideNotice();
            } else {
                if (phoneNotice == null || phoneContainer == null || phoneContainer.getVisibility() == View.GONE)
                    return;
                AnimationUtils.showAndHiddenAnimation(phoneContainer, AnimationUtils.AnimationState.STATE_HIDDEN_DOWN, 300);
            }
        } else if (3 == mediaTypeValue) {
            if (OrientationManager.isSimpleLayout()) {
                if (cycleNoticeLayout == null) return;
                cycleNoticeLayout.hideNotice();
            } else {
                if (messageNotice == null || messageContainer == null || messageContainer.getVisibility() == View.GONE)
                    return;
                AnimationUtils.showAndHiddenAnimation(messageContainer, AnimationUtils.AnimationState.STATE_HIDDEN_DOWN, 300);
            }
        }
    }

    @Override
    public boolean mvwSuccess(String mvwWord, IProcessInterceptor interceptor) {
        L.ps("VirtualMapBaiduView", "mvwSuccess:" + mvwWord);
        // Handling is posted to the main thread and false is returned before any command has run.
        // Group and zoom commands act only when the speech source is neither -100 nor 1; traffic,
        // view mode and route preview act for any source.
        CBThreadPoolExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (VoicePresenter.getPresenter().getSpeechFrom() != -100
                        && VoicePresenter.getPresenter().getSpeechFrom() != 1) {
                    if ("预览群友".equals(mvwWord)) {
                        GroupInfoController.get().seeAll();
                        GroupInfoController.get().startOnMirrorLooper();
                    } else if ("退出预览群友".equals(mvwWord)) {
                        GroupInfoController.get().exitSeeAll();
                        GroupInfoController.get().stopOnMirrorLooper();
                    } else if ("离开群".equals(mvwWord)) {
                        GroupInfoController.get().setValueExitBySelf(true);
                        GroupInfoController.get().onExitRoom();
                        GroupInfoController.get().stopOnMirrorLooper();
                    } else if (zoomInPattern.matcher(mvwWord).matches()) {
                        if (mapView != null) {
                            mapView.zoomIn();
                        }
                    } else if (zoomOutPattern.matcher(mvwWord).matches()) {
                        if (mapView != null) {
                            mapView.zoomOut();
                        }
                    }
                }
                // Runs after the first block for every word. The first matching branch wins, so
                // reordering changes the result for words that fit more than one pattern.
                if (closeTrafficPattern.matcher(mvwWord).matches()) {
                    if (mapView != null) {
                        mapView.onTraffic(false);
                    }
                } else if (openTrafficPattern.matcher(mvwWord).matches()) {
                    if (mapView != null) {
                        mapView.onTraffic(true);
                    }
                } else if (stopNavigationPattern.matcher(mvwWord).matches() || exitNavigationPattern.matcher(mvwWord).matches()) {
                    return;
                } else if (threeDPattern.matcher(mvwWord).matches()) {
                    // Car visual codes follow the patterns: 3 for the 3D pattern, 2 for
                    // car-head-up and 1 for north-up.
                    if (mapView == null) return;
                    CBThreadPoolExecutor.runOnMainThread(() -> mapView.setCarVisual(3));
                } else if (carHeadUpPattern.matcher(mvwWord).matches()) {
                    if (mapView == null) return;
                    CBThreadPoolExecutor.runOnMainThread(() -> mapView.setCarVisual(2));
                } else if (northUpPattern.matcher(mvwWord).matches()) {
                    if (mapView == null) return;
                    CBThreadPoolExecutor.runOnMainThread(() -> mapView.setCarVisual(1));
                } else if ("预览全程".equals(mvwWord)) {
                    if (mapView == null) return;
                    CBThreadPoolExecutor.runOnMainThread(() -> mapView.fullView(true));
                }
            }
        });
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        mapView.onCreate(bundle);
        MapEngineController.get().admitCurrentMap(MapEngineController.MAP_TYPE_BD);
        PresentationMessageManager.getManager().init(getContext(), this);
        if (Config.isSdk() && !KeyConfig.get().supportMessageByLocal()) return;
        if (bundle != null && bundle.getBoolean("onCreate")) {
            checkPermissionState();
        }
    }

    @Override
    public void onDestroy() {
        // Static layer holders are cleared first, so no toast, dialog or speech UI targets this
        // view while it is torn down.
        DialogFactory.setVirtualMapToastContainer(null);
        DialogFactory.setVirtualMapDialogContainer(null);
        EngineManager.setVirtualMapContainer(null);
        MapEngineController.get().setMapView(null);
        GroupInfoController.get().stopOnMirrorLooper();
        PresentationMessageManager.getManager().destroy();
        mapView.onDestroy();
        ThemeManager.get().removeThemeChangeListener(this);
    }

    @Override
    public void onNavigationMapFragmentCreate() {
        mapView.onNavigationMapFragmentCreate();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        DialogFactory.setVirtualMapToastContainer(findViewById(R.id.layer_toast));
        DialogFactory.setVirtualMapDialogContainer(findViewById(R.id.layer_dialog));
        EngineManager.setVirtualMapContainer(findViewById(R.id.mirror_speech_container));
    }

    @Override
    public void onStart() {
        mapView.onStart();
    }

    @Override
    public void onStop() {
        mapView.onStop();
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        if (cycleNoticeLayout != null) {
            cycleNoticeLayout.onThemeChanged(theme);
        }
    }

    @Override
    public void showMessage(SystemStatusMsgInfo info) {
        if (OrientationManager.isSimpleLayout()) {
            if (cycleNoticeLayout == null) return;
            cycleNoticeLayout.showNotice(info.getContent(), SystemStatusMsgManager.getInstance().getCircleBgImg(info.getPackageName()));
        } else {
            if (messageNotice == null) return;
            messageNotice.setMessage(info);
            messageNotice.setBackgroundResource(SystemStatusMsgManager.getInstance().getBgImg(info.getPackageName()));
            if (messageContainer != null && messageContainer.getVisibility() != VISIBLE) {
                AnimationUtils.showAndHiddenAnimation(messageContainer, AnimationUtils.AnimationState.STATE_SHOW_DOWN, 300);
            }
        }
    }

    @Override
    public void showMusicNotice(Data.Song song) {
        if (OrientationManager.isSimpleLayout()) {
            if (cycleNoticeLayout == null) return;
            cycleNoticeLayout.showNotice(song.getTitle(), R.drawable.navigating_pop_music);
        } else {
            if (musicNotice == null) return;
            musicNotice.setSong(song);
            if (musicContainer != null && musicContainer.getVisibility() != VISIBLE) {
                AnimationUtils.showAndHiddenAnimation(musicContainer, AnimationUtils.AnimationState.STATE_SHOW_DOWN, 300);
            }
        }
    }

    @Override
    public void showMusicNotice(AudioInfo audioInfo) {
        if (OrientationManager.isSimpleLayout()) {
            if (cycleNoticeLayout == null) return;
            cycleNoticeLayout.showNotice(audioInfo.getTitle(), R.drawable.navigating_pop_music);
        } else {
            if (musicNotice == null) return;
            musicNotice.setAudioInfo(audioInfo);
            musicNotice.setAudioInfo(audioInfo);
            if (musicContainer != null && musicContainer.getVisibility() != VISIBLE) {
                AnimationUtils.showAndHiddenAnimation(musicContainer, AnimationUtils.AnimationState.STATE_SHOW_DOWN, 300);
            }
        }
    }

    @Override
    public void showPhoneNotice(String phoneNumber) {
        if (OrientationManager.isSimpleLayout()) {
            if (cycleNoticeLayout == null) return;
            cycleNoticeLayout.showNotice(phoneNumber, R.drawable.navigating_pop_phone);
            cycleNoticeLayout.hidePhoneLater();
            L.d("VirtualMapBaiduView", "showPhoning phoneNumber = " + phoneNumber);
        } else {
            if (phoneNotice == null) return;
            phoneNotice.showCalling(phoneNumber);
            if (phoneContainer != null && phoneContainer.getVisibility() != VISIBLE) {
                AnimationUtils.showAndHiddenAnimation(phoneContainer, AnimationUtils.AnimationState.STATE_SHOW_DOWN, 300);
            }
        }
    }
}
