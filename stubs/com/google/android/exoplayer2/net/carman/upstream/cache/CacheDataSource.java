// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): reads a cached copy (named by the uri's hash in the cache folder) when there is one, else
// the upstream source. Read-only: nothing is written.
package com.google.android.exoplayer2.net.carman.upstream.cache;

import com.google.android.exoplayer2.net.carman.upstream.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class CacheDataSource {
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 1 << 1;

    public interface DataSinkFactory {
    }

    public static final class Factory implements DataSource.Factory {
        private Cache cache;
        private DataSource.Factory upstream;
        private int flags;

        public Factory setCache(Cache cache) {
            this.cache = cache;
            return this;
        }

        public Factory setUpstreamDataSourceFactory(DataSource.Factory upstream) {
            this.upstream = upstream;
            return this;
        }

        public Factory setCacheWriteDataSinkFactory(DataSinkFactory sinkFactory) {
            return this;
        }

        public Factory setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        @Override
        public DataSource createDataSource() {
            DataSource up = upstream.createDataSource();
            return uri -> {
                File cached = new File(cache.getCacheDir(), Integer.toHexString(uri.toString().hashCode()));
                if (cached.isFile()) {
                    try {
                        return new FileInputStream(cached);
                    } catch (IOException e) {
                        if ((flags & FLAG_IGNORE_CACHE_ON_ERROR) == 0) {
                            throw e;
                        }
                    }
                }
                return up.open(uri);
            };
        }
    }

    private CacheDataSource() {
    }
}
