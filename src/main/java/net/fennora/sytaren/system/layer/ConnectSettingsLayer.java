/*
 * Builds the connection settings screen. It looks up its rows and switches from the layout, then
 * hides rows based on whether the host is an Activity, the build flags, the stored connect type
 * and what the car reports it supports. It restores switch states from SettingsDao and SpUtil
 * before attaching listeners. Switch changes are written back and trigger side effects such as
 * starting or stopping the Socks5 server. Row clicks open sub-layers, a fragment or a confirm
 * dialog that clears pairing state. While a connection is active, the pairing cleanup waits for a
 * stop-service command or a one-second timeout, whichever comes first, and runs at most once.
 */
package net.fennora.sytaren.system.layer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.ble.BleDispatcher;
import net.fennora.sytaren.ble_net.BleNetHelper;
import net.fennora.sytaren.bluetooth.utils.BleUtil;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.bridge.SettingsBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.ConnectType;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.common.base.WifiDirectConnectHelper;
import net.fennora.sytaren.common.base.WifiDirectService;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.LayerStandardTitleView;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.common.base.mirror.NormalWebviewLayer;
import net.fennora.sytaren.common.database.dao.SettingsDao;
import net.fennora.sytaren.common.dialog.StandardDialog;
import net.fennora.sytaren.common.field.Motion;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.common.httpapi.HttpConstants;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.ecsocksserver.Socks5Manager;
import net.fennora.sytaren.sdk_communication.MDNSClient;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_STOP_SERVICE;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.fragment.personal.HUDMainFragment;
import net.fennora.sytaren.system.pay.CustomChargeManger;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.AppCommonInfoPrinter;
import net.fennora.sytaren.utils.BleConnectHelper;
import net.fennora.sytaren.utils.ClientVerify;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.PxcUtils;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.utils.WifiHotspotUtils;
import net.fennora.sytaren.utils.WifiNetworkOwner;

public class ConnectSettingsLayer extends SettingBaseLayer {

    /**
     * All view fields are assigned in onCreate. onThemeChanged and the listeners use them without
     * null checks, so they rely on onCreate having run first.
     */
    public TextView keep_screen_light;
    public TextView set_touping_tips;
    public TextView sher_net;
    public TextView codec_type;
    public TextView clear_pari;
    public TextView ble_hud;
    public TextView tv_project_quality_adjust;
    public TextView tv_fps_adjust;
    public TextView anti_disconnect;
    public CheckBox vSwitch_keep_screen_light;
    public CheckBox vSwitch_set_touping_tips;
    public CheckBox vSwitch_setting_net_share;
    public CheckBox switch_use_vm;
    public CheckBox vSwitch_setting_lockFloatButton;
    public LayerStandardTitleView layerStandardTitleView;
    public LinearLayout vItem_codec_type;
    public LinearLayout vItem_clear_pari;
    public LinearLayout vItem_sher_net;
    public LinearLayout vItem_set_touping_tips;
    public LinearLayout vItem_project_quality_adjust;
    public LinearLayout vItem_ble_hud;
    public LinearLayout vItem_lock_loat_button;
    public LinearLayout vItem_use_vm;
    public LinearLayout vItem_anti_disconnect;
    public LinearLayout vItem_fps_adjust;
    public TextView lock_loat_button;
    public LinearLayout item_keep_screen_light;

    @Override
    public String TAG() {
        // Used as the log tag by every L.d and L.e call here, including from the stop-command
        // callback.
        return "ConnectSettingsLayer";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_connect_settings;
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        // The base layer is themed first, then each row label gets the same text color resource.
        super.onThemeChanged(theme);
        keep_screen_light.setTextColor(theme.color(R.color.c_t12));
        set_touping_tips.setTextColor(theme.color(R.color.c_t12));
        sher_net.setTextColor(theme.color(R.color.c_t12));
        codec_type.setTextColor(theme.color(R.color.c_t12));
        clear_pari.setTextColor(theme.color(R.color.c_t12));
        ble_hud.setTextColor(theme.color(R.color.c_t12));
        tv_project_quality_adjust.setTextColor(theme.color(R.color.c_t12));
        tv_fps_adjust.setTextColor(theme.color(R.color.c_t12));
        lock_loat_button.setTextColor(theme.color(R.color.c_t12));
        anti_disconnect.setTextColor(theme.color(R.color.c_t12));
        // The listed switches share one switch drawable and the clickable rows share one selector
        // drawable, each resolved against the current context.
        vSwitch_keep_screen_light.setBackground(theme.drawable(getContext(), R.drawable.theme_ivi_personal_ic_switch));
        vSwitch_set_touping_tips.setBackground(theme.drawable(getContext(), R.drawable.theme_ivi_personal_ic_switch));
        vSwitch_setting_net_share.setBackground(theme.drawable(getContext(), R.drawable.theme_ivi_personal_ic_switch));
        vSwitch_setting_lockFloatButton.setBackground(theme.drawable(getContext(), R.drawable.theme_ivi_personal_ic_switch));
        vItem_codec_type.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        vItem_anti_disconnect.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        vItem_clear_pari.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        vItem_ble_hud.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        vItem_sher_net.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        vItem_lock_loat_button.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        vItem_project_quality_adjust.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        vItem_fps_adjust.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
    }

