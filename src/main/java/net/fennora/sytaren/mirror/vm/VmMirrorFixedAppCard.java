package net.fennora.sytaren.mirror.vm;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.common.home.IHomeType;

/**
 * A twin-space home card that is no app (the app manager): its type, title and icon are fixed;
 * subclasses say what a tap does (onActionUp).
 */
public class VmMirrorFixedAppCard extends VmMirrorAppCard {

    public VmMirrorFixedAppCard(Context context) {
        super(context);
    }

    public void init(IHomeType type, String packageName, @StringRes int titleRes, @DrawableRes int iconRes) {
        cardType = type;
        String name = getContext().getString(titleRes);
        setAppInfo(new VMBridge.InstallAppInfo(name, packageName, 0, "", 0, "", "", "", 0, 0, 0));
        title.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
    }
}
