/*
 * Debug row that shows the identifier from AppUtil.getImei and hides two rapid-tap gestures. Eight
 * taps on the title within three seconds flip DebugManager's OTA debug flag and refresh the
 * identifier. Five taps on the identifier within three seconds ask the host listener to open more
 * options. Each gesture keeps its own history of the last ten tap times inside its anonymous
 * listener, so the two counts never mix. A long press on the title, the identifier or the card
 * copies the identifier text currently shown.
 */
package net.fennora.sytaren.system.view.debug;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.system.R;

public class DebugDeviceInfoItem extends ConstraintLayout {
    public final View vCard;
    public final TextView vDeviceIdTitle;
    public final TextView vDeviceId;

    public DebugDeviceInfoItem(@NonNull Context context) {
        this(context, null);
    }

    public DebugDeviceInfoItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DebugDeviceInfoItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.debug_device_info_item, this);
        vCard = findViewById(R.id.v_card);
        vDeviceIdTitle = findViewById(R.id.tv_uuid);
        vDeviceId = findViewById(R.id.tv_device_id);
        initText();
        initListener();
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Null until set; the five-tap gesture checks for null and otherwise does nothing beyond
     * resetting its history.
     */
    public OnActionListener actionListener;

    private void initListener() {

        vDeviceIdTitle.setOnClickListener(new OnClickListener() {

            @NonNull
            public long[] mHints = new long[10];

            @Override
            public void onClick(View v) {
                // Shifts the history left by one, dropping the oldest entry, and stores the newest
                // uptime at index 9, so indices 2 through 9 hold the last eight taps.
                System.arraycopy(this.mHints, 1, this.mHints, 0, this.mHints.length - 1);
                this.mHints[this.mHints.length - 1] = SystemClock.uptimeMillis();
                // Example: eight taps 300 ms apart put the first one at index 2, 2100 ms before
                // the check, so the gesture fires. With fewer taps, index 2 still holds zero and
                // the check fails unless the device has been up for less than three seconds.
                if (SystemClock.uptimeMillis() - this.mHints[2] <= 3000L) {
                    // Resetting the history means the next trigger needs a full new run of taps,
                    // not just one more.
                    this.mHints = new long[10];
                    DebugManager.get().setDebugOTA(!DebugManager.get().isDebugOTA());
                    vDeviceId.setText(AppUtil.getImei(getContext()));
                }
            }
        });
        vDeviceId.setOnClickListener(new OnClickListener() {

            @NonNull
            public long[] mHints = new long[10];

            @Override
            public void onClick(View v) {
                System.arraycopy(this.mHints, 1, this.mHints, 0, this.mHints.length - 1);
                this.mHints[this.mHints.length - 1] = SystemClock.uptimeMillis();
                // Same history as above but checked at index 5, so the last five taps, held in
                // indices 5 through 9, must fall within 3000 ms.
                if (SystemClock.uptimeMillis() - this.mHints[5] <= 3000L) {
                    this.mHints = new long[10];
                    if (actionListener != null) {
                        actionListener.onOpenMoreClick();
                    }
                }
            }
        });


        // One listener shared by three views. It reads vDeviceId's text at the moment of the
        // press, so after a refresh it copies the new value. Returning true consumes the long
        // press.
        OnLongClickListener longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("DEVICE_ID", vDeviceId.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), "已复制imei", Toast.LENGTH_LONG).show();
                return true;
            }
        };
        vDeviceIdTitle.setOnLongClickListener(longClickListener);
        vDeviceId.setOnLongClickListener(longClickListener);
        vCard.setOnLongClickListener(longClickListener);
    }

    private void initText() {
        vDeviceId.setText(AppUtil.getImei(getContext()));
    }

    public interface OnActionListener {
        void onOpenMoreClick();
    }
}