    @Override
    public void onCreate(@NonNull View view) {
        // The base class runs first so the layer is set up before its children are looked up.
        super.onCreate(view);
        item_keep_screen_light = view.findViewById(R.ViewIds.item_keep_screen_light);
        vItem_fps_adjust = view.findViewById(R.ViewIds.item_fps_adjust);
        // The keep-screen-light row is hidden whenever the host context is an Activity (see
        // isOnPhone).
        if (isOnPhone()) {
            item_keep_screen_light.setVisibility(View.GONE);
        }

        vSwitch_keep_screen_light = view.findViewById(R.ViewIds.switch_keep_screen_light);
        vSwitch_set_touping_tips = view.findViewById(R.ViewIds.switch_set_touping_tips);
        vSwitch_setting_net_share = view.findViewById(R.ViewIds.switch_setting_net_share);
        vSwitch_setting_lockFloatButton = view.findViewById(R.ViewIds.switch_lock_loat_button);
        layerStandardTitleView = view.findViewById(R.ViewIds.title_view);
        switch_use_vm = view.findViewById(R.ViewIds.switch_use_vm);
        tv_fps_adjust = view.findViewById(R.ViewIds.tv_fps_adjust);
        vItem_use_vm = view.findViewById(R.ViewIds.item_use_vm);
        // The title's debug-layer opening is enabled only in SDK builds.
        if (Config.isSdk()) {
            layerStandardTitleView.setTitleOpenDebugLayer(true);
        }
        vItem_codec_type = view.findViewById(R.ViewIds.item_codec_type);
        vItem_clear_pari = view.findViewById(R.ViewIds.item_clear_pari);
        vItem_project_quality_adjust = view.findViewById(R.ViewIds.item_project_quality_adjust);
        vItem_ble_hud = view.findViewById(R.ViewIds.item_ble_hud);
        vItem_lock_loat_button = view.findViewById(R.ViewIds.item_lock_loat_button);
        vItem_anti_disconnect = view.findViewById(R.ViewIds.item_anti_disconnect);
        // The anti-disconnect row is also hidden on an Activity host. showEnableItem never sets it
        // visible again, so this hiding sticks.
        if (isOnPhone()) {
            vItem_anti_disconnect.setVisibility(View.GONE);
        }
        // All clickable rows share one OnSingleClickListener, which dispatches on the clicked
        // view's id.
        vItem_codec_type.setOnClickListener(listener);
        vItem_clear_pari.setOnClickListener(listener);
        vItem_project_quality_adjust.setOnClickListener(listener);
        vItem_ble_hud.setOnClickListener(listener);
        vItem_anti_disconnect.setOnClickListener(listener);
        vItem_fps_adjust.setOnClickListener(listener);
        keep_screen_light = view.findViewById(R.ViewIds.keep_screen_light);
        vItem_set_touping_tips = view.findViewById(R.ViewIds.item_set_touping_tips);
        set_touping_tips = view.findViewById(R.ViewIds.set_touping_tips);
        vItem_sher_net = view.findViewById(R.ViewIds.item_sher_net);
        sher_net = view.findViewById(R.ViewIds.sher_net);
        codec_type = view.findViewById(R.ViewIds.codec_type);
        clear_pari = view.findViewById(R.ViewIds.clear_pari);
        ble_hud = view.findViewById(R.ViewIds.ble_hud);
        tv_project_quality_adjust = view.findViewById(R.ViewIds.tv_project_quality_adjust);
        anti_disconnect = view.findViewById(R.ViewIds.ble_anti_disconnect);
        lock_loat_button = view.findViewById(R.ViewIds.lock_loat_button);
        // This must come after every row lookup above, because showEnableItem changes the
        // visibility of those rows. It must also come before the switches are wired, like
        // initSwitchStates.
        showEnableItem();
        initSwitchStates();
        // These listeners are attached after initSwitchStates runs, so restoring stored values
        // does not fire the change listener.
        vSwitch_keep_screen_light.setOnCheckedChangeListener(changeListener);
        vSwitch_set_touping_tips.setOnCheckedChangeListener(changeListener);
        vSwitch_setting_net_share.setOnCheckedChangeListener(changeListener);
        vSwitch_setting_lockFloatButton.setOnCheckedChangeListener(changeListener);
        switch_use_vm.setOnCheckedChangeListener(changeListener);
    }

