/*
 * Builds one plain home-screen card whose text, icon, background and click action are all chosen
 * by its key string. onCreate runs first and sizes the card's root view and rounds its corners.
 * onBindViewHolder then fills the title, description, icon and themed background for the key, and
 * installs a click listener that calls performClick before dispatching to the handler for that
 * key. The handlers open the mirror screen, show layers on the phone layer stack, start an OTA
 * check, open the speech dialog or lock view, or switch the map engine. An unrecognised key gets
 * only text colours and performClick.
 */
package net.fennora.sytaren.mirror.staggered;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.NiLockFloatManager;
import net.fennora.sytaren.bridge.OpenMirrorAppBridge;
import net.fennora.sytaren.bridge.PackageServiceBridge;
import net.fennora.sytaren.bridge.TRTCRoomBridge;
import net.fennora.sytaren.bridge.VoiceBridge;
import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorLoadingUtils;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.common.ftp.OtaManager;
import net.fennora.sytaren.common.inter.StandardOnActionListener;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.group.GroupManagerBridge;
import net.fennora.sytaren.layer.MySettingLayer;
import net.fennora.sytaren.mapengine.MapEngineController;
import net.fennora.sytaren.mirror.MirrorTalkieCard;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.system.layer.FeedBackSystemLayer;
import net.fennora.sytaren.system.layer.IndividuationSoundLayer;
import net.fennora.sytaren.system.layer.IndividuationWallpaperLayer;
import net.fennora.sytaren.system.layer.OtaLayer;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.ConnectHelper;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.OpenAndSafeDriveAppState;
import net.fennora.sytaren.utils.OutlineProvider;
import net.fennora.sytaren.utils.SafeDriverDialogShower;
import net.fennora.sytaren.utils.ScreenUtils;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.custom.home.staggered_grid.StaggeredGridItem;
import net.fennora.custom.home.staggered_grid.viewholder.IViewFinder;

public class StaggeredGridNone extends StaggeredGridItem {
    /**
     * The keys below are matched in both switches of onBindViewHolder. A card built with any other
     * string shows no title or icon, and its click reaches only performClick.
     */
    public static final String KEY_MIRROR = "mirror";
    public static final String KEY_DRIVE = "drive";
    public static final String KEY_MORE_CARD = "more_card";
    public static final String KEY_OTA = "ota";
    public static final String KEY_FEED_BACK = "feedback";
    public static final String KEY_SPEECH = "speech";
    public static final String KEY_GROUP_TALK = "group_map";
    public static final String KEY_MAP_CHANGE = "map_change";
    public static final String KEY_INDIVIDUATION_SOUND = "individuation_sound";
    public static final String KEY_INDIVIDUATION_WALLPAPER = "individuation_wallpaper";
    public static final String KEY_SETTING = "setting";

    public StaggeredGridNone(String key) {
        super(key);
    }

    @Override
    public int getItemLayout() {
        return R.layout.staggered_grid_none;
    }

