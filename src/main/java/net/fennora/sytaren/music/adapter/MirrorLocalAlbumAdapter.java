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
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.view.LocalItemListener;

/**
 * The folders of the local music page on the car screen, with their track counts; a tap opens
 * the folder, the play button plays it.
 */
public class MirrorLocalAlbumAdapter extends BaseAdapter {
    private final Context context;
    @Nullable
    private List<AudioAlbum> data;
    @Nullable
    private LocalItemListener listener;

    public MirrorLocalAlbumAdapter(Context context) {
        this.context = context;
    }

    public void setListener(LocalItemListener listener) {
        this.listener = listener;
    }

    public void setData(@Nullable List<AudioAlbum> data) {
        this.data = data;
    }

    @Nullable
    public List<AudioAlbum> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public AudioAlbum getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_mirror_local_album, parent, false);
        AudioAlbum album = getItem(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(album.getName());
        ((TextView) view.findViewById(R.id.tv_count)).setText(String.valueOf(album.include_track_count));
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.albumClick(album, position);
            }
        });
        view.findViewById(R.id.iv_play).setOnClickListener(v -> {
            if (listener != null) {
                listener.playAlbum(album);
            }
        });
        return view;
    }
}
