package net.fennora.sytaren.mirror;

/**
 * The twin space's update entry of the car's app grid. While the twin space updates (isVmUpdate),
 * the twin-space views keep the state they show.
 */
public class PalaceGridItemTwinSpaceUpdate {

    public static volatile boolean isVmUpdate = false;
}
