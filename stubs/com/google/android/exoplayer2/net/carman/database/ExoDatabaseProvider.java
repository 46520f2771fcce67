// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): the app's cache index folder.
package com.google.android.exoplayer2.net.carman.database;

import android.content.Context;

import java.io.File;

public class ExoDatabaseProvider implements DatabaseProvider {
    private final File directory;

    public ExoDatabaseProvider(Context context) {
        directory = new File(context.getFilesDir(), "exoplayer_internal");
    }

    @Override
    public File getDirectory() {
        return directory;
    }
}
