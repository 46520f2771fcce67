package net.fennora.sytaren.ec.music;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Music of the car link: what plays (the app's own player or a twin-space app), its controls, and
 * its info for the car.
 */
public interface IMusicControlManager {

    void init();

    void destroy();

    @Nullable
    Bitmap getSourceBitmap(String sourcePackage);

    void initMusicInfo();

    boolean playOrPause(@NonNull String source);

    boolean next(@NonNull String source);

    boolean prev(@NonNull String source);

    void setMusicInfoCallback(@Nullable MusicInfoStatusCallback musicInfoStatusCallback);

    void toMusicPage(@NonNull Activity activity);

    void refreshMusicInfo();

    void sendMusicInfo2Car();
}
