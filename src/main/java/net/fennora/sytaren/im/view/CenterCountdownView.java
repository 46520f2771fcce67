/*
 * Main countdown panel that shows a room name, a member label, a volume meter and the remaining
 * seconds. The name and member texts are set once at construction. The time label is driven by the
 * parent's per-second ticks, and volume updates are passed straight on to the meter.
 */
package net.fennora.sytaren.im.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.R;

/**
 * 主视图的倒计时
 */
public class CenterCountdownView extends CountdownView {

    public TextView roomNameText;
    public TextView roomMemberText;
    public TalkingVolumeView volumeView;
    public TextView timeText;

    public CenterCountdownView(@NonNull Context context, String roomName, String roomMember, int countdownTime, OnActionListener actionListener) {
        super(context, countdownTime, actionListener);
        inflate(context, R.layout.im_popup_view_countdown, this);
        roomNameText = findViewById(R.id.tv_room_name);
        roomMemberText = findViewById(R.id.tv_room_member);
        volumeView = findViewById(R.id.volume_view);
        timeText = findViewById(R.id.tv_time);

        roomNameText.setText(roomName);
        roomMemberText.setText(roomMember);

    }

    @Override
    public void onTimeVisibility(boolean isShow, int countdownTime) {
        if (isShow) {
            // Unlike the bottom view, the number has no unit suffix, so 3 seconds shows as "3".
            timeText.setText(String.format("%s", countdownTime));
        }
        timeText.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshVolume(float volume) {
        volumeView.refreshVolume(volume);
    }
}
