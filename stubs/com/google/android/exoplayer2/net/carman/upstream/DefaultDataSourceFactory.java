// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): files, content uris and assets directly, http(s) through an HTTP data source.
package com.google.android.exoplayer2.net.carman.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final HttpDataSource.Factory httpFactory;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this(context, null, new DefaultHttpDataSource.Factory().setUserAgent(userAgent));
    }

    public DefaultDataSourceFactory(Context context, HttpDataSource.Factory httpFactory) {
        this(context, null, httpFactory);
    }

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter, HttpDataSource.Factory httpFactory) {
        this.context = context.getApplicationContext();
        this.httpFactory = httpFactory;
    }

    @Override
    public DataSource createDataSource() {
        return uri -> open(uri);
    }

    private InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            return httpFactory.createDataSource().open(uri);
        } else if ("asset".equals(scheme)) {
            return context.getAssets().open(uri.getPath().substring(1));
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }
}
