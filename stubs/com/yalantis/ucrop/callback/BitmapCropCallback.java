// Stand-in for the uCrop library (the served com.yalantis:ucrop:2.2.0-native is built on the support
// library, not AndroidX, and crops in Android-only native code).
package com.yalantis.ucrop.callback;

import android.net.Uri;

public interface BitmapCropCallback {
    void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(Throwable t);
}
