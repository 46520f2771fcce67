// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): a HLS stream source.
package com.google.android.exoplayer2.net.carman.source.hls;

import com.google.android.exoplayer2.net.carman.MediaItem;
import com.google.android.exoplayer2.net.carman.source.MediaSource;
import com.google.android.exoplayer2.net.carman.upstream.DataSource;

public final class HlsMediaSource {
    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public MediaSource createMediaSource(MediaItem mediaItem) {
            return new MediaSource(mediaItem, dataSourceFactory, false);
        }
    }

    private HlsMediaSource() {
    }
}
