// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): where caches keep their index.
package com.google.android.exoplayer2.net.carman.database;

import java.io.File;

public interface DatabaseProvider {
    File getDirectory();
}
