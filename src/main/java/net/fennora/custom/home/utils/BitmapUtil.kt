package net.fennora.custom.home.utils

import android.graphics.Bitmap
import android.graphics.Color

object BitmapUtil {
    fun removeTransparentBorder(bitmap: Bitmap): Bitmap {
        var left = bitmap.width
        var right = 0
        var top = bitmap.height
        var bottom = 0

        // Finds the bounding box of all pixels whose alpha is not zero, reading each pixel once.
        for (x in 0 until bitmap.width) {
            for (y in 0 until bitmap.height) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    left = Math.min(left, x)
                    top = Math.min(top, y)
                    right = Math.max(right, x)
                    bottom = Math.max(bottom, y)
                }
            }
        }

        // If no pixel has alpha, left stays at width and right at 0, so the width is not positive and
        // createBitmap throws.
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1)
    }
}
