/*
 * Shows a list of strings as RecyclerView rows: each row inflates item_fast_instruct, and on bind
 * the holder puts its string into tv_item and colors it from the current theme.
 */
package net.fennora.sytaren.system.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.fennora.sytaren.system.R;
import net.fennora.sytaren.theme.ThemeManager;

public class FastInstructAdapter extends RecyclerView.Adapter<FastInstructAdapter.FastInstructViewHolder> {

    public final Context mContext;
    /**
     * Read on every bind and item count, and kept as the caller's own list rather than a copy, so
     * any change to it needs a notify call to reach the screen.
     */
    public final List<String> itemList;

    public FastInstructAdapter(Context context, List<String> list) {
        mContext = context;
        itemList = list;
    }

    @NonNull
    @Override
    public FastInstructViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FastInstructViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_fast_instruct, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FastInstructViewHolder holder, int position) {
        String item = itemList.get(position);
        holder.setData(item);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public static class FastInstructViewHolder extends RecyclerView.ViewHolder {

        public final TextView tvItem;

        public FastInstructViewHolder(@NonNull View itemView) {
            super(itemView);
            tvItem = itemView.findViewById(R.id.tv_item);
        }

        private void setData(String s) {
            tvItem.setText(s);
            // The color is looked up on every bind, so a recycled row picks up a theme change the
            // next time it is bound.
            tvItem.setTextColor(ThemeManager.get().getTheme(tvItem.getContext()).color(R.color.c_t13));
        }
    }
}
