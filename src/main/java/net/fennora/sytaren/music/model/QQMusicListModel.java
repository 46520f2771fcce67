package net.fennora.sytaren.music.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.tencent.qqmusic.third.api.contract.Data;

import java.util.List;

import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.qq.QQConstant;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.view.IQQMusicListView;
import net.fennora.sytaren.utils.GsonUtils;

/**
 * A QQ Music song folder's data: its songs page by page (the user's own folders after QQ Music
 * authorised the app), and playing them.
 */
public class QQMusicListModel {
    /** The user's "liked" folder: its songs need the user's authorisation. */
    public static final int TYPE_USER_FAVOURITE = 101;
    private final QQMusicApi api;
    @Nullable
    private IQQMusicListView view;

    public QQMusicListModel(Context context, IQQMusicListView view) {
        this.view = view;
        api = QQMusicApi.getInstance(context);
    }

    public void requestData(String id, int type, int page, int from) {
        Data.FolderInfo folder = new Data.FolderInfo();
        folder.setId(id);
        folder.setType(type);
        folder.setSongFolder(true);
        QQMusicApi.DataReceiveListener listener = new QQMusicApi.DataReceiveListener() {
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
                    view.onGetError(code);
                }
            }
        };
        if (type != TYPE_USER_FAVOURITE) {
            api.getNormalList(folder, page, listener, from);
            return;
        }
        api.requestAuth(new QQMusicApi.AuthListener() {
            @Override
            public void onSuccess() {
                api.getUserList(folder, page, listener, from);
            }

            @Override
            public void onAuthError() {
                if (view != null) {
                    view.onNotLogin();
                }
            }
        }, from);
    }

    public void playSong(String from, List<Data.Song> songs, int index, int promptFrom) {
        api.playSongAtIndex(from, songs, index, new QQMusicApi.SongPlayListener() {
            @Override
            public void onPlaySuccess() {
                if (view != null) {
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

    /**
     * A folder's songs: title and singer, a rank number on rank lists, the playing song marked.
     */
    public static class QQListAdapter extends RecyclerView.Adapter<QQMusicHomeModel.TitleHolder> {
        private final Context context;
        private final List<Data.Song> songs;
        private final IQQMusicListView view;
        private boolean rank;
        private int position;

        public QQListAdapter(Context context, List<Data.Song> songs, IQQMusicListView view) {
            this.context = context;
            this.songs = songs;
            this.view = view;
        }

        public void setRank(boolean rank) {
            this.rank = rank;
        }

        public void setPosition(int position) {
            this.position = position;
            notifyDataSetChanged();
        }

        public int getPosition() {
            return position;
        }

        @NonNull
        @Override
        public QQMusicHomeModel.TitleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new QQMusicHomeModel.TitleHolder(LayoutInflater.from(context).inflate(R.layout.item_radio_channel, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull QQMusicHomeModel.TitleHolder holder, int index) {
            Data.Song song = songs.get(index);
            String singer = song.getSinger() == null ? "" : " - " + song.getSinger().getTitle();
            holder.title.setText((rank ? (index + 1) + ". " : "") + song.getTitle() + singer);
            Data.Song playing = QQConstant.CURRENT_PLAY_SONG;
            holder.itemView.setSelected(playing != null && playing.getMid() != null && playing.getMid().equals(song.getMid()));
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
