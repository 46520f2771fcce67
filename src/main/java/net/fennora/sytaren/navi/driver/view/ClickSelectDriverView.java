package net.fennora.sytaren.navi.driver.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.driver.bean.DriverData;
import net.fennora.sytaren.theme.Theme;

/**
 * The controls of the phone map's point picking (ClickSelectDriver): the address of the point
 * under the centre pin, what picking it does (set home, set company, set the group room's end,
 * else go there; a favourite switch for the last), the search field, voice, traffic, zoom and
 * back. The bottom panel rises while the map is touched.
 */
public class ClickSelectDriverView extends FrameLayout {

    /** What the driver does with the controls. */
    public interface OnActionListener {
        void onBackClick();

        void onTopInputClick();

        void onLocationClick();

        void onTrafficClick(boolean isOpen);

        void onVoiceClick();

        void onZoomInClick();

        void onZoomOutClick();

        void onFavoriteClick(@NonNull String currentAddress, @NonNull String favStr);

        void onActionClick(@NonNull String currentAddress);
    }

    @Nullable
    private OnActionListener listener;
    private final View panel;
    private final TextView addressView;
    private final TextView favoriteView;
    private final TextView actionView;
    private final TextView trafficView;
    private boolean trafficOpen;

    public ClickSelectDriverView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.navi_view_click_select, this);
        panel = findViewById(R.id.ll_panel);
        addressView = findViewById(R.id.tv_address);
        favoriteView = findViewById(R.id.tv_favorite);
        actionView = findViewById(R.id.tv_action);
        trafficView = findViewById(R.id.tv_traffic);
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            if (listener != null) listener.onBackClick();
        });
        findViewById(R.id.tv_top_input).setOnClickListener(v -> {
            if (listener != null) listener.onTopInputClick();
        });
        findViewById(R.id.iv_location).setOnClickListener(v -> {
            if (listener != null) listener.onLocationClick();
        });
        trafficView.setOnClickListener(v -> {
            if (listener != null) listener.onTrafficClick(!trafficOpen);
        });
        findViewById(R.id.tv_voice).setOnClickListener(v -> {
            if (listener != null) listener.onVoiceClick();
        });
        findViewById(R.id.zoom_in).setOnClickListener(v -> {
            if (listener != null) listener.onZoomInClick();
        });
        findViewById(R.id.zoom_out).setOnClickListener(v -> {
            if (listener != null) listener.onZoomOutClick();
        });
        favoriteView.setOnClickListener(v -> {
            if (listener != null) listener.onFavoriteClick(addressView.getText().toString(), favoriteView.getText().toString());
        });
        actionView.setOnClickListener(v -> {
            if (listener != null) listener.onActionClick(addressView.getText().toString());
        });
    }

    public void setActionListener(@Nullable OnActionListener listener) {
        this.listener = listener;
    }

    /** The action follows the page's order: 0 home, 1 company, 8 the group room's end, else go there. */
    public void onAddToMap(@NonNull DriverData data) {
        int orderId = data.getOrderId();
        @StringRes int action;
        switch (orderId) {
            case 0:
                action = R.string.set_home;
                break;
            case 1:
                action = R.string.set_company;
                break;
            case 8:
                action = R.string.set_end_point;
                break;
            default:
                action = R.string.go_here;
                break;
        }
        actionView.setText(action);
        favoriteView.setVisibility(orderId == -1 ? VISIBLE : GONE);
    }

    public void updateAddress(@Nullable String address) {
        addressView.setText(address);
    }

    public void updateFavoriteAddress(@Nullable String address, @StringRes int favorite) {
        addressView.setText(address);
        favoriteView.setText(favorite);
    }

    public void onTrafficEnabled(boolean enabled) {
        trafficOpen = enabled;
        trafficView.setSelected(enabled);
        trafficView.setBackgroundColor(enabled ? 0xFF2E7D32 : 0xFF2D3A4A);
    }

    public void onThemeChanged(@NonNull Theme theme) {
        panel.setBackgroundColor(theme.isMapNight() ? 0xE61E2A38 : 0xE6455A64);
    }

    public void startUpAnimation(@NonNull Animation animation) {
        panel.startAnimation(animation);
    }

    public void startDownAnimation(@NonNull Animation animation) {
        panel.startAnimation(animation);
    }
}
