/*
 * Debug settings screen that shows diagnostic switches and writes each change back to the store it
 * came from: DebugManager, SoundMixTrack, SpUtil preferences, LogcatUtil or the static speed in
 * Constant. onCreate inflates the layout, initView finds every row and fills it from the current
 * stored value, and initListener attaches callbacks that write user changes to that same store.
 * Deeper pages open as fragments stacked in the debug container and added to the back stack. The
 * environment is picked in a single-choice dialog, and log files leave the app through a
 * FileProvider share intent.
 */
package net.fennora.sytaren.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.Constant;
import net.fennora.sytaren.common.SoundMixTrack;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.common.debug.EnvironmentType;
import net.fennora.sytaren.common.inter.OnQrScanExecuteListener;
import net.fennora.sytaren.system.adapter.SingleChoiceAdapter;
import net.fennora.sytaren.system.utils.LogcatUtil;
import net.fennora.sytaren.system.view.debug.DebugAppDpiItem;
import net.fennora.sytaren.system.view.debug.DebugAppLogItem;
import net.fennora.sytaren.system.view.debug.DebugCheckedItem;
import net.fennora.sytaren.system.view.debug.DebugDeviceInfoItem;
import net.fennora.sytaren.system.view.debug.DebugEmulateNavigationItem;
import net.fennora.sytaren.system.view.debug.DebugEnvironmentItem;
import net.fennora.sytaren.system.view.debug.DebugHotspotInfoItem;
import net.fennora.sytaren.system.view.debug.DebugMVWWordItem;
import net.fennora.sytaren.system.view.debug.DebugP2PItem;
import net.fennora.sytaren.system.view.debug.DebugVMItem;
import net.fennora.sytaren.system.view.fragment.PanicLogFragment;
import net.fennora.sytaren.system.view.fragment.SoundMixFragment;
import net.fennora.sytaren.system.view.fragment.ThresholdWordAdjustFragment;
import net.fennora.sytaren.utils.KeyboardStatus;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SettingsCompat;
import net.fennora.sytaren.utils.SpUtil;

/**
 * Rows are public fields assigned in initView; listener lambdas read these fields when they fire,
 * not when they are created.
 */
public class EcDebugActivity extends FragmentActivity {

    /**
     * Serves as the log tag, as the caller tag passed to the QR page, and as the value returned by
     * getSelfTag.
     */
    public static final String TAG = "DebugActivity";

    public ImageView ivBack;
    public DebugAppLogItem appLogItem;
    public DebugDeviceInfoItem deviceInfoItem;
    public DebugP2PItem p2PItem;

    public DebugMVWWordItem mvwWordItem;
    public DebugEnvironmentItem environmentItem;

    /**
     * Each DebugCheckedItem is one boolean row: setChecked shows the stored value,
     * setItemDescription sets its label, and its action listener reports taps.
     */
    public DebugCheckedItem mixLogItem;
    public DebugCheckedItem aoaLogItem;
    public DebugCheckedItem imLogItem;

    public DebugVMItem pxsjItem;
    public DebugCheckedItem bleLogItem;
    public DebugCheckedItem writeVoiceFileItem;

    public DebugEmulateNavigationItem emulateNavigationItem;
    public DebugCheckedItem enableMaskNavigationItem;
    public DebugCheckedItem enableHudItem;
    public DebugCheckedItem enableMvwItem;
    public DebugCheckedItem bluetoothPairItem;
    public DebugCheckedItem showEncodeFpsItem;
    public DebugCheckedItem permissionCheckedItem;
    public DebugCheckedItem splitMirrorItem;
    public DebugCheckedItem disableCarDesktopItem;
    public DebugCheckedItem enableTestDelayItem;
    public DebugCheckedItem enableSaveH264ToFileItem;
    public DebugCheckedItem enableLogcat;
    public DebugCheckedItem mdnsLogItem;
    public DebugCheckedItem enableDebugTouchCoordItem;
    public DebugHotspotInfoItem hotspotInfoItem;
    public DebugAppDpiItem appDpiItem;



