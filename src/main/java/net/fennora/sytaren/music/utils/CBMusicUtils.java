package net.fennora.sytaren.music.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.utils.L;

/**
 * Local covers (the media store's album art) and list helpers.
 */
public class CBMusicUtils {
    private static final String TAG = "CBMusicUtils";
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    /**
     * The album art of a local track, or null when the album has none.
     */
    @Nullable
    public static Bitmap getArtworkBitmap(@NonNull Context context, long songId, long albumId) {
        if (albumId < 0) {
            return null;
        }
        try (ParcelFileDescriptor pfd = context.getContentResolver()
                .openFileDescriptor(ContentUris.withAppendedId(ALBUM_ART, albumId), "r")) {
            return pfd == null ? null : BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
        } catch (Exception e) {
            L.w(TAG, "no artwork for song " + songId + " album " + albumId);
            return null;
        }
    }

    /**
     * Shows the local track's album art, or the default cover when it has none (or when the
     * track is not local and useDefault is set).
     */
    public static void setLocalMusicCover(@NonNull Context context, @NonNull ImageView view, @Nullable AudioInfo info, boolean useDefault) {
        Bitmap bitmap = null;
        if (info != null && info.getId() != null && info.getAlbumId() != null) {
            try {
                bitmap = getArtworkBitmap(context, Long.parseLong(info.getId()), Long.parseLong(info.getAlbumId()));
            } catch (NumberFormatException e) {
                L.w(TAG, "not a local id: " + info.getId());
            }
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (useDefault) {
            view.setImageResource(R.drawable.theme_ivi_music_cdcover_default);
        }
    }

    /**
     * A copy of list without its null entries.
     */
    @NonNull
    public static <T> List<T> removeNullObject(@Nullable List<T> list) {
        List<T> out = new ArrayList<>();
        if (list != null) {
            for (T t : list) {
                if (t != null) {
                    out.add(t);
                }
            }
        }
        return out;
    }
}
