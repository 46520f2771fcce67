package net.fennora.sytaren.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.inter.ITxzController;
import net.fennora.sytaren.theme.Theme;

/**
 * The play list over the now-playing page (local, Ximalaya, radio): the queue of the page's
 * source, the playing item marked; a tap plays that item, the shadow closes the list.
 */
public class PlayingListWindow extends FrameLayout {
    private final RecyclerView recyclerView;
    private final TextView tvTitle;
    private final Adapter adapter = new Adapter();
    private int playingPosition = -1;
    @Nullable
    private String source;

    public PlayingListWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.pop_qq_playing_list_port, this);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        tvTitle = findViewById(R.id.tv_title);
        findViewById(R.id.v_shadow).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    /**
     * Shows the queue of source (empty while another source plays).
     */
    public void initData(@Nullable String source) {
        this.source = source;
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        boolean same = source == null || source.equals(musicPlaying.getCurrentMusicType());
        refreshAdapterList(same ? musicPlaying.getAudioInfoList() : null);
        setPlayingPosition(same ? musicPlaying.getCurrentPosition() : -1);
    }

    public void refreshDataAndSmoothScrollTo(@Nullable String source) {
        initData(source);
        if (playingPosition >= 0 && playingPosition < adapter.getItemCount()) {
            recyclerView.scrollToPosition(playingPosition);
        }
    }

    public void refreshAdapterList(@Nullable List<AudioInfo> list) {
        adapter.data = list == null ? new ArrayList<>() : new ArrayList<>(list);
        tvTitle.setText(getContext().getString(R.string.music_play_list, adapter.data.size()));
        adapter.notifyDataSetChanged();
    }

    public void setPlayingPosition(int position) {
        playingPosition = position;
        adapter.notifyDataSetChanged();
    }

    public void clearAllStatus() {
        setPlayingPosition(-1);
    }

    public void onThemeChanged(Theme theme) {
        adapter.notifyDataSetChanged();
    }

    /**
     * "Back" closes the list.
     */
    public boolean mvwSuccess(String text, IProcessInterceptor interceptor) {
        if (ITxzController.BACK.matcher(text).matches()) {
            post(() -> setVisibility(GONE));
            return true;
        }
        return false;
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final View playing;

        Holder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            playing = itemView.findViewById(R.id.iv_playing);
        }
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {
        List<AudioInfo> data = new ArrayList<>();

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_item_playing_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            AudioInfo info = data.get(position);
            holder.title.setText(info.getTitle());
            holder.playing.setVisibility(position == playingPosition ? VISIBLE : INVISIBLE);
            holder.itemView.setSelected(position == playingPosition);
            holder.itemView.setOnClickListener(v -> {
                MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                if (source != null) {
                    musicPlaying.checkAndSetMusicType(source);
                }
                musicPlaying.play(holder.getBindingAdapterPosition(), "BTN_CLICK");
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
