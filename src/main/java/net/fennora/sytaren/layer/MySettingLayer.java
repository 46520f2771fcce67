/*
 * Runs the phone "my settings" page: onCreate binds the row views, picks each row's visibility
 * from build flags, login state, context type and connection state, registers a version-broadcast
 * receiver, and joins the login and theme listener lists. Every row click goes through the one
 * shared clickListener, which opens sub-layers, starts login layers for a result, starts a
 * purchase, shows the logout dialog or checks for updates; voice commands reach the same listener
 * through performClick. The update row is recomputed by computeEcUpdateAvailable in onCreate, on
 * connection change and on version broadcasts. refreshUserInfo redraws name, avatar and exit
 * button on resume, theme change, login results and login or logout events, and onDestroy undoes
 * the registrations made in onCreate.
 */
package net.fennora.sytaren.layer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.trinea.android.common.util.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.bridge.PackageServiceBridge;
import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.common.TrueMirrorPayManager;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorLoadingUtils;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.common.base.mirror.MobileBaseLayer;
import net.fennora.sytaren.common.base.mirror.NormalWebviewLayer;
import net.fennora.sytaren.common.dialog.StandardDialog;
import net.fennora.sytaren.common.ftp.OtaManager;
import net.fennora.sytaren.common.home.IKTHomeCallBackmanager;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.HttpConstants;
import net.fennora.sytaren.common.httpapi.api.LoginOutHttp;
import net.fennora.sytaren.common.httpapi.request.LoginOutReqeust;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.config.EcConfig;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.im.h5.H5Constant;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.inter.ITxzController;
import net.fennora.sytaren.speech.inter.IVoiceController;
import net.fennora.sytaren.stats.FennoraProp;
import net.fennora.sytaren.system.bridge.UserSettingInterface;
import net.fennora.sytaren.system.bridge.UserSettingInterfaceImpl;
import net.fennora.sytaren.system.layer.AboutLayer;
import net.fennora.sytaren.system.layer.AccountManagermentLayer;
import net.fennora.sytaren.system.layer.AdvertisingSettingLayer;
import net.fennora.sytaren.system.layer.CommonSettingsLayer;
import net.fennora.sytaren.system.layer.ConnectSettingsLayer;
import net.fennora.sytaren.system.layer.ContactUsLayer;
import net.fennora.sytaren.system.layer.FeedBackSystemLayer;
import net.fennora.sytaren.system.layer.MirrorLoginDefaultLayer;
import net.fennora.sytaren.system.layer.MirrorLoginPhoneNumberLayer;
import net.fennora.sytaren.system.layer.OtaLayer;
import net.fennora.sytaren.system.layer.PersonalInformationProtectionLayer;
import net.fennora.sytaren.system.pay.BasePro;
import net.fennora.sytaren.system.pay.ConnectPro;
import net.fennora.sytaren.system.pay.CustomChargeManger;
import net.fennora.sytaren.system.pay.fragment.H5PersonalPayFragment;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.Accounts;
import net.fennora.sytaren.utils.BleConnectHelper;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.ConnectHelper;
import net.fennora.sytaren.utils.GlideRoundImageViewTarget;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.utils.WechatUtil;
import net.fennora.sytaren.view.RoundCornerImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
* @description
*
*
* 手机版本  我的设置
*/
public class MySettingLayer extends MobileBaseLayer implements IVoiceController, UserSettingInterface {

    /**
     * Row containers and separators, all assigned in onCreate, so they are null until onCreate
     * runs; the static getters and the Receiver read them from there.
     */
    public LinearLayout userAreaLayout,vipItem,commItem,connItem, userHelpItem, contactUsItem, aboutItem,feedBackItem,checkUpdateItem,privacyItem,advertisingItem,settingsView,userSettingUpdateView;
    public TextView userNameText, vipText,commText,connText,userHelpText,contactUsText,aboutText,feedBackText, userExitText,privacyText,advertisingText;
    public RoundCornerImageView avatarView;
    public TextView updateText;
    /**
     * Set only while the broadcast receiver is registered: onCreate creates and registers it when
     * null, and onDestroy unregisters it and sets it back to null, so a layer created again
     * registers afresh.
     */
    public Receiver receiver;
    public View vipLine,commLine,connectLine,helpLine,contactUsLine,messageLine,aboutLine,advertisingLine;
    public ConstraintLayout rootLayout;
    /**
     * Passed as the code argument when building the user-help page URL in the click listener.
     */
    public static final int DEFAULT_CODE = 0;
    /**
     * Used with matches(), so the whole recognised text must fit: "打开登录" and "登录" both match, but
     * any extra trailing word makes the match fail.
     */
    public static final Pattern loginPattern = Pattern.compile("(打开)?(登录|注册)");
    /**
     * Same whole-text rule: "打开通用" and "通用" match; a match clicks the general-settings row.
     */
    public static final Pattern generalPattern = Pattern.compile("(打开)?通用");
    /**
     * Same whole-text rule: "打开关于" and "关于" match; a match clicks the about row.
     */
    public static final Pattern aboutPattern = Pattern.compile("(打开)?关于");

