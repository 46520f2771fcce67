/*
 * A RelativeLayout that closes inline edit modes when the user touches down outside them. Views
 * that implement EditRecoverView are registered with addEditView, and other views whose touches
 * must pass through unchanged are registered with addOtherView. On ACTION_DOWN, a touch inside any
 * other view is left alone. Otherwise, each editing view whose display rectangle does not contain
 * the touch is returned to normal, and the touch is intercepted so children do not get it.
 */
package net.fennora.sytaren.music.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fennora.sytaren.common.base.BaseActivity;

import org.jetbrains.annotations.NotNull;

public class CppRelativeLayout extends RelativeLayout {
    public CppRelativeLayout(Context context) {
        super(context);
    }

    public CppRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CppRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    public Set<View> otherViews = new HashSet<>();
    @NonNull public List<EditRecoverView> viewList = new ArrayList<>();

    /**
     * The context must be a BaseActivity, or the cast throws. The top of the visible display frame
     * is added to the event's y before comparing it with the views' rectangles.
     */
    private int getStatusBarHeight() {
        Rect rect = new Rect();
        ((BaseActivity)getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        return rect.top;
    }

    public void addEditView(@Nullable EditRecoverView editView) {
        if (editView != null) {
            viewList.add(editView);
        }
    }

    public void addOtherView(@Nullable View view) {
        if (view != null) {
            otherViews.add(view);
        }
    }

    /**
     * Uses each view's global visible rectangle, so views that are hidden or off-screen do not
     * match.
     */
    public final boolean isInOtherViews(@NotNull MotionEvent event) {
        Rect rect = new Rect();
        for (View view : otherViews) {
            view.getGlobalVisibleRect(rect);
            if (rect.contains((int) event.getX(), (int) event.getY() + getStatusBarHeight())) return true;
        }
        return false;
    }

    /**
     * Does not stop at the first match, so every editing view outside the touch is recovered by
     * one tap. The result is true if any view was recovered.
     */
    public final boolean isRecovery(@NonNull MotionEvent event) {
        Rect rect = new Rect();
        boolean result = false;
        for (EditRecoverView view : viewList) {
            view.getDisplayRect(rect);
            if (view.isEditState() && !rect.contains((int) event.getX(), (int) event.getY() + getStatusBarHeight())) {
                view.recoverNormal();
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isInOtherViews(ev))
                return super.onInterceptTouchEvent(ev);
            // Returning true takes over this gesture, so the tap that closes an edit is not also
            // delivered to the child under it.
            if (isRecovery(ev)) return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface EditRecoverView {
        void recoverNormal();
        boolean isEditState();
        void getDisplayRect(@NotNull Rect rect);
    }
}
