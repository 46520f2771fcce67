/*
 * Call notice for the virtual map that first shows an expanded pill with the caller name and later
 * collapses to a phone icon. showCalling and collapse each set the background, the icon image and
 * the visibility of both views, so each state fully replaces the other.
 */
package net.fennora.sytaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.ec.R;

/**
 * Description: 打电话提示
 */

public class VirtualPhoneNotice extends RelativeLayout {

    public TextView nameView;
    public ImageView iconView;
    public LinearLayout containerView;

    public VirtualPhoneNotice(@NonNull Context context) {
        this(context, null);
    }

    public VirtualPhoneNotice(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualPhoneNotice(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.layout_virtual_phone_notice, this);
        nameView = findViewById(R.id.tv_name);
        iconView = findViewById(R.id.icon);
        containerView = findViewById(R.id.ll_name);
    }

    public void showCalling(@Nullable String callerName) {
        if (nameView != null) {
            // Expanded state puts the pill background on the container and clears and hides the
            // icon.
            containerView.setBackgroundResource(R.drawable.bg_virtual_phone);
            iconView.setImageResource(R.drawable.transparent);
            iconView.setVisibility(GONE);
            containerView.setVisibility(VISIBLE);
            // A null or empty caller name falls back to the fixed in-call text.
            if (callerName != null && callerName.length() > 0) {
                nameView.setText(callerName);
            } else {
                nameView.setText("通话中...");
            }
        }
        // 5秒后收起为图标
        postDelayed(this::collapse, 5000L);
    }

    /**
     * Collapsed state hides the container with a transparent background and shows the packed-up
     * phone icon.
     */
    public final void collapse() {
        containerView.setBackgroundResource(R.drawable.transparent);
        iconView.setImageResource(R.drawable.icon_phone_packed_up);
        iconView.setVisibility(VISIBLE);
        containerView.setVisibility(GONE);
    }
}
