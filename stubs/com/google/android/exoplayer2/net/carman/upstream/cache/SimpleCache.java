// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): a cache folder; one instance may hold a folder at a time.
package com.google.android.exoplayer2.net.carman.upstream.cache;

import com.google.android.exoplayer2.net.carman.database.DatabaseProvider;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class SimpleCache implements Cache {
    private static final Set<File> lockedFolders = new HashSet<>();
    private final File cacheDir;
    private boolean released;

    public SimpleCache(File cacheDir, CacheEvictor evictor, DatabaseProvider databaseProvider) {
        synchronized (SimpleCache.class) {
            if (!lockedFolders.add(cacheDir.getAbsoluteFile())) {
                throw new IllegalStateException("Another SimpleCache instance uses the folder: " + cacheDir);
            }
        }
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static synchronized boolean isCacheFolderLocked(File cacheFolder) {
        return lockedFolders.contains(cacheFolder.getAbsoluteFile());
    }

    private static synchronized void unlockFolder(File cacheFolder) {
        lockedFolders.remove(cacheFolder.getAbsoluteFile());
    }

    @Override
    public File getCacheDir() {
        return cacheDir;
    }

    @Override
    public synchronized void release() {
        if (!released) {
            released = true;
            unlockFolder(cacheDir);
        }
    }
}
