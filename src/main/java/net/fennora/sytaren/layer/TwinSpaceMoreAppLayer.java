package net.fennora.sytaren.layer;

/**
 * The twin space's "more apps" page that the home block opens: all its apps, as the launcher lists
 * them.
 */
public class TwinSpaceMoreAppLayer extends TwinSpaceLauncherLayer {

    @Override
    public String TAG() {
        return "TwinSpaceMoreAppLayer";
    }
}
