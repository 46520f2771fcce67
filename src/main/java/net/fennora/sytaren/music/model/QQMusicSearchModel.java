package net.fennora.sytaren.music.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.tencent.qqmusic.third.api.contract.Data;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.view.IQQMusicSearchView;
import net.fennora.sytaren.utils.GsonUtils;

/**
 * QQ Music's song search: result pages, playing a found song, and the searches typed before.
 */
public class QQMusicSearchModel {
    private static final String SP_HISTORY = "SP_QQ_MUSIC_SEARCH_HISTORY";
    /** The most searches the history keeps. */
    public static final int HISTORY_SIZE = 10;
    private final QQMusicApi api;
    @Nullable
    private IQQMusicSearchView view;

    public QQMusicSearchModel(Context context, IQQMusicSearchView view) {
        this.view = view;
        api = QQMusicApi.getInstance(context);
    }

    public void doSearch(String keyword, boolean firstPage, int from) {
        api.searchByKeyword(keyword, firstPage, new QQMusicApi.DataReceiveListener() {
            @Override
            public void onReceive(boolean isSong, String json) {
                List<Data.Song> songs = GsonUtils.fromJson(json, new TypeToken<List<Data.Song>>() {
                }.getType());
                if (view != null) {
                    view.onGetItems(songs);
                }
            }

            @Override
            public void onError(boolean isSong, int code) {
                if (view != null) {
                    view.onNetworkError();
                }
            }
        }, from);
    }

    /**
     * Plays songs from index; byClick tells the page which song started.
     */
    public void playSong(String from, List<Data.Song> songs, int index, boolean byClick, int promptFrom) {
        api.playSongAtIndex(from, songs, index, new QQMusicApi.SongPlayListener() {
            @Override
            public void onPlaySuccess() {
                if (view != null && byClick) {
                    view.onAudioPlay(index);
                }
            }

            @Override
            public void onPlayError(int errorCode) {
                if (view != null) {
                    view.onPlayError();
                }
            }
        }, promptFrom);
    }

    public void onDestroy() {
        view = null;
    }

    @NonNull
    public static List<String> getHistoryData(Context context) {
        List<String> list = GsonUtils.parseArray(SpMusicUtil.getString(context, SP_HISTORY, ""), String.class);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * Puts text first in the search history, once, keeping at most HISTORY_SIZE searches.
     */
    public static void saveHistoryData(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        List<String> list = getHistoryData(context);
        list.remove(text);
        list.add(0, text);
        while (list.size() > HISTORY_SIZE) {
            list.remove(list.size() - 1);
        }
        SpMusicUtil.put(context, SP_HISTORY, GsonUtils.toJson(list));
    }

    /**
     * The songs found; a tap plays one.
     */
    public static class QQSearchAdapter extends RecyclerView.Adapter<QQMusicHomeModel.TitleHolder> {
        private final Context context;
        private final List<Data.Song> songs;
        private final IQQMusicSearchView view;
        @Nullable
        private String searchKey;

        public QQSearchAdapter(Context context, List<Data.Song> songs, IQQMusicSearchView view) {
            this.context = context;
            this.songs = songs;
            this.view = view;
        }

        public void setSearchKey(@Nullable String searchKey) {
            this.searchKey = searchKey;
        }

        @NonNull
        @Override
        public QQMusicHomeModel.TitleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new QQMusicHomeModel.TitleHolder(LayoutInflater.from(context).inflate(R.layout.item_radio_channel, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull QQMusicHomeModel.TitleHolder holder, int position) {
            Data.Song song = songs.get(position);
            String singer = song.getSinger() == null ? "" : " - " + song.getSinger().getTitle();
            holder.title.setText(song.getTitle() + singer);
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    view.onClickItem(pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }
    }
}
