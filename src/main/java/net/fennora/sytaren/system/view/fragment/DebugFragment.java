/*
 * Builds a debug settings screen: each checkbox, button, spinner and radio group reads its
 * starting state from DebugManager, SpUtil, Config or SoundMixTrack, and writes the user's change
 * back to the same store. onViewCreated binds the views and fills the scale-ratio spinner.
 * onActivityCreated then restores stored values first and attaches listeners second, so restoring
 * a state does not write it back. The screen also shares log files through a FileProvider, dumps
 * service and thread state into a dialog, reveals hidden options after rapid repeated taps, and
 * chooses the server environment from a single-choice dialog.
 */
package net.fennora.sytaren.system.view.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.common.Constant;
import net.fennora.sytaren.common.SoundMixTrack;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.MirrorLoadingUtils;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.common.debug.EnvironmentType;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.common.inter.OnQrScanExecuteListener;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.iflytek.IFlytekUnZipUtil;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.dialogs.WhichLogDialog;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.DangerPermissionCheckHelper;
import net.fennora.sytaren.utils.EcFps;
import net.fennora.sytaren.utils.FileStorageManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SettingsCompat;
import net.fennora.sytaren.utils.SpUtil;

/**
 * Fragment whose view fields are public and are bound in onViewCreated, so every field is null
 * until that callback has run and onActivityCreated can rely on them.
 */
@Deprecated
public class DebugFragment extends BaseFragment {

    public TextView vAppInfo;
    public TextView vDeviceIdTitle;
    public TextView vDeviceId;

    public CheckBox vAppLog;
    public Button vShareLog;
    public CheckBox vWritePXSJLog;
    public CheckBox vWritePXSJInstallLog;
    public CheckBox vWritePXSJUnInstallLog;
    public CheckBox vWritePXSJStartLog;
    public Button vViewPanicLog;
    public CheckBox vWriteAoaLog;
    public CheckBox vDebugTouchCoord;
    public CheckBox vWriteVoice2File;
    public CheckBox vWritePxsjAudio2File;
    public CheckBox vAllowPhoneIntoPxsj;
    /**
     * Controls whether navigation is simulated; the simulated speed is shown in tvCurrentSpeed and
     * changed by vSpeedAdd and vSpeedReduce.
     */
    public CheckBox vEmulateNavigation;//模拟导航
    public CheckBox vEnableMVW;
    public CheckBox vPermissionChecked;
    public CheckBox vCbAudioFocusLog;
    public CheckBox vBlueToothCheck;
    public CheckBox vShowEncodeFps;
    public RadioGroup vSettingEncodeFps;
    public CheckBox vBleLog;
    public CheckBox vWriteIMLog;// 写入IM日志
    /**
     * Shows the sandbox state from Config but has no change listener, so ticking it changes only
     * what is on screen; it is one of the views revealed by five quick taps on vDeviceId.
     */
    public CheckBox vEnvironment;// 环境
    public CheckBox vEnableTestDelay;// 开启延时测试
    public CheckBox vEnableSaveH264ToFile;
    public CheckBox vWritrMDNSLog;
    public CheckBox vPXSJLogPrintFPS;
    public TextView vMvwWordIntent;
    /**
     * Parent row of the MVW word-intent controls; it becomes visible after five quick taps on
     * vDeviceId.
     */
    public LinearLayout vMvwWordIntentParent;
    /**
     * Holds the value and the +/- buttons; its visibility follows vMvwWordIntentChecked.
     */
    public LinearLayout vMvwWordIntentContainer;
    public CheckBox vMvwWordIntentChecked;
    public Button vShareIflytekLog;
    public Button vMvwWordIntentAdd;
    public Button vMvwWordIntentReduce;
    public Spinner vRvScaleRatioSpinner;
    public Button btMvwSettingPage;
    public TextView tvCurrentSpeed;
    public Button vSpeedAdd;
    public Button vSpeedReduce;
    public Button vSelectEnvironment;
    /**
     * Split-screen simulated mirroring.
     */
    public CheckBox vSplitMirror;// 分屏模拟镜像
    public CheckBox vIgnoreDeviceLevel;// 是否忽略车机分级
    public CheckBox vIgnoreTwinspaceSwitch;// 是否忽略双空间开关
    /**
     * Opens the QR scanner, and the scanned text becomes the local ROM path.
     */
    public Button vLocalRomBtn;//选择车机本地路径
    public TextView vLocalRomInfo;//车机本地路径
    public Button vCopyDeviceId;
    /**
     * Collects service dumps and the live thread list and shows them in an EcDebugDialog.
     */
    public Button btn_dump_sys;
    /**
     * Whether the virtual screen supports multiple displays.
     */
    public CheckBox vSupportVmMultiple;// 是否支持虚拟屏多显
    public CheckBox vDisableCarDesktop;// 禁用车机桌面


