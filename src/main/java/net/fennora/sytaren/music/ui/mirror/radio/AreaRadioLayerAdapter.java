package net.fennora.sytaren.music.ui.mirror.radio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.utils.GsonUtils;

/**
 * The stations of a radio list (local, province, network, history): a tap plays the list from
 * that station as the radio queue, and the station goes first in the radio history.
 */
public class AreaRadioLayerAdapter extends RecyclerView.Adapter<AreaRadioLayerAdapter.ViewHolder> {
    /** The most stations the radio history keeps. */
    public static final int HISTORY_SIZE = 20;
    private final List<AudioInfo> stations;
    private final Context context;

    public AreaRadioLayerAdapter(List<AudioInfo> stations, Context context) {
        this.stations = stations;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_radio_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AudioInfo info = stations.get(position);
        holder.title.setText(info.getTitle());
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        AudioInfo playing = musicPlaying.getPlayingAudioInfo();
        holder.itemView.setSelected("radio".equals(musicPlaying.getCurrentMusicType()) && playing != null
                && playing.getId() != null && playing.getId().equals(info.getId()));
        holder.itemView.setOnClickListener(v -> doPlay(holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    public void playAll() {
        doPlay(0);
    }

    /**
     * Plays the list from index under the radio source.
     */
    public void doPlay(int index) {
        if (index < 0 || index >= stations.size()) {
            return;
        }
        AudioAlbum album = new AudioAlbum();
        album.setName("radio");
        album.setSource("radio");
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        musicPlaying.checkAndSetMusicType("radio");
        musicPlaying.setAudioAlbum(album);
        musicPlaying.setAudioInfoList(new ArrayList<>(stations), index);
        addHistory(context, stations.get(index));
        notifyDataSetChanged();
    }

    /**
     * Puts station first in the radio history, once, keeping at most HISTORY_SIZE stations.
     */
    public static void addHistory(Context context, AudioInfo station) {
        List<AudioInfo> history = GsonUtils.parseArray(SpMusicUtil.getString(context, "SP_RADIO_PLAYING_HISTORY_LIST", ""), AudioInfo.class);
        List<AudioInfo> list = history == null ? new ArrayList<>() : new ArrayList<>(history);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getId() != null && list.get(i).getId().equals(station.getId())) {
                list.remove(i);
            }
        }
        list.add(0, station);
        while (list.size() > HISTORY_SIZE) {
            list.remove(list.size() - 1);
        }
        SpMusicUtil.put(context, "SP_RADIO_PLAYING_HISTORY_LIST", GsonUtils.toJson(list));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