    /**
     * setContentView must run before initView, because initView looks rows up by id in this
     * layout. initListener must run after initView, because it calls methods on the fields
     * initView assigns.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ec_debug);
        initView();
        initListener();
    }

    /**
     * Fills each row from its store before any listener is attached, so setting the initial
     * checked state does not write back through a callback.
     */
    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);

        appLogItem = (DebugAppLogItem) findViewById(R.id.item_app_log);
        deviceInfoItem = (DebugDeviceInfoItem) findViewById(R.id.item_device_info);
        p2PItem = (DebugP2PItem) findViewById(R.id.item_p2p_change_group_owner);
        mvwWordItem = (DebugMVWWordItem) findViewById(R.id.item_mvw_word);

        mixLogItem = (DebugCheckedItem) findViewById(R.id.item_mix_log);
        environmentItem = (DebugEnvironmentItem) findViewById(R.id.item_environment);
        aoaLogItem = (DebugCheckedItem) findViewById(R.id.item_aoa_log);
        pxsjItem = (DebugVMItem) findViewById(R.id.item_pxsj_info);
        imLogItem = (DebugCheckedItem) findViewById(R.id.item_im_log);
        mdnsLogItem = (DebugCheckedItem) findViewById(R.id.item_mdns_log);
        bleLogItem = (DebugCheckedItem) findViewById(R.id.item_ble_log);
        writeVoiceFileItem = (DebugCheckedItem) findViewById(R.id.item_write_voice_file);
        emulateNavigationItem = (DebugEmulateNavigationItem) findViewById(R.id.item_emulate_navigation);
        enableMaskNavigationItem = (DebugCheckedItem) findViewById(R.id.item_close_mask_navigation);
        enableHudItem = (DebugCheckedItem) findViewById(R.id.item_enable_hud);
        enableMvwItem = (DebugCheckedItem) findViewById(R.id.item_enable_mvw);
        bluetoothPairItem = (DebugCheckedItem) findViewById(R.id.item_bluetooth_pair);
        showEncodeFpsItem = (DebugCheckedItem) findViewById(R.id.item_show_encode_fps);
        permissionCheckedItem = (DebugCheckedItem) findViewById(R.id.item_permission_checked);
        splitMirrorItem = (DebugCheckedItem) findViewById(R.id.item_split_mirror);
        disableCarDesktopItem = (DebugCheckedItem) findViewById(R.id.item_disable_car_desktop);
        enableTestDelayItem = (DebugCheckedItem) findViewById(R.id.item_enable_test_delay);
        enableSaveH264ToFileItem = (DebugCheckedItem) findViewById(R.id.item_enable_save_h264_to_file);
        enableLogcat = (DebugCheckedItem) findViewById(R.id.item_enable_logcat);
        enableDebugTouchCoordItem = (DebugCheckedItem) findViewById(R.id.item_enable_debug_touch_coord);

        // Reflects whether app log writing is currently on, as held by DebugManager.
        appLogItem.setChecked(DebugManager.get().isWriteLog());

        // The P2P row gets both the enable switch and the current group-owner intent value, so it
        // can show the number even while changing it is off.
        boolean enableChangeGroupOwnerIntent = DebugManager.get().enableChangeGroupOwnerIntent();
        int groupOwnerIntent = DebugManager.get().getGroupOwnerIntent();
        p2PItem.setEnableChangeGroupOwnerIntent(enableChangeGroupOwnerIntent, groupOwnerIntent);

        boolean enableChangeMvwWordIntent = DebugManager.get().enableChangeMvwWordIntent();
        int mvwWordIntent = DebugManager.get().getMvwWordIntent();
        mvwWordItem.setEnableChangeMvwWord(enableChangeMvwWordIntent, mvwWordIntent);

        // Mix logging is held in SoundMixTrack rather than DebugManager; per its label it does not
        // survive a restart.
        mixLogItem.setChecked(SoundMixTrack.getInstance().isEnableLog());
        mixLogItem.setItemDescription("开启混音日志（重启失效）", "");

        environmentItem.setItemDescription("环境切换（重启后生效）", "");

        aoaLogItem.setChecked(DebugManager.get().isWriteAoaLog());
        aoaLogItem.setItemDescription("AOA日志（重启后生效）", "");

        pxsjItem.setChecked(DebugManager.get().isWritePxsjLog());
        pxsjItem.setLocalRomInfo(DebugManager.get().getVmLocalRomPath());

        imLogItem.setChecked(DebugManager.get().isWriteIMLog());
        imLogItem.setItemDescription("开启对讲日志", "");

        mdnsLogItem.setChecked(DebugManager.get().isEnableMdnsLog());
        mdnsLogItem.setItemDescription("开启MDNS日志(重启后生效)", "");

        bleLogItem.setChecked(DebugManager.get().isWriteBleLog());
        bleLogItem.setItemDescription("开启蓝牙日志", "");

        writeVoiceFileItem.setChecked(DebugManager.get().isWriteVoice2File());
        writeVoiceFileItem.setItemDescription("录音数据写入文件", "");

        // The speed is the mutable static in Constant, the same value updateEmulatorSpeed changes
        // below.
        emulateNavigationItem.setEmulateNavigation(
                DebugManager.get().isEmulateNavigation(),
                DebugManager.get().isEnableNaviInnerGps(),
                Constant.EMULATOR_NAVIGATION_SPEED);

        enableMaskNavigationItem.setChecked(DebugManager.get().isCloseMaskNavigation());
        enableMaskNavigationItem.setItemDescription("关闭手机导航遮罩(重启失效)", "");

        enableHudItem.setChecked(DebugManager.get().isShowHudIcon());
        enableHudItem.setItemDescription("显示HUD信息(重启失效)", "");

        enableMvwItem.setChecked(DebugManager.get().isEnableMVW());
        enableMvwItem.setItemDescription("开启语音唤醒(重启失效)", "");

        bluetoothPairItem.setChecked(DebugManager.get().isCloseBlueToothPair());
        bluetoothPairItem.setItemDescription("关闭蓝牙连接提示", "");

        showEncodeFpsItem.setChecked(DebugManager.get().showEncodeFps());
        showEncodeFpsItem.setItemDescription("显示手机端编码帧率（下次互联生效）", "");

        // This row is inverted: the stored key means "run the first-connection permission check"
        // and defaults to true, while the row means "turn the check off". With no stored value,
        // true is read and the row shows unchecked; storing false makes it show checked.
        permissionCheckedItem.setChecked(!SpUtil.getBoolean(MainApplication.getInstance(), "first_permission_request_for_debug", true));
        permissionCheckedItem.setItemDescription("关闭首次互联权限检查", "");

        splitMirrorItem.setChecked(DebugManager.get().isSplitMirrorEnabled());
        splitMirrorItem.setItemDescription("开启叠加镜像", "");
        disableCarDesktopItem.setChecked(DebugManager.get().disableCarDesktop());
        disableCarDesktopItem.setItemDescription("禁用车载桌面", "");
        enableTestDelayItem.setChecked(DebugManager.get().isEnableTestDelay());
        enableTestDelayItem.setItemDescription("开启视频流时间戳", "");
        enableSaveH264ToFileItem.setChecked(DebugManager.get().isEnableSaveH264ToFile());
        enableSaveH264ToFileItem.setItemDescription("保存视频流(H264)到文件", "");
        // Logcat capture always starts unchecked because its state is not read back from
        // LogcatUtil; per its label it does not survive a restart.
        enableLogcat.setChecked(false);
        enableLogcat.setItemDescription("抓取APP logcat, 重启失效", "");
        enableDebugTouchCoordItem.setChecked(DebugManager.get().isDebugTouchCoord());
        enableDebugTouchCoordItem.setItemDescription("反控坐标调试", "");
        // Listeners are attached here before hotspotInfoItem and appDpiItem are looked up. That is
        // enough for the device-info callback, which reads appDpiItem only when it runs.
        initListener();

        hotspotInfoItem = (DebugHotspotInfoItem) findViewById(R.id.item_debug_hotspot);
        hotspotInfoItem.setVisibility(View.VISIBLE);
        appDpiItem = (DebugAppDpiItem) findViewById(R.id.item_debug_app_dpi);
        // The DPI row shows the value saved under "SP_DPI", or 0 when nothing is stored.
        appDpiItem.setDpi(SpUtil.getInt(MainApplication.getInstance(), "SP_DPI", 0));
    }

    /**
     * Each callback writes to the same store initView read from, so reopening the screen shows the
     * latest choices. Setting a listener again on the same row replaces the earlier one.
     */
    private void initListener() {
        ivBack.setOnClickListener(v -> finish());

        // The app-log row also hands out a file or folder to share and a request to open the panic
        // log page.
        appLogItem.setOnActionListener(new DebugAppLogItem.OnActionListener() {
            @Override
            public void onChecked(final boolean isChecked) {
                DebugManager.get().setWriteLog(isChecked);
            }

            @Override
            public void shareLog(File fileDir){
                shareFile(fileDir);
            }

            @Override
            public void openPanicLog() {
                addFragment(new PanicLogFragment());
            }
        });

        // Tapping device info reveals the rows listed below.
        deviceInfoItem.setActionListener(() -> {
            mvwWordItem.setVisibility(View.VISIBLE);
            environmentItem.setVisibility(View.VISIBLE);
            p2PItem.setVisibility(View.VISIBLE);
            enableMaskNavigationItem.setVisibility(View.VISIBLE);
            enableHudItem.setVisibility(View.VISIBLE);
            enableMvwItem.setVisibility(View.VISIBLE);
            bluetoothPairItem.setVisibility(View.VISIBLE);
            permissionCheckedItem.setVisibility(View.VISIBLE);
            splitMirrorItem.setVisibility(View.VISIBLE);
            disableCarDesktopItem.setVisibility(View.VISIBLE);
            appDpiItem.setVisibility(View.VISIBLE);
        });

        // Both the switch and the intent value go straight to DebugManager on every change, with
        // no range check in this class.
        p2PItem.setOnActionListener(new DebugP2PItem.OnActionListener() {
            @Override
            public void enableChangeGroupOwnerIntent(boolean isEnable) {
                DebugManager.get().setChangeGroupOwnerIntentEnabled(isEnable);
            }

            @Override
            public void updateOwnerIntent(int ownerIntent) {
                DebugManager.get().setOwnerIntent(ownerIntent);
            }
        });

        // Besides the switch and value, this row can open the threshold word adjustment page as a
        // stacked fragment.
        mvwWordItem.setOnActionListener(new DebugMVWWordItem.OnActionListener() {
            @Override
            public void enableChangeMVWWordIntent(boolean isEnable) {
                DebugManager.get().setChangeMvwWordIntentEnabled(isEnable);
            }

            @Override
            public void updateMVWWordIntent(int mvwWord) {
                DebugManager.get().setMvwWordIntent(mvwWord);
            }

            @Override
            public void toSettingDetail() {
                addFragment(new ThresholdWordAdjustFragment());
            }
        });

        // A tap on the toggle changes mix logging, while a tap on the row opens the sound mix
        // page.
        mixLogItem.setOnActionListener(new DebugCheckedItem.OnActionListener() {
            @Override
            public void onChecked(boolean isChecked) {
                SoundMixTrack.getInstance().enableLog(isChecked);
            }

            @Override
            public void onClick() {
                addFragment(new SoundMixFragment());
            }
        });

        // Picking the environment does not save anything here; the dialog saves only when the user
        // confirms.
        environmentItem.setOnActionListener(this::showSingleChoiceItemsDialog);

        aoaLogItem.setOnActionListener(isChecked -> DebugManager.get().setWriteAoaLog(isChecked));

        pxsjItem.setOnActionListener(
                new DebugVMItem.OnActionListener() {
                    @Override
                    public void onChecked(boolean isChecked) {
                        DebugManager.get().setWritePxsjLog(isChecked);
                    }

                    // The VM page is started by an implicit intent action only. Any failure to
                    // start it, such as no activity handling that action, is caught and logged
                    // instead of crashing this screen.
                    @Override
                    public void OnActionOpenVM() {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("net.fennora.sytaren.debug.page.vm");
                            startActivity(intent);
                        } catch (Exception e) {
                            L.e(TAG, e.toString());
                        }
                    }

                    // The scan result is shown as a toast and saved as the VM local ROM path.
                    // Because this activity finishes right after opening the QR page, the callback
                    // writes only to DebugManager. The row shows the new path the next time this
                    // screen runs initView.
                    @Override
                    public void OnActionOpenQR() {
                        ActivityBridge.getImpl().toQrFragment(TAG, new OnQrScanExecuteListener() {
                            @Override
                            public void onScanCallBack(final String content) {
                                // 扫码的回调
                                MToast.show(content);
                                DebugManager.get().setVmLocalRomPath(content);
                            }
                        });
                        finish();
                    }
                }
        );

        imLogItem.setOnActionListener(isChecked -> DebugManager.get().setWriteIMLog(isChecked));

        mdnsLogItem.setOnActionListener(isChecked -> DebugManager.get().setWriteMDNSLog(isChecked));

        bleLogItem.setOnActionListener(isChecked -> DebugManager.get().setWriteBleLog(isChecked));

        writeVoiceFileItem.setOnActionListener(isChecked -> DebugManager.get().setWriteVoice2File(isChecked));

        emulateNavigationItem.setListener(new DebugEmulateNavigationItem.OnActionListener() {
            @Override
            public void enableEmulator(boolean isEnable) {
                DebugManager.get().setEmulateNavigation(isEnable);
            }

            @Override
            public void enableNaviInnerGps(boolean isNaviInnerGps) {
                DebugManager.get().setEnableNaviInnerGps(isNaviInnerGps);
            }

            // The speed is changed by adding the increment to the shared static, not by replacing
            // it; for example, 10 plus an increment of 5 becomes 15, and a negative increment
            // lowers it. It is not persisted here.
            @Override
            public void updateEmulatorSpeed(int increaseSpeed) {
                Constant.EMULATOR_NAVIGATION_SPEED += increaseSpeed;
            }
        });

        enableMaskNavigationItem.setOnActionListener(isChecked -> DebugManager.get().setCloseMaskNavigation(isChecked));

        enableHudItem.setOnActionListener(isChecked -> DebugManager.get().setShowHudIcon(isChecked));

        enableMvwItem.setOnActionListener(isChecked -> DebugManager.get().setEnableMVW(isChecked));

        bluetoothPairItem.setOnActionListener(isChecked -> DebugManager.get().setCloseBlueToothPair(isChecked));

        // Showing encoding FPS needs the overlay permission. Without it, the row is set back to
        // unchecked, nothing is saved, and the overlay permission request is started, so the user
        // has to toggle again after granting it.
        showEncodeFpsItem.setOnActionListener(isChecked -> {
            if (SettingsCompat.hasSystemAlertWindowPermission(this)) {
                DebugManager.get().setShowEncodeFps(isChecked);
            } else {
                showEncodeFpsItem.setChecked(false);
                SettingsCompat.requestOverLay(this);
            }
        });

        // isChecked is negated before saving to keep the inverted meaning set up in initView:
        // checked means store false, so the first-connection check is skipped.
        permissionCheckedItem.setOnActionListener(isChecked -> SpUtil.put(this, "first_permission_request_for_debug", !isChecked));

        splitMirrorItem.setOnActionListener(isChecked -> {
            DebugManager.get().setSplitMirrorEnabled(isChecked);
        });

        disableCarDesktopItem.setOnActionListener(isChecked -> {
            DebugManager.get().setDisableCarDesktop(isChecked);
        });

        enableTestDelayItem.setOnActionListener(isChecked -> {
            DebugManager.get().setEnableTestDelay(isChecked);
        });
        enableSaveH264ToFileItem.setOnActionListener(isChecked -> {
            DebugManager.get().setEnableSaveH264ToFile(isChecked);
        });
        // Only turns capture on or off in LogcatUtil; no state is saved for the row itself.
        enableLogcat.setOnActionListener(isChecked -> {
            LogcatUtil.getInstance().enableLogcat(isChecked);
        });

        enableDebugTouchCoordItem.setOnActionListener(isChecked -> DebugManager.get().setDebugTouchCoord(isChecked));
    }

    /**
     * Turns the file into a content URI under the authority "<package>.fileprovider", attaches it
     * as EXTRA_STREAM and grants read access so the receiving app can open it. getUriForFile
     * throws when the file lies outside the provider's configured paths. That exception, and a
     * missing share target, are caught and logged instead of being raised.
     */
    private void shareFile(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("text/plain");
            startActivity(intent);
        } catch (Exception e) {
            L.e(getSelfTag(), "shareFile()  e == " + e);
        }
    }

    /**
     * Static entry point that asks for this screen by sending an app-wide broadcast with the debug
     * page action rather than calling startActivity. When this activity is already on top of the
     * stack it returns early, so a second copy is not requested.
     */
    public static void startSelfByBroadcast() {
        if (ActivityStackManager.getInstance().getTopActivity() instanceof EcDebugActivity){
            L.e(TAG, "skip add when already in EcDebugActivity");
            return;
        }
        Context appContext = MainApplication.getInstance();
        Intent startIntent = new Intent();
        startIntent.setAction("net.fennora.sytaren.debug.page");
        appContext.sendBroadcast(startIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Shorthand for adding a fragment with no extra arguments.
     */
    private void addFragment(@NonNull BaseFragment fm) {
        addFragment(fm, null);
    }

    /**
     * Hides the keyboard, then pushes the fragment into the debug container only if it is not
     * already added. The previous top fragment is found through the last back stack entry, index
     * count-1; with 2 entries that is index 1. This lookup works because each fragment is added
     * and put on the back stack under the same tag, getSelfTag. A given bundle is merged into
     * existing arguments or becomes the arguments. commitAllowingStateLoss lets the add go through
     * even after state is saved. Since add keeps the old fragment underneath, its _onPause is
     * called by hand. Any Throwable is logged and swallowed.
     */
    private void addFragment(@NonNull BaseFragment fm, @Nullable Bundle bundle) {
        KeyboardStatus.hideKeyboard(this);
        try {
            if (!fm.isAdded()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                int count = fragmentManager.getBackStackEntryCount();
                Fragment preFragment = null;
                if (count > 0) {
                    int preIndex = Math.max(0, count - 1);
                    FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(preIndex);
                    preFragment = fragmentManager.findFragmentByTag(backStackEntry.getName());
                }
                // Merging keeps arguments the fragment already carries; keys in the new bundle
                // overwrite equal keys.
                if (bundle != null) {
                    Bundle arguments = fm.getArguments();
                    if (arguments == null) {
                        fm.setArguments(bundle);
                    } else {
                        arguments.putAll(bundle);
                    }
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.fl_debug_container, fm, fm.getSelfTag());
                transaction.addToBackStack(fm.getSelfTag());
                transaction.commitAllowingStateLoss();
                if (preFragment instanceof BaseFragment) ((BaseFragment) preFragment)._onPause();
            }
        } catch (Throwable throwable) {
            L.e(TAG, throwable);
        }
    }

    /**
     * 环境切换弹窗
     */
    public int checkedItem = 0;

    /**
     * Builds the labels in EnvironmentType.values() order and preselects the current type's index,
     * or 0 when it matches none. The checkedItem field is shared by the list click handler and the
     * confirm button. For example, with three types and the second one current, checkedItem starts
     * at 1; tapping the third row sets it to 2, and pressing confirm stores environmentTypes[2].
     * Cancel stores nothing.
     */
    private void showSingleChoiceItemsDialog() {
        EnvironmentType environmentType = DebugManager.get().getEnvironmentType();
        EnvironmentType[] environmentTypes = EnvironmentType.values();
        String[] environmentDescriptions = new String[environmentTypes.length];
        // Reset on every call, so a choice left from an earlier cancelled dialog does not carry
        // over.
        checkedItem = 0;
        for (int i = 0; i < environmentTypes.length; i++) {
            EnvironmentType type = environmentTypes[i];
            environmentDescriptions[i] = type.description();
            if (type == environmentType) {
                checkedItem = i;
            }
        }

        View contentView = LayoutInflater.from(EcDebugActivity.this).inflate(R.layout.layout_ec_single_choice_list, null);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_single_choice);
        SingleChoiceAdapter adapter = new SingleChoiceAdapter(EcDebugActivity.this, environmentDescriptions, checkedItem);
        // A row tap only moves the highlight and updates checkedItem; the environment is saved
        // solely by the positive button.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            checkedItem = position;
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        });
        listView.setAdapter(adapter);
        // The title says a new environment takes effect after a restart; the negative button
        // closes the dialog with no action.
        new AlertDialog.Builder(EcDebugActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle("切换环境（重启后生效）")
                .setView(contentView)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> DebugManager.get().setEnvironmentType(environmentTypes[checkedItem]))
                .create().show();
    }

    /**
     * Returns the same fixed TAG, which shareFile uses as its log tag.
     */
    public String getSelfTag() {
        return TAG;
    }
}
