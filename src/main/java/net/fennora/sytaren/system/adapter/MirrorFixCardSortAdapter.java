/*
 * Shows fix cards as a list in which one row at a time can be selected and then moved up or down
 * with buttons. Tapping a row stores its position in mSelectIndex and rebinds the old and new
 * rows. bindView highlights the selected row and shows its arrow buttons, disabling any that would
 * leave the list. An arrow tap swaps the row with its neighbour in entityList and typeList, keeps
 * the selection on the moved row and asks OnListMoveListener to bring it into view.
 */
package net.fennora.sytaren.system.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import net.fennora.sytaren.common.home.IHomeType;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.inter.OnItemSwipeListener;
import net.fennora.sytaren.system.inter.OnListMoveListener;
import net.fennora.sytaren.system.model.FixEntity;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.L;

public class MirrorFixCardSortAdapter extends RecyclerView.Adapter<MirrorFixCardSortAdapter.ViewHolder> implements OnItemSwipeListener {

    public static final String TAG = "MirrorFixCardSortAdapter";
    @NonNull
    public Context mContext;
    @NonNull
    public List<FixEntity> entityList;
    @NonNull
    public List<IHomeType> typeList;
    /**
     * Called after every successful arrow move, and the move code calls it without a null check,
     * so it has to be set before arrows can be tapped.
     */
    public OnListMoveListener listMoveListener;
    /**
     * Optional hook, run at the start of every row tap before the selection changes.
     */
    @Nullable
    public Runnable mClickRunnable;

    public MirrorFixCardSortAdapter(@NonNull Context context, OnListMoveListener onMoveListener, @NonNull List<FixEntity> entityList, @NonNull List<IHomeType> typeList) {
        mContext = context;
        this.entityList = entityList;
        this.typeList = typeList;
        listMoveListener = onMoveListener;
    }

    public void setClickRunnable(Runnable clickRunnable){
        mClickRunnable = clickRunnable;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_mirror_fix_card_sord_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FixEntity entity = entityList.get(position);
        if (entity == null) {
            return;
        }
        holder.bindView(entity);
    }


    @Override
    public int getItemCount() {
        return entityList.size();
    }

    /**
     * Position of the selected row, or -1 when no row is selected; bindView compares each row's
     * position with it.
     */
    public int mSelectIndex = -1;

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(entityList, i, i + 1);
                Collections.swap(typeList, i, i + 1);
                // Rebinds both swapped rows instead of animating a move, so bindView redraws the
                // highlight and the up and down enabled state at their new positions.
                notifyItemRangeChanged(i, 2);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(entityList, i, i - 1);
                Collections.swap(typeList, i, i - 1);
                // Going toward the top, step i swaps i and i - 1, so the changed pair starts at i
                // - 1.
                notifyItemRangeChanged(i - 1, 2);
            }
        }

    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public ImageView ivIcon, ivUp, ivDown;
        public RelativeLayout rlUp, rlDown;
        public View view;

        public final OnSingleClickListener mSelectListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(mClickRunnable != null){
                    mClickRunnable.run();
                }
                int oldIndex = mSelectIndex; // 记录原来选中的位置
                mSelectIndex = getAdapterPosition();
                notifyItemChanged(oldIndex); //刷新原来选择的item
                notifyItemChanged(mSelectIndex); //刷新选中的item
            }
        };

        public final OnSingleClickListener moveListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The target depends on which button was tapped: fix_soft_up means one row earlier
                // and fix_soft_down one row later, while any other view leaves the target equal to
                // the start.
                int startPosition = getAdapterPosition();
                int endPosition = startPosition;
                if (R.id.fix_soft_up == view.getId()) {
                    endPosition = startPosition - 1;
                } else if (R.id.fix_soft_down == view.getId()) {
                    endPosition = startPosition + 1;
                }
                // Example with five rows, row 2 selected and up tapped: the target 1 is in range,
                // mSelectIndex becomes 1, rows 1 and 2 swap, and since 1 is neither first nor last
                // the listener gets moveToVisible(1). Moving row 0 up gives -1, which fails this
                // check and is only logged.
                if (endPosition >= 0 && endPosition < entityList.size()) {
                    // Set before the swap so the rebinds triggered inside onItemMove already
                    // highlight the row at its new place.
                    mSelectIndex = endPosition;
                    onItemMove(startPosition, endPosition);
                    if (mSelectIndex == 0) {
                        listMoveListener.toStart();
                    } else if(mSelectIndex == entityList.size()-1){
                        listMoveListener.toEnd();
                    }else{
                        listMoveListener.moveToVisible(mSelectIndex);
                    }
                }else{
                    L.e(TAG, "move to end start position = "+startPosition +", endPosition = "+endPosition);
                }

            }
        };


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_fix_icon);
            ivUp = itemView.findViewById(R.id.iv_fix_soft_up);
            ivDown = itemView.findViewById(R.id.iv_fix_soft_down);
            tvName = itemView.findViewById(R.id.tv_fix_name);
            rlUp = itemView.findViewById(R.id.fix_soft_up);
            rlDown = itemView.findViewById(R.id.fix_soft_down);
            view = itemView.findViewById(R.id.rl_item);
            initListener();
        }


        private void initListener() {
            rlUp.setOnClickListener(moveListener);
            rlDown.setOnClickListener(moveListener);
            itemView.setOnClickListener(mSelectListener);

        }

        public void bindView(@NonNull FixEntity entity) {
            Theme theme = ThemeManager.get().getTheme(mContext);
            int currentPosition = getAdapterPosition();
            // Only the selected row gets the solid background and the arrow buttons; every other
            // row gets the list-item drawable and hides them.
            if( currentPosition == mSelectIndex){
                view.setBackgroundColor(theme.color(R.color.c_navy_bg));
                tvName.setTextColor(theme.color(R.color.c_t12));
                ivIcon.setImageDrawable(theme.drawable(mContext, entity.getDrawableRes()));
                tvName.setText(entity.getTittle());
                rlUp.setVisibility(View.VISIBLE);
                rlDown.setVisibility(View.VISIBLE);

                boolean upEnable = true;
                boolean downEnable = true;
                // The first row cannot go up and the last cannot go down, so a one-row list
                // disables both buttons.
                if(currentPosition == 0){
                    upEnable = false;
                }

                if(currentPosition == (entityList.size() - 1)){
                    downEnable = false;
                }

                rlUp.setEnabled(upEnable);
                ivUp.setEnabled(upEnable);
                ivUp.setImageDrawable(theme.drawable(itemView.getContext(), R.drawable.theme_ivi_personal_btn_up));
                rlDown.setEnabled(downEnable);
                ivDown.setEnabled(downEnable);
                ivDown.setImageDrawable(theme.drawable(itemView.getContext(), R.drawable.theme_ivi_personal_btn_down));
            } else {
                view.setBackground(theme.drawable(itemView.getContext(), R.drawable.theme_music_list_item_mirror));
                tvName.setTextColor(theme.color(R.color.c_t12));
                ivIcon.setImageDrawable(theme.drawable(mContext, entity.getDrawableRes()));
                tvName.setText(entity.getTittle());
                rlUp.setVisibility(View.GONE);
                rlDown.setVisibility(View.GONE);
            }
        }

    }
}