    private void showEnableItem() {
        // The clear-pair row is shown if either a stored Wi-Fi connection record or a BLE
        // auto-connect MAC exists. For example, an empty record with a stored MAC still makes it
        // VISIBLE.
        String server_info = SpUtil.getString(getContext(), "WIFI_CONNECTED_INFOS", "");
        String autoConnectMac = BleUtil.getAutoConnectMac(getContext());
        PXCForCar pxcForCar = PXCService.getInstance(getContext()).getPXCForCar();
        if (TextUtils.isEmpty(server_info) && TextUtils.isEmpty(autoConnectMac)) {
            // 未连接任何ec
            vItem_clear_pari.setVisibility(View.GONE);
        } else {
            vItem_clear_pari.setVisibility(View.VISIBLE);
        }

        // The net-share row follows Socks5Manager's support flag. clearTask later sets that flag
        // to false.
        boolean netShare = Socks5Manager.getInstance().supportNetShare();
        if (netShare) {
            vItem_sher_net.setVisibility(View.VISIBLE);
        } else {
            vItem_sher_net.setVisibility(View.GONE);
        }
        // A missing key falls back to the STANDARD connect type before conversion.
        int value = SpUtil.getInt(getContext(), "KEY_RECORD_CONNECT_TYPE", ConnectType.STANDARD.value());
        ConnectType connectType = ConnectType.convertType(value);
        // The lock-float-button row is visible only for the NI connect type, when the SDK config
        // supports lockscreen floating and the host is not an Activity.
        if (connectType == ConnectType.NI) {
            if (KeyConfig.sdkConfig().supportLockscreenFloating() && !(getContext() instanceof Activity)) {
                vItem_lock_loat_button.setVisibility(View.VISIBLE);
            } else {
                vItem_lock_loat_button.setVisibility(View.GONE);
            }
        } else {
            vItem_lock_loat_button.setVisibility(View.GONE);
        }

        // This block and those below only hide rows and never make them visible, so a row left
        // alone keeps its layout visibility.
        if (Config.isFord() || connectType == ConnectType.NI || !KeyConfig.sdkConfig().supportTouchTips()) {
            vItem_set_touping_tips.setVisibility(View.GONE);
        }

        if (Config.isFord()) {
            vItem_ble_hud.setVisibility(View.GONE);
            vItem_anti_disconnect.setVisibility(View.GONE);
        }

        // SDK builds always hide the BLE HUD row. They hide the anti-disconnect row only when the
        // SDK config lacks anti-disconnection support.
        if (Config.isSdk()) {
            vItem_ble_hud.setVisibility(View.GONE);
            if (!KeyConfig.sdkConfig().supportAntiDisconnection()) {
                vItem_anti_disconnect.setVisibility(View.GONE);
            }
        }
        // The virtual-machine row is always hidden here, though its switch is still restored and
        // wired in onCreate.
        vItem_use_vm.setVisibility(View.GONE);
        // The FPS row is shown only when the car connection reports support for a 60 fps maximum.
        vItem_fps_adjust.setVisibility(pxcForCar.isSupportMaxFps60() ? View.VISIBLE : View.GONE);
    }

    /**
     * Each switch is set from its stored value. The lock-float-button value defaults to true when
     * its key has never been written. If this runs after the listeners are attached, any state
     * change fires changeListener and writes the value back.
     */
    public final void initSwitchStates() {
        vSwitch_keep_screen_light.setChecked(SettingsDao.getInstance(getContext()).querySettings(getContext(), "screen_always_light"));
        vSwitch_set_touping_tips.setChecked(SettingsDao.getInstance(getContext()).queryInnerProjectTipsEnable(getContext()));
        vSwitch_setting_net_share.setChecked(SettingsDao.getInstance(getContext()).querySettings(getContext(), "key_net_share"));
        boolean enable = SpUtil.getBoolean(getContext(), "KEY_LOCK_FLOAT_BUTTON", true);
        vSwitch_setting_lockFloatButton.setChecked(enable);
        switch_use_vm.setChecked(SpUtil.isDefaultLaunchVirtualMachine(getContext()));
    }

