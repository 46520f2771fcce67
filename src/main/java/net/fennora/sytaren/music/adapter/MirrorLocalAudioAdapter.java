package net.fennora.sytaren.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.view.AudioInfoListener;

/**
 * The tracks of the local music page on the car screen: title and artist, the playing one
 * marked; a tap hands the track and its index to the listener.
 */
public class MirrorLocalAudioAdapter extends BaseAdapter {
    private final Context context;
    @Nullable
    private List<AudioInfo> data;
    @Nullable
    private AudioInfoListener listener;

    public MirrorLocalAudioAdapter(Context context) {
        this.context = context;
    }

    public void setAudioInfoListener(AudioInfoListener listener) {
        this.listener = listener;
    }

    public void setData(@Nullable List<AudioInfo> data) {
        this.data = data;
    }

    @Nullable
    public List<AudioInfo> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public AudioInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_mirror_local_audio, parent, false);
        AudioInfo info = getItem(position);
        TextView title = view.findViewById(R.id.tv_title);
        TextView artist = view.findViewById(R.id.tv_artist);
        title.setText(info.title);
        artist.setText(info.artist);
        AudioInfo playing = MusicPlayingManager.get().getMusicPlaying().mPlayingAudioInfo;
        view.setSelected(playing != null && playing.play_url != null && playing.play_url.equals(info.play_url));
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.itemSelect(position, info);
            }
        });
        return view;
    }
}
