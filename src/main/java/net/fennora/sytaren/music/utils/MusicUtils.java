package net.fennora.sytaren.music.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.source.local.LocalMusicController;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;

/**
 * Helpers of the music pages: network check, urls, times and covers.
 */
public class MusicUtils {
    private static final String TAG = "MusicUtils";

    public interface URLBitmapCallBack {
        void onResult(@NonNull Bitmap bitmap);
    }

    /**
     * While local music is the source and its queue is empty, queues every local track (without
     * playing).
     */
    public static void checkInitLocalAudioList() {
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (!"local".equals(musicPlaying.getCurrentMusicType())) {
            return;
        }
        List<AudioInfo> queued = musicPlaying.getAudioInfoList();
        if (queued == null || queued.isEmpty()) {
            List<AudioInfo> local = LocalMusicController.get().getAudioInfoList(LocalMusicController.PLAY_ALL);
            if (!local.isEmpty()) {
                musicPlaying.setAudioInfoList(local);
            }
        }
    }

    public static boolean isHaveLocalMusic() {
        return !LocalMusicController.get().getAudioInfoList(LocalMusicController.PLAY_ALL).isEmpty();
    }

    /**
     * Whether the network is up; when it is not and showToast is set, says so.
     */
    public static boolean checkNetwork(Context context, boolean showToast) {
        boolean open = NetUtils.isOpenNetWork(context);
        if (!open && showToast) {
            CToast.show(context.getString(R.string.stander_network_avoid));
        }
        return open;
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Milliseconds as m:ss (h:mm:ss from an hour).
     */
    @NonNull
    public static String convertMusicDur2Time(long durationMs) {
        long secs = Math.max(0, durationMs) / 1000;
        long h = secs / 3600;
        long m = secs % 3600 / 60;
        long s = secs % 60;
        return h > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s) : String.format(Locale.ROOT, "%02d:%02d", m, s);
    }

    /**
     * A publish date (yyyy-MM-dd) as the XMLY list shows it: month-day this year, the full date
     * otherwise.
     */
    @NonNull
    public static String getFormatPublishDateForXmlyList(String date, Context context) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(date);
            String year = new SimpleDateFormat("yyyy", Locale.ROOT).format(new Date());
            if (d != null && date.startsWith(year)) {
                return new SimpleDateFormat("MM-dd", Locale.ROOT).format(d);
            }
        } catch (ParseException e) {
            L.e(TAG, e);
        }
        return date;
    }

    /**
     * Smaller text for indexes of three digits or more, so they fit the index column.
     */
    public static void setAlbumIndexTextSize(@NonNull TextView textView) {
        int length = textView.getText() == null ? 0 : textView.getText().length();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, length >= 4 ? 10 : length == 3 ? 12 : 14);
    }

    /**
     * Loads the image at url on a pool thread; the callback runs there only when it decodes.
     */
    public static void getBitmapFromURL(String url, @NonNull URLBitmapCallBack callBack) {
        if (!isHttpUrl(url)) {
            return;
        }
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(8000);
                c.setReadTimeout(8000);
                try (InputStream in = c.getInputStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        callBack.onResult(bitmap);
                    }
                } finally {
                    c.disconnect();
                }
            } catch (Exception e) {
                L.e(TAG, e);
            }
        });
    }
}
