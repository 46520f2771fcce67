package net.fennora.sytaren.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;

/**
 * The car link's status floating over the phone's map home: one line (connected or not) that a
 * tap expands to also tell whether the phone is shown on the car screen; a tap outside collapses
 * it (PhoneStandardRoot).
 */
public class ConnectStatusFloatLayout extends LinearLayout {

    private final TextView vStatus;
    private final TextView vDetail;
    private boolean expanded;
    private boolean projecting;

    public ConnectStatusFloatLayout(Context context) {
        this(context, null);
    }

    public ConnectStatusFloatLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        vStatus = new TextView(context);
        vDetail = new TextView(context);
        vDetail.setVisibility(GONE);
        addView(vStatus);
        addView(vDetail);
        setOnClickListener(v -> {
            if (expanded) {
                collapseView();
            } else {
                expandView();
            }
        });
        projecting = MediaProjectService.getInstance().isProjectionConnected();
        refreshConnectState();
        onThemeChanged(ThemeManager.get().getTheme(context));
    }

    /** The raw screen point lies on this float while it shows. */
    public boolean isInClickField(int x, int y) {
        if (getVisibility() != VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        return getGlobalVisibleRect(rect) && rect.contains(x, y);
    }

    public boolean isExpandState() {
        return expanded;
    }

    public void expandView() {
        expanded = true;
        vDetail.setVisibility(VISIBLE);
    }

    public void collapseView() {
        expanded = false;
        vDetail.setVisibility(GONE);
    }

    public void onResume() {
        refreshConnectState();
    }

    public void refreshConnectState() {
        boolean connected = PXCService.getInstance(getContext()).getPXCForCar().isConnecting();
        vStatus.setText(connected ? R.string.connect_status_connected : R.string.connect_status_disconnected);
        vDetail.setText(projecting ? R.string.connect_status_projecting : R.string.connect_status_not_projecting);
    }

    public void onThemeChanged(@NonNull Theme theme) {
        vStatus.setTextColor(theme.color(R.color.P_Text_main));
        vDetail.setTextColor(theme.color(R.color.P_Text_scend));
    }

    public void onProjectionStatusChanged(boolean isProjectionConnected) {
        projecting = isProjectionConnected;
        refreshConnectState();
    }

    public void onPXCConnectStateChange() {
        refreshConnectState();
    }

    public void onDestroy() {
        setOnClickListener(null);
        collapseView();
    }
}
