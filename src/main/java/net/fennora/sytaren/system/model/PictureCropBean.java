package net.fennora.sytaren.system.model;

import android.os.Bundle;

/**
 * A cropped picture handed back to the theme store over the EventBus.
 */
public class PictureCropBean {
    public final Bundle bundle;

    public PictureCropBean(Bundle bundle) {
        this.bundle = bundle;
    }
}
