package net.fennora.sytaren.navi.layer.driver;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.im.bean.IRoom;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.layer.MirrorBaseDriver;

/**
 * The talkie page over the map (map type 5): the channel entered, and a button held to talk in it.
 */
public class MirrorTalkieDriver extends MirrorBaseDriver {
    public static final int SPEAK_PRIORITY = 2;

    @Override
    public int getLayoutId() {
        return R.layout.driver_mirror_talkie;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(@NonNull View root) {
        super.onCreate(root);
        View talkView = root.findViewById(R.id.tv_talk);
        talkView.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    ImDispatcher.get().reqSpeak(SPEAK_PRIORITY);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ImDispatcher.get().stopSpeak(0, true);
                    return true;
                default:
                    return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        IRoom room = ImDispatcher.get().getCurrentRoom();
        TextView roomView = view.findViewById(R.id.tv_room_name);
        if (room == null) {
            roomView.setText(R.string.talkie_no_room);
        } else {
            roomView.setText(room.getName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ImDispatcher.get().stopSpeak(0, true);
    }

    @NonNull
    @Override
    public String TAG() {
        return "MirrorTalkieDriver";
    }
}
