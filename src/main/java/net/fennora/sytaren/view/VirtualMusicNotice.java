/*
 * Music notice for the virtual map with a song-title line and a singer line. It is filled from
 * either a QQ Music API song or the app's own AudioInfo. The two setters treat a missing singer
 * differently: setSong hides the singer line, while setAudioInfo shows placeholder text.
 */
package net.fennora.sytaren.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qqmusic.third.api.contract.Data;

import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.music.data.model.AudioInfo;

/**
 * Description: 音乐提示
 */

public class VirtualMusicNotice extends RelativeLayout {

    public TextView nameView;
    public TextView singerView;

    public VirtualMusicNotice(@NonNull Context   context) {
        this(context, null);
    }

    public VirtualMusicNotice(@NonNull  Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualMusicNotice(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.layout_virtual_music_notice, this);
        nameView = findViewById(R.id.tv_name);
        singerView = findViewById(R.id.tv_singer);
    }

    public void setSong(@NonNull Data.Song song) {
        if (nameView != null) {
            nameView.setText(song.getTitle());
        }
        if (singerView != null) {
            Data.Singer singer = song.getSinger();
            // Starts empty, so a song with no singer object falls into the hide branch below.
            String singerName = "";
            if (singer != null) {
                singerName = singer.getTitle();
            }
            // Covers both a missing singer and a singer whose title is null or empty.
            if (TextUtils.isEmpty(singerName)) {
                singerView.setVisibility(GONE);
            } else {
                singerView.setText(singerName);
                // Set visible again so a line hidden for an earlier singerless song reappears.
                singerView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * An empty artist shows the unknown-singer text instead of hiding the line. The line is
     * made visible here, so a line hidden earlier by setSong shows again.
     */
    public void setAudioInfo(@NonNull AudioInfo audioInfo) {
        if (nameView != null) {
            nameView.setText(audioInfo.getTitle());
        }
        if (singerView != null) {
            String singerName = audioInfo.getArtist();
            if (TextUtils.isEmpty(singerName)) {
                singerView.setText(R.string.unknown_singer);
            } else {
                singerView.setText(singerName);
            }
            singerView.setVisibility(VISIBLE);
        }
    }
}
