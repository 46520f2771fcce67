package net.fennora.sytaren.navi.layer.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.database.model.SearchAddress;

/**
 * One row of the search result list: number, name, distance and address, and a detail button.
 * Tapping the row picks the place; the detail button opens its details.
 */
public class MirrorSearchResultItem extends LinearLayout {
    private final TextView nameView;
    private final TextView addressView;
    private final TextView detailView;
    @Nullable
    private OnActionListener actionListener;
    @Nullable
    private SearchAddress address;
    private int position;

    public MirrorSearchResultItem(Context context) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.item_mirror_search_result, this);
        nameView = findViewById(R.id.tv_result_name);
        addressView = findViewById(R.id.tv_result_address);
        detailView = findViewById(R.id.tv_result_detail);
        setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onDestinationClick(position, address);
            }
        });
        detailView.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onDetailClick(position, address);
            }
        });
    }

    public void set(@NonNull SearchAddress address, String distance, int position) {
        this.address = address;
        this.position = position;
        nameView.setText(getContext().getString(R.string.search_result_item, position + 1, address.getShowName(), distance));
        addressView.setText(address.address);
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
        setBackgroundColor(checked ? 0x332F7FD8 : 0x00000000);
    }

    public void setDetailVisibility(boolean visible) {
        detailView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setActionListener(@Nullable OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface OnActionListener {
        void onDetailClick(int position, SearchAddress address);

        void onDestinationClick(int position, SearchAddress address);
    }
}
