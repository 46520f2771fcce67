/*
 * Backs a reorderable RecyclerView of fix cards. Each row shows an icon and a title from
 * entityList, and typeList is swapped in step with it so both lists keep the same order after a
 * drag. A drag helper drives onItemMove through OnItemSwipeListener. A
 * SimpleItemTouchHelperCallback attached with addTouchCallBack gets resetMove(true) on each
 * touch-down inside a row.
 */
package net.fennora.sytaren.system.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import net.fennora.sytaren.common.home.IHomeType;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.inter.OnItemSwipeListener;
import net.fennora.sytaren.system.model.FixEntity;

public class FixCardSortAdapter extends RecyclerView.Adapter<FixCardSortAdapter.ViewHolder> implements OnItemSwipeListener {

    @NonNull
    public Context mContext;
    @NonNull
    public List<FixEntity> entityList;
    /**
     * Parallel to entityList and never read here, but it must be at least as long, since every
     * swap in onItemMove uses the same indices on both lists.
     */
    @NonNull
    public List<IHomeType> typeList;

    /**
     * Stays null until addTouchCallBack is called, and the touch listener checks for null before
     * using it.
     */
    public SimpleItemTouchHelperCallback callback;

    public void addTouchCallBack(SimpleItemTouchHelperCallback callback){
        this.callback = callback;
    }

    public FixCardSortAdapter(@NonNull Context context, @NonNull List<FixEntity> entityList, @NonNull List<IHomeType> typeList) {
        mContext = context;
        this.entityList = entityList;
        this.typeList = typeList;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_fix_card_sord_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FixEntity entity = entityList.get(position);
        // A null slot returns early, so a recycled holder keeps showing whatever it was last bound
        // to.
        if (entity == null) {
            return;
        }
        holder.bindView(entity);
    }


    @Override
    public int getItemCount() {
        return entityList.size();
    }


    @Override
    public void onItemMove(int fromPosition, int toPosition) {
            // Moves the item one place per step with adjacent swaps, so the items in between shift
            // by one. Moving from 1 to 3 swaps 1 and 2, then 2 and 3. The item ends at 3, the old
            // items at 2 and 3 end at 1 and 2, and each step sends its own notifyItemMoved.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(entityList, i, i + 1);
                    Collections.swap(typeList, i, i + 1);
                    notifyItemMoved(i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(entityList, i, i - 1);
                    Collections.swap(typeList, i, i - 1);
                    notifyItemMoved(i, i - 1);
                }
            }

    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public ImageView ivIcon;
        public FrameLayout ivSort;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_fix_icon);
            tvName = itemView.findViewById(R.id.tv_fix_name);
            ivSort = itemView.findViewById(R.id.fl_sort);
            initListener();
        }

        @SuppressLint("ClickableViewAccessibility")
        private void initListener() {
            itemView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN && v != ivSort) {
                    if (callback != null) {
                        callback.resetMove(true);
                    }
                }
                // Returning false leaves the event unconsumed, so the row's normal touch and drag
                // handling still runs.
                return false;
            });
        }

        public void bindView(@NonNull FixEntity entity) {
            ivIcon.setImageResource(entity.getDrawableRes());
            tvName.setText(entity.getTittle());
        }

    }
}