    @Override
    public void onCreate(@NonNull View rootView) {
        // The base class must run first so that getContext() and the layout are ready before the
        // views are looked up.
        super.onCreate(rootView);
        View titleView = rootView.findViewById(R.id.title_view);
        // The title bar is hidden only when the custom config shows a side bar and this is not a
        // CF package; in every other case it stays visible.
        titleView.setVisibility(CustomMadeManager.config().showSideBar(getContext())&&!Config.isCFPackage() ? View.GONE : View.VISIBLE);
        // The layer is added to the login listener list before any view is bound; a login event
        // arriving in that window is harmless, because refreshUserInfo does nothing while
        // userNameText is still null.
        UserSettingInterfaceImpl.get().addLoginInterface(this);
        updateText = rootView.findViewById(R.id.tv_update);
        vipLine=rootView.findViewById(R.id.vip_line);
        advertisingLine=rootView.findViewById(R.id.advertising_line);
        settingsView=rootView.findViewById(R.id.settings_view);
        userSettingUpdateView=rootView.findViewById(R.id.user_setting_update);
        rootLayout=rootView.findViewById(R.id.ct_root);
        commLine=rootView.findViewById(R.id.comm_line);
        avatarView=rootView.findViewById(R.id.iv_user_icon);
        userNameText=rootView.findViewById(R.id.user_name);
        advertisingText=rootView.findViewById(R.id.tv_advertising);
        aboutLine=rootView.findViewById(R.id.about_line);
        checkUpdateItem=rootView.findViewById(R.id.item_check_update);
        // clickListener is a field initialiser, so it already exists here, since field
        // initialisers run when the layer object is constructed, before onCreate.
        checkUpdateItem.setOnClickListener(clickListener);
        // This first check decides the update row and its separator; the task posted later in this
        // method, pxcConnChange and the Receiver all compute it again and can change it.
        boolean hasEcUpdate = computeEcUpdateAvailable(getContext());
        checkUpdateItem.setVisibility(hasEcUpdate ? View.VISIBLE : View.GONE);
        aboutLine.setVisibility(hasEcUpdate ? View.VISIBLE : View.GONE);
        messageLine=rootView.findViewById(R.id.message_line);
        helpLine=rootView.findViewById(R.id.help_line);
        contactUsLine=rootView.findViewById(R.id.contact_us_line);
        connectLine=rootView.findViewById(R.id.connect_line);
        vipItem=rootView.findViewById(R.id.item_vip);
        vipItem.setOnClickListener(clickListener);
        commItem=rootView.findViewById(R.id.item_comm);
        commItem.setOnClickListener(clickListener);
        connItem=rootView.findViewById(R.id.item_conn);
        connItem.setOnClickListener(clickListener);
        userHelpItem=rootView.findViewById(R.id.item_user_help);
        userHelpItem.setOnClickListener(clickListener);
        contactUsItem=rootView.findViewById(R.id.item_contact_us);
        contactUsItem.setOnClickListener(clickListener);
        aboutItem=rootView.findViewById(R.id.item_about);
        aboutItem.setOnClickListener(clickListener);
        feedBackItem=rootView.findViewById(R.id.item_feed_back);
        feedBackItem.setOnClickListener(clickListener);
        privacyItem=rootView.findViewById(R.id.item_personal_information_protection);
        privacyItem.setOnClickListener(clickListener);
        advertisingItem=rootView.findViewById(R.id.advertising_recommendations);
        advertisingItem.setOnClickListener(clickListener);
        // Standard builds show the advertising row; for other builds it keeps whatever visibility
        // the layout gives it.
        if(Config.isStand()){
            advertisingItem.setVisibility(View.VISIBLE);
            advertisingLine.setVisibility(View.VISIBLE);
        }
        userAreaLayout=rootView.findViewById(R.id.user_area);
        userAreaLayout.setOnClickListener(clickListener);
        userExitText = rootView.findViewById(R.id.user_exit);
        userExitText.setOnClickListener(clickListener);
        vipText=rootView.findViewById(R.id.vip);
        commText=rootView.findViewById(R.id.comm);
        connText=rootView.findViewById(R.id.conn);
        feedBackText=rootView.findViewById(R.id.tv_feed_back);
        userHelpText=rootView.findViewById(R.id.user_help);
        contactUsText=rootView.findViewById(R.id.contact_us);
        aboutText=rootView.findViewById(R.id.about);
        privacyText=rootView.findViewById(R.id.personal_information_protection);

        // Posts the name, avatar and exit-button update; it runs after the rest of onCreate, so
        // its exit-button choice wins over the one made later in this method.
        refreshUserInfo();

        // The visibility steps below run in order and later steps can undo earlier ones, so moving
        // them around changes which rows show.
        if (Config.isNeutral()||Config.isLHU()||Config.isFord()){
            vipItem.setVisibility(View.GONE);
            vipLine.setVisibility(View.GONE);
            contactUsItem.setVisibility(View.GONE);
            contactUsLine.setVisibility(View.GONE);
        }

        // A non-Activity context hides the VIP, connection, help, contact and feedback rows and
        // their separators.
        if (!(getContext() instanceof Activity)) {
            vipItem.setVisibility(View.GONE);
            vipLine.setVisibility(View.GONE);
            connItem.setVisibility(View.GONE);
            userHelpItem.setVisibility(View.GONE);
            connectLine.setVisibility(View.GONE);
            contactUsItem.setVisibility(View.GONE);
            contactUsLine.setVisibility(View.GONE);
            feedBackItem.setVisibility(View.GONE);
            helpLine.setVisibility(View.GONE);
        }



        // In standard builds this block decides the VIP row by itself and can show it again after
        // the Neutral, LHU or Ford step above hid it.
        if (Config.isStand()){
            boolean isSwitchOpen= SpUtil.getBoolean(getContext(), "connect_pro_switch_key", false);
            boolean isFreeChannel=SpUtil.getBoolean(getContext(),"connect_pro_is_free_channel",false);
            L.d(TAG(),String.format("pay log, personcenter isfree: %s isSwitchOpen %s ",
                    isFreeChannel, isSwitchOpen));
            // && binds tighter than ||, so the row is hidden when (channel not free or switch off)
            // and the true-mirror VIP is not shown, or when the context is not an Activity.
            // Example: free channel, switch on, Activity context gives false || false, so the row
            // shows; the same values on a non-Activity context hide it.
            if ((!isFreeChannel||!isSwitchOpen)&&!TrueMirrorPayManager.get().showTrueMirrorVip()||!(getContext() instanceof Activity) ) {
                vipItem.setVisibility(View.GONE);
                vipLine.setVisibility(View.GONE);
            } else {
                vipItem.setVisibility(View.VISIBLE);
                vipLine.setVisibility(View.VISIBLE);
            }
        }

        // A DA product on a non-Activity context also hides the connection and help rows.
        if (PXCService.getInstance(getContext()).getPXCForCar().isDAProduct() && !(getContext() instanceof Activity) ) {
            connItem.setVisibility(View.GONE);
            userHelpItem.setVisibility(View.GONE);
            connectLine.setVisibility(View.GONE);
        }
        // SDK builds hide feedback, privacy and contact us, show the login area only if login is
        // supported, show the about row only if the about page is supported, and show the help row
        // only if use-help is supported.
        if(Config.isSdk()){
            feedBackItem.setVisibility(View.GONE);
            helpLine.setVisibility(View.GONE);
            privacyItem.setVisibility(View.GONE);
            messageLine.setVisibility(View.GONE);
            if(KeyConfig.get().supportLogin()){
                if (!Config.isSdk()) {
                    userAreaLayout.setVisibility(View.VISIBLE);
                }
            }else {
                userAreaLayout.setVisibility(View.GONE);
                userExitText.setVisibility(View.GONE);
            }
            if(KeyConfig.sdkConfig().supportAboutPage()){
                if (!Config.isSdk()) {
                    aboutItem.setVisibility(View.VISIBLE);
                    aboutLine.setVisibility(View.VISIBLE);
                }
            }else {
                aboutItem.setVisibility(View.GONE);
                aboutLine.setVisibility(View.GONE);
                aboutLine.setVisibility(View.GONE);
            }
            if(KeyConfig.get().supportUseHelp()){
                userHelpItem.setVisibility(View.VISIBLE);
                connectLine.setVisibility(View.VISIBLE);
            }else{
                userHelpItem.setVisibility(View.GONE);
                connectLine.setVisibility(View.GONE);
            }

            if(Config.isSdk()){
                contactUsItem.setVisibility(View.GONE);
                contactUsLine.setVisibility(View.GONE);
            }

        }else if(getContext() instanceof Activity){
            privacyItem.setVisibility(View.VISIBLE);
            messageLine.setVisibility(View.VISIBLE);
        }else {
            privacyItem.setVisibility(View.GONE);
            messageLine.setVisibility(View.GONE);
        }
        if (Config.isFord()){
            userAreaLayout.setVisibility(View.GONE);
            userExitText.setVisibility(View.GONE);
        }
        // General settings are hidden when CommonSettingsLayer reports nothing to show or for CF
        // packages; the click handler repeats the empty check with a toast in case the row is
        // still visible.
        if (CommonSettingsLayer.isAllEmpty(getContext())|| Config.isCFPackage()) {

            commItem.setVisibility(View.GONE);
            commLine.setVisibility(View.GONE);
            vipLine.setVisibility(View.GONE);
        }

        // With no stored token, or in SDK builds, the exit button starts hidden.
        if (TextUtils.isEmpty(Accounts.getToken(getContext())) || Config.isSdk()) {
            userExitText.setVisibility(View.GONE);
        }
        if (receiver == null) {
            receiver = new Receiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("fennora_version_update");
            filter.addAction("fennora_version_has_update");
            filter.addAction("fennora_version_update_last");
            filter.addAction("fennora_version_update_last_change");
            // On API 26 and later the receiver is registered with RECEIVER_EXPORTED, so broadcasts
            // sent from other apps are delivered; older releases use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);

            } else {
                getContext().registerReceiver(receiver, filter);
            }
        }

