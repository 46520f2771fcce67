/*
 * Bottom-bar countdown that inflates its own layout and, when the parent CountdownView's ticks say
 * the time should show, writes the remaining seconds into one text view with an "s" suffix.
 */
package net.fennora.sytaren.im.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.R;

/**
 * 底部的倒计时
 * 倒计时剩余5秒后显示
 */
public class BottomCountdownView extends CountdownView {
    public TextView timeText;

    public BottomCountdownView(@NonNull Context context, String roomName, String roomMember, int countdownTime, OnActionListener actionListener) {
        super(context, countdownTime, actionListener);
        inflate(context, R.layout.im_popup_view_bottom_countdown, this);
        timeText = findViewById(R.id.tv_time);
    }


    @Override
    public void onTimeVisibility(boolean isShow, int countdownTime) {
        if (isShow) {
            // With 4 seconds left the label reads "4s"; when hidden, the old text is left in place
            // and only the visibility changes.
            timeText.setText(String.format("%ss", countdownTime));
        }
        timeText.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
