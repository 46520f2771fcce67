package net.fennora.sytaren.music.xmly;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.MainApplication;

/**
 * The one XMLY API manager of the app.
 */
public class XMLYManager {
    private static IXMLYManager sManager;

    @NonNull
    public static synchronized IXMLYManager get() {
        if (sManager == null) {
            sManager = new XMLYOkHttp3Manager(MainApplication.getInstance());
        }
        return sManager;
    }
}
