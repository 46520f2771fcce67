package net.fennora.sytaren.common.bluetoothpair;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.base.mirror.DialogContainer;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_CAR_BLUETOOTH_SETTING;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;

/**
 * The car screen's ask to pair the phone with the car's Bluetooth, shown while the car link is up
 * and the car's Bluetooth is not. It stays until the link comes (BluetoothAutoLinkHelper then
 * closes it) or the user skips; after the check times out it tells the user to pair by hand.
 */
public class MirrorAutoPairDialog extends MirrorStandardDialog implements BluetoothAutoLinkHelper.OnAutoPairConnectListener {

    /** What the pair prompts hand back to BluetoothAutoLinkHelper. */
    public interface IDialogCallBack {
        /** The user wants to go on without Bluetooth. */
        void JumpOver();

        void onDismiss();

        /** The skip control of a prompt was used. */
        default void onJumpHandle() {
            JumpOver();
        }
    }

    @Nullable
    private IDialogCallBack dialogCallBack;
    private boolean timeOut;

    public MirrorAutoPairDialog(@NonNull DialogContainer container) {
        super(container);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getRootView().setTag(MirrorAutoPairDialog.class.getSimpleName());
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setDismissOnProjectionConnected(false);
        setTitle(R.string.please_connect_bluetooth);
        setCancelText(R.string.easy_conn_dialog_skip);
        setEnterText(R.string.auto_pair_bluetooth_setting);
        vCancel.setOnClickListener(v -> {
            if (dialogCallBack != null) {
                dialogCallBack.onJumpHandle();
            }
        });
        vEnter.setOnClickListener(v -> openBluetoothSetting());
        showState();
    }

    private void openBluetoothSetting() {
        PXCForCar pxcForCar = PXCService.getInstance(getContext()).getPXCForCar();
        if (pxcForCar.supportBTSetting()) {
            pxcForCar.addSendCmdIfConnected(new ECP_P2C_CAR_BLUETOOTH_SETTING(getContext()));
        } else {
            BluetoothAutoLinkHelper.getInstance().openBluetoothSetting();
        }
    }

    private void showState() {
        if (timeOut) {
            setContent(R.string.auto_pair_time_out);
            return;
        }
        String name = BluetoothAutoLinkHelper.getInstance().getBlueToothName();
        setContent(getResources().getString(R.string.auto_pair_content, TextUtils.isEmpty(name) ? "" : name));
    }

    public void setDialogCallBack(@Nullable IDialogCallBack dialogCallBack) {
        this.dialogCallBack = dialogCallBack;
    }

    @Override
    public void onShow() {
        super.onShow();
        BluetoothAutoLinkHelper.getInstance().addConnectListener(this);
    }

    @Override
    public void onDismiss(int reason) {
        super.onDismiss(reason);
        BluetoothAutoLinkHelper.getInstance().removeListener(this);
        if (dialogCallBack != null) {
            dialogCallBack.onDismiss();
        }
    }

    /** Linked: the helper closes this dialog. */
    @Override
    public boolean onConnected() {
        return true;
    }

    @Override
    public void onDisconnected() {
        CBThreadPoolExecutor.runOnMainThread(this::showState);
    }

    /** The check gave up: the user is told to pair in the car's settings. */
    @Override
    public void onTimeOut() {
        timeOut = true;
        CBThreadPoolExecutor.runOnMainThread(this::showState);
    }

    @Override
    public void onStateChange() {
        CBThreadPoolExecutor.runOnMainThread(this::showState);
    }
}