    @NonNull
    @Override
    public String getSelfTag() {
        return "DebugFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_debug, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back arrow hands the press to the host activity.
        view.findViewById(R.id.iv_back).setOnClickListener(view1 -> mActivity.onBackPressed());
        vAppInfo = view.findViewById(R.id.tv_app_info);
        vDeviceIdTitle = view.findViewById(R.id.tv_uuid);
        vDeviceId = view.findViewById(R.id.tv_device_id);
        vCopyDeviceId = view.findViewById(R.id.btn_copy_device_id);
        btn_dump_sys = view.findViewById(R.id.btn_dump_sys);


        vAppLog = view.findViewById(R.id.cb_app_log);
        vShareLog = view.findViewById(R.id.btn_share_log);
        vViewPanicLog = view.findViewById(R.id.btn_view_panic_log);
        vWriteAoaLog = view.findViewById(R.id.cb_write_aoa_log);
        vWritePXSJLog = view.findViewById(R.id.cb_write_pxsj_log);
        vWritePXSJInstallLog = view.findViewById(R.id.cb_write_pxsj_install_log);
        vWritePXSJUnInstallLog = view.findViewById(R.id.cb_write_pxsj_uninstall_log);
        vWritePXSJStartLog = view.findViewById(R.id.cb_write_pxsj_start_log);
        vPXSJLogPrintFPS = view.findViewById(R.id.cb_log_print_pxsj_fps);
        vDebugTouchCoord = view.findViewById(R.id.cb_enable_debug_touch_coord);
        vWriteVoice2File = view.findViewById(R.id.cb_write_voice_file);
        vWritePxsjAudio2File = view.findViewById(R.id.cb_write_pxsj_audio_file);
        vAllowPhoneIntoPxsj = view.findViewById(R.id.cb_allow_phone_into_pxsj);
        vEmulateNavigation = view.findViewById(R.id.cb_emulate_navigation);
        vEnableMVW = view.findViewById(R.id.cb_enable_mvw);
        vPermissionChecked = view.findViewById(R.id.btn_permission_checked);
        // Forced visible, whatever visibility the layout gives it.
        vPermissionChecked.setVisibility(View.VISIBLE);
        vSoundMixCheck = view.findViewById(R.id.btn_sound_mix_check);
        vCbAudioFocusLog = view.findViewById(R.id.cb_audio_focus_log);
        vBlueToothCheck = view.findViewById(R.id.cb_bluetooth_pair);
        vWriteIMLog = view.findViewById(R.id.cb_im_log);
        vEnvironment = view.findViewById(R.id.cb_environment);
        vWritrMDNSLog = view.findViewById(R.id.cb_mdsn_log);
        vSplitMirror = view.findViewById(R.id.cb_split_mirror);
        vIgnoreDeviceLevel = view.findViewById(R.id.cb_ignore_device_level);
        vIgnoreTwinspaceSwitch = view.findViewById(R.id.cb_ignore_twinspace_switch);
        vLocalRomBtn = view.findViewById(R.id.btn_local_rom);
        vLocalRomInfo = view.findViewById(R.id.tv_local_rom);
        vSupportVmMultiple = view.findViewById(R.id.cb_support_vm_multiple);
        vDisableCarDesktop = view.findViewById(R.id.cb_disable_car_desktop);

        vEnableTestDelay = view.findViewById(R.id.cb_enable_test_delay);
        // The test-delay switch is shown only in a sandbox build or environment.
        vEnableTestDelay.setVisibility(Config.get().isSandbox() ? View.VISIBLE : View.GONE);

        vEnableSaveH264ToFile = view.findViewById(R.id.cb_enable_save_h264_to_file);
        // Same sandbox-only rule as the test-delay switch, although a five-tap reveal on the
        // device ID can still show it outside the sandbox.
        vEnableSaveH264ToFile.setVisibility(Config.get().isSandbox() ? View.VISIBLE: View.GONE);

        vShowEncodeFps = view.findViewById(R.id.cb_show_encode_fps);
        vSettingEncodeFps = view.findViewById(R.id.rg_setting_fps);
        vShareIflytekLog = view.findViewById(R.id.btn_share_iflytek_log);
        vBleLog = view.findViewById(R.id.cb_ble_log);

        // These five group-owner views are declared near the end of the class, but they are bound
        // here with the rest.
        vGroupOwnerIntentChecked = view.findViewById(R.id.cb_group_owner_intent);
        vGroupOwnerIntentContainer = view.findViewById(R.id.ll_group_owner_intent);
        vGroupOwnerIntent = view.findViewById(R.id.tv_group_owner_intent);
        vGroupOwnerIntentAdd = view.findViewById(R.id.btn_group_owner_intent_add);
        vGroupOwnerIntentReduce = view.findViewById(R.id.btn_group_owner_intent_reduce);

        vMvwWordIntentParent = view.findViewById(R.id.ll_mvm_word_parent);
        vMvwWordIntentChecked = view.findViewById(R.id.cb_mvm_word_intent);
        vMvwWordIntentContainer = view.findViewById(R.id.ll_mvm_word_intent);
        vMvwWordIntent = view.findViewById(R.id.tv_mvm_word_intent);
        vMvwWordIntentAdd = view.findViewById(R.id.btn_mvm_word_intent_add);
        vMvwWordIntentReduce = view.findViewById(R.id.btn_mvm_word_intent_reduce);

        btMvwSettingPage = view.findViewById(R.id.btn_mvm_word_page);
        tvCurrentSpeed = view.findViewById(R.id.tv_speed_adjust);
        vSpeedAdd = view.findViewById(R.id.btn_speed_adjust_add);
        vSpeedReduce = view.findViewById(R.id.btn_speed_adjust_reduce);
        vSelectEnvironment = view.findViewById(R.id.select_environment);
        // Runs last so the spinner is ready before onActivityCreated wires the remaining
        // listeners.
        initSpinner(view);

    }

