package net.fennora.sytaren.utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * An app icon, loaded off the main thread, handed back on it.
 */
public interface AppIconLoadListener {

    void onAppIconLoad(@NonNull Bitmap bitmap);
}
