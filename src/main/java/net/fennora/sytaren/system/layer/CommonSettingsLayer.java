/*
 * Builds a general settings screen whose rows open further setting layers or start an update
 * check, and which can also be driven by recognized voice phrases. onCreate binds every row to one
 * shared click listener, registers a broadcast receiver for update events, and then runs
 * showEnableItem. showEnableItem decides each row's visibility from the context type, speech
 * engine, channel and product flags. A context that is an Activity counts as the phone side, and
 * new layers then go onto the phone layer stack instead of the main one. The static visibility
 * helpers repeat these rules without any views, so isAllEmpty can tell in advance whether any row
 * would appear.
 */
package net.fennora.sytaren.system.layer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.trinea.android.common.util.FileUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.bridge.PackageServiceBridge;
import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorLoadingUtils;
import net.fennora.sytaren.common.ftp.OtaManager;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.config.EcConfig;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.inter.ITxzController;
import net.fennora.sytaren.speech.inter.IVoiceController;
import net.fennora.sytaren.speech.mirror.SpeechVoiceResourceSelectLayer;
import net.fennora.sytaren.stats.FennoraProp;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.theme.WallpaperManager;
import net.fennora.sytaren.utils.BleConnectHelper;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A settings layer that also acts as a voice controller: recognized phrases reach mvwSuccess,
 * which clicks the matching row.
 */
public class CommonSettingsLayer extends SettingBaseLayer implements IVoiceController {

    /**
     * Clickable row containers, bound in onCreate; their visibility is set by showEnableItem and
     * by the update receiver.
     */
    public LinearLayout vItemDisplayMode, vItemCommonInfo,vItem_voice_assistant,
            vItem_voice_package,vItem_app_card_rank;

    public LinearLayout vItemWallpaper;
    public LinearLayout vItem_check_update;
    /**
     * Row labels, recoloured in onThemeChanged; check_update can also get a different text in
     * showEnableItem.
     */
    public TextView display_mode, common_info,voice_assistant,voice_package,
            app_card_rank,wallpaper;
    public TextView check_update;
    public LinearLayout itemPoly;
    public TextView poly;

