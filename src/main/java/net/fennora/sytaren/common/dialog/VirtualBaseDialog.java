package net.fennora.sytaren.common.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;

/**
 * A dialog drawn as views in a VirtualDialogLayer rather than in a window, so it shows on the car
 * screen as on the phone. The content is built in onCreate on the first show; themes reach it
 * while it shows.
 */
public abstract class VirtualBaseDialog implements OnThemeChangedListener {
    /** Dismissed by its own buttons or code. */
    public static final int DISMISS_NORMAL = 0;
    /** Dismissed by a touch outside or back. */
    public static final int DISMISS_CANCEL = 1;
    /** Dismissed because all dialogs were closed. */
    public static final int DISMISS_ALL = 2;

    private final VirtualDialogLayer layer;
    private View contentView;
    private boolean created;
    private boolean showing;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private OnDismissListener dismissListener;

    public VirtualBaseDialog(@NonNull VirtualDialogLayer layer) {
        this.layer = layer;
        layer.dialog = this;
    }

    public Context getContext() {
        return layer.getContext();
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public VirtualDialogLayer getDialogLayer() {
        return layer;
    }

    /** Builds the content; subclasses call setContentView here. */
    public void onCreate() {
    }

    public void setContentView(@LayoutRes int layoutId) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        setContentView(layoutId, lp);
    }

    public void setContentView(@LayoutRes int layoutId, FrameLayout.LayoutParams lp) {
        setContentView(LayoutInflater.from(getContext()).inflate(layoutId, layer, false), lp);
    }

    public void setContentView(View view, FrameLayout.LayoutParams lp) {
        if (contentView != null) {
            layer.removeView(contentView);
        }
        contentView = view;
        contentView.setClickable(true);
        layer.addView(view, lp);
    }

    public <T extends View> T findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    /** The size of the layer the dialog is drawn in; empty before it is laid out. */
    public Rect getContainerSize() {
        return new Rect(0, 0, layer.getWidth(), layer.getHeight());
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    public boolean cancelable() {
        return cancelable;
    }

    public boolean canceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing) {
            return;
        }
        if (!created) {
            created = true;
            onCreate();
        }
        if (!VirtualDialogFactory.attach(this)) {
            return;
        }
        showing = true;
        ThemeManager.get().addThemeChangeListener(this, getContext());
        onShow();
        runShowAnimator();
    }

    public void onShow() {
    }

    /** Plays the entrance; the default shows the dialog at once. */
    public void runShowAnimator() {
    }

    /** Plays the exit and then runs the removal; the default removes at once. */
    public void runDismissAnimator(Runnable runnable) {
        runnable.run();
    }

    public void dismiss() {
        dismiss(DISMISS_NORMAL);
    }

    public void dismiss(int reason) {
        if (!showing) {
            return;
        }
        showing = false;
        ThemeManager.get().removeThemeChangeListener(this);
        runDismissAnimator(() -> VirtualDialogFactory.detach(this));
        onDismiss(reason);
    }

    public void onDismiss(int reason) {
        onDismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss(reason);
        }
    }

    public void onDismiss() {
    }

    /** Back on the host: closes the dialog when it may be cancelled; true when handled. */
    public boolean onBackPressed() {
        if (cancelable()) {
            dismiss(DISMISS_CANCEL);
        }
        return true;
    }

    void onTouchOutside() {
        if (cancelable() && canceledOnTouchOutside()) {
            dismiss(DISMISS_CANCEL);
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
    }

    /** The dimmed shade behind the dialog: its layer. */
    public View getVShade() {
        return layer;
    }

    /** The shade's colour while the dialog shows. */
    public int getBackgroundShaderColor() {
        return 0x99000000;
    }

    public View contentView() {
        return contentView;
    }
}
