// Stand-in for PhotoView (com.github.chrisbanes:PhotoView, not served): the photo tap callback.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /**
     * x and y are the tap's place within the view, as fractions of its width and height.
     */
    void onPhotoTap(ImageView view, float x, float y);
}
