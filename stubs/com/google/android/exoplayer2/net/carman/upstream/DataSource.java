// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): reads the bytes of a uri.
package com.google.android.exoplayer2.net.carman.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
    InputStream open(Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
