/*
 * Shows the sound-mix log kept by the SoundMixTrack singleton, along with a summary of where media
 * and announcements are routed. The view registers itself as the track's listener so that new log
 * text replaces what is shown, and onDestroyView clears that listener. The clear button resets the
 * track and empties the view.
 */
package net.fennora.sytaren.system.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.SoundMixTrack;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.system.R;

public class SoundMixFragment extends BaseFragment {
    public static SoundMixFragment newInstance() {
        return new SoundMixFragment();
    }
    public TextView txt_log;
    @Override
    public String getSelfTag() {
        return "SoundMixFragment";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sound_mix_fragment, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.iv_back).setOnClickListener(v -> mActivity.onBackPressed());
        txt_log = (TextView) view.findViewById(R.id.txt_log);
        TextView txt_current_strategy = (TextView) view.findViewById(R.id.txt_current_strategy);
        // Setting the text through post runs the update on the view's UI thread; the same is done
        // for every listener callback, whichever thread it comes from.
        txt_log.post(() -> txt_log.setText(SoundMixTrack.getInstance().getAllLog()));
        // The singleton holds only one listener, so this replaces any earlier one. It must be
        // cleared in onDestroyView so the track stops calling into views that no longer exist.
        SoundMixTrack.getInstance().setListener(log -> {
            txt_log.post(() -> txt_log.setText(log));
        });
        boolean musicFlag = SoundMixTrack.getInstance().getMusicFlag();
        boolean ttsFlag = SoundMixTrack.getInstance().getTTsFlag();
        // Each flag selects between two labels for its line. The third line appears only when
        // music is routed through the connection and the auto-switch-to-Bluetooth flag is also
        // set; otherwise that line is blank.
        txt_current_strategy.setText("媒体:" + (musicFlag ? "互联" : "手机")
                + "\n"
                + "播报:" + (ttsFlag ? "互联" : "手机")
                + "\n"
                + (musicFlag && SoundMixTrack.getInstance().getAutoChangeMusicOverBluetoothFlag() ? "媒体自动切蓝牙" : "")
                + "\n"
        );
        Button btnCleanLog = (Button) view.findViewById(R.id.btn_clear_log);
        btnCleanLog.setOnClickListener(v -> {
            // The track is reset before the view is cleared.
            SoundMixTrack.getInstance().reset();
            txt_log.setText("");
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SoundMixTrack.getInstance().setListener(null);
    }
}
