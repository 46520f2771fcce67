package net.fennora.sytaren.common.base.mirror;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.utils.L;

/**
 * Builds MirrorDialogs into the dialog area of a screen, and holds each screen's dialog and toast
 * areas while it is shown. createDialog uses the car screen while one is shown, else the phone;
 * with a context, the screen of that context. A screen that is not shown gives null.
 */
public class DialogFactory {

    private static final String TAG = "DialogFactory";

    @Nullable
    private static DialogContainer sPhone;
    @Nullable
    private static DialogContainer sCar;
    @Nullable
    private static DialogContainer sVirtualMap;

    public static void setPhoneDialogLayer(@Nullable DialogContainer container) {
        sPhone = container;
    }

    public static void setCarDialogContainer(@Nullable DialogContainer container) {
        sCar = container;
    }

    public static void setVirtualMapDialogContainer(@Nullable DialogContainer container) {
        sVirtualMap = container;
    }

    public static void setPhoneToastContainer(@Nullable ToastContainer container) {
        MToast.setPhoneContainer(container);
    }

    public static void setCarToastContainer(@Nullable ToastContainer container) {
        MToast.setCarContainer(container);
    }

    public static void setVirtualMapToastContainer(@Nullable ToastContainer container) {
        MToast.setVirtualMapContainer(container);
    }

    @Nullable
    public static <T extends MirrorDialog> T createDialog(@NonNull Class<T> clazz) {
        return create(sCar != null ? sCar : sPhone, clazz);
    }

    @Nullable
    public static <T extends MirrorDialog> T createPhoneDialog(@NonNull Class<T> clazz) {
        return create(sPhone, clazz);
    }

    @Nullable
    public static <T extends MirrorDialog> T createDialog(@Nullable Context context, @NonNull Class<T> clazz) {
        for (DialogContainer container : new DialogContainer[]{sCar, sVirtualMap, sPhone}) {
            if (container != null && context != null && container.getContext() == context) {
                return create(container, clazz);
            }
        }
        return createDialog(clazz);
    }

    @Nullable
    private static <T extends MirrorDialog> T create(@Nullable DialogContainer container, @NonNull Class<T> clazz) {
        if (container == null) {
            L.e(TAG, "no dialog container for " + clazz.getSimpleName());
            return null;
        }
        try {
            T dialog = clazz.getConstructor(DialogContainer.class).newInstance(container);
            dialog.onCreate();
            return dialog;
        } catch (ReflectiveOperationException e) {
            L.e(TAG, e);
            return null;
        }
    }

    public static void dismissAll() {
        for (DialogContainer container : new DialogContainer[]{sCar, sVirtualMap, sPhone}) {
            if (container != null) {
                container.dismissAll();
            }
        }
    }

    public static void destroyByPhone() {
        destroy(sPhone);
        sPhone = null;
        MToast.setPhoneContainer(null);
    }

    public static void destroyByCar() {
        destroy(sCar);
        sCar = null;
        MToast.setCarContainer(null);
    }

    public static void destroyByVirtualMap() {
        destroy(sVirtualMap);
        sVirtualMap = null;
        MToast.setVirtualMapContainer(null);
    }

    private static void destroy(@Nullable DialogContainer container) {
        if (container != null) {
            DialogContainer.dismissAllDialogs(container, MirrorDialog.DISMISS_ALL);
        }
    }
}
