/*
 * Shows a Bluetooth panel in the floating mirror window: it inflates its layout, looks up the
 * icon, name, back and jump views, and applies the default floating-mirror theme. Clicking back
 * sends a Bluetooth-setting command to the car when the car supports it. Clicking jump goes to the
 * dialog callback set through setDialogCallBack. The constructor must inflate, then call initView,
 * then apply the theme, because theming reads the view fields that initView fills.
 */
package net.fennora.sytaren.common.bluetoothpair;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_CAR_BLUETOOTH_SETTING;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.MirrorForceThemeUtil;

public class MirrorFloatMirrorBluetoothView extends ConstraintLayout implements OnThemeChangedListener {

    public ImageView iconView;
    public TextView nameView;
    public TextView backView;
    public TextView jumpView;
    /**
     * Stays null until setDialogCallBack is called, and jump clicks do nothing while it is null.
     */
    public MirrorAutoPairDialog.IDialogCallBack dialogCallBack;


    public MirrorFloatMirrorBluetoothView(@NonNull Context context) {
        this(context, null);
    }

    public MirrorFloatMirrorBluetoothView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MirrorFloatMirrorBluetoothView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before initView, since findViewById only finds children that this call has
        // added to the layout.
        inflate(context, R.layout.view_float_mirror_bluetooth, this);
        initView();
        // Runs after initView because onThemeChanged uses all four view fields, and calling it
        // earlier would throw a NullPointerException.
        onThemeChanged(MirrorForceThemeUtil.getFloatMirrorDefaultTheme());
    }

    public void initView() {
        iconView = findViewById(R.id_2.iv_icon);
        backView = findViewById(R.id_2.tv_back);
        nameView = findViewById(R.id_2.tv_name);
        jumpView = findViewById(R.id_2.tv_jump);
        // The listener below captures this instance and reuses it on every click.
        PXCForCar p2cForCar = PXCService.getInstance(getContext()).getPXCForCar();
        // Support is checked once here to hide the button, and checked again on each click, so a
        // visible button sends only if support still holds at click time.
        if (!p2cForCar.supportBTSetting()) {
            backView.setVisibility(GONE);
        }
        backView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (p2cForCar.supportBTSetting()) {
                    p2cForCar.addSendCmdIfConnected(new ECP_P2C_CAR_BLUETOOTH_SETTING(getContext()));
                } else {
                    L.d("MirrorFloatMirrorBluetoothView", "tvSure not support bt setting");
                }
            }
        });
        jumpView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (dialogCallBack != null) {
                    dialogCallBack.onJumpHandle();
                }
            }
        });
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        // Every color and drawable comes from the given theme, so calling this again with another
        // theme fully restyles the panel.
        setBackgroundColor(theme.color(R.color.c_nav_mask_bg));
        iconView.setImageDrawable(theme.drawable(getContext(),R.drawable.theme_ivi_float_img_bluetooth));
        nameView.setTextColor(theme.color(R.color.c_t1));
        backView.setTextColor(theme.color(R.color.c_t3));
        backView.setBackground(theme.drawable(getContext(),R.drawable.theme_bg_radius_3_button));
        jumpView.setTextColor(theme.color(R.color.c_t5));
    }

    public void setDialogCallBack(MirrorAutoPairDialog.IDialogCallBack dialogCallBack) {
        this.dialogCallBack = dialogCallBack;
    }
}
