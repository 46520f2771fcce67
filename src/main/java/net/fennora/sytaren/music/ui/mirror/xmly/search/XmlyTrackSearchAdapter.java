package net.fennora.sytaren.music.ui.mirror.xmly.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.model.AudioInfo;

/**
 * The tracks a Ximalaya search found; a tap hands the index to the page.
 */
public class XmlyTrackSearchAdapter extends RecyclerView.Adapter<XmlyTrackSearchAdapter.Holder> {
    public interface AlbumSearchAdapterCallback {
        void onClickItem(int position);
    }

    private final Context context;
    private List<AudioInfo> datas = new ArrayList<>();
    @Nullable
    private AlbumSearchAdapterCallback callback;
    @Nullable
    private String searchKey;

    public XmlyTrackSearchAdapter(Context context) {
        this.context = context;
    }

    public void setAdapterCallback(@Nullable AlbumSearchAdapterCallback callback) {
        this.callback = callback;
    }

    public void setSearchKey(@Nullable String searchKey) {
        this.searchKey = searchKey;
    }

    public void setTrackDatas(@Nullable List<AudioInfo> datas) {
        this.datas = datas == null ? new ArrayList<>() : datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_radio_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.title.setText(datas.get(position).getTitle());
        holder.itemView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onClickItem(holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
