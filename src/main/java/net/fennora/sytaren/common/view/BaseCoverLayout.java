package net.fennora.sytaren.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The activity's cover layer: a stack of CoverStateViews above the content. The newest is on top,
 * back and popTop close it; the layer hides when nothing is left.
 */
public class BaseCoverLayout extends FrameLayout {

    public enum CoverPageType {
        /** A full page over the content. */
        PAGE_NORMAL_LAYOUT,
        /** A dialog over whatever is below it. */
        PAGE_DIALOG
    }

    public BaseCoverLayout(@NonNull Context context) {
        this(context, null);
    }

    public BaseCoverLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void addCoverView(@NonNull CoverStateView view) {
        if (view.getParent() == this) {
            view.bringToFront();
        } else {
            view.create();
            LayoutParams lp = new LayoutParams(view.getViewWidth(), view.getViewHeight(), view.getGravity());
            addView(view, lp);
        }
        addToCover();
        view.onShow();
    }

    /** Shows the layer above the activity's other views. */
    public void addToCover() {
        setVisibility(VISIBLE);
        bringToFront();
    }

    @Nullable
    public CoverStateView getTopView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof CoverStateView) {
                return (CoverStateView) child;
            }
        }
        return null;
    }

    public void popTop() {
        CoverStateView top = getTopView();
        if (top != null) {
            removeCover(top);
        }
    }

    /** Takes this view out of the layer; the layer hides when nothing is left. */
    public void removeCover(@NonNull CoverStateView view) {
        if (view.getParent() == this) {
            removeView(view);
            view.onHide();
        }
        if (getTopView() == null) {
            setVisibility(GONE);
        }
    }

    /** Back for the cover: the top view handles it, else it is closed. False when nothing covers. */
    public boolean onBackPressed() {
        CoverStateView top = getTopView();
        if (top == null) {
            return false;
        }
        if (!top.onBackPressed()) {
            popTop();
        }
        return true;
    }

    /** A cover view is up over the content. */
    public boolean isShowing() {
        return getVisibility() == VISIBLE && getTopView() != null;
    }
}