    @Override
    public int getItemType() {
        // View type 0 differs from the 1 returned by StaggeredGridSingle, which inflates a
        // different layout.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull IViewFinder finder, int position) {
        // The theme is looked up on every bind, so each drawable and colour set below follows the
        // theme that is current at bind time.
        Theme theme = ThemeManager.get().getTheme(finder.getContext());
        // When isStand is true, the mirror, drive, more, OTA, feedback, setting and speech cards
        // share one neutral background. The map-change, group-talk and individuation cards ignore
        // it.
        boolean isStand = Config.isStand();
        switch (key) {
            case KEY_MIRROR:
                finder.setText(R.id.tv_title, R.string.phone_mirror);
                // The description is set to an empty string explicitly rather than left alone, so
                // this card always shows no description text.
                finder.setText(R.id.tv_description, "");
                finder.getView(R.id.iv_icon).setBackground(theme.drawable(finder.getContext(), R.drawable.home_card_icon_phone_mirror));
                finder.getView(R.id.iv_root).setBackground(theme.drawable(finder.getContext(),
                        isStand ? R.drawable.home_card_img_bg : R.drawable.home_card_img_purple_bg));
                break;
            case KEY_MAP_CHANGE:
                finder.setText(R.id.tv_title, "地图切换");
                finder.setText(R.id.tv_description, "");
                finder.getView(R.id.iv_icon).setBackground(theme.drawable(finder.getContext(), R.drawable.home_card_icon_map_change));
                finder.getView(R.id.iv_root).setBackground(theme.drawable(finder.getContext(), R.drawable.home_card_img_blue_bg));
                break;
            case KEY_DRIVE:
                finder.setText(R.id.tv_title, R.string.main_card_drive);
                finder.setText(R.id.tv_description, R.string.main_card_drive_label);
                // The motorcycle icon is used only when isMoto is true and the package tag is
                // empty. Any other combination falls to the car icon.
                if (ConnectHelper.isMoto() && ConnectHelper.getTagFromPackageName().isEmpty()) {
                    finder.getView(R.id.iv_icon).setBackground(theme.drawable(finder.getContext(), R.drawable.home_card_icon_mc_dm));
                } else {
                    finder.getView(R.id.iv_icon).setBackground(theme.drawable(finder.getContext(), R.drawable.home_card_icon_car_dm));
                }
                finder.getView(R.id.iv_root).setBackground(theme.drawable(finder.getContext(),
                        isStand ? R.drawable.home_card_img_bg : R.drawable.home_card_img_blue_bg));
                break;
            case KEY_MORE_CARD:
                finder.setText(R.id.tv_title, R.string.app_list_more);
                finder.setText(R.id.tv_description, "");
                finder.getView(R.id.iv_icon).setBackground(theme.drawable(finder.getContext(), R.drawable.home_card_icon_ma));
                finder.getView(R.id.iv_root).setBackground(theme.drawable(finder.getContext(),
                        isStand ? R.drawable.home_card_img_bg : R.drawable.home_card_img_green_bg));
                break;
            case KEY_OTA:
                finder.setText(R.id.tv_title, R.string.main_card_ota);
                finder.setText(R.id.tv_description, "");
                finder.getView(R.id.iv_icon).setBackground(theme.drawable(finder.getContext(), R.drawable.home_card_icon_phone_ota));
                finder.getView(R.id.iv_root).setBackground(theme.drawable(finder.getContext(),
                        isStand ? R.drawable.home_card_img_bg : R.drawable.home_card_img_yellow_bg));
                break;
            case KEY_FEED_BACK:
                finder.setText(R.id.tv_title, R.string.suggestion_feedback);
                finder.setText(R.id.tv_description, "");
                finder.getView(R.id.iv_icon).setBackground(theme.drawable(finder.getContext(), R.drawable.home_card_icon_phone_fo));
                finder.getView(R.id.iv_root).setBackground(theme.drawable(finder.getContext(),
                        isStand ? R.drawable.home_card_img_bg : R.drawable.home_card_img_red_bg));
                break;
            case KEY_SETTING:
                finder.setText(R.id.tv_title, R.string.settings);
                finder.setText(R.id.tv_description, "");
                finder.getView(R.id.iv_icon).setBackground(theme.drawable(finder.getContext(), R.drawable.home_card_icon_ics));
                finder.getView(R.id.iv_root).setBackground(theme.drawable(finder.getContext(),
                        isStand ? R.drawable.home_card_img_bg : R.drawable.home_card_img_purple_bg));
                break;
            case KEY_SPEECH:
                finder.setText(R.id.tv_title, R.string.main_card_speech);
                finder.setText(R.id.tv_description, "");
                finder.getView(R.id.iv_icon).setBackground(theme.drawable(finder.getContext(), R.drawable.home_card_icon_speech));
                finder.getView(R.id.iv_root).setBackground(theme.drawable(finder.getContext(),
                        isStand ? R.drawable.home_card_img_bg : R.drawable.home_card_img_red_bg));
                break;
            case KEY_GROUP_TALK:
                finder.setText(R.id.tv_title, R.string.talk_group);
                finder.setText(R.id.tv_description, "");
                finder.getView(R.id.iv_icon).setBackground(theme.drawable(finder.getContext(), R.drawable.home_card_icon_grp_cylc));
                finder.getView(R.id.iv_root).setBackground(theme.drawable(finder.getContext(), R.drawable.home_card_img_light_blue_bg));
                break;
            case KEY_INDIVIDUATION_SOUND:
                finder.setText(R.id.tv_title, R.string.individuation_ringtone);
                finder.setText(R.id.tv_description, "");
                finder.getView(R.id.iv_icon).setBackground(theme.drawable(finder.getContext(), R.drawable.home_ic_usersound));
                finder.getView(R.id.iv_root).setBackground(theme.drawable(finder.getContext(), R.drawable.home_card_img_red_bg));
                break;
            case KEY_INDIVIDUATION_WALLPAPER:
                finder.setText(R.id.tv_title, R.string.individuation_wallpaper);
                finder.setText(R.id.tv_description, "");
                finder.getView(R.id.iv_icon).setBackground(theme.drawable(finder.getContext(), R.drawable.home_ic_user_bg));
                finder.getView(R.id.iv_root).setBackground(theme.drawable(finder.getContext(), R.drawable.home_card_img_light_blue_bg));
                break;
            default:
                break;
        }
        ((TextView) finder.getView(R.id.tv_title)).setTextColor(theme.color(R.color.P_Text_main));
        ((TextView) finder.getView(R.id.tv_description)).setTextColor(theme.color(R.color.P_Text_scend));
        // The listener reads the key field when the click happens, not when it is bound.
        // performClick runs before the per-key handler for every key.
        finder.setOnClickListener(R.id.iv_root, new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick();
                switch (key) {
                    case KEY_MIRROR:
                        onPhoneMirrorCardClick();
                        break;
                    case KEY_MAP_CHANGE:
                        onMapChangeCardClick(StaggeredGridNone.this);
                        break;
                    case KEY_DRIVE:
                        onPhoneDriveCardClick();
                        break;
                    case KEY_MORE_CARD:
                        onPhoneMoreCardClick();
                        break;
                    case KEY_OTA:
                        onPhoneOTACardClick();
                        break;
                    case KEY_FEED_BACK:
                        onPhoneFeedbackCardClick();
                        break;
                    case KEY_SETTING:
                        onPhoneSettingCardClick();
                        break;
                    case KEY_SPEECH:
                        onPhoneSpeechCardClick();
                        break;
                    case KEY_GROUP_TALK:
                        onGroupTalkCardClick();
                        break;
                    case KEY_INDIVIDUATION_SOUND:
                        onIndividuationSoundCardClick();
                        break;
                    case KEY_INDIVIDUATION_WALLPAPER:
                        onIndividuationWallpaperCardClick();
                        break;
                }
            }
        });
    }

    /**
     * This is an empty hook called on each card click. Because it is public and not final, a
     * subclass can override it to run before the key's handler.
     */
    public void performClick() {

    }

    @Override
    public void onCreate(@NonNull IViewFinder finder) {
        super.onCreate(finder);
        View ivRoot = finder.getView(R.id.iv_root);
        // The root view is forced to full width. Its height is derived from the screen width, so
        // every card of this type gets the same height.
        ViewGroup.LayoutParams params = ivRoot.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        int screenWidth = ScreenUtils.getScreenWidth(finder.getContext());
        int margin = finder.getContext().getResources().getDimensionPixelSize(R.dimen.R_6);
        // For example, with a 1080 px screen and an R_6 margin of 30 px: (1080 - 60) / 3.25 =
        // 313.8, which the int cast truncates to 313 px.
        params.height = (int) ((screenWidth - margin * 2) / 3.25f);
        ivRoot.setLayoutParams(params);
        // The root view is clipped to a rounded rectangle with an R_2 corner radius.
        OutlineProvider.clipRoundRect(ivRoot, finder.getContext().getResources().getDimension(R.dimen.R_2));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 手机主界面首页点击“手机镜像”按钮
     */
    public static void onPhoneMirrorCardClick() {
        // The top activity is used both for the PXC lookup and as the target of openMirror.
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        // The safe-drive dialog is shown only when all three hold: the car is not a Ni product,
        // the build is not SDK, and the dialog has not already been shown. In that case the mirror
        // opens from the dialog's callback, posted to the main thread after 200 ms. Otherwise it
        // opens at once. The analytics event is logged in both branches, so each opened mirror is
        // counted once.
        if (!PXCService.getInstance(activity).getPXCForCar().isNiProduct()
                && !Config.isSdk() && !OpenAndSafeDriveAppState.getInstance().isSafeDriveShowed()) {
            SafeDriverDialogShower.showSafeDriver(6, true,
                    () -> CBThreadPoolExecutor.runOnMainThread(() -> {
                        OpenMirrorAppBridge.getImpl().openMirror(activity);
                        MobclickAgent.onAction(NewMotion.HOME_CARD_CLICK, "镜像");
                    }, 200L));
        } else {
            OpenMirrorAppBridge.getImpl().openMirror(activity);
            MobclickAgent.onAction(NewMotion.HOME_CARD_CLICK, "镜像");
        }

    }

    /**
     * 手机主界面首页点击“手机驾驶”按钮
     */
    public static void onPhoneDriveCardClick() {
        // Handles the drive card by showing the lock view.
        NiLockFloatManager.get().showLockView();
    }

    /**
     * 手机主界面首页点击“语音”按钮
     */
    public static void onPhoneSpeechCardClick() {
        // The speech dialog is opened with these fixed arguments as they stand.
        VoiceBridge.getImpl().showSpeechDialog(-1, -100, null);
    }

    /**
     * 手机主界面首页点击“更多应用”按钮
     */
    public static void onPhoneMoreCardClick() {

    }


    /**
     * 手机主界面首页点击“建议反馈”按钮
     */
    public static void onPhoneFeedbackCardClick() {
        // getPhoneImpl can return null. In that case an error is logged and the click is dropped.
        LayerManagerImpl impl = LayerManager.get().getPhoneImpl();
        if (impl == null) {
            L.e("StaggeredGridNone", "onPhoneSettingCardClick getPhoneImpl is NULL");
            return;
        }
        // A feedback layer is added only if one is not already on top, so repeated taps do not
        // stack duplicates.
        if (!(impl.getTop() instanceof FeedBackSystemLayer)) {
            impl.add(new FeedBackSystemLayer());
        }
    }

    /**
     * 手机主界面首页点击“OTA升级”按钮
     */
    public static void onPhoneOTACardClick() {
        // Without a top activity the click does nothing.
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        if(activity != null){
            // The application context is used for the network check, preferences, loading view and
            // the no-network toast. The no-update toast uses the activity instead.
            Context context = activity.getApplicationContext();
            if (NetUtils.isOpenNetWork(context)) {
                // The "support_ota" preference defaults to false. When true, the check goes
                // through OtaManager behind a loading view. When false, it goes through
                // PackageServiceBridge.checkEcUpdate(true).
                boolean supportOta = SpUtil.getBoolean(context, "support_ota", false);
                L.d("StaggeredGridNone", "checkEcUpdate() isSupportOTAUpdate: " + supportOta);
                if (supportOta) {
                    MirrorLoadingUtils.show(context);
                    OtaManager.get().requestOtaUpdate((oemPackageList, ecList) -> {
                        // The loading view is dismissed before the result is examined, so it
                        // closes whether or not an update is found.
                        MirrorLoadingUtils.dismiss();
                        // An OtaLayer is added if either list is non-null and non-empty. If both
                        // are null or empty, the "no update" toast is shown instead.
                        if ((oemPackageList != null && oemPackageList.size() > 0) || (ecList != null && ecList.size() > 0)) {
                            LayerManager.get().getPhoneImpl().add(new OtaLayer());
                        } else {
                            MToast.show(activity, net.fennora.sytaren.system.R.string.ota_not_has_update);
                        }
                    });
                } else {
                    PackageServiceBridge.getImpl().checkEcUpdate(true);
                }
            } else {
                MToast.show(context, net.fennora.sytaren.system.R.string.stander_network_avoid);
            }
        }
    }

    /**
     * Unlike the other handlers this one is an instance method. The click listener calls it on the
     * bound card.
     */
    public void onPhoneSettingCardClick() {
        LayerManagerImpl impl = LayerManager.get().getPhoneImpl();
        if (impl == null) {
            L.e("StaggeredGridNone", "onPhoneSettingCardClick getPhoneImpl is NULL");
            return;
        }
        // Replaces the whole layer stack with the settings layer, unless a settings layer is
        // already on top.
        if (!(impl.getTop() instanceof MySettingLayer)) {
            impl.replaceAll(new MySettingLayer());
        }
    }

    public static void onGroupTalkCardClick() {
        // When navigation is supported and isPreMapTypeGd is true, the user is asked first.
        // Confirming switches the map type to 11, and the talkie card is opened only from that
        // switch's callback. Cancelling uses the listener's default behaviour, which this code
        // does not override.
        if (CustomMadeManager.config().supportNavi() && MapEngineController.get().isPreMapTypeGd()) {
            MirrorStandardDialog dialog = DialogFactory.createPhoneDialog(MirrorStandardDialog.class);
            // If the factory returns no dialog, control falls through to the direct path below.
            if (dialog != null) {
                dialog.setTitle("");
                dialog.setContent(R.string.switch_to_baidu_for_talk_group);
                dialog.setCancelText(MainApplication.getInstance().getString(net.fennora.sytaren.navi.R.string.ec_no));
                dialog.setEnterText(MainApplication.getInstance().getString(net.fennora.sytaren.navi.R.string.ec_yes));
                dialog.setActionListener(new StandardOnActionListener() {
                    @Override
                    public void onEnterClick() {
                        super.onEnterClick();
                        // 切换百度模式
                        MapEngineController.get().changeCurrentMapType(11, mapType -> {
                            MirrorTalkieCard.performTopClick(MainApplication.getInstance());
                            MobclickAgent.onAction(NewMotion.HOME_CARD_CLICK, "对讲");
                        });
                    }
                });
                dialog.show();
                // This return keeps the direct talkie path from running while the dialog is
                // waiting for an answer.
                return;
            }
        }
        MirrorTalkieCard.performTopClick(MainApplication.getInstance());
        MobclickAgent.onAction(NewMotion.HOME_CARD_CLICK, "对讲");
    }

    public static void onMapChangeCardClick(StaggeredGridNone staggeredGrid) {
        // Delegates to the card instance, because the map switch is an instance method.
        staggeredGrid.changeOtherMapTypeAndExitGroup();
    }

    public static void onIndividuationSoundCardClick() {
        LayerManagerImpl impl = LayerManager.get().getPhoneImpl();
        if (impl == null) {
            L.e("StaggeredGridNone", "onIndividuationSoundCardClick getPhoneImpl is NULL");
            return;
        }
        // Swaps the current layer for a new ringtone layer using replace, not the replaceAll used
        // for settings.
        impl.replace(new IndividuationSoundLayer());
    }

    public static void onIndividuationWallpaperCardClick() {
        LayerManagerImpl impl = LayerManager.get().getPhoneImpl();
        if (impl == null) {
            L.e("StaggeredGridNone", "onIndividuationWallpaperCardClick getPhoneImpl is NULL");
            return;
        }
        // Swaps the current layer for a new wallpaper layer, after the same null check on the
        // phone layer manager.
        impl.replace(new IndividuationWallpaperLayer());
    }

    /**
     * 切换另一种地图，切换后地图类型为 10 时退出群组
     */
    public final void changeOtherMapTypeAndExitGroup() {
        // The callback receives the map type that is in effect after the switch. Only when it is
        // 10 does the card disconnect the group and then exit the TRTC room, in that order.
        MapEngineController.get().changeOtherMapType(currentMapType -> {
            if (currentMapType == 10) {
                GroupManagerBridge.getInstance().groupDisconnect();
                TRTCRoomBridge.getImpl().onExitGroup();
            }
        });
    }

}
