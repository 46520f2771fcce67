package net.fennora.sytaren.music.ui.mirror.xmly.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.ui.mirror.MusicChildLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.alubumlist.XmlyAlbumListLayer;
import net.fennora.sytaren.utils.L;

/**
 * A Ximalaya page that lists what MusicSource loads for it: albums open their track list, tracks
 * play from the one tapped as the Ximalaya queue.
 */
public abstract class XmlyBaseListLayer extends MusicChildLayer {
    private final List<Object> items = new ArrayList<>();
    private final Adapter adapter = new Adapter();
    private TextView vEmpty;
    @Nullable
    private Disposable loading;

    @StringRes
    protected abstract int titleRes();

    /**
     * The page's albums or tracks.
     */
    @NonNull
    protected abstract Single<? extends List<?>> load();

    @Override
    public int getLayoutId() {
        return R.layout.layer_xmly_list;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        ((TextView) view.findViewById(R.id.tv_title)).setText(titleRes());
        vEmpty = view.findViewById(R.id.tv_empty);
        RecyclerView list = view.findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        initData();
    }

    /**
     * (Re)loads the page.
     */
    public void initData() {
        if (loading != null) {
            loading.dispose();
        }
        loading = load().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, e -> {
                    L.e(TAG(), e);
                    show(null);
                });
    }

    public List<Object> getItems() {
        return items;
    }

    private void show(@Nullable List<?> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        vEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * An album opens its tracks; a track plays the page's tracks from it.
     */
    public void onItemClick(int index) {
        Object item = items.get(index);
        if (item instanceof AudioAlbum) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("album", (AudioAlbum) item);
            getFragmentLayerManager().add(new XmlyAlbumListLayer(), bundle);
            return;
        }
        List<AudioInfo> tracks = new ArrayList<>();
        for (Object o : items) {
            tracks.add((AudioInfo) o);
        }
        AudioAlbum album = tracks.get(index).getAlbum();
        if (album == null) {
            album = new AudioAlbum();
            album.setId(tracks.get(index).getAlbumId());
            album.setName(getContext().getString(titleRes()));
        }
        album.setSource("xmly");
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        musicPlaying.checkAndSetMusicType("xmly");
        musicPlaying.setAudioAlbum(album);
        musicPlaying.setAudioInfoList(tracks, index);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroy();
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
        }
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_radio_channel, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Object item = items.get(position);
            holder.title.setText(item instanceof AudioAlbum ? ((AudioAlbum) item).getName() : ((AudioInfo) item).getTitle());
            AudioInfo playing = MusicPlayingManager.get().getMusicPlaying().getPlayingAudioInfo();
            holder.itemView.setSelected(item instanceof AudioInfo && playing != null && playing.getId() != null
                    && playing.getId().equals(((AudioInfo) item).getId()));
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    onItemClick(pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
