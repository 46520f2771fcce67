/*
 * Shows the connected HUD device as a card with name and MAC, an optional version row and a status
 * line, and recolours itself on theme changes. show() hides the version row until setVersion
 * reveals it again, so setVersion must come after show(). Status text is set by the setTvStatus
 * methods and saved by onDestroy under a fixed key. showStatusDefault reads that key back, so the
 * last status survives recreation of the view. Taps on the device row are forwarded to the
 * optional OnActionListener.
 */
package net.fennora.sytaren.system.view.hud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.SpUtil;

public class HudDeviceConnectedView extends LinearLayout implements OnThemeChangedListener {
    public static final String TAG = "HudDeviceConnectedView";

    public final View vConnectedItem;
    public final View vVersionItem;
    public final TextView vDeviceName;
    public final TextView vDeviceMac;
    public final TextView vVersionName;
    public final TextView vVersionCode;
    public OnActionListener mActionListener;
    public final TextView vStatus;

    public HudDeviceConnectedView(Context context) {
        this(context, null);
    }

    public HudDeviceConnectedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HudDeviceConnectedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_hud_device_connected, this);

        // Both item rows reuse the same child ids, so each child is looked up inside its own row
        // container rather than on the whole view.
        vConnectedItem = findViewById(R.id.v_connected_item);
        vDeviceName = vConnectedItem.findViewById(R.id.tv_name);
        vDeviceMac = vConnectedItem.findViewById(R.id.tv_address);
        vConnectedItem.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mActionListener != null) mActionListener.onDisconnectedYetDeviceClick();
            }
        });

        vVersionItem = findViewById(R.id.v_version_item);
        // findViewById returns the first matching v_item in the tree, and only that one is made
        // non-clickable.
        findViewById(R.id.v_item).setClickable(false);
        vVersionName = vVersionItem.findViewById(R.id.tv_name);
        vVersionCode = vVersionItem.findViewById(R.id.tv_address);
        vVersionName.setText(R.string.wrc_version);

        vStatus = findViewById(R.id.tv_status);
    }

    public void setDevice(@NonNull IDevice device) {
        vDeviceName.setText(device.name);
        vDeviceMac.setText(device.getShowMac());
    }

    public void setVersion(@NonNull IDevice device) {
        vVersionCode.setText(device.getShowVersionCode());
        vVersionItem.setVisibility(VISIBLE);
    }

    public void show() {
        // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when
        // setVersion reveals it.
        vVersionItem.setVisibility(INVISIBLE);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setActionListener(OnActionListener listener) {
        this.mActionListener = listener;
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        setBackgroundColor(theme.color(R.color.P_Scend_bg));
        vConnectedItem.setBackgroundColor(theme.color(R.color.P_List_bg));
        vVersionItem.setBackgroundColor(theme.color(R.color.P_List_bg));

        vDeviceName.setTextColor(theme.color(R.color.P_Text_main));
        vDeviceMac.setTextColor(theme.color(R.color.P_Text_scend));
        vVersionName.setTextColor(theme.color(R.color.P_Text_main));
        vVersionCode.setTextColor(theme.color(R.color.P_Text_scend));
        vStatus.setTextColor(theme.color(R.color.P_Text_scend));
    }

    /**
     * The text is set directly, so this must be called on the UI thread. The string's placeholder
     * receives, for example, "5s" for second 5.
     */
    public void setTvStatusToWaiting(int second) {
        if (vStatus != null) {
            String result = String.format(getContext().getString(R.string.hud_connected_and_screencast_ing),
                    second + "s");
            vStatus.setText(result);
        }
    }

    public void setTvStatusToHUD() {
        if (vStatus != null) {
            // The update is posted to the view's queue so callers on other threads can change the
            // text; it lands on the UI thread later.
            post(() -> {
                String result = getContext().getString(R.string.hud_connected_success);
                vStatus.setText(result);
            });
        }
    }

    public void setTvStatusToNavi() {
        if (vStatus != null) {
            post(() -> {
                String result = getContext().getString(R.string.hud_connected_hint_navi);
                vStatus.setText(result);
            });
        }
    }

    public void setTvStatusByIds(int id) {
        if (vStatus != null) {
            post(() -> {
                vStatus.setText(getContext().getString(id));
            });
        }
    }

    public void showStatusDefault() {
        if (vStatus != null) {
            // Falls back to the success text when onDestroy has stored nothing yet.
            String result = SpUtil.getString(getContext(), "KEY_BLE_DEVICES_STATUS_DEFAULT_SHOW", getContext().getString(R.string.hud_connected_success));
            vStatus.setText(result);
        }
    }

    public void onDestroy() {
        if (vStatus != null) {
            // Saves whatever is currently shown, so showStatusDefault on the next view restores
            // it.
            SpUtil.put(getContext(), "KEY_BLE_DEVICES_STATUS_DEFAULT_SHOW", vStatus.getText());
        }
    }

    public interface OnActionListener {
        void onDisconnectedYetDeviceClick();
    }
}
