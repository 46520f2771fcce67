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

/**
 * What a Ximalaya search found, a title a row; a tap hands the index to the page.
 */
public abstract class XmlySearchAdapter<T> extends RecyclerView.Adapter<XmlySearchAdapter.Holder> {
    public interface ItemClickCallback {
        void onClickItem(int position);
    }

    private final Context context;
    private List<T> datas = new ArrayList<>();
    @Nullable
    private ItemClickCallback callback;
    @Nullable
    private String searchKey;

    protected XmlySearchAdapter(Context context) {
        this.context = context;
    }

    public void setAdapterCallback(@Nullable ItemClickCallback callback) {
        this.callback = callback;
    }

    public void setSearchKey(@Nullable String searchKey) {
        this.searchKey = searchKey;
    }

    protected void setDatas(@Nullable List<T> datas) {
        this.datas = datas == null ? new ArrayList<>() : datas;
        notifyDataSetChanged();
    }

    /** The row's title for one result. */
    protected abstract String titleOf(T item);

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_radio_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.title.setText(titleOf(datas.get(position)));
        holder.itemView.setOnClickListener(v -> {
            if (callback != null && holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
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
