package net.fennora.sytaren.common.bluetoothpair;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.view.BaseCoverLayout;
import net.fennora.sytaren.common.view.CoverStateView;
import net.fennora.sytaren.utils.BlueToothPhoneTools;

/**
 * The phone's page over the app while the car waits for the phone's Bluetooth: the car's name, a
 * button to the Bluetooth settings (or to switch Bluetooth on) and one to skip. It leaves once the
 * link comes or the user skips; BluetoothAutoLinkHelper then replays what waited for it.
 */
public class AutoPairCover extends CoverStateView implements BluetoothAutoLinkHelper.OnAutoPairConnectListener {

    private TextView vContent;
    private boolean timeOut;

    public AutoPairCover(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseCoverLayout.CoverPageType getPage() {
        return BaseCoverLayout.CoverPageType.PAGE_NORMAL_LAYOUT;
    }

    @Override
    public String tag() {
        return "AutoPairCover";
    }

    @Override
    public int getLayoutId() {
        return R.layout.cover_auto_pair;
    }

    @Override
    public void onCreate() {
        vContent = findViewById(R.id.tv_auto_pair_content);
        findViewById(R.id.btn_auto_pair_setting).setOnClickListener(v -> {
            BluetoothAutoLinkHelper helper = BluetoothAutoLinkHelper.getInstance();
            if (!BlueToothPhoneTools.isBlueToothOpen() && mActivity != null) {
                helper.enableBlueTooth(mActivity);
            } else {
                helper.openBluetoothSetting();
            }
        });
        findViewById(R.id.btn_auto_pair_skip).setOnClickListener(v -> BluetoothAutoLinkHelper.getInstance().autoPairCallBack.onJumpHandle());
        showState();
    }

    private void showState() {
        if (vContent == null) {
            return;
        }
        if (timeOut) {
            vContent.setText(R.string.auto_pair_time_out);
        } else {
            String name = BluetoothAutoLinkHelper.getInstance().getBlueToothName();
            vContent.setText(getResources().getString(R.string.auto_pair_content, TextUtils.isEmpty(name) ? "" : name));
        }
    }

    @Override
    public void onShow() {
        BluetoothAutoLinkHelper.getInstance().addConnectListener(this);
    }

    @Override
    public void onHide() {
        BluetoothAutoLinkHelper.getInstance().removeListener(this);
    }

    /** The cover waits for the link: back does not close it. */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    /** Linked (or skipped): the cover leaves, after the helper's walk over its listeners. */
    @Override
    public boolean onConnected() {
        post(() -> {
            ViewParent parent = getParent();
            if (parent instanceof BaseCoverLayout) {
                ((BaseCoverLayout) parent).removeCover(this);
            }
        });
        return true;
    }

    @Override
    public void onDisconnected() {
        CBThreadPoolExecutor.runOnMainThread(this::showState);
    }

    public void onTimeOut() {
        timeOut = true;
        CBThreadPoolExecutor.runOnMainThread(this::showState);
    }

    @Override
    public void onStateChange() {
        CBThreadPoolExecutor.runOnMainThread(this::showState);
    }
}
