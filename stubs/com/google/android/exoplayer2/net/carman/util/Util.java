// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): helpers.
package com.google.android.exoplayer2.net.carman.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.net.carman.C;

import java.util.Locale;

public final class Util {
    /**
     * The stream type that the path's extension names: .mpd DASH, .m3u8 HLS, .ism SmoothStreaming,
     * anything else a progressive file.
     */
    @C.ContentType
    public static int inferContentType(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.ROOT);
        if (path.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (path.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (path.endsWith(".ism") || path.endsWith(".isml") || path.endsWith(".ism/manifest")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib";
    }

    private Util() {
    }
}
