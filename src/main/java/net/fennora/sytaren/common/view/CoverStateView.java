package net.fennora.sytaren.common.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.BaseActivity;

/**
 * A page or dialog shown in the activity's cover layer (BaseCoverLayout) above its content. The
 * layout is inflated and onCreate runs once: when a view made in code is constructed, else the
 * first time the cover layer adds it.
 */
public abstract class CoverStateView extends FrameLayout {

    /** What a cover dialog offers its callers. */
    public interface Dialog {
        void show();

        void dismiss();

        boolean isShowing();
    }

    @Nullable
    protected final BaseActivity mActivity;
    private boolean created;
    @NonNull
    private Bundle bundle = new Bundle();

    /** A cover view made in code: its layout is built at once. */
    public CoverStateView(@NonNull Context context) {
        this(context, null, 0);
        create();
    }

    /** A cover view opened with arguments (see getBundle). */
    public CoverStateView(@NonNull Context context, @Nullable Bundle bundle) {
        this(context, null, 0);
        if (bundle != null) {
            this.bundle = bundle;
        }
        create();
    }

    public CoverStateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverStateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = context instanceof BaseActivity ? (BaseActivity) context : null;
    }

    @NonNull
    public abstract BaseCoverLayout.CoverPageType getPage();

    public abstract String tag();

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void onCreate();

    public abstract void onShow();

    public abstract void onHide();

    public int getViewWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public int getViewHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    /** Back while this view is on top; true when handled. */
    public boolean onBackPressed() {
        return false;
    }

    /** Inflates the layout and runs onCreate, once. */
    void create() {
        if (!created) {
            created = true;
            LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
            onCreate();
        }
    }

    /** The arguments the opener put in for this view (never null). */
    @NonNull
    public Bundle getBundle() {
        return bundle;
    }
}
