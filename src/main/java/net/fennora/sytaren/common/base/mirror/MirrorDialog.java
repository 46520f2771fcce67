package net.fennora.sytaren.common.base.mirror;

import net.fennora.sytaren.common.dialog.OnDismissListener;
import android.graphics.Rect;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;

/**
 * A dialog drawn inside a screen's DialogContainer (phone, car or map view) rather than in a
 * window of its own. DialogFactory builds it and calls onCreate, where it sets its content; show
 * and dismiss go through the container, which calls onShow and onDismiss. A tap outside the
 * content dismisses it when canceledOnTouchOutside.
 */
public abstract class MirrorDialog implements OnThemeChangedListener {

    /** Dismiss reasons: by code, by a tap outside, by back. */
    public static final int DISMISS_NORMAL = 0;
    public static final int DISMISS_ALL = 1;
    public static final int DISMISS_OUTSIDE = 2;
    public static final int DISMISS_BACK = 3;

    @NonNull
    protected final DialogContainer container;
    private final FrameLayout rootView;
    @Nullable
    private View contentView;
    private int showCount;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private boolean dismissOnProjectionConnected = true;
    @Nullable
    private OnDismissListener onDismissListener;


    public MirrorDialog(@NonNull DialogContainer container) {
        this.container = container;
        rootView = new FrameLayout(container.getContext());
        rootView.setBackgroundColor(0x99000000);
        rootView.setOnClickListener(v -> {
            if (canceledOnTouchOutside()) {
                dismiss(DISMISS_OUTSIDE);
            }
        });
    }

    /** Builds the content; called once by DialogFactory after construction. */
    public void onCreate() {
    }

    public Context getContext() {
        return container.getContext();
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public void setContentView(@LayoutRes int layoutId) {
        setContentView(LayoutInflater.from(getContext()).inflate(layoutId, rootView, false));
    }

    public void setContentView(@NonNull View view) {
        rootView.removeAllViews();
        contentView = view;
        view.setClickable(true);
        FrameLayout.LayoutParams lp = view.getLayoutParams() instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) view.getLayoutParams()
                : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = android.view.Gravity.CENTER;
        rootView.addView(view, lp);
    }

    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    /** The view the container adds. */
    @NonNull
    public View getRootView() {
        return rootView;
    }

    public int getShowCount() {
        return showCount;
    }

    public void show() {
        showCount++;
        container.show(this);
    }

    public boolean isShowing() {
        return container.isShowing(this);
    }

    public void dismiss() {
        dismiss(DISMISS_NORMAL);
    }

    public void dismiss(int reason) {
        container.dismiss(this, reason);
    }

    /** Called by the container once the dialog is in it. */
    public void onShow() {
        ThemeManager.get().addThemeChangeListener(getContext(), this);
    }

    /** Called by the container once the dialog has left it. */
    public void onDismiss(int reason) {
        ThemeManager.get().removeThemeChangeListener(this);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(reason);
        }
    }

    public void runShowAnimator() {
        rootView.setAlpha(0f);
        rootView.animate().alpha(1f).setDuration(150).start();
    }

    public void runDismissAnimator(@NonNull Runnable onEnd) {
        rootView.animate().alpha(0f).setDuration(150).withEndAction(onEnd).start();
    }

    @Override
    public void onThemeChanged(Theme theme) {
    }

    public boolean cancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean canceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public void setCanceledOnTouchOutside(boolean canceled) {
        this.canceledOnTouchOutside = canceled;
    }

    /** Whether the dialog closes when the car starts projecting. */
    public boolean dismissOnProjectionConnected() {
        return dismissOnProjectionConnected;
    }

    public void setDismissOnProjectionConnected(boolean dismiss) {
        this.dismissOnProjectionConnected = dismiss;
    }

    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    /** The area the dialog is shown in: its container's size (0 x 0 before it is laid out). */
    @NonNull
    public Rect getContainerSize() {
        return new Rect(0, 0, container.getWidth(), container.getHeight());
    }

    /** Whether the dialog closes when the car link connects: as when the car starts projecting. */
    public boolean dismissOnPXCConnected() {
        return dismissOnProjectionConnected();
    }
}
