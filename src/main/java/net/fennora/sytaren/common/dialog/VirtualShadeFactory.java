package net.fennora.sytaren.common.dialog;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows virtual shades over the same host as the virtual dialogs and closes them.
 */
public class VirtualShadeFactory {
    private static final List<VirtualBaseShade> sShowing = new ArrayList<>();

    static boolean attach(@NonNull VirtualBaseShade shade) {
        ViewGroup host = VirtualDialogFactory.host();
        if (host == null) {
            return false;
        }
        VirtualShadeLayer layer = shade.getShadeLayer();
        if (layer.getParent() == null) {
            host.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        synchronized (sShowing) {
            sShowing.add(shade);
        }
        return true;
    }

    static void detach(@NonNull VirtualBaseShade shade) {
        VirtualShadeLayer layer = shade.getShadeLayer();
        if (layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        synchronized (sShowing) {
            sShowing.remove(shade);
        }
    }

    public static void dismissAll() {
        List<VirtualBaseShade> copy;
        synchronized (sShowing) {
            copy = new ArrayList<>(sShowing);
        }
        for (VirtualBaseShade shade : copy) {
            shade.dismiss();
        }
    }
}
