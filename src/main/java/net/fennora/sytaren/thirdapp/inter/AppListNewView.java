package net.fennora.sytaren.thirdapp.inter;

/**
 * The page that hosts the phone's app list.
 */
public interface AppListNewView {
    /**
     * The landscape row was tapped: open the per-app orientation setting.
     */
    void onOpenLandScape();
}
