package net.fennora.sytaren.common.base.mirror;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context of a car display: views built with it draw on that display, and know its id.
 */
public class VirtualContext extends ContextWrapper {

    private final int displayId;

    public VirtualContext(Context base, int displayId) {
        super(base);
        this.displayId = displayId;
    }

    public int getDisplayId() {
        return displayId;
    }
}
