// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): a data source over HTTP.
package com.google.android.exoplayer2.net.carman.upstream;

import java.io.IOException;

public interface HttpDataSource extends DataSource {
    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }

    class HttpDataSourceException extends IOException {
        public HttpDataSourceException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