        if (updateText != null) {
            // Runs on the main thread, where views may be changed. Besides the update row, the
            // row's label is switched to the NI variant for NI products, for a stored projection
            // type equal to VIRTUAL_MAP, or for an SDK project type of NI.
            CBThreadPoolExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    checkUpdateItem.setVisibility(hasEcUpdate(getContext()) ? View.VISIBLE : View.GONE);
                    aboutLine.setVisibility(hasEcUpdate(getContext()) ? View.VISIBLE : View.GONE);
                    // When the preference was never written, the stored type reads as the
                    // split-screen value.
                    int productType = SpUtil.getInt(getContext(), "KEY_DEFAULT_PROJECTION_SCREEN_TYPE_62", ProjectionType.SPLIT_SCREEN.value());
                    // 1 means the SDK config project type is NI and 0 means anything else; only
                    // the non-zero test below uses it.
                    int productType2 = KeyConfig.sdkConfig().getProjectType() == EcConfig.Builder.PROJECT_TYPE_NI ? 1 : 0;
                    if (PXCService.getInstance(getContext()).getPXCForCar().isNiProduct() || productType == ProjectionType.VIRTUAL_MAP.value() || productType2 != 0) {
                        updateText.setText(getContext().getString(net.fennora.sytaren.system.R.string.setting_check_version_for_ni));
                    }
                }
            });
        }
        // Wake-up needs the engine enabled, Bluetooth voice support and the key config's wake-up
        // flag; the speech-engine check needs the engine enabled and an engine id of 2001 or 2002.
        boolean isSupportWakeUp = EngineManager.enableEngine() && EngineManager.getSettings().supportBluetoothVoice()&&KeyConfig.get().supportWakeUp();
        boolean isSupportSpeechEngine = EngineManager.enableEngine() && ((KeyConfig.sdkConfig().getSpeechEngine() == 2002) || (KeyConfig.sdkConfig().getSpeechEngine() == 2001));
        boolean isFordHud = BleConnectHelper.get().isLastConnectByHudBle();
        // The general row is hidden when neither check holds or when the last connection went
        // through HUD BLE. Example: engine enabled with id 2001 keeps it unless isFordHud is true.
        if ((!isSupportWakeUp && !isSupportSpeechEngine ) || isFordHud) {

            commItem.setVisibility(View.GONE);
            commLine.setVisibility(View.GONE);
        }
        // A disabled VR hides general settings even when the checks above would keep it.
        if(EngineManager.isDisableVR()||isFordHud){
            commItem.setVisibility(View.GONE);
            commLine.setVisibility(View.GONE);
        }
        // After this registration onThemeChanged restyles the page; onDestroy removes the listener
        // again.
        ThemeManager.get().addThemeChangeListener(this, getContext());
    }
    /**
     * The update row shows only while the car side is not connecting or ConnectHelper.isMoto()
     * holds. Then CF packages give false, the support_ota flag gives true, SDK builds give false,
     * and otherwise the stored update file decides.
     */
    public static boolean computeEcUpdateAvailable(Context context) {
        boolean supportOTAUpdate = SpUtil.getBoolean(context, "support_ota", false);
        if (ConnectHelper.isMoto() || !PXCService.getInstance(context).getPXCForCar().isConnecting()) {
            if (Config.isCFPackage()) {
                L.d("MySettingLayer", "skip when cfmoto");
                return false;
            }
            if (supportOTAUpdate) {
                return true;
            }
            if (Config.isSdk()) {
                return false;
            }
            try {
                // A null or empty read gives false; otherwise the JSON must hold a non-empty
                // version_name and the context must be an Activity. Example: {"version_name":"x"}
                // read with an Activity context gives true, and with a service context gives
                // false.
                StringBuilder builder = FileUtils.readFile(FennoraProp.getEcUpdateFile(context),
                        StandardCharsets.UTF_8.name());
                L.d("MySettingLayer", "checkEcUpdate() ecUpdateStr: " + builder);
                return builder != null && builder.length() > 0
                        && new JSONObject(builder.toString()).optString("version_name").length() > 0
                        && context instanceof Activity;
            } catch (JSONException e) {
                e.printStackTrace();
                // Text that is not valid JSON lands here and makes the row visible.
                return true;
            }
        } else {
            L.d("MySettingLayer", "skip when connect moto");
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so errors are logged instead of ending teardown.
        if (receiver != null) {
            try {
                getContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                L.e(TAG(), e, "unregisterReceiver error");
            }
            receiver = null;
        }
        // Leaving the login and theme lists before super.onDestroy() stops callbacks from reaching
        // views of a destroyed layer.
        UserSettingInterfaceImpl.get().removeInterface(this);
        ThemeManager.get().removeThemeChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void pxcConnChange() {
        // Connection changes affect computeEcUpdateAvailable through isConnecting(), so this
        // repeats the posted check from onCreate; updateText is null before onCreate, and then
        // nothing is posted.
        if (updateText != null) {
            CBThreadPoolExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    checkUpdateItem.setVisibility(hasEcUpdate(getContext()) ? View.VISIBLE : View.GONE);
                    aboutLine.setVisibility(hasEcUpdate(getContext()) ? View.VISIBLE : View.GONE);
                    int productType = SpUtil.getInt(getContext(), "KEY_DEFAULT_PROJECTION_SCREEN_TYPE_62", ProjectionType.SPLIT_SCREEN.value());
                    int productType2 = KeyConfig.sdkConfig().getProjectType() == EcConfig.Builder.PROJECT_TYPE_NI ? 1 : 0;
                    if (PXCService.getInstance(getContext()).getPXCForCar().isNiProduct() || productType == ProjectionType.VIRTUAL_MAP.value() || productType2 != 0) {
                        updateText.setText(getContext().getString(net.fennora.sytaren.system.R.string.setting_check_version_for_ni));
                    }
                }
            });
        }
    }

    @Override
    public String TAG() {
        return "MySettingLayer";
    }

    @Override
    public int containerId() {
        return R.id.page_container;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_my_setting_ec;
    }

    @Override
    public String getStatFriendlyName() {
        return TAG();
    }

    @Override
    public String[] getBizTypes() {
        return new String[]{"usercenter_home"};
    }

    @Override
    public List<String> getMvwWords() {
        // Wake words handed to the voice engine; the first two match loginPattern, the third
        // generalPattern and the fourth aboutPattern, which mvwSuccess then checks.
        return Arrays.asList("打开注册", "打开登录", "打开通用", "打开关于");
    }

    @Override
    public boolean mvwSuccess(String text, IProcessInterceptor interceptor) {
        L.e(TAG(), "text = " + text);
        if (ITxzController.BACK.matcher(text).matches()) {
            LayerManager.get().getPhoneImpl().pressMirrorBack();
            return true;
        }
        if (loginPattern.matcher(text).matches()) {
            if (LayerManager.get().getPhoneImpl().getTop() instanceof MySettingLayer) {
                // The click is posted to the view's queue so it runs on the UI thread and goes
                // through clickListener like a tap, including its login checks.
                userAreaLayout.post((() -> userAreaLayout.performClick()));
            }
            return true;
        }

        if (generalPattern.matcher(text).matches()) {
            if (LayerManager.get().getPhoneImpl().getTop() instanceof MySettingLayer) {
                commItem.post((() -> commItem.performClick()));
            }
            return true;
        }

        if (aboutPattern.matcher(text).matches()) {
            if (LayerManager.get().getPhoneImpl().getTop() instanceof MySettingLayer) {
                aboutItem.post((() -> aboutItem.performClick()));
            }
            return true;
        }
        return false;
    }

    /**
     * One listener that dispatches on the view id, shared by every clickable row and by the voice
     * command path.
     */
    public OnSingleClickListener clickListener = new OnSingleClickListener() {

        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.item_vip) {
                // A user with a token goes straight to purchase; a user without one is sent to
                // login with request code 115, and onLayerResult starts the purchase after a
                // successful login.
                if (!TextUtils.isEmpty(Accounts.getToken(getContext()))) {
                    callStartVipPurchase(MySettingLayer.this);
                } else {
                    // The default login layer is used when WeChat or QQ is installed; otherwise
                    // only phone-number login is offered.
                    if (WechatUtil.isWechatInstalled() || WechatUtil.isQQInstalled()) {
                        LayerManager.get().getPhoneImpl().startForResult(new MirrorLoginDefaultLayer(), 115);
                    } else {
                        LayerManager.get().getPhoneImpl().startForResult(new MirrorLoginPhoneNumberLayer(), 115);
                    }
                }
            } else if (v.getId() == R.id.item_comm) {
                CommonSettingsLayer commonSettingsLayer = new CommonSettingsLayer();
                // Checked again at click time, because the row's visibility was decided in
                // onCreate and the state can change afterwards.
                boolean isAllEmpty = CommonSettingsLayer.isAllEmpty(getContext());
                if (isAllEmpty) {
                    MToast.show(getContext(),getContext().getString(R.string.please_connect_easy_conn_first));
                   return;
                }
                LayerManager.get().getPhoneImpl().add(commonSettingsLayer);
            } else if (v.getId() == R.id.item_conn) {
                LayerManager.get().getPhoneImpl().add(new ConnectSettingsLayer());
            } else if (v.getId() == R.id.item_user_help) {
                // The help page needs the network; offline, only a toast is shown.
                if (NetUtils.isOpenNetWork(getContext())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", HttpConstants.getEasyUseHelpUrl(DEFAULT_CODE));
                    LayerManager.get().getPhoneImpl().add(new NormalWebviewLayer(), bundle);
                } else {
                    MToast.show(getContext(), R.string.stander_network_avoid);
                }
            } else if (v.getId() == R.id.item_contact_us) {
                LayerManager.get().getPhoneImpl().add(new ContactUsLayer());
            } else if (v.getId() == R.id.item_about) {
                LayerManager.get().getPhoneImpl().add(new AboutLayer());
            } else if (v.getId() == R.id.user_area) {
                if (!TextUtils.isEmpty(Accounts.getToken(getContext()))) {
                   LayerManager.get().getPhoneImpl().add(new AccountManagermentLayer());
                } else {
                    // Moto or easy-ride builds, Ford builds, and devices with neither WeChat nor
                    // QQ get phone-number login; the rest get the default login layer. Both use
                    // request code 114, which makes onLayerResult refresh the user info.
                    if ( Config.isMotoOrEasyRide() || Config.isFord() || (!WechatUtil.isWechatInstalled() && !WechatUtil.isQQInstalled())) {
                        LayerManager.get().getPhoneImpl().startForResult(new MirrorLoginPhoneNumberLayer(), 114);
                    } else {
                        LayerManager.get().getPhoneImpl().startForResult(new MirrorLoginDefaultLayer(), 114);
                    }
                }
            } else if (v.getId() == R.id.item_personal_information_protection) {
                LayerManager.get().getPhoneImpl().add(new PersonalInformationProtectionLayer());
            } else if (v.getId() == R.id.item_feed_back) {
                LayerManager.get().getPhoneImpl().add(new FeedBackSystemLayer());
            } else if (v.getId() == R.id.advertising_recommendations) {
                LayerManager.get().getPhoneImpl().add(new AdvertisingSettingLayer());
            } else if (v.getId() == R.id.user_exit) {
                MirrorStandardDialog dialog = DialogFactory.createDialog(getContext(), MirrorStandardDialog.class);
                if (dialog != null) {
                    // The labels are swapped: the enter button shows cancel and the cancel button
                    // shows exit, so onCancelClick below is the confirmed logout.
                    dialog.setEnterText(R.string.easy_conn_dialog_cancel);
                    dialog.setCancelText(R.string.exit);
                    dialog.setTitle("");
                    dialog.setContent(R.string.logout_reconfirm);
                    dialog.setActionListener(new StandardDialog.OnActionListener() {
                        @Override
                        public void onCancelClick() {
                            super.onCancelClick();
                            // Logout needs the network and a stored token; a missing token shows
                            // the error toast instead of sending a request.
                            if (NetUtils.isOpenNetWork(getContext())) {
                                if (!TextUtils.isEmpty(Accounts.getToken(MainApplication.getInstance()))) {
                                    // The loading indicator shown here is dismissed on both the
                                    // success and failure callbacks.
                                    MirrorLoadingUtils.show(getContext());
                                    LoginOutHttp loginOutHttp = new LoginOutHttp();
                                    LoginOutReqeust request = new LoginOutReqeust();
                                    request.setAction("logout");
                                    loginOutHttp.setBody(request);
                                    loginOutHttp.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<Object>() {

                                        @Override
                                        public void onSuccess(Object result, String context) {
                                            // The callbacks may not arrive on the main thread, so
                                            // UI work and session clearing are moved there.
                                            CBThreadPoolExecutor.runOnMainThread(() -> {
                                                MirrorLoadingUtils.dismiss();
                                                Accounts.clearUserInfo();
                                                L.d(TAG(), "userLogout | notify user logout | " + this);
                                                // The layer is in the listener list, so this also
                                                // reaches userLogout here, which redraws the page
                                                // through refreshUserInfo before the bridge finishes
                                                // the activity.
                                                UserSettingInterfaceImpl.get().notifyLogout();
                                                WechatUtil.wxLogout();
                                                ActivityBridge.getImpl().finish();
                                            });
                                        }

                                        @Override
                                        public void onFailure(Throwable error, String body) {
                                            // Timeouts, empty replies and error codes go to the
                                            // error toast.
                                            CBThreadPoolExecutor.runOnMainThread(() -> {
                                                MirrorLoadingUtils.dismiss();
                                                MToast.show(getContext(), R.string.error_info);
                                            });
                                        }
                                    });
                                    loginOutHttp.post();
                                } else {
                                    MToast.show(getContext(), R.string.error_info);
                                }
                            } else {
                                MToast.show(getContext(), R.string.stander_network_avoid);
                            }
                        }
                    });
                    dialog.show();
                }
            }else if (v.getId() == R.id.item_check_update) {
                // Goes through the static wrapper to the private checkEcUpdate of this layer.
                callCheckEcUpdate(MySettingLayer.this);
            }

        }
    };
    /**
     * Delegates unchanged to computeEcUpdateAvailable; the Receiver and the posted checks use this
     * name.
     */
    public static boolean hasEcUpdate(Context context) {
        return computeEcUpdateAvailable(context);
    }

    /**
     * Does nothing before onCreate has bound userNameText; after that the work is posted, so it
     * runs on the UI thread after the current message and sees the token and preferences as they
     * are at that time.
     */
    private void refreshUserInfo() {
        if (userNameText != null) {
            userNameText.post(new Runnable() {
                @Override
                public void run() {
                    Theme theme = ThemeManager.get().getTheme(getContext());
                    String token = Accounts.getToken(MainApplication.getInstance());
                    String urlAvatar = SpUtil.getString(getContext(), "avatar", "");
                    // Logged out: the login prompt is shown, the exit button is hidden, and the
                    // stored avatar URL is still passed to Glide; with an empty URL the request
                    // fails and the themed placeholder given to error() is shown.
                    if (TextUtils.isEmpty(token)) {
                        userNameText.setText(R.string.system_user_login_text_login);
                        userExitText.setVisibility(View.GONE);
                        RequestOptions options = new RequestOptions()
                                .error(theme.drawable(getContext(), R.drawable.theme_ivi_personal_img_login_avatar))
                                .diskCacheStrategy(DiskCacheStrategy.ALL);
                        // The x150 dimension is the size handed to the rounding target, so avatars
                        // are drawn at that size.
                        int x150 = (int) getContext().getResources().getDimension(R.dimen.x150);
                        Glide.with(getContext().getApplicationContext())
                                .asBitmap()
                                .load(urlAvatar)
                                .apply(options)
                                .into(new GlideRoundImageViewTarget(avatarView,x150, theme.drawable(getContext(), R.drawable.theme_ivi_personal_img_login_avatar)));
                    } else {
                        String nickName = SpUtil.getString(getContext(), "nick_name", "");
                        userNameText.setText(nickName);
                        // SDK builds never show the exit button, even after login.
                        if (!Config.isSdk()) {
                            userExitText.setVisibility(View.VISIBLE);
                        }
                        // A logged-in user with no stored avatar URL gets the fixed default circle
                        // icon without a Glide load.
                        if (TextUtils.isEmpty(urlAvatar)) {
                            avatarView.setImageResource(R.drawable.general_icon_im_user_circle);
                        } else {
                            RequestOptions options = new RequestOptions()
                                    .error(R.drawable.theme_ivi_personal_img_login_avatar)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL);
                            int x150 = (int) getContext().getResources().getDimension(R.dimen.x150);
                            Glide.with(getContext().getApplicationContext())
                                    .asBitmap()
                                    .load(urlAvatar)
                                    .apply(options)
                                    .into(new GlideRoundImageViewTarget(avatarView,x150, theme.drawable(getContext(), R.drawable.theme_ivi_personal_img_login_avatar)));
                        }
                    }
                    // After the page is redrawn, the home screen callback, when one is set, is
                    // asked to refresh its own user icon.
                    IKTHomeCallBackmanager.IKTHOmeCallBack ikText = IKTHomeCallBackmanager.Companion.getInstance().getIkthOmeCallBack();
                    if(ikText != null) {
                        ikText.refreshHomeUserIcon();
                    }
                }
            });
        }
    }

    /**
     * Needs the network; offline, only a toast. With the true-mirror VIP the H5 pay page is opened
     * with the pay hardware id and nothing happens if that id is empty; otherwise the ConnectPro
     * from CustomChargeManger, if present, is called with the fixed arguments 2 and 1 and the
     * saved UUID.
     */
    private void startVipPurchase() {
        boolean isOpenNetWork = NetUtils.isOpenNetWork(getContext());
        if (isOpenNetWork) {
            if (TrueMirrorPayManager.get().showTrueMirrorVip()){
                String uid = TrueMirrorPayManager.get().getPayHardwareId();
                if (TextUtils.isEmpty(uid)||uid.length()<=0){
                    L.e(TAG(),"payHardwareId null");
                    return;
                }
                Bundle bundle = new Bundle();
                String url = H5Constant.getRandomScreenMirrorUrl();
                bundle.putString("url", url);
                bundle.putString("mUid", uid);
                ActivityBridge.getImpl().addFragment(new H5PersonalPayFragment(), bundle);
            }else{
                ConnectPro connectPro = CustomChargeManger.getInstance().getConnectPro();
                if (connectPro!=null){
                    connectPro.onPurchase(getContext(), 2, 1,
                            BasePro.getSaveUUid());
                }
            }

        } else {
            CToast.show(getContext().getString(R.string.stander_network_avoid));
        }
    }

    /**
     * Inner class, so it updates the views of the layer that registered it; the private
     * constructor leaves onCreate as the only place that creates one.
     */
    public class Receiver extends BroadcastReceiver {

        private Receiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.length() > 0) {
                // Update and last-change broadcasts recompute visibility with hasEcUpdate, so they
                // can show or hide the row.
                if (action.equalsIgnoreCase("fennora_version_update")) {
                    boolean hasEcUpdate = MySettingLayer.hasEcUpdate(getContext());
                    MySettingLayer.getCheckUpdateItem(MySettingLayer.this).setVisibility(hasEcUpdate ? View.VISIBLE : View.GONE);
                    MySettingLayer.getAboutLineView(MySettingLayer.this).setVisibility(hasEcUpdate ? View.VISIBLE : View.GONE);
                } else if (action.equalsIgnoreCase("fennora_version_update_last_change")) {
                    boolean hasEcUpdate = MySettingLayer.hasEcUpdate(getContext());
                    MySettingLayer.getCheckUpdateItem(MySettingLayer.this).setVisibility(hasEcUpdate ? View.VISIBLE : View.GONE);
                    MySettingLayer.getAboutLineView(MySettingLayer.this).setVisibility(hasEcUpdate ? View.VISIBLE : View.GONE);
                } else if (action.equalsIgnoreCase("fennora_version_has_update")) {
                    String ecVersion = intent.getStringExtra("version_name");
                    if (ecVersion != null && ecVersion.length() > 0
                            && ConnectHelper.isMoto()) {
                        MySettingLayer.getCheckUpdateItem(MySettingLayer.this).setVisibility(View.VISIBLE);
                        MySettingLayer.getAboutLineView(MySettingLayer.this).setVisibility(View.VISIBLE);
                    }
                } else if (action.equalsIgnoreCase("fennora_version_update_last")) {
                    String ecVersion = intent.getStringExtra("fennora_version");
                    if (ecVersion != null && ecVersion.length() > 0
                            && ConnectHelper.isMoto()) {
                        MySettingLayer.getCheckUpdateItem(MySettingLayer.this).setVisibility(View.VISIBLE);
                        MySettingLayer.getAboutLineView(MySettingLayer.this).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    /**
     * Needs the network. With support_ota set, a loading indicator is shown and the OTA result
     * comes back through onOtaRequestResult; otherwise the package service bridge runs its own
     * check with true.
     */
    private void checkEcUpdate() {
        if (NetUtils.isOpenNetWork(getContext())) {
            boolean isSupportOTAUpdate = SpUtil.getBoolean(getContext(), "support_ota", false);
            L.d(TAG(), "checkEcUpdate() isSupportOTAUpdate: " + isSupportOTAUpdate);
            if (isSupportOTAUpdate) {
                MirrorLoadingUtils.show(getContext());
                OtaManager.get().requestOtaUpdate((categorys, batchOtaModels) -> onOtaRequestResult(categorys, batchOtaModels));
            } else {
                PackageServiceBridge.getImpl().checkEcUpdate(true);
            }
        } else {
            MToast.show(getContext(), net.fennora.sytaren.system.R.string.stander_network_avoid);
        }
    }

    /**
     * Closes the loading indicator from checkEcUpdate, then opens the OTA page if either list has
     * entries; both null or empty give the no-update toast.
     */
    public final void onOtaRequestResult(List hUs, List amplifiers) {
        MirrorLoadingUtils.dismiss();
        if ((hUs != null && hUs.size() > 0) || (amplifiers != null && amplifiers.size() > 0)) {
            LayerManager.get().getPhoneImpl().add(new OtaLayer());
        } else {
            MToast.show(getContext(), net.fennora.sytaren.system.R.string.ota_not_has_update);
        }
    }

    /**
     * Static wrappers that call the private methods on the given instance; the click listener uses
     * callStartVipPurchase and callCheckEcUpdate.
     */
    public static void callRefreshUserInfo(MySettingLayer mySettingLayer) {
        mySettingLayer.refreshUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on each resume picks up name or avatar changes made on pages opened from here.
        refreshUserInfo();
    }

    public static void callStartVipPurchase(MySettingLayer mySettingLayer) {
        mySettingLayer.startVipPurchase();
    }

    public static void callCheckEcUpdate(MySettingLayer mySettingLayer) {
        mySettingLayer.checkEcUpdate();
    }

    /**
     * Static field getters for the given instance; each returns null until that instance's
     * onCreate has bound the view.
     */
    public static TextView getUserNameText(MySettingLayer mySettingLayer){
        return mySettingLayer.userNameText;
    }
    public static TextView getUserExitText(MySettingLayer mySettingLayer){
        return mySettingLayer.userExitText;
    }
    public static RoundCornerImageView getAvatarView(MySettingLayer mySettingLayer){
        return mySettingLayer.avatarView;
    }
    public static LinearLayout getCheckUpdateItem(MySettingLayer mySettingLayer){
        return mySettingLayer.checkUpdateItem;
    }
    public static View getAboutLineView(MySettingLayer mySettingLayer){
        return mySettingLayer.aboutLine;
    }

    public static TextView getUpdateText(MySettingLayer mySettingLayer){
        return mySettingLayer.updateText;
    }

    @Override
    public void onLayerResult(int requestCode, int resultCode, @Nullable Bundle data) {
        super.onLayerResult(requestCode, resultCode, data);
        // Only a RESULT_OK result acts: 114 comes from the user-area login and redraws the user
        // info, and 115 comes from the VIP login and continues to the purchase.
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == 114) {
                refreshUserInfo();
            } else if (requestCode == 115) {
                startVipPurchase();
            }
        }
    }
    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        if(Config.isStand()){
            rootLayout.setBackground(theme.drawable(getContext(), R.drawable.home_img_con_wp_bg_stand));
        }
        settingsView.setBackground(theme.drawable(getContext(), R.drawable.light_user_agree_bg));
        userSettingUpdateView.setBackground(theme.drawable(getContext(), R.drawable.light_user_agree_bg));
        aboutLine.setBackgroundColor(theme.color(R.color.P_Card_Line));
        commLine.setBackgroundColor(theme.color(R.color.P_Card_Line));
        connectLine.setBackgroundColor(theme.color(R.color.P_Card_Line));
        helpLine.setBackgroundColor(theme.color(R.color.P_Card_Line));
        contactUsLine.setBackgroundColor(theme.color(R.color.P_Card_Line));
        messageLine.setBackgroundColor(theme.color(R.color.P_Card_Line));
        vipLine.setBackgroundColor(theme.color(R.color.P_Card_Line));
        // The themed placeholder is set at once; the refreshUserInfo posted next then puts back
        // the real avatar or the default icon.
        avatarView.setImageDrawable(theme.drawable(getContext(),R.drawable.theme_ivi_personal_img_login_avatar));
        refreshUserInfo();
        userNameText.setTextColor(theme.color(R.color.P_Text_main));
        advertisingText.setTextColor(theme.color(R.color.P_Text_main));
        vipText.setTextColor(theme.color(R.color.P_Text_main));
        commText.setTextColor(theme.color(R.color.P_Text_main));
        connText.setTextColor(theme.color(R.color.P_Text_main));
        userHelpText.setTextColor(theme.color(R.color.P_Text_main));
        contactUsText.setTextColor(theme.color(R.color.P_Text_main));
        feedBackText.setTextColor(theme.color(R.color.P_Text_main));
        privacyText.setTextColor(theme.color(R.color.P_Text_main));
        aboutText.setTextColor(theme.color(R.color.P_Text_main));
        updateText.setTextColor(theme.color(R.color.P_Text_main));
        userExitText.setTextColor(theme.colorStateList(R.color.theme_selector_warning_button));
        userExitText.setBackground(theme.drawable(getContext(),R.drawable.light_user_agree_bg));
    }
    @Override
    public void userLogin() {
        refreshUserInfo();
    }
    @Override
    public void userLogout() {
        refreshUserInfo();
    }
}