    /**
     * One listener serves all switches and picks its branch by view id. Each branch persists the
     * new state before any side effect.
     */
    public CompoundButton.OnCheckedChangeListener changeListener = (buttonView, isChecked) -> {
        if (buttonView.getId() == R.ViewIds.switch_keep_screen_light) {
            // The new value is stored, then a BaseActivity host is told about it as 1 or 0, and an
            // analytics action is sent for open or close.
            SettingsDao.getInstance(getContext()).update(getContext(), "screen_always_light", isChecked);
            Context context = getContext();
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).onSettingChangeListener("screen_always_light", isChecked ? 1 : 0);
            }
            if (isChecked) {
                MobclickAgent.onAction(NewMotion.GLOBAL_STATUS, Motion.PERSON_SETTING_CLICK_SCREEN_ALWAYS_LIGHT_OPEN.toString());
            } else {
                MobclickAgent.onAction(NewMotion.GLOBAL_STATUS, Motion.PERSON_SETTING_CLICK_SCREEN_ALWAYS_LIGHT_CLOSE.toString());
            }
        } else if (buttonView.getId() == R.ViewIds.switch_set_touping_tips) {
            // The tips switch is read through queryInnerProjectTipsEnable but written under this
            // key.
            SettingsDao.getInstance(getContext()).update(getContext(), "key_inner_project_tips1", isChecked);
        } else if (buttonView.getId() == R.ViewIds.switch_setting_net_share) {
            // The preference is saved even when the server cannot be started below.
            SettingsDao.getInstance(getContext()).update(getContext(), "key_net_share", isChecked);
            if (isChecked) {
                // The server is started only if it is not already running and KeyConfig reports
                // net-share support. Otherwise the branch only logs. This support check comes from
                // a different source than the row-visibility check in showEnableItem.
                if (!Socks5Manager.getInstance().isServiceStarted()) {
                    if (KeyConfig.get().supportNetShare()) {
                        // The application context and the current car client info are passed to
                        // the server.
                        Socks5Manager.getInstance().startSocksServer(PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().getClientInfo());
                    } else {
                        L.e(TAG(), "not support netShare");
                    }
                }
            } else {
                // The server is stopped only when it is running, so turning the switch off again
                // has no effect.
                if (Socks5Manager.getInstance().isServiceStarted()) {
                    Socks5Manager.getInstance().stopSocksServer();
                }
            }
        } else if (buttonView.getId() == R.ViewIds.switch_lock_loat_button) {
            // This key is the one initSwitchStates reads, and the bridge is told so the float
            // button reacts at once.
            SpUtil.put(getContext(), "KEY_LOCK_FLOAT_BUTTON", isChecked);
            SettingsBridge.getImpl().onShowFloatButtonSettingChanged(isChecked);
        } else if (buttonView.getId() == R.ViewIds.switch_use_vm) {
            SpUtil.setDefaultLaunchVirtualMachine(getContext(), isChecked);
        }
    };

    public OnSingleClickListener listener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.ViewIds.item_codec_type) { // 编解码设置
                // On an Activity host the layer goes to the phone LayerManagerImpl, and the click
                // does nothing if that is null. Otherwise it goes to the shared LayerManager. The
                // quality, FPS and anti-disconnect rows follow the same pattern.
                if (isOnPhone()) {
                    LayerManagerImpl phoneImpl = LayerManager.get().getPhoneImpl();
                    if (phoneImpl != null) {
                        phoneImpl.add(new CodecLayer());
                    }
                } else {
                    LayerManager.get().add(new CodecLayer());
                }
            } else if (v.getId() == R.ViewIds.item_clear_pari) { // 清除配对信息
                // The state is re-read at click time. Along with the two values showEnableItem
                // checks, this also counts a non-empty ClientVerify refuse list. A toast is shown
                // only when all three are empty.
                String server_info = SpUtil.getString(getContext(), "WIFI_CONNECTED_INFOS", "");
                String autoConnectMac = BleUtil.getAutoConnectMac(getContext());
                if (TextUtils.isEmpty(server_info) && ClientVerify.refuseListIsEmpty() && TextUtils.isEmpty(autoConnectMac)) {
                    MToast.show(getContext(), R.string.ec_not_link_ec);
                    return;
                }
                // If the factory returns no dialog, the click has no effect.
                MirrorStandardDialog dialog = DialogFactory.<MirrorStandardDialog>createPhoneDialog(MirrorStandardDialog.class);
                if (dialog != null) {
                    dialog.setTitle(R.string.ec_cancel_wifi_conn_match);
                    dialog.setContent(R.string.ec_cancel_wifi_conn_match_dialog);
                    // supportSplit is false when the car is an NI product, the stored screen type
                    // is VIRTUAL_MAP, or BLE connect is supported. For example, a non-NI car with
                    // the default SPLIT_SCREEN and no BLE gets the standard text, while BLE
                    // support alone switches to the NI text.
                    boolean needPid = BleConnectHelper.get().supportBleConnect();
                    int screenType = SpUtil.getInt(getContext(), "KEY_DEFAULT_PROJECTION_SCREEN_TYPE_62", ProjectionType.SPLIT_SCREEN.value());
                    boolean supportSplit = !PXCService.getInstance(getContext()).getPXCForCar().isNiProduct()
                            && screenType != ProjectionType.VIRTUAL_MAP.value() && !needPid;

                    if (!supportSplit) {
                        dialog.setContent(R.string.ec_cancel_wifi_conn_match_dialog_for_ni);
                    } else {
                        dialog.setContent(R.string.ec_cancel_wifi_conn_match_dialog);
                    }
                    dialog.setActionListener(new StandardDialog.OnActionListener() {
                        @Override
                        public void onEnterClick() {
                            // These steps run at once on confirm. They clear verification caches,
                            // refuse lists, stored connect and function info and mDNS lists, and
                            // they unregister the network callback, disconnect the HUD and unbind
                            // the BLE device.
                            L.d(TAG(), "clear pair");
                            ClientVerify.clearCache();
                            WifiDirectConnectHelper.getInstance(getContext()).clearQrResult();
                            ClientVerify.removeAllHUIDsFromSP(getContext());
                            ClientVerify.clearRefuseList();
                            SpUtil.removeSupportConnect();
                            SpUtil.removeSupportFunction();
                            SpUtil.getInt(getContext(), "MIRROR_FLOAT_OR_MIRROR_OVERLAY", 0);
                            MDNSClient.getInstance().clearRefuseList();
                            MDNSClient.getInstance().clearCarExitRefuseList();
                            WifiNetworkOwner.getInstance().unregisterNetworkCallback();
                            BleDispatcher.get().disconnectHudDevice(true);
                            BleUtil.setDeviceBinding(getContext(), "", false);
                            // The rest of the cleanup is wrapped in a runnable so that, while
                            // connected, it can be put off until the stop command finishes.
                            Runnable runnable = this::clearTask;
                            // If connected, the disconnect reason is logged and the clear-pairing
                            // flag is set for transport types 2 and 6 only, then the cleanup
                            // waits. If not connected, it runs at once on the calling thread.
                            if (PXCService.getInstance(getContext()).getPXCForCar().isConnecting()) {
                                AppCommonInfoPrinter.printDisconnectReason("disconnect ec by hand !","ConnectSettingLayer clear pair");
                                int type = PXCForCar.getTransportType();
                                if (type == 2 || type == 6) {
                                    SettingsBridge.getImpl().setClearPairing(true);
                                }
                                waitSendStopResponse(runnable);
                            } else {
                                runnable.run();
                            }
                        }

                        // This can run on a pool thread, from the timeout or the stop-command
                        // callback. Only the UI update is posted to the main thread.
                        private void clearTask() {
                            MediaProjectService.getInstance().stopAndCloseSocket();
                            Socks5Manager.getInstance().setSupportNetShare(false);
                            CustomChargeManger.getInstance().clearPXCState(true);
                            WifiHotspotUtils.clearApInfo();
                            // The flag is set back to true so WifiDirectService may auto-connect
                            // again.
                            WifiDirectService.mAutoConnect = true;
                            PXCForCar pxcForCar = PXCService.getInstance(getContext()).getPXCForCar();
                            // The connection is released only if it is still connecting by the
                            // time the cleanup runs.
                            if(pxcForCar.isConnecting()){
                                L.d(TAG(), "close pxc connections when clear pair");
                                pxcForCar.release();
                            }
                            PxcUtils.clearRemoteAddress();
                            BleConnectHelper.get().clearPairInfo();
                            BleNetHelper.get().clearPreApInfo();
                            // The row is hidden and a BaseActivity host refreshes its connect
                            // state on the main thread, because the views must not be touched from
                            // a pool thread.
                            CBThreadPoolExecutor.runOnMainThread(() -> {
                                vItem_clear_pari.setVisibility(View.GONE);
                                if (getContext() instanceof BaseActivity) {
                                    ((BaseActivity) getContext()).refreshConnectState();
                                }
                            });
                            WifiHotspotUtils.clearApInfo();
                        }
                    });
                    dialog.show();
                }
            } else if (v.getId() == R.ViewIds.item_ble_hud) { // ble hud
                // The BLE HUD row always opens its fragment through ActivityBridge, whatever the
                // host type.
                ActivityBridge.getImpl().addFragment(new HUDMainFragment());
            } else if (v.getId() == R.ViewIds.item_anti_disconnect) {
                Bundle args = new Bundle();
                String url = HttpConstants.getAntiDisconnectUrlSDK(getContext());
                // SDK builds use the SDK URL when it is non-empty, and every other case falls back
                // to the general anti-disconnect URL. For example, an SDK build with an empty SDK
                // URL gets the general one.
                args.putString("url", Config.isSdk() && !TextUtils.isEmpty(url) ? url : HttpConstants.getAntiDisconnectUrl(getContext()));
                if (isOnPhone()) {
                    LayerManagerImpl phoneImpl = LayerManager.get().getPhoneImpl();
                    if (phoneImpl != null) {
                        phoneImpl.add(new NormalWebviewLayer(), args);
                    }
                } else {
                    LayerManager.get().add(new NormalWebviewLayer(), args);
                }
            } else if (v.getId() == R.ViewIds.item_project_quality_adjust) {
                if (isOnPhone()) {
                    LayerManagerImpl phoneImpl = LayerManager.get().getPhoneImpl();
                    if (phoneImpl != null) {
                        phoneImpl.add(new ProjectQualityAdjustLayer());
                    }
                } else {
                    LayerManager.get().add(new ProjectQualityAdjustLayer());
                }
            } else if (v.getId() == R.ViewIds.item_fps_adjust) {
                if (isOnPhone()) {
                    LayerManagerImpl phoneImpl = LayerManager.get().getPhoneImpl();
                    if (phoneImpl != null) {
                        phoneImpl.add(new FpsAdjustLayer());
                    }
                } else {
                    LayerManager.get().add(new FpsAdjustLayer());
                }
            }
        }
    };

    private boolean isOnPhone() {
        // "Phone" here means only that the layer's context is an Activity. This decides both which
        // rows show and which LayerManager receives new layers.
        return getContext() instanceof Activity;
    }


    /**
     * Sends a stop-service command and runs the runnable once that command ends or after 1000 ms,
     * whichever is first. If nothing is connecting it returns at once and the runnable never runs.
     */
    public void waitSendStopResponse(Runnable runnable) {
         Application application = MainApplication.getInstance();
        if (!PXCService.getInstance(application).getPXCForCar().isConnecting()) {
            L.d(TAG(), "waitSendStopResponse: not connecting");
            return;
        }
        // The flag makes sure the runnable runs at most once, because both the timer and the
        // command callback may call the wrapped task.
        AtomicBoolean ran = new AtomicBoolean(false);
        // A null runnable means no timer is set, but the stop command is still sent.
        Runnable task = runnable == null ? null : () -> {
            if (ran.compareAndSet(false, true)) {
                runnable.run();
            }
        };
        if (task != null) {
            // This is the fallback in case the command never reports any outcome.
            CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(task, 1000);
        }
        // Each end hook below (response, error, removal, unsupported) calls callback after or
        // before the superclass behavior, so any outcome releases the wait.
        PXCService.getInstance(application).getPXCForCar().addSendCmdIfConnected(new ECP_P2C_STOP_SERVICE(application) {
            @Override
            public int onResponse() {
                // callback runs before the superclass handles the response, and the superclass's
                // return value is passed through unchanged.
                callback();
                return super.onResponse();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                callback();
            }

            @Override
            public void onRemove() {
                super.onRemove();
                callback();
            }

            @Override
            public void unsupported() {
                super.unsupported();
                callback();
            }

            // The pending timer is cancelled and the task runs directly. If the timer has already
            // fired, or more than one hook fires, the flag turns the extra runs into no-ops.
            private void callback() {
                L.d(ConnectSettingsLayer.this.TAG(), "waitSendStopResponse: callback");
                if (task != null) {
                    CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(task);
                    task.run();
                }
            }
        });
    }
}