    /**
     * Fills the spinner with fixed zoom ratios and selects the one stored in DebugManager.
     * Position i in the adapter maps to scaleRatio.get(i), so list order and spinner order must
     * stay the same.
     */
    public final void initSpinner(View view) {
        // Boxed Floats; indexOf compares with Float.equals, so a stored 1.5f matches position 1
        // exactly, while a value not in the list, such as 1.25f, gives -1.
        List<Float> scaleRatio = Arrays.asList(1f, 1.5f, 2f, 2.5f, 3f);
        vRvScaleRatioSpinner = view.findViewById(R.id.spinner_rv_scale_ratio);
        vRvScaleRatioSpinner.setAdapter(new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, scaleRatio));
        float rvScaleRatio = DebugManager.get().getRvScaleRatio();
        // Any exception thrown by setSelection, for example with the -1 index described above, is
        // logged, so setup continues instead of failing.
        try {
            vRvScaleRatioSpinner.setSelection(scaleRatio.indexOf(rvScaleRatio), true);
        } catch (Exception e) {
            L.e(getSelfTag(), e);
        }
        // Attached after the initial selection; from then on each pick stores the list value at
        // the chosen position.
        vRvScaleRatioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DebugManager.get().setRvScaleRatio(scaleRatio.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Restores every control from its store before attaching its listener, because setChecked on a
     * CompoundButton calls an attached listener and would otherwise echo the stored value back
     * into the setter.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        vShareLog.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Both calls pass true, so the logger is told to flush before the log file is
                // chosen, and the file on disk is up to date when shared.
                L.e(getSelfTag(), "share log", true);
                VMBridge.getImpl().writeLog(getSelfTag() + " share log, [FLUSH LOG]", true);

                WhichLogDialog dialog = DialogFactory.createPhoneDialog(WhichLogDialog.class);
                // The factory can return null, and then nothing is shown.
                if (dialog != null) {
                    // The chosen log file is shared only after the dialog is dismissed.
                    dialog.setListener(file -> {
                        dialog.dismiss();
                        shareFile(file);
                    });
                    dialog.show();
                }
            }
        });
        vViewPanicLog.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ActivityBridge.getImpl().addFragment(new PanicLogFragment());
            }
        });
        vAppLog.setChecked(DebugManager.get().isWriteLog());
        vWriteAoaLog.setChecked(DebugManager.get().isWriteAoaLog());
        vEnvironment.setChecked(Config.get().isSandbox());
        vWritePXSJLog.setChecked(DebugManager.get().isWritePxsjLog());
        vWritePXSJInstallLog.setChecked(DebugManager.get().isWritePxsjInstallLog());
        vWritePXSJUnInstallLog.setChecked(DebugManager.get().isWritePxsjUnInstallLog());
        vWritePXSJStartLog.setChecked(DebugManager.get().isWritePxsjStartLog());
        vPXSJLogPrintFPS.setChecked(DebugManager.get().isPrintPxsjLogFPS());
        vDebugTouchCoord.setChecked(DebugManager.get().isDebugTouchCoord());
        vWriteVoice2File.setChecked(DebugManager.get().isWriteVoice2File());
        vWritePxsjAudio2File.setChecked(DebugManager.get().isWritePxsjAudio2File());
        vAllowPhoneIntoPxsj.setChecked(DebugManager.get().isAllowPhoneIntoPxsj());
        vEmulateNavigation.setChecked(DebugManager.get().isEmulateNavigation());
        vEnableMVW.setChecked(DebugManager.get().isEnableMVW());
        vBlueToothCheck.setChecked(DebugManager.get().isCloseBlueToothPair());
        vWriteIMLog.setChecked(DebugManager.get().isWriteIMLog());
        vWritrMDNSLog.setChecked(DebugManager.get().isEnableMdnsLog());
        vEnableTestDelay.setChecked(DebugManager.get().isEnableTestDelay());
        vSplitMirror.setChecked(DebugManager.get().isSplitMirrorEnabled());
        vIgnoreDeviceLevel.setChecked(DebugManager.get().ignoreDeviceLevel());
        vIgnoreTwinspaceSwitch.setChecked(DebugManager.get().ignoreTwinspaceSwitch());
        // Text, not a checkbox; it shows the stored local ROM path, and the QR callback below
        // keeps the path in step.
        vLocalRomInfo.setText(DebugManager.get().getVmLocalRomPath());
        vSupportVmMultiple.setChecked(DebugManager.get().supportVmMultiple());
        vDisableCarDesktop.setChecked(DebugManager.get().disableCarDesktop());
        vEnableSaveH264ToFile.setChecked(DebugManager.get().isEnableSaveH264ToFile());

        vShowEncodeFps.setChecked(DebugManager.get().showEncodeFps());
        // The stored frame-rate level chooses which radio button starts checked; a value other
        // than HIGH, MIDDLE or LOW leaves none checked. The group listener is attached later, so
        // this check does not store anything again.
        EcFps ecFps = SpUtil.getEcFps();
        switch (ecFps) {
            case HIGH:
                vSettingEncodeFps.<RadioButton>findViewById(R.id.rb_fps_high).setChecked(true);
                break;
            case MIDDLE:
                vSettingEncodeFps.<RadioButton>findViewById(R.id.rb_fps_middle).setChecked(true);
                break;
            case LOW:
                vSettingEncodeFps.<RadioButton>findViewById(R.id.rb_fps_low).setChecked(true);
                break;
        }
        vBleLog.setChecked(DebugManager.get().isWriteBleLog());
        // The stored flag is inverted: the box is ticked when the first-permission-request flag is
        // false, and because the default is true, a missing key shows unticked.
        vPermissionChecked.setChecked(!SpUtil.getBoolean(mActivity, "first_permission_request_for_debug", true));

        vAppLog.setOnCheckedChangeListener((buttonView, isChecked) -> DebugManager.get().setWriteLog(isChecked));
        vWriteAoaLog.setOnCheckedChangeListener((buttonView, isChecked) -> DebugManager.get().setWriteAoaLog(isChecked));
        vWritePXSJLog.setOnCheckedChangeListener((buttonView, isChecked) -> DebugManager.get().setWritePxsjLog(isChecked));
        vWritePXSJInstallLog.setOnCheckedChangeListener((buttonView, isChecked) -> DebugManager.get().setWritePxsjInstallLog(isChecked));
        vWritePXSJUnInstallLog.setOnCheckedChangeListener((buttonView, isChecked) -> DebugManager.get().setWritePxsjUnInstallLog(isChecked));
        vWritePXSJStartLog.setOnCheckedChangeListener((buttonView, isChecked) -> DebugManager.get().setWritePxsjStartLog(isChecked));
        vPXSJLogPrintFPS.setOnCheckedChangeListener((buttonView, isChecked) -> DebugManager.get().setPrintPxsjLogFPS(isChecked));
        vWriteIMLog.setOnCheckedChangeListener((buttonView, isChecked) -> DebugManager.get().setWriteIMLog(isChecked));
        vWritrMDNSLog.setOnCheckedChangeListener((buttonView, isChecked) -> DebugManager.get().setWriteMDNSLog(isChecked));
        vIgnoreDeviceLevel.setOnCheckedChangeListener(((buttonView, isChecked) -> DebugManager.get().setIgnoreDeviceLevel(isChecked)));
        vIgnoreTwinspaceSwitch.setOnCheckedChangeListener(((buttonView, isChecked) -> DebugManager.get().setIgnoreTwinspaceSwitch(isChecked)));
        vSupportVmMultiple.setOnCheckedChangeListener(((buttonView, isChecked) -> DebugManager.get().setSupportVmMultiple(isChecked)));
        vDisableCarDesktop.setOnCheckedChangeListener(((buttonView, isChecked) -> DebugManager.get().setDisableCarDesktop(isChecked)));

        vEnableTestDelay.setOnCheckedChangeListener(((buttonView, isChecked) -> DebugManager.get().setEnableTestDelay(isChecked)));
        vSplitMirror.setOnCheckedChangeListener(((buttonView, isChecked) -> DebugManager.get().setSplitMirrorEnabled(isChecked)));
        vEnableSaveH264ToFile.setOnCheckedChangeListener(((buttonView, isChecked) -> DebugManager.get().setEnableSaveH264ToFile(isChecked)));
        vDebugTouchCoord.setOnCheckedChangeListener((buttonView, isChecked) -> DebugManager.get().setDebugTouchCoord(isChecked));
        vWriteVoice2File.setOnCheckedChangeListener((buttonView, isChecked) -> DebugManager.get().setWriteVoice2File(isChecked));
        vWritePxsjAudio2File.setOnCheckedChangeListener((buttonView, isChecked) -> DebugManager.get().setWritePxsjAudio2File(isChecked));
        vAllowPhoneIntoPxsj.setOnCheckedChangeListener((buttonView, isChecked) -> DebugManager.get().setAllowPhoneIntoPxsj(isChecked));
        vEmulateNavigation.setOnCheckedChangeListener((buttonView, isChecked) -> DebugManager.get().setEmulateNavigation(isChecked));
        // The QR result is used as it is, with no validation, both as the label text and as the
        // stored ROM path.
        vLocalRomBtn.setOnClickListener(v -> {
            ActivityBridge.getImpl().toQrFragment(getSelfTag(),new OnQrScanExecuteListener() {
                @Override
                public void onScanCallBack(String content) {
                    vLocalRomInfo.setText(content);
                    DebugManager.get().setVmLocalRomPath(content);
                }
            });
        });
        // One listener serves both speed buttons: the add button adds 10 and any other view it is
        // attached to, here only the reduce button, subtracts 10. From 60, one add gives 70 and
        // then one reduce gives 60. The value lives in a static field of Constant, so the change
        // is seen app-wide and not persisted here, and no bound is applied.
        OnSingleClickListener onViewClick = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (v.getId() == R.id.btn_speed_adjust_add) {
                    Constant.EMULATOR_NAVIGATION_SPEED = Constant.EMULATOR_NAVIGATION_SPEED + 10;
                } else {
                    Constant.EMULATOR_NAVIGATION_SPEED = Constant.EMULATOR_NAVIGATION_SPEED - 10;
                }
                updateEmulatorSpeed(Constant.EMULATOR_NAVIGATION_SPEED);
            }
        };
        // Shows the current shared speed once before any click.
        updateEmulatorSpeed(Constant.EMULATOR_NAVIGATION_SPEED);
        vSpeedReduce.setOnClickListener(onViewClick);
        vSpeedAdd.setOnClickListener(onViewClick);
        vEnableMVW.setOnCheckedChangeListener((buttonView, isChecked) -> DebugManager.get().setEnableMVW(isChecked));
        vBlueToothCheck.setOnCheckedChangeListener((buttonView, isChecked) -> DebugManager.get().setCloseBlueToothPair(isChecked));
        // With no overlay permission, the box is unticked again and the overlay permission screen
        // is requested, so the stored setting is changed only once permission exists. The inner
        // setChecked(false) calls this listener again with false, which takes the same early
        // return.
        vShowEncodeFps.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (!SettingsCompat.hasSystemAlertWindowPermission(getContext())) {
                buttonView.setChecked(false);
                // 申请悬浮窗权限
                SettingsCompat.requestOverLay(getActivity());
                return;
            }
            DebugManager.get().setShowEncodeFps(isChecked);
        }));
        // Maps the checked radio id back to the frame-rate enum; an id other than the three
        // buttons stores nothing.
        vSettingEncodeFps.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_fps_high) {
                    SpUtil.setEcFps(EcFps.HIGH);
                } else if (checkedId == R.id.rb_fps_middle) {
                    SpUtil.setEcFps(EcFps.MIDDLE);
                } else if (checkedId == R.id.rb_fps_low) {
                    SpUtil.setEcFps(EcFps.LOW);
                }
            }
        });
        vPermissionChecked.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            // Stored inverted, matching the restore step: ticked saves false under the key.
            SpUtil.put(mActivity, "first_permission_request_for_debug", !isChecked);
            L.d("DebugFragment", "is first request = " + DangerPermissionCheckHelper.isFirstRequest() + ", isChecked = " + isChecked);
        }));
        vBleLog.setOnCheckedChangeListener((buttonView, isChecked) -> DebugManager.get().setWriteBleLog(isChecked));
        // Audio-focus logging is kept by SoundMixTrack, not DebugManager, but the same
        // restore-then-listen order applies.
        vCbAudioFocusLog.setChecked(SoundMixTrack.getInstance().isEnableLog());
        vCbAudioFocusLog.setOnCheckedChangeListener((buttonView, isChecked) -> SoundMixTrack.getInstance().enableLog(isChecked));
        vSoundMixCheck.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ActivityBridge.getImpl().addFragment(new SoundMixFragment());
            }
        });
        vAppInfo.setText(DebugManager.getFormatVersionInfo(getContext()));
        vDeviceId.setText(AppUtil.getImei(getContext()));
        // Hidden trigger: five taps within 3 seconds reveal the H264-save, MVW word-intent and
        // environment controls.
        vDeviceId.setOnClickListener(new View.OnClickListener() {
            @NonNull
            public long[] mHints = new long[10];

            @Override
            public void onClick(View v) {
                // 将数组往左边挪一位
                System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
                // 给数组最后一位赋值
                mHints[mHints.length - 1] = SystemClock.uptimeMillis();
                // 3秒内连续点击5次
                if (SystemClock.uptimeMillis() - mHints[5] <= 3000) {
                    if (getActivity() instanceof BaseActivity) {
                        // Clearing the history means the next reveal needs five fresh taps; this
                        // happens only when the host is a BaseActivity.
                        mHints = new long[10];
                        vEnableSaveH264ToFile.setVisibility(View.VISIBLE);
                        vMvwWordIntentParent.setVisibility(View.VISIBLE);
                        vEnvironment.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Second hidden trigger on the title: eight taps within 3 seconds toggle the OTA debug
        // flag.
        vDeviceIdTitle.setOnClickListener(new View.OnClickListener() {
            @NonNull
            public long[] mHints = new long[10];

            @Override
            public void onClick(View v) {
                // 将数组往左边挪一位
                System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
                // 给数组最后一位赋值
                mHints[mHints.length - 1] = SystemClock.uptimeMillis();
                // 3秒内连续点击8次
                if (SystemClock.uptimeMillis() - mHints[2] <= 3000) {
                    mHints = new long[10];

                    // Flips the stored flag, then reads the device ID again for display after the
                    // toggle.
                    DebugManager.get().setDebugOTA(!DebugManager.get().isDebugOTA());
                    vDeviceId.setText(AppUtil.getImei(getContext()));
                }
            }
        });
        vCopyDeviceId.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The clipboard is reached only while the fragment still has an activity.
                Context activity = getActivity();
                if (activity != null) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Clipboard text is the same value vDeviceId shows, with the label DEVICE_ID.
                    ClipData clip = ClipData.newPlainText("DEVICE_ID", AppUtil.getImei(getContext()));
                    clipboard.setPrimaryClip(clip);
                    CToast.show("已复制DeviceId");
                }
            }
        });
        btn_dump_sys.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Runs on the click thread: the PXC service, media projection and music player
                // dumps are joined by newlines, followed by the thread count and one name:state
                // line per live thread.
                StringBuilder builder = new StringBuilder(PXCService.getInstance(mActivity).dump());
                builder.append("\n");
                builder.append(MediaProjectService.getInstance().dump());
                builder.append("\n");
                builder.append(MusicPlayerStatusManager.dump());
                builder.append("\nThreads: ");
                Set<Thread> threads = Thread.getAllStackTraces().keySet();
                if (threads != null) {
                    builder.append(threads.size()).append("\n");
                    for (Thread thread : threads) {
                        builder.append(thread).append(":").append(thread.getState()).append("\n");
                    }
                }

                if (builder.length() > 0) {
                    // The dialog factory can return null, and then the dump is dropped without
                    // being shown.
                    EcDebugDialog dialog = VirtualDialogFactory.create(EcDebugDialog.class);
                    if (dialog != null) {
                        dialog.setText(builder.toString());
                        dialog.show();
                    }
                }

            }
        });
        vShareIflytekLog.setOnClickListener(new OnSingleClickListener() {
            // Shows a loading indicator, zips the active speech directory into Active.zip on a
            // worker thread, then returns to the main thread to hide the indicator and share the
            // zip. UI calls must stay on the main thread.
            @Override
            public void onSingleClick(View v) {
                MirrorLoadingUtils.show(getContext());
                CBThreadPoolExecutor.runOnSubThread(() -> {
                    FileStorageManager.zipDir(IFlytekUnZipUtil.getActiveDir(), "Active.zip", new FileStorageManager.ZipRunnable<File>() {
                        @Override
                        public void run(File file) {
                            CBThreadPoolExecutor.runOnMainThread(() -> {
                                MirrorLoadingUtils.dismiss();
                                shareFile(file);
                            });
                        }
                    });
                });
            }
        });

        btMvwSettingPage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ActivityBridge.getImpl().addFragment(new ThresholdWordAdjustFragment());
            }
        });

        // The group-owner intent row is shown only while its enable flag is set; the checkbox
        // keeps both the visibility and the stored flag in step.
        final boolean enabledChangeGroupOwnerIntent = DebugManager.get().enableChangeGroupOwnerIntent();

        vGroupOwnerIntentContainer.setVisibility(enabledChangeGroupOwnerIntent ? View.VISIBLE : View.GONE);
        vGroupOwnerIntentChecked.setChecked(enabledChangeGroupOwnerIntent);
        vGroupOwnerIntentChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                vGroupOwnerIntentContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                DebugManager.get().setChangeGroupOwnerIntentEnabled(isChecked);
            }
        });
        vGroupOwnerIntent.setText(String.format("%s", DebugManager.get().getGroupOwnerIntent()));
        // Each click reads the stored value, not the label, and steps by 1. A value of 15 or more
        // blocks adding, so 14 becomes 15 and then stops.
        vGroupOwnerIntentAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentIntent = DebugManager.get().getGroupOwnerIntent();
                if (currentIntent >= 15) return;
                currentIntent += 1;
                DebugManager.get().setOwnerIntent(currentIntent);
                vGroupOwnerIntent.setText(String.format("%s", currentIntent));
            }
        });
        // Stepping down stops at -1: 0 becomes -1, and the next click returns early. Together with
        // the add button, the value stays between -1 and 15 if it starts there.
        vGroupOwnerIntentReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentIntent = DebugManager.get().getGroupOwnerIntent();
                if (currentIntent <= -1) return;
                currentIntent -= 1;
                DebugManager.get().setOwnerIntent(currentIntent);
                vGroupOwnerIntent.setText(String.format("%s", currentIntent));
            }
        });

        // Same show-and-store pattern as the group-owner intent, applied to the MVW word intent.
        final boolean enabledChangeMvwWordIntent = DebugManager.get().enableChangeMvwWordIntent();
        vMvwWordIntentContainer.setVisibility(enabledChangeMvwWordIntent ? View.VISIBLE : View.GONE);
        vMvwWordIntentChecked.setChecked(enabledChangeMvwWordIntent);
        vMvwWordIntentChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                vMvwWordIntentContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                DebugManager.get().setChangeMvwWordIntentEnabled(isChecked);
            }
        });
        vMvwWordIntent.setText(String.format("%s", DebugManager.get().getMvwWordIntent()));
        // Steps of 50; adding is blocked once the value is 1500 or more. 1450 becomes 1500 and
        // then stops, but a start of 1480 would reach 1530, because the check happens before the
        // step.
        vMvwWordIntentAdd.setOnClickListener(v -> {
            int currentValue = DebugManager.get().getMvwWordIntent();
            if (currentValue >= 1500) return;
            currentValue += 50;
            DebugManager.get().setMvwWordIntent(currentValue);
            vMvwWordIntent.setText(String.format("%s", currentValue));
        });
        // Lowering is blocked at 500 or below, so 550 becomes 500 and then stops.
        vMvwWordIntentReduce.setOnClickListener(v -> {
            int currentValue = DebugManager.get().getMvwWordIntent();
            if (currentValue <= 500) return;
            currentValue -= 50;
            DebugManager.get().setMvwWordIntent(currentValue);
            vMvwWordIntent.setText(String.format("%s", currentValue));
        });

        vSelectEnvironment.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showSingleChoiceItemsDialog();
            }
        });

    }

    /**
     * Writes the speed into tvCurrentSpeed after a fixed prefix, for example 70 shown after the
     * label.
     */
    public final void updateEmulatorSpeed(int speed) {
        StringBuilder builder = new StringBuilder();
        builder.append("模拟导航速度：");
        builder.append(speed);

        String stringSpeed = builder.toString();
        tvCurrentSpeed.setText(stringSpeed);

    }

    /**
     * Sends the file with ACTION_SEND through a content URI. It does nothing if the fragment is
     * detached, because mActivity and startActivity need a host.
     */
    public final void shareFile(File file) {
        if (!isAdded()) {
            L.e("DebugFragment", "share error, not attached to Activity");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The authority is the package name plus .fileprovider, which must match a
            // FileProvider declared in the manifest. getUriForFile throws for a file outside that
            // provider's configured paths, and the catch below logs the error.
            intent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(mActivity.getApplicationContext(), mActivity.getPackageName() + ".fileprovider", file));
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type is text/plain for every share, including the Active.zip archive.
            intent.setType("text/plain");
            startActivity(intent);
        } catch (Exception e) {
            L.e(getSelfTag(), "shareFile()  e == " + e);
        }
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        vAppInfo.setTextColor(theme.color(R.color.C_Text_Main));
        vDeviceIdTitle.setTextColor(theme.color(R.color.C_Text_Main));
        vDeviceId.setTextColor(theme.color(R.color.C_Text_Main));
        vCopyDeviceId.setTextColor(theme.color(R.color.C_Text_Main));
        vAppLog.setTextColor(theme.color(R.color.C_Text_Main));
        vShareLog.setTextColor(theme.color(R.color.C_Text_Main));
        vWritePXSJLog.setTextColor(theme.color(R.color.C_Text_Main));
        vWritePXSJInstallLog.setTextColor(theme.color(R.color.C_Text_Main));
        vWritePXSJUnInstallLog.setTextColor(theme.color(R.color.C_Text_Main));
        vWritePXSJStartLog.setTextColor(theme.color(R.color.C_Text_Main));
        vViewPanicLog.setTextColor(theme.color(R.color.C_Text_Main));
        vWriteAoaLog.setTextColor(theme.color(R.color.C_Text_Main));
        vEnvironment.setTextColor(theme.color(R.color.C_Text_Main));
        vDebugTouchCoord.setTextColor(theme.color(R.color.C_Text_Main));
        vWriteVoice2File.setTextColor(theme.color(R.color.C_Text_Main));
        vEmulateNavigation.setTextColor(theme.color(R.color.C_Text_Main));
        vEnableMVW.setTextColor(theme.color(R.color.C_Text_Main));
        vPermissionChecked.setTextColor(theme.color(R.color.C_Text_Main));
        vSoundMixCheck.setTextColor(theme.color(R.color.C_Text_Main));
        vCbAudioFocusLog.setTextColor(theme.color(R.color.C_Text_Main));
        vBlueToothCheck.setTextColor(theme.color(R.color.C_Text_Main));
        vShowEncodeFps.setTextColor(theme.color(R.color.C_Text_Main));
        vBleLog.setTextColor(theme.color(R.color.C_Text_Main));
        btn_dump_sys.setTextColor(theme.color(R.color.C_Text_Main));
        vLocalRomBtn.setTextColor(theme.color(R.color.C_Text_Main));
        vLocalRomInfo.setTextColor(theme.color(R.color.C_Text_Main));
        vWriteIMLog.setTextColor(theme.color(R.color.C_Text_Main));
        vEnableTestDelay.setTextColor(theme.color(R.color.C_Text_Main));
        vEnableSaveH264ToFile.setTextColor(theme.color(R.color.C_Text_Main));
        vWritrMDNSLog.setTextColor(theme.color(R.color.C_Text_Main));
        vShareIflytekLog.setTextColor(theme.color(R.color.C_Text_Main));
        vGroupOwnerIntentChecked.setTextColor(theme.color(R.color.C_Text_Main));
        vGroupOwnerIntent.setTextColor(theme.color(R.color.C_Text_Main));

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public Button vSoundMixCheck;
    public CheckBox vGroupOwnerIntentChecked;
    public LinearLayout vGroupOwnerIntentContainer;
    public TextView vGroupOwnerIntent;
    public Button vGroupOwnerIntentAdd;
    public Button vGroupOwnerIntentReduce;


    /**
     * Lists every EnvironmentType by its description and preselects the stored one; if none
     * matches, item 0 stays preselected. With values A, B and C and B stored, item 1 starts
     * checked.
     */
    public final void showSingleChoiceItemsDialog() {
        final EnvironmentType environmentType = DebugManager.get().getEnvironmentType();
        final int nameId;
        final String[] items;
        final EnvironmentType[] values;
        {
            values = EnvironmentType.values();
            items = new String[values.length];
            int defItem = 0;
            for (int i = 0; i < values.length; i++) {
                EnvironmentType environment = values[i];
                items[i] = environment.description();
                if (environment == environmentType) {
                    defItem = i;
                }
            }
            nameId = defItem;
        }
        // The item-click listener is null, so the selection is read only when OK is pressed; the
        // title says the change takes effect after a restart.
        new AlertDialog.Builder(mActivity)
                .setTitle("切换环境（重启后生效）")
                .setSingleChoiceItems(items, nameId, null)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alertDialog = (AlertDialog) dialog;
                        ListView listView = alertDialog.getListView();
                        // Because an item is always preselected, the checked position is a valid
                        // index into values, and that entry is stored as the new environment.
                        int checkedItemPosition = listView.getCheckedItemPosition();
                        DebugManager.get().setEnvironmentType(values[checkedItemPosition]);
                    }
                })
                .create()
                .show();
    }
}
