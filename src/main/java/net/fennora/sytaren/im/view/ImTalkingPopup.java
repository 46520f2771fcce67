package net.fennora.sytaren.im.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * 手机上的对讲发言弹窗
 */
public final class ImTalkingPopup {

    @Nullable
    private static View sView;

    private ImTalkingPopup() {
    }

    public static boolean isTalkingPopupShowing() {
        return sView != null && sView.getParent() != null;
    }

    public static void destroy() {
        View view = sView;
        sView = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
