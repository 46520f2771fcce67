package net.fennora.sytaren.im.view;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.utils.L;

/**
 * 对讲发言弹窗：请求中、倒计时、请求失败，显示在手机或车机地图的图层容器上，同一时间只有一个
 *
 * Waits for the countdown views (CountdownView needs BaseProjectableActivity).
 */
public final class MirrorTalkiePopup {
    private static final String TAG = "MirrorTalkiePopup";

    @Nullable
    private static TalkingBaseView sView;
    private static boolean sOnVirtualMap;

    private MirrorTalkiePopup() {
    }

    public static void showRequesting() {
        ViewGroup container = container(false);
        if (container != null) {
            show(container, false, new CenterRequestingView(container.getContext()));
        }
    }

    public static void showRequestingOnVirtualMap() {
        ViewGroup container = container(true);
        if (container != null) {
            show(container, true, new CenterRequestingView(container.getContext()));
        }
    }

    /** 手机上显示在底部，车机地图上显示在中间 */
    public static void showCountdown(String roomName, String roomMember, int countdownTime) {
        ViewGroup container = container(false);
        if (container != null) {
            show(container, false, new BottomCountdownView(container.getContext(), roomName, roomMember, countdownTime,
                    MirrorTalkiePopup::destroy));
        }
    }

    public static void showCountdownOnVirtualMap(String roomName, String roomMember, int countdownTime) {
        ViewGroup container = container(true);
        if (container != null) {
            show(container, true, new CenterCountdownView(container.getContext(), roomName, roomMember, countdownTime,
                    MirrorTalkiePopup::destroy));
        }
    }

    public static void showRequestError(String errorTitle, String rejectUser) {
        ViewGroup container = container(false);
        if (container != null) {
            show(container, false, new CenterRequestErrorView(container.getContext(), errorTitle, rejectUser,
                    MirrorTalkiePopup::destroy));
        }
    }

    public static void showRequestErrorOnVirtualMap(String errorTitle, String rejectUser) {
        ViewGroup container = container(true);
        if (container != null) {
            show(container, true, new CenterRequestErrorView(container.getContext(), errorTitle, rejectUser,
                    MirrorTalkiePopup::destroy));
        }
    }

    public static boolean isTalkingPopupShowing() {
        return sView != null && !sOnVirtualMap;
    }

    public static boolean isTalkingPopupShowingOnVirtualMap() {
        return sView != null && sOnVirtualMap;
    }

    public static void destroy() {
        TalkingBaseView view = sView;
        sView = null;
        if (view != null) {
            view.onRemove();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    @Nullable
    private static ViewGroup container(boolean onVirtualMap) {
        LayerManagerImpl impl = onVirtualMap ? LayerManager.get().getCarImpl() : LayerManager.get().getPhoneImpl();
        if (impl == null) {
            L.w(TAG, "no " + (onVirtualMap ? "car" : "phone") + " screen to show on");
            return null;
        }
        return impl.getHost().getContainer(R.id_2.mirror_container);
    }

    private static void show(ViewGroup container, boolean onVirtualMap, TalkingBaseView view) {
        destroy();
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, onVirtualMap || view instanceof CenterRequestingView
                || view instanceof CenterRequestErrorView ? Gravity.CENTER : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        sView = view;
        sOnVirtualMap = onVirtualMap;
        view.onAdd();
    }
}
