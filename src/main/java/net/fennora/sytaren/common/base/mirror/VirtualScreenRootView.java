package net.fennora.sytaren.common.base.mirror;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.fennora.sytaren.theme.OnThemeChangedListener;

/**
 * The root view of a car screen, shown by that display's presentation: onCreate when built,
 * onShow and onDismiss with the window. It is known by its display id (VirtualScreenRootManager)
 * while shown, takes the car's back and home keys and page commands, and follows the theme.
 */
public abstract class VirtualScreenRootView extends ConstraintLayout implements OnThemeChangedListener {

    public VirtualScreenRootView(@NonNull Context context) {
        this(context, null);
    }

    public VirtualScreenRootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualScreenRootView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A layout of its own to inflate; 0 for the built-in one. */
    public int layoutId() {
        return 0;
    }

    /** The car display this root is on, -1 when it is not built with a VirtualContext. */
    public int getDisplayId() {
        return getContext() instanceof VirtualContext ? ((VirtualContext) getContext()).getDisplayId() : -1;
    }

    public void onCreate() {
    }

    public void onShow() {
        VirtualScreenRootManager.get().register(getDisplayId(), this);
    }

    public void onDismiss() {
        VirtualScreenRootManager.get().unregister(getDisplayId(), this);
    }

    /** The car's back key; true when it was used. */
    public abstract boolean onCarBackPressed();

    public abstract void onCarHomePressed();

    /** The car asks for one of its pages (music, navigation, phone...). */
    public abstract void onExecuteAppPage(int appPage, int selectPos);

    public abstract void onExecuteSlaverPage(int slaverPage);

    /** The dialog this screen shows now, null when none. */
    public abstract MirrorDialog getCurrentDialog();

    /** The screen lays out right to left. */
    public boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /** The screen's window went: the root lets go of what it registered. */
    public void onDestroy() {
    }
}
