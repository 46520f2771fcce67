package net.fennora.sytaren.common.base.mirror;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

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

    private LayoutInflater inflater;

    /** Views inflated on this context get it as theirs, so they know they draw on the car. */
    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            }
            return inflater;
        }
        return super.getSystemService(name);
    }
}
