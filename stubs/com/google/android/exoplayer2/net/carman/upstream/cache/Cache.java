// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): a folder of cached media.
package com.google.android.exoplayer2.net.carman.upstream.cache;

import java.io.File;

public interface Cache {
    File getCacheDir();

    void release();
}
