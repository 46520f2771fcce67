package net.fennora.sytaren.theme;

import androidx.annotation.NonNull;

/**
 * A built-in wallpaper: the drawable names of its thumbnail and of its landscape and portrait
 * images, and its place in the list.
 */
public class Wallpaper {

    private final int position;
    private final String thumbnail;
    private final String horizontal;
    private final String vertical;

    public Wallpaper(int position, String thumbnail, String horizontal, String vertical) {
        this.position = position;
        this.thumbnail = thumbnail;
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    public int getPosition() {
        return position;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getHorizontal() {
        return horizontal;
    }

    public String getVertical() {
        return vertical;
    }

    @NonNull
    @Override
    public String toString() {
        return "Wallpaper{" + position + ", " + thumbnail + "}";
    }
}
