// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): GET with the app's user agent.
package com.google.android.exoplayer2.net.carman.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpDataSource implements HttpDataSource {
    private final String userAgent;

    DefaultHttpDataSource(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
            if (userAgent != null) {
                c.setRequestProperty("User-Agent", userAgent);
            }
            c.setConnectTimeout(8000);
            c.setReadTimeout(8000);
            int code = c.getResponseCode();
            if (code / 100 != 2) {
                c.disconnect();
                throw new HttpDataSourceException("Response code: " + code, null);
            }
            return c.getInputStream();
        } catch (HttpDataSourceException e) {
            throw e;
        } catch (IOException e) {
            throw new HttpDataSourceException(e.getMessage(), e);
        }
    }

    public static final class Factory implements HttpDataSource.Factory {
        private String userAgent;

        public Factory setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        @Override
        public HttpDataSource createDataSource() {
            return new DefaultHttpDataSource(userAgent);
        }
    }
}
