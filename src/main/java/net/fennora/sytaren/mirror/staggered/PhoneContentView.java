package net.fennora.sytaren.mirror.staggered;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;

/**
 * The phone home's main page (PhoneStandardGridManager page 0): the car link's state with a back
 * button, the map card with its home and company buttons, and the card that opens the grid of
 * more apps. The connect row shows only while the connect state is to be shown.
 */
public class PhoneContentView extends LinearLayout {

    /** The cards of the page. */
    public interface OnCardClickListener {
        void onBackClickListener();

        void onMapCardClickListener();

        void onPhoneMoreCardClick();
    }

    /** The map card and its two buttons. */
    public interface OnMapClickListener {
        void onMapCardClickListener();

        void onMapHomeClickListener();

        void onMapCompanyClickListener();
    }

    private final LinearLayout vConnectRow;
    private final TextView vConnectState;
    private final LinearLayout vContainer;
    private final TextView vMapTitle;
    private final TextView vMoreApps;
    @Nullable
    private OnCardClickListener mCardClickListener;
    @Nullable
    private OnMapClickListener mMapClickListener;
    private boolean projecting;

    public PhoneContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        vConnectRow = new LinearLayout(context);
        Button back = new Button(context);
        back.setText(R.string.phone_content_back);
        back.setOnClickListener(v -> {
            if (mCardClickListener != null) {
                mCardClickListener.onBackClickListener();
            }
        });
        vConnectState = new TextView(context);
        vConnectRow.addView(back);
        vConnectRow.addView(vConnectState);
        addView(vConnectRow);

        vContainer = new LinearLayout(context);
        vContainer.setOrientation(VERTICAL);
        vMapTitle = new TextView(context);
        vMapTitle.setText(R.string.phone_content_map);
        vMapTitle.setOnClickListener(v -> {
            if (mMapClickListener != null) {
                mMapClickListener.onMapCardClickListener();
            } else if (mCardClickListener != null) {
                mCardClickListener.onMapCardClickListener();
            }
        });
        Button home = new Button(context);
        home.setText(R.string.home);
        home.setOnClickListener(v -> {
            if (mMapClickListener != null) {
                mMapClickListener.onMapHomeClickListener();
            }
        });
        Button company = new Button(context);
        company.setText(R.string.company);
        company.setOnClickListener(v -> {
            if (mMapClickListener != null) {
                mMapClickListener.onMapCompanyClickListener();
            }
        });
        vMoreApps = new TextView(context);
        vMoreApps.setText(R.string.phone_content_more_apps);
        vMoreApps.setOnClickListener(v -> {
            if (mCardClickListener != null) {
                mCardClickListener.onPhoneMoreCardClick();
            }
        });
        vContainer.addView(vMapTitle);
        vContainer.addView(home);
        vContainer.addView(company);
        vContainer.addView(vMoreApps);
        addView(vContainer);

        refreshConnectState();
        onThemeChange(ThemeManager.get().getTheme(context));
    }

    public void setOnCardClickListener(@Nullable OnCardClickListener listener) {
        mCardClickListener = listener;
    }

    public void setCardMapClickListener(@Nullable OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void refreshConnectState() {
        boolean connected = PXCService.getInstance(getContext()).getPXCForCar().isConnecting();
        int state = !connected ? R.string.connect_status_disconnected
                : projecting ? R.string.connect_status_projecting : R.string.connect_status_connected;
        vConnectState.setText(state);
    }

    public void onResume() {
        refreshConnectState();
    }

    public void onPause() {
    }

    public void onPXCConnectStateChange(boolean isConnected) {
        refreshConnectState();
    }

    public void onProjectionStatusChanged(boolean isProjection) {
        projecting = isProjection;
        refreshConnectState();
    }

    /** Shows or hides the cards. */
    public void setContainerVisibility(boolean isVisible) {
        vContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the connect row. */
    public void setConnectVisibility(boolean visible) {
        vConnectRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void onThemeChange(@NonNull Theme theme) {
        vConnectState.setTextColor(theme.color(R.color.P_Text_main));
        vMapTitle.setTextColor(theme.color(R.color.P_Text_main));
        vMoreApps.setTextColor(theme.color(R.color.P_Text_main));
    }

    public void onDestroy() {
        mCardClickListener = null;
        mMapClickListener = null;
    }
}
