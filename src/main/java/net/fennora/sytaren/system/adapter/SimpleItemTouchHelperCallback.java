/*
 * Drives vertical drag-to-reorder for a RecyclerView through ItemTouchHelper; swiping is off
 * because the swipe flags are 0 and onSwiped is empty. Dragging is allowed only after
 * resetMove(true) sets canMove, and getMovementFlags then limits the drag direction by comparing
 * the row position with maxSize. While a row is dragged, onMove forwards each swap to the
 * OnItemSwipeListener so the data source follows, and onChildDraw clamps the vertical offset so
 * the row cannot leave the list. resetMove also clears shake, so the next drawn frame highlights
 * the row and vibrates once; clearView restores the normal background when the drag ends.
 */
package net.fennora.sytaren.system.adapter;

import android.graphics.Canvas;
import android.view.HapticFeedbackConstants;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.inter.OnItemSwipeListener;
import net.fennora.sytaren.utils.L;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public final static String TAG="SimpleItemTouchHelperCallback";

    /**
     * Row count used to choose drag directions: the row at maxSize - 1 may only move up, and rows
     * at or past it may move neither way.
     */
    public int maxSize ;

    public SimpleItemTouchHelperCallback(@NonNull OnItemSwipeListener onItemSwipeListener ,int maxSize) {
        this.onItemSwipeListener = onItemSwipeListener;
        this.maxSize = maxSize ;
    }

    /**
     * 上下左右滑动的监听
     */
    @NonNull
    public OnItemSwipeListener onItemSwipeListener;

    /**
     * While false, getMovementFlags returns no drag direction, so no drag can start.
     */
    public boolean canMove = false ;

    /**
     * False means the next onChildDraw must highlight the row and give haptic feedback; it is set
     * back to true there, so this happens once per resetMove call.
     */
    public boolean shake =true ;

    public void resetMove(boolean moveState){
        canMove = moveState ;
        shake = false ;
    }

    /**
     * 设置拖动的响应灵敏值(拖动到哪个item才开始有动画效果)
     * 默认值为0.5f
     * 0.5f 即拖动到item的一半时才会响应拖动动画
     */
    @Override
    public float getMoveThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return super.getMoveThreshold(viewHolder);
    }

    /**
     * 允许的拖动方向
     */
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder viewHolder) {

        //拖动方向:上下拖动
        int dragFlags = 0 ;
        int position = viewHolder.getAdapterPosition() ;
        L.d(TAG , "getMovementFlags , position = " + position );
        // Example with maxSize 5: row 0 gets DOWN only, row 4 gets UP only, rows 1 to 3 get both,
        // and rows 5 and above get none.
        if (canMove) {
            if (0 == position){
                dragFlags = ItemTouchHelper.DOWN ;
            }
            else if ( maxSize - 1 == position){
                dragFlags = ItemTouchHelper.UP ;
            }
            else if (position < maxSize-1 ){
                dragFlags =ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
        }
        L.d(TAG , "getMovementFlags , position = " + viewHolder.getAdapterPosition() );
        // A swipe flag of 0 disables swiping, so onSwiped is never needed.
        return makeMovementFlags(dragFlags, 0);
    }

    /**
     * 拖动item时数据源改变
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        //拖动时recyclerview中的数据源数据也应该同位置改变
        onItemSwipeListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        L.d(TAG , "onMove , position = " + viewHolder.getAdapterPosition() + " ,target = "+ target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was accepted, so the drag continues from
        // the new position.
        return true;
    }

    /**
     * 滑动回调，不做处理
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }

    /**
     * 拖动结束
     */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Undoes the highlight colour that onChildDraw set when the drag began.
        viewHolder.itemView.setBackgroundColor(MainApplication.getInstance().getResources().getColor(R.color.all_layout_bg));
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Clamps dY before the superclass draws, so the dragged row is never drawn above the first
        // row or below the last one.
        dY = getMaxMove(recyclerView, viewHolder, dY);
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (!shake) {
            shake = true;
            viewHolder.itemView.setBackgroundColor(MainApplication.getInstance().getResources().getColor(R.color.color_151828));
            // FLAG_IGNORE_GLOBAL_SETTING asks for the vibration even when the system haptic
            // setting is turned off.
            viewHolder.itemView.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK
                                                     ,HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    /**
     * 不能上下拖动移出
     */
    public final float getMaxMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dY) {
        int height = viewHolder.itemView.getHeight();
        int position = viewHolder.getAdapterPosition();
        // Uses the adapter's real item count, not maxSize, for the lower bound.
        int lastPosition = recyclerView.getAdapter().getItemCount() - 1;

        // Assumes every row has the dragged row's height. Example: height 100, position 2, last
        // position 4 give limitUp -200 and limitDown 200, so dY -350 becomes -200 and dY 260
        // becomes 200.
        float limitUp = -1 * position * height;
        if (limitUp > dY) {
            dY = limitUp;
        } else {
            float limitDown = height * (lastPosition - position);
            if (dY > limitDown) {
                dY = limitDown;
            }
        }
        return dY;
    }

    @Override
    public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
