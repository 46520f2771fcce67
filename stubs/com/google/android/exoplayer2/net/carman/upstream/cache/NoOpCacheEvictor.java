// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): keeps everything.
package com.google.android.exoplayer2.net.carman.upstream.cache;

public class NoOpCacheEvictor implements CacheEvictor {
    @Override
    public boolean requiresCacheSpanTouches() {
        return false;
    }
}
