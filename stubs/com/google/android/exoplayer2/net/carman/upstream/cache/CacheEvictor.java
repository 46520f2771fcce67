// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): decides what leaves a cache.
package com.google.android.exoplayer2.net.carman.upstream.cache;

public interface CacheEvictor {
    boolean requiresCacheSpanTouches();
}
