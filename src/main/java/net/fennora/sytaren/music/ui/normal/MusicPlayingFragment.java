package net.fennora.sytaren.music.ui.normal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;

/**
 * The now-playing page on the phone screen: the playing track, play/pause, previous and next.
 */
public class MusicPlayingFragment extends BaseFragment {
    private TextView title;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_playing_phone, container, false);
        title = view.findViewById(R.id.tv_title);
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        view.findViewById(R.id.img_music_playpause).setOnClickListener(v -> musicPlaying.playPauseOrResume("BTN_CLICK"));
        view.findViewById(R.id.img_music_prev).setOnClickListener(v -> musicPlaying.playPrev("BTN_CLICK"));
        view.findViewById(R.id.img_music_next).setOnClickListener(v -> musicPlaying.playNext("BTN_CLICK"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AudioInfo info = MusicPlayingManager.get().getMusicPlaying().getPlayingAudioInfo();
        title.setText(info == null ? "" : info.getTitle());
    }
}
