package net.fennora.sytaren.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.utils.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes virtual dialogs and shows them over the host: the view group set by setHost (the car
 * screen's root), else the content of the phone's activity in front.
 */
public class VirtualDialogFactory {
    private static final String TAG = "VirtualDialogFactory";
    private static WeakReference<ViewGroup> sHost = new WeakReference<>(null);
    private static final List<VirtualBaseDialog> sShowing = new ArrayList<>();

    public static void setHost(@Nullable ViewGroup host) {
        sHost = new WeakReference<>(host);
    }

    /** Whether dialogs show on the car screen (a host was set) rather than on the phone. */
    public static boolean isOnCar() {
        return sHost.get() != null;
    }

    @Nullable
    static ViewGroup host() {
        ViewGroup host = sHost.get();
        if (host != null) {
            return host;
        }
        Activity activity = CheckFrontAppUtils.getCurrentActivity();
        return activity == null ? null : activity.findViewById(android.R.id.content);
    }

    private static Context context() {
        ViewGroup host = host();
        return host != null ? host.getContext() : MainApplication.getInstance();
    }

    /** A new dialog of the class, built on a new layer; null when the class cannot be made. */
    @Nullable
    public static <T extends VirtualBaseDialog> T create(@NonNull Class<T> clazz) {
        try {
            return clazz.getConstructor(VirtualDialogLayer.class).newInstance(new VirtualDialogLayer(context()));
        } catch (Exception e) {
            L.e(TAG, e);
            return null;
        }
    }

    @Nullable
    public static RequestPermissionDialog createRequestPermissionDialog(String message, RequestPermissionDialog.OnActionListener listener) {
        RequestPermissionDialog dialog = create(RequestPermissionDialog.class);
        if (dialog != null) {
            dialog.setContent(message);
            dialog.setPermissionActionListener(listener);
        }
        return dialog;
    }

    static boolean attach(@NonNull VirtualBaseDialog dialog) {
        ViewGroup host = host();
        if (host == null) {
            L.e(TAG, "no host to show " + dialog);
            return false;
        }
        VirtualDialogLayer layer = dialog.getDialogLayer();
        if (layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        host.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        synchronized (sShowing) {
            sShowing.add(dialog);
        }
        return true;
    }

    static void detach(@NonNull VirtualBaseDialog dialog) {
        VirtualDialogLayer layer = dialog.getDialogLayer();
        if (layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        synchronized (sShowing) {
            sShowing.remove(dialog);
        }
    }

    /** The dialog on top, or null. */
    @Nullable
    public static VirtualBaseDialog top() {
        synchronized (sShowing) {
            return sShowing.isEmpty() ? null : sShowing.get(sShowing.size() - 1);
        }
    }

    public static void dismissAll() {
        List<VirtualBaseDialog> copy;
        synchronized (sShowing) {
            copy = new ArrayList<>(sShowing);
        }
        for (VirtualBaseDialog dialog : copy) {
            dialog.dismiss(VirtualBaseDialog.DISMISS_ALL);
        }
    }
}
