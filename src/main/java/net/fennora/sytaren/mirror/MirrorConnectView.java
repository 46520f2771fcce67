package net.fennora.sytaren.mirror;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.sdk_communication.PXCService;

/**
 * The phone's connect page (PhoneStandardConnectManager): what to do, whether the car is linked,
 * and the button that leaves the page through the action listener.
 */
public class MirrorConnectView extends LinearLayout {

    /** The page's one action: leaving it. */
    public interface OnActionListener {
        void onExit();
    }

    private final TextView vState;
    @Nullable
    private OnActionListener mActionListener;

    public MirrorConnectView(Context context) {
        this(context, null);
    }

    public MirrorConnectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView title = new TextView(context);
        title.setText(R.string.connect_page_title);
        vState = new TextView(context);
        Button exit = new Button(context);
        exit.setText(R.string.connect_page_exit);
        exit.setOnClickListener(v -> {
            OnActionListener listener = mActionListener;
            if (listener != null) {
                listener.onExit();
            }
        });
        addView(title);
        addView(vState);
        addView(exit);
        refreshConnectState();
    }

    public void setActionListener(@Nullable OnActionListener listener) {
        mActionListener = listener;
    }

    public void refreshConnectState() {
        boolean connected = PXCService.getInstance(getContext()).getPXCForCar().isConnecting();
        vState.setText(connected ? R.string.connect_status_connected : R.string.connect_status_disconnected);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshConnectState();
    }

    public void onDestroy() {
        mActionListener = null;
    }
}
