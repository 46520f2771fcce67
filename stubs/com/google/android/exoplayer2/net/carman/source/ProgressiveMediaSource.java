// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): a progressive file source.
package com.google.android.exoplayer2.net.carman.source;

import com.google.android.exoplayer2.net.carman.MediaItem;

import com.google.android.exoplayer2.net.carman.upstream.DataSource;

public final class ProgressiveMediaSource {
    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public MediaSource createMediaSource(MediaItem mediaItem) {
            return new MediaSource(mediaItem, dataSourceFactory, true);
        }
    }

    private ProgressiveMediaSource() {
    }
}
