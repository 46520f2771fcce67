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
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.view.IQQMusicRankView;
import net.fennora.sytaren.utils.GsonUtils;

/**
 * A QQ Music folder of folders (ranks, recommendations): its sub-folders, each
 * handed to the page as it is read.
 */
public class QQMusicRankModel {
    private final QQMusicApi api;
    @Nullable
    private IQQMusicRankView view;

    public QQMusicRankModel(Context context, IQQMusicRankView view) {
        this.view = view;
        api = QQMusicApi.getInstance(context);
    }

    public void requestData(String id, int type, int from) {
        Data.FolderInfo folder = new Data.FolderInfo();
        folder.setId(id);
        folder.setType(type);
        QQMusicApi.DataReceiveListener listener = new QQMusicApi.DataReceiveListener() {
            @Override
            public void onReceive(boolean isSong, String json) {
                if (view == null) {
                    return;
                }
                List<Data.FolderInfo> folders = GsonUtils.fromJson(json, new TypeToken<List<Data.FolderInfo>>() {
                }.getType());
                if (folders == null || folders.isEmpty()) {
                    view.onEmpty();
                    return;
                }
                for (Data.FolderInfo info : folders) {
                    view.onGetFolderInfo(info);
                }
                view.onLoadFinish();
            }

            @Override
            public void onError(boolean isSong, int code) {
                if (view != null) {
                    view.onApiError(code);
                }
            }
        };
        api.getNormalList(folder, 0, listener, from);
    }

    public void onDestroy() {
        view = null;
    }

    /**
     * The sub-folders; a tap opens one.
     */
    public static class QQRankAdapter extends RecyclerView.Adapter<QQMusicHomeModel.TitleHolder> {
        private final Context context;
        private final List<Data.FolderInfo> folders;
        private final IQQMusicRankView view;

        public QQRankAdapter(Context context, List<Data.FolderInfo> folders, IQQMusicRankView view) {
            this.context = context;
            this.folders = folders;
            this.view = view;
        }

        @NonNull
        @Override
        public QQMusicHomeModel.TitleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new QQMusicHomeModel.TitleHolder(LayoutInflater.from(context).inflate(R.layout.item_radio_channel, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull QQMusicHomeModel.TitleHolder holder, int position) {
            Data.FolderInfo info = folders.get(position);
            holder.title.setText(info.getMainTitle());
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    view.onClickItem(folders.get(pos));
                }
            });
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    }
}