    /**
     * One listener serves every row and dispatches on the clicked view's id. Each branch pushes
     * the new layer onto the phone stack when isOnPhone() is true, and onto the main LayerManager
     * stack otherwise.
     */
    public OnSingleClickListener listener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.item_display_mode) {
                if (isOnPhone()) {
                    LayerManager.get().getPhoneImpl().add(new MirrorShowModeLayer());
                } else {
                    LayerManager.get().add(new MirrorShowModeLayer());
                }
            } else if (v.getId() == R.id.item_wallpaper) {
                if (isOnPhone()) {
                    LayerManager.get().getPhoneImpl().add(new WallpaperLayer());
                } else {
                    LayerManager.get().add(new WallpaperLayer());
                }
            } else if (v.getId() == R.id.item_common_info) {
                // This row goes through the activity bridge with a null first argument instead of
                // pushing a layer; the row is hidden in onCreate, so a click would have to come
                // from elsewhere.
                ActivityBridge.getImpl().toCommonInfoLayer(null,getContext());
            } else if(v.getId() == R.id.item_voice_assistant) {
                // With the TXZ engine both voice rows open the TXZ-specific layers; any other
                // engine gets the generic voice setting and voice packet layers.
                if (EngineManager.isTxz()){
                    if (isOnPhone()) {
                        LayerManager.get().getPhoneImpl().add(new MirrorTxzVoiceSettingLayer());
                    }else {
                        LayerManager.get().add(new MirrorTxzVoiceSettingLayer());
                    }
                } else {
                    if (isOnPhone()) {
                        LayerManager.get().getPhoneImpl().add(new VoiceSettingLayer());
                    } else {
                        LayerManager.get().add(new VoiceSettingLayer());
                    }
                }
            }else if(v.getId() == R.id.item_voice_package) {
                if (EngineManager.isTxz()){
                    if (isOnPhone()) {
                        LayerManager.get().getPhoneImpl().add(new SpeechVoiceResourceSelectLayer());
                    }else {
                        LayerManager.get().add(new SpeechVoiceResourceSelectLayer());
                    }
                } else {
                    if (isOnPhone()) {
                        LayerManager.get().getPhoneImpl().add(new VoicePacketsLayer());
                    } else {
                        LayerManager.get().add(new VoicePacketsLayer());
                    }
                }
            }else if(v.getId() == R.id.item_app_card_rank) {
                if (isOnPhone()) {
                    LayerManager.get().getPhoneImpl().add(new FixCardLayer());
                } else {
                    LayerManager.get().add(new FixCardLayer());
                }
            }else if(v.getId() == R.id.item_check_update) {
                // Unlike the other rows, this one opens no layer directly; checkEcUpdate decides
                // whether an OTA layer, a toast or a bridge call follows.
                checkEcUpdate();
            }else if(v.getId() == R.id.item_poly) {
                if (isOnPhone()) {
                    LayerManager.get().getPhoneImpl().add(new LauncherModeSetLayer());
                } else {
                    LayerManager.get().add(new LauncherModeSetLayer());
                }
            }
        }
    };

    @NonNull
    @Override
    public String TAG() {
        return "CommonSettingsLayer";
    }

    /**
     * Gives all eight labels the same text colour and all eight rows the same selector background
     * from the new theme. The fields must already be bound by onCreate, or these calls would hit
     * null references.
     */
    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        display_mode.setTextColor(theme.color(R.color.c_t12));
        poly.setTextColor(theme.color(R.color.c_t12));
        wallpaper.setTextColor(theme.color(R.color.c_t12));
        common_info.setTextColor(theme.color(R.color.c_t12));
        voice_assistant.setTextColor(theme.color(R.color.c_t12));
        voice_package.setTextColor(theme.color(R.color.c_t12));
        app_card_rank.setTextColor(theme.color(R.color.c_t12));
        check_update.setTextColor(theme.color(R.color.c_t12));


        vItemCommonInfo.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        vItemDisplayMode.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        itemPoly.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        vItemWallpaper.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        vItem_voice_assistant.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        vItem_voice_package.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        vItem_app_card_rank.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        vItem_check_update.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
    }

    /**
     * Binds the views first, then registers the receiver, then sets visibility, so the receiver
     * and showEnableItem can rely on the fields being assigned.
     */
    @Override
    public void onCreate(@NonNull View root) {
        super.onCreate(root);

        vItemDisplayMode = root.findViewById(R.id.item_display_mode);
        vItemDisplayMode.setOnClickListener(listener);
        vItemWallpaper = root.findViewById(R.id.item_wallpaper);
        vItemWallpaper.setOnClickListener(listener);
        vItemCommonInfo = root.findViewById(R.id.item_common_info);
        vItemCommonInfo.setOnClickListener(listener);
        vItem_voice_assistant = root.findViewById(R.id.item_voice_assistant);
        vItem_voice_assistant.setOnClickListener(listener);
        vItem_voice_package = root.findViewById(R.id.item_voice_package);
        vItem_voice_package.setOnClickListener(listener);
        vItem_app_card_rank = root.findViewById(R.id.item_app_card_rank);
        vItem_app_card_rank.setOnClickListener(listener);
        vItem_check_update = root.findViewById(R.id.item_check_update);
        vItem_check_update.setOnClickListener(listener);


        display_mode = root.findViewById(R.id.display_mode);
        wallpaper = root.findViewById(R.id.wallpaper);
        common_info = root.findViewById(R.id.common_info);
        voice_assistant = root.findViewById(R.id.voice_assistant);
        voice_package = root.findViewById(R.id.voice_package);
        app_card_rank = root.findViewById(R.id.app_card_rank);
        check_update = root.findViewById(R.id.check_update);
        poly = root.findViewById(R.id.poly);
        itemPoly = root.findViewById(R.id.item_poly);
        itemPoly.setOnClickListener(listener);

        // These two rows are always hidden here, and showEnableItem never sets their visibility
        // again.
        vItem_app_card_rank.setVisibility(View.GONE);
        vItemCommonInfo.setVisibility(View.GONE);
        registerReceiver();
        showEnableItem();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_common_setting;
    }

    /**
     * Each pattern has an optional leading group and is checked with matches(), so the whole
     * recognized text must be the phrase, with or without that prefix.
     */
    public static final Pattern OPEN_SHOW_MODEL = Pattern.compile("(打开)?显示模式");
    public static final Pattern OPEN_WALLPAPER = Pattern.compile("(打开)?壁纸");
    public static final Pattern OPEN_VOICE_ASSISTANT = Pattern.compile("(打开)?语音助手");
    public static final Pattern OPEN_VOICE_PACKET = Pattern.compile("(打开)?语音包");
    public static final Pattern OPEN_OTA_UPDATE = Pattern.compile("(打开)?检查更新");


    /**
     * Returns true only for the back phrase. The other phrases click their row but still return
     * false, and the click happens only when this layer is the top of the relevant stack, so a
     * phrase heard while another layer covers it does nothing.
     */
    @Override
    public boolean mvwSuccess(String text,IProcessInterceptor interceptor) {
        L.e(TAG(), "text = " + text);
        if (ITxzController.BACK.matcher(text).matches()) {
            if (isOnPhone()) {
                LayerManager.get().getPhoneImpl().pressMirrorBack();
            } else {
                LayerManager.get().pressMirrorBack();
            }
            return true;
        }
        if (OPEN_SHOW_MODEL.matcher(text).matches()) {
            if (isOnPhone()) {
                if (LayerManager.get().getPhoneImpl().getTop() instanceof CommonSettingsLayer) {
                    // Posting the click runs it on the view's message queue, so the shared
                    // listener runs on the UI thread rather than on the caller's thread.
                    vItemDisplayMode.post(() -> vItemDisplayMode.performClick());
                }
            } else {
                if (LayerManager.get().getTop() instanceof CommonSettingsLayer) {
                    vItemDisplayMode.post(() -> vItemDisplayMode.performClick());
                }
            }
        }
        else if (OPEN_WALLPAPER.matcher(text).matches()) {
            if (isOnPhone()) {
                if (LayerManager.get().getPhoneImpl().getTop() instanceof CommonSettingsLayer) {
                    vItemWallpaper.post(() -> vItemWallpaper.performClick());
                }
            } else {
                if (LayerManager.get().getTop() instanceof CommonSettingsLayer) {
                    vItemWallpaper.post(() -> vItemWallpaper.performClick());
                }
            }
        }
        else if (OPEN_VOICE_ASSISTANT.matcher(text).matches()) {
            if (isOnPhone()) {
                if (LayerManager.get().getPhoneImpl().getTop() instanceof CommonSettingsLayer) {
                    vItem_voice_assistant.post(() -> vItem_voice_assistant.performClick());
                }
            } else {
                if (LayerManager.get().getTop() instanceof CommonSettingsLayer) {
                    vItem_voice_assistant.post(() -> vItem_voice_assistant.performClick());
                }
            }
        }
        else if (OPEN_VOICE_PACKET.matcher(text).matches()) {
            if (isOnPhone()) {
                if (LayerManager.get().getPhoneImpl().getTop() instanceof CommonSettingsLayer) {
                    vItem_voice_package.post(() -> vItem_voice_package.performClick());
                }
            } else {
                if (LayerManager.get().getTop() instanceof CommonSettingsLayer) {
                    vItem_voice_package.post(() -> vItem_voice_package.performClick());
                }
            }
        }
        else if (OPEN_OTA_UPDATE.matcher(text).matches()) {
            if (isOnPhone()) {
                if (LayerManager.get().getPhoneImpl().getTop() instanceof CommonSettingsLayer) {
                    vItem_check_update.post(() -> vItem_check_update.performClick());
                }
            } else {
                if (LayerManager.get().getTop() instanceof CommonSettingsLayer) {
                    vItem_check_update.post(() -> vItem_check_update.performClick());
                }
            }
        }
        return false;
    }

    /**
     * The phone side is detected purely by the context being an Activity; a null context counts as
     * not on the phone.
     */
    public final boolean isOnPhone() {
        if (getContext() != null ) {
            return getContext() instanceof Activity;
        }
        return false;
    }

    @Override
    public String[] getBizTypes() {
        return new String[]{"usercenter_home"};
    }

    @NonNull
    @Override
    public String getStatFriendlyName() {
        return TAG();
    }

    /**
     * Each word here fully matches exactly one of the patterns above; only the wallpaper word
     * carries the optional prefix.
     */
    @Override
    public List<String> getMvwWords() {
        return Arrays.asList(new String[]{"显示模式","打开壁纸","语音助手","语音包","检查更新"});
    }

    /**
     * Later steps override earlier ones, so order matters. For example, on a non-phone DA product
     * the display mode row is hidden in the branch below, but if Config.isSdk() and
     * supportSettingTheme() are both true, it becomes visible again at the SDK step. The final
     * isOnPhone() check then hides it on the phone in every case.
     */
    public final void showEnableItem(){
        // The update row shows only off the phone and only when isEcUpdateVisible allows it; the
        // receiver may change this later.
        vItem_check_update.setVisibility(isEcUpdateVisible(getContext()) && !isOnPhone() ? View.VISIBLE : View.GONE);
        // Phone branch: the voice rows depend on engine, Bluetooth voice and wake-up support, and
        // any last connection over HUD BLE hides both voice rows.
        if (getContext() instanceof Activity){
            boolean hasSpeech = EngineManager.enableEngine()
                    && EngineManager.getSettings().supportBluetoothVoice()
                    && KeyConfig.get().supportWakeUp();
            boolean hasConnectBLE = BleConnectHelper.get().isLastConnectByHudBle();
            if (hasSpeech && !hasConnectBLE){
                voice_assistant.setText(R.string.voice_setting);
            }else {
                vItem_voice_assistant.setVisibility(View.GONE);
            }
            // hasVR here only accepts one of two specific speech engine codes, and also needs the
            // engine to be enabled.
            boolean hasVR = EngineManager.enableEngine() && (KeyConfig.sdkConfig().getSpeechEngine() == 2002
                    || KeyConfig.sdkConfig().getSpeechEngine() == 2001);
            if (hasVR) {
                vItem_voice_package.setVisibility(View.VISIBLE);
            } else {
                vItem_voice_package.setVisibility(View.GONE);
            }

            if(EngineManager.isDisableVR() || hasConnectBLE){
                vItem_voice_assistant.setVisibility(View.GONE);
                vItem_voice_package.setVisibility(View.GONE);
            }

            if(ChannelUtil.isJSBD30Channel()){
                vItemDisplayMode.setVisibility(View.GONE);
            }
            // The launcher mode row is never offered on the phone.
            itemPoly.setVisibility(View.GONE);
        }else {
            // Non-phone branch: when the engine isn't IFlytek, the voice package row keeps
            // whatever visibility the layout gave it.
            if(!EngineManager.isDisableVR()){
                boolean supportSpeechWakeup = EngineManager.getSupportSettings().supportSpeechWakeup();
                vItem_voice_assistant.setVisibility(supportSpeechWakeup ? View.VISIBLE : View.GONE);
                if (EngineManager.isIFlytek()) {
                    // The stored engine value defaults to 2, so the package row needs a stored
                    // value other than 2 and also a connected projection; with nothing stored it
                    // stays hidden.
                    boolean hasVR = SpUtil.getInt(getContext(), "KEY_SPEECH_ENGINE", 2) != 2 && MediaProjectService.getInstance().isProjectionConnected();
                    vItem_voice_package.setVisibility(hasVR ? View.VISIBLE : View.GONE);
                }
            }else {
                vItem_voice_assistant.setVisibility(View.GONE);
                vItem_voice_package.setVisibility(View.GONE);
            }

            boolean isPolymerize = CustomMadeManager.config().isPolymerize2(getContext());
            boolean hasNavi = CustomMadeManager.config().supportNavi() || CustomMadeManager.config().supportBaiduNavi();
            boolean isWLChannel = ChannelUtil.isWLChannel(getContext());
            // The launcher mode row needs the polymerize config plus some navigation support, and
            // must not be on the WL channel. For example, polymerize true, Baidu navi only and a
            // non-WL channel makes it visible.
            itemPoly.setVisibility(isPolymerize && hasNavi  && !isWLChannel && !isOnPhone() ? View.VISIBLE : View.GONE);

            // Only the first matching case applies: a DA product hides three rows, otherwise the
            // JSBD30 channel hides display mode, otherwise theme store support hides display mode
            // and launcher mode.
            if (PXCService.getInstance(getContext()).getPXCForCar().isDAProduct() && !(getContext() instanceof Activity)) {
                vItemDisplayMode.setVisibility(View.GONE);
                itemPoly.setVisibility(View.GONE);
                vItem_check_update.setVisibility(View.GONE);
            }else if(ChannelUtil.isJSBD30Channel()){
                vItemDisplayMode.setVisibility(View.GONE);
            }else if(KeyConfig.get().supportThemeStore(getContext())){
                vItemDisplayMode.setVisibility(View.GONE);
                itemPoly.setVisibility(View.GONE);
            }
        }

        // In SDK builds the theme setting flag alone decides the display mode row, overriding any
        // earlier hide. In other builds, Ford or a forced theme hides it.
        if (Config.isSdk()) {
            if (KeyConfig.get().supportSettingTheme()) {
                vItemDisplayMode.setVisibility(View.VISIBLE);
            } else {
                vItemDisplayMode.setVisibility(View.GONE);
            }
        }else {
            if (Config.isFord()) {
                vItemDisplayMode.setVisibility(View.GONE);
            } else if (ThemeManager.get().isForceTheme()) {
                vItemDisplayMode.setVisibility(View.GONE);
            }
        }

        if (isOnPhone()) {
            vItemDisplayMode.setVisibility(View.GONE);
        }

        // The wallpaper row shows only off the phone, and only when isWallpaperItemVisible allows
        // it.
        vItemWallpaper.setVisibility((isWallpaperItemVisible(getContext()) && !isOnPhone()) ? View.VISIBLE : View.GONE);

        // The stored screen type defaults to split screen, so without a stored value only the Ni
        // product and Ni project checks can switch the update label.
        int defaultScreenType = SpUtil.getInt(getContext(),
                "KEY_DEFAULT_PROJECTION_SCREEN_TYPE_62", ProjectionType.SPLIT_SCREEN.value());
        boolean isNi = KeyConfig.sdkConfig().getProjectType() == EcConfig.Builder.PROJECT_TYPE_NI;
        if (PXCService.getInstance(getContext()).getPXCForCar().isNiProduct()
                || defaultScreenType == ProjectionType.VIRTUAL_MAP.value()
                || isNi
        ) {
            // Only the label text changes; the row's visibility is left as set above.
            check_update.setText(getContext().getString(R.string.setting_check_version_for_ni));
        }
    }

    /**
     * On the phone only the two engine codes count, with no engine-enabled, VR or BLE check. Off
     * the phone the engine must be enabled and VR not disabled, and a non-IFlytek engine is then
     * enough.
     */
    public static boolean isVoicePackageVisible(Context context){
        if (context instanceof Activity) {
            return KeyConfig.sdkConfig().getSpeechEngine() == 2002
                    || KeyConfig.sdkConfig().getSpeechEngine() == 2001;
        }
        if(EngineManager.enableEngine()){
            if(EngineManager.isDisableVR()) {
                return false;
            }
            return !EngineManager.isIFlytek()
                    || (SpUtil.getInt(context, "KEY_SPEECH_ENGINE", 2) != 2
                    && MediaProjectService.getInstance().isProjectionConnected());
        }
        return false;
    }

    /**
     * The first matching rule wins. DA-on-car and JSBD30 are checked before the SDK flag, so here
     * they return false even when supportSettingTheme() is true. Unlike showEnableItem, the phone
     * context is not excluded.
     */
    public static boolean isDisplayModeVisible(Context context){
        if (PXCService.getInstance(context).getPXCForCar().isDAProduct() && !(context instanceof Activity)) {
            return false;
        }else if(ChannelUtil.isJSBD30Channel()){
            return false;
        }else if (Config.isSdk()) {
            return KeyConfig.get().supportSettingTheme();
        } else {
            if (Config.isFord()) {
                return false;
            } else if(KeyConfig.get().supportThemeStore(context)){
                return false;
            } else if (ThemeManager.get().isForceTheme()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Static counterpart of the voice assistant rule used by isAllEmpty; on the phone it follows
     * the same speech, VR and HUD BLE checks as showEnableItem.
     */
    public static boolean isVoiceAssistantVisible(Context context){
        if (context instanceof Activity) {
            // Mirrors the phone branch of showEnableItem
            return EngineManager.enableEngine()
                    && EngineManager.getSettings().supportBluetoothVoice()
                    && KeyConfig.get().supportWakeUp()
                    && !EngineManager.isDisableVR()
                    && !BleConnectHelper.get().isLastConnectByHudBle();
        }
        // Off the phone, disabled VR wins; otherwise the engine must be enabled and support speech
        // wake-up.
        if(EngineManager.isDisableVR()){
            return false;
        }
        return EngineManager.enableEngine() && EngineManager.getSupportSettings().supportSpeechWakeup();
    }

    /**
     * SDK builds use only the wallpaper config flag. Otherwise theme store support hides the row;
     * if not, the WallpaperManager flag must be on and neither DA-on-car nor JSBD30 may apply.
     */
    public static boolean isWallpaperItemVisible(Context context){
        if (Config.isSdk()) {
            return KeyConfig.get().supportSettingWallpaper();
        }else if(KeyConfig.get().supportThemeStore(context)){
            return false;
        } else {
            if (WallpaperManager.get().showSettingWallpaperItem()) {
                if (PXCService.getInstance(context).getPXCForCar().isDAProduct() && !(context instanceof Activity)) {
                    return false;
                } else if (ChannelUtil.isJSBD30Channel()) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The local isSdk holds the result, meaning whether the update row may show. The cases are
     * checked in order: CF package gives false, a stored support_ota flag gives true, SDK or
     * DA-on-car gives false, and otherwise the local update file decides.
     */
    public static boolean isEcUpdateVisible(Context context) {
        boolean isSdk = false;
        boolean supportOTAUpdate = SpUtil.getBoolean(context, "support_ota", false);
        PXCForCar pxc= PXCService.getInstance(context).getPXCForCar();
        if (Config.isCFPackage()) {
            isSdk = false;
            L.d("CommonSettingsLayer", "skip when cfmoto");
        } else if (supportOTAUpdate) {
            isSdk = true;
        } else {
            if (Config.isSdk()
                    || (pxc.isDAProduct() && !(context instanceof Activity))) {
                isSdk = false;
            }else {
                try {
                    String fileName = FennoraProp.getEcUpdateFile(context);
                    // The file is read as UTF-8; null or empty content leaves the result false.
                    StringBuilder ecUpdateStr = FileUtils.readFile(fileName, StandardCharsets.UTF_8.name());
                    L.d("CommonSettingsLayer", "checkEcUpdate() ecUpdateStr: " +ecUpdateStr);
                    if(ecUpdateStr !=null && ecUpdateStr.length() >0){
                        JSONObject jsonObject = new JSONObject(ecUpdateStr.toString());
                        // optString returns an empty string for a missing key, so a file without
                        // version_name yields false.
                        String version_name = jsonObject.optString("version_name");
                        boolean hasUpdate = version_name != null && version_name.length() > 0;
                        // A non-empty version_name counts as an available update on either side.
                        isSdk = hasUpdate;
                    }
                } catch (JSONException e) {
                    // Content that is not valid JSON makes the row visible.
                    e.printStackTrace();
                    isSdk= true;
                }
            }
        }
        return isSdk;
    }

    /**
     * A DA product counts the update row as hidden whatever isEcUpdateVisible says; the other four
     * rows use their static checks. For example, a DA product with no voice engine, no display
     * mode and no wallpaper item gives true. The launcher mode row is not part of this check.
     */
    public static boolean isAllEmpty(Context context) {
        boolean allEmpty = (PXCService.getInstance(context).getPXCForCar().isDAProduct() || !isEcUpdateVisible(context))
                && !isVoiceAssistantVisible(context)
                && !isVoicePackageVisible(context)
                && !isDisplayModeVisible(context)
                && !isWallpaperItemVisible(context);
        return allEmpty;
    }

    /**
     * Non-null exactly while a receiver is registered by this layer; registerReceiver and
     * unregisterReceiver keep it in step.
     */
    public Receiver mReceiver;
    private void registerReceiver() {
        // The null check stops a second registration if this runs again before unregisterReceiver.
        if (mReceiver == null) {
            mReceiver = new Receiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("fennora_version_update");
            intentFilter.addAction("fennora_version_has_update");
            intentFilter.addAction("fennora_version_update_last");
            intentFilter.addAction("fennora_version_update_last_change");
            // From API level O upward the exported flag is passed, so broadcasts sent from other
            // processes can reach this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getContext().registerReceiver(mReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                getContext().registerReceiver(mReceiver, intentFilter);
            }
        }
    }

    /**
     * Releases the receiver before the base teardown, so update broadcasts stop updating this
     * layer's views once it is destroyed.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    public final void unregisterReceiver() {
        if (mReceiver != null) {
            // Unregistering a receiver the context does not hold throws, for example
            // IllegalArgumentException, so any failure is only logged and the field is still
            // cleared.
            try {
                getContext().unregisterReceiver(mReceiver);
            } catch (Exception e) {
                L.e(TAG(), e, "unregisterReceiver error");
            }
            mReceiver = null;
        }
    }

    /**
     * Inner class, so it reads the outer layer's views and context; the private constructor means
     * only this layer creates it.
     */
    public class Receiver extends BroadcastReceiver {
        private Receiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions are compared case-insensitively, and a null or empty action is ignored.
            if (action != null && action.length() > 0) {
                if (action.equalsIgnoreCase("fennora_version_update")) {
                    // The update and last-change actions re-run the full isEcUpdateVisible rule
                    // and can hide the row as well as show it.
                    vItem_check_update.setVisibility(isEcUpdateVisible(getContext()) && !isOnPhone() ? View.VISIBLE : View.GONE);
                }else if (action.equalsIgnoreCase("fennora_version_update_last_change")) {
                    vItem_check_update.setVisibility(isEcUpdateVisible(getContext()) && !isOnPhone() ? View.VISIBLE : View.GONE);
                }else if (action.equalsIgnoreCase("fennora_version_has_update")) {
                    // The has-update and last actions can only show the row. They need a non-empty
                    // version extra and a non-phone context, and never hide the row.
                    String ver = intent.getStringExtra("version_name");
                    if (ver != null && ver.length() > 0 && !isOnPhone()) {
                        vItem_check_update.setVisibility(View.VISIBLE);
                    }
                }else if (action.equalsIgnoreCase("fennora_version_update_last")) {
                    String ver = intent.getStringExtra("fennora_version");
                    if (ver != null && ver.length() > 0 && !isOnPhone()) {
                        vItem_check_update.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    /**
     * Without an open network only a toast is shown. With the stored support_ota flag, a loading
     * view covers the OTA request until its callback; otherwise the check is handed to the package
     * service bridge.
     */
    public final void checkEcUpdate() {
        if (NetUtils.isOpenNetWork(getContext())) {
            boolean isSupportOTAUpdate = SpUtil.getBoolean(getContext(), "support_ota", false);
            L.d(TAG(), "checkEcUpdate() isSupportOTAUpdate: " + isSupportOTAUpdate);
            if (isSupportOTAUpdate) {
                MirrorLoadingUtils.show(getContext());
                OtaManager.get().requestOtaUpdate((full_list, patch_list) -> {
                    // The loading view is dismissed before either outcome. The OTA layer opens if
                    // either list has an entry, for example zero full and one patch package;
                    // otherwise a no-update toast is shown. The layer always goes onto the main
                    // stack, even on the phone.
                    MirrorLoadingUtils.dismiss();
                    if ((full_list != null && full_list.size() > 0) || (patch_list != null && patch_list.size() > 0)) {
                        LayerManager.get().add(new OtaLayer());
                    } else {
                        MToast.show(R.string.ota_not_has_update);
                    }
                });
            } else {
                PackageServiceBridge.getImpl().checkEcUpdate(true);
            }
        } else {
            MToast.show(R.string.stander_network_avoid);
        }
    }
}
