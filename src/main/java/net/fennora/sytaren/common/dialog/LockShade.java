/*
 * Shows a bottom shade with a close button on a VirtualShadeLayer, offered only while
 * MediaProjectService reports an active projection. onShow shrinks the shade layer to wrap its
 * content at the bottom. onDismiss notifies an optional close listener and then gives the layer
 * back its full height. Tapping close dismisses every shade through VirtualShadeFactory rather
 * than just this one.
 */
package net.fennora.sytaren.common.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.utils.L;

public class LockShade extends VirtualBaseShade {

    public RelativeLayout closeButton;
    public OnCloseListener closeListener;
    /**
     * Kept so onShow and onDismiss can resize the layer's layout params directly.
     */
    public VirtualShadeLayer shadeLayer;

    public LockShade(@NonNull VirtualShadeLayer shadeLayer) {
        super(shadeLayer);
        this.shadeLayer = shadeLayer;
    }

    @Override
    public int getShadeLayoutId() {
        return R.layout.shade_lock;
    }

    @Override
    public void initView() {
        closeButton = findViewById(R.id_2.btn_close);
    }

    @Override
    public void initListener() {
        OnSingleClickListener singleClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                int id = v.getId();
                // Calls VirtualShadeFactory.dismissAll, so any other open shades close along with
                // this one.
                if (R.id_2.btn_close == id) {
                    VirtualShadeFactory.dismissAll();
                }
            }
        };
        closeButton.setOnClickListener(singleClickListener);
    }

    @Override
    public int getDialogHeight() {
        // Height comes from the x240 dimension resource, so it follows the resource set chosen for
        // the screen.
        return (int) getResources().getDimension(R.dimen.x240);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public boolean isCancelAll() {
        return true;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // The listener runs after the base dismissal and before the layer is stretched back to
        // MATCH_PARENT.
        if (null != closeListener) {
            closeListener.onClose();
        }
        if (null != shadeLayer) {
            // Restores full height so the shared layer fills its parent again; the gravity stays
            // BOTTOM as onShow set it.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shadeLayer.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public void onShow() {
        if (null != shadeLayer) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shadeLayer.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
        }
    }

    public void showWhenECConnect() {
        // Logs every call, but shows the shade only when a projection is connected; otherwise the
        // call does nothing.
        L.p("LockShade", "show");
        if (MediaProjectService.getInstance().isProjectionConnected()) {
            super.show();
        }
    }

    public interface OnCloseListener {
        void onClose();
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.closeListener = onCloseListener;
    }
}
