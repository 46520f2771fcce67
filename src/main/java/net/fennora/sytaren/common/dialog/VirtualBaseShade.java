package net.fennora.sytaren.common.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * A panel drawn at an edge of the host (the bottom by default) in its own VirtualShadeLayer.
 * Subclasses give the layout, look up their views and set their listeners.
 */
public abstract class VirtualBaseShade {
    private final VirtualShadeLayer layer;
    private View contentView;
    private boolean showing;

    public VirtualBaseShade(@NonNull VirtualShadeLayer layer) {
        this.layer = layer;
    }

    public abstract int getShadeLayoutId();

    public abstract void initView();

    public abstract void initListener();

    public int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getGravity() {
        return Gravity.BOTTOM;
    }

    /** Whether showing this shade closes the others first. */
    public boolean isCancelAll() {
        return false;
    }

    public Context getContext() {
        return layer.getContext();
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public VirtualShadeLayer getShadeLayer() {
        return layer;
    }

    public <T extends View> T findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing) {
            return;
        }
        if (contentView == null) {
            contentView = LayoutInflater.from(getContext()).inflate(getShadeLayoutId(), layer, false);
            layer.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDialogHeight(), getGravity()));
            initView();
            initListener();
        }
        if (isCancelAll()) {
            VirtualShadeFactory.dismissAll();
        }
        if (VirtualShadeFactory.attach(this)) {
            showing = true;
            onShow();
        }
    }

    public void onShow() {
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        VirtualShadeFactory.detach(this);
        onDismiss();
    }

    public void onDismiss() {
    }
}
