package net.fennora.sytaren.navi.layer.helper;

import androidx.annotation.Nullable;

import net.fennora.sytaren.navi.layer.MirrorBaseDriver;

/**
 * Follows which driver of a map page shows now, so the group chat notices of the page go onto it.
 */
public class MirrorImHelper {
    @Nullable
    private MirrorBaseDriver currentDriver;

    public void setCurrentDriver(@Nullable MirrorBaseDriver driver) {
        this.currentDriver = driver;
    }
}
