package net.fennora.sytaren.music.model;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qqmusic.third.api.contract.Data;

import java.util.List;

import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.qq.QQMusicController;
import net.fennora.sytaren.music.view.IQQMusicHomeView;

/**
 * The QQ Music home page's data: the connection to QQ Music, told to the page, and the top
 * folders; its grid and the grid spacing the music pages share.
 */
public class QQMusicHomeModel implements QQMusicApi.OnConnectListener {
    private final Context context;
    private IQQMusicHomeView view;
    private final QQMusicApi api;

    public QQMusicHomeModel(Context context, IQQMusicHomeView view) {
        this.context = context;
        this.view = view;
        api = QQMusicApi.getInstance(context);
        api.addConnectListener(this);
    }

    public boolean isConnected() {
        return api.isConnected();
    }

    public void syncData() {
        QQMusicController.getInstance(context).syncData();
    }

    /**
     * The top folders (the root folder's list).
     */
    public void getList(QQMusicApi.DataReceiveListener listener, int from) {
        Data.FolderInfo root = new Data.FolderInfo();
        root.setId("");
        root.setType(0);
        api.getNormalList(root, 0, listener, from);
    }

    public void onDestroy() {
        api.removeConnectListener(this);
        view = null;
    }

    @Override
    public void onConnect() {
        if (view != null) {
            view.onConnected();
        }
    }

    @Override
    public void onConnectFailed() {
        if (view != null) {
            view.onConnectFailed();
        }
    }

    @Override
    public void onConnecting() {
        if (view != null) {
            view.onDiscovered();
        }
    }

    @Override
    public void onDisconnect() {
        if (view != null) {
            view.onDisconnected();
        }
    }

    /**
     * The home folders; a tap opens the folder.
     */
    public static class GridAdapter extends RecyclerView.Adapter<TitleHolder> {
        private final List<Data.FolderInfo> list;
        private final IQQMusicHomeView view;
        private final Context context;

        public GridAdapter(List<Data.FolderInfo> list, IQQMusicHomeView view, Context context) {
            this.list = list;
            this.view = view;
            this.context = context;
        }

        @NonNull
        @Override
        public TitleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TitleHolder(LayoutInflater.from(context).inflate(R.layout.item_radio_channel, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TitleHolder holder, int position) {
            holder.title.setText(list.get(position).getMainTitle());
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    view.onItemClick(pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    public static class TitleHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Even gaps of space px between the cells of a grid of spanCount columns and around it.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int spanCount;
        private final int space;

        public SpacesItemDecoration(int spanCount, int space) {
            this.spanCount = spanCount;
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;
            outRect.left = space - column * space / spanCount;
            outRect.right = (column + 1) * space / spanCount;
            outRect.top = position < spanCount ? space : 0;
            outRect.bottom = space;
        }
    }
}
