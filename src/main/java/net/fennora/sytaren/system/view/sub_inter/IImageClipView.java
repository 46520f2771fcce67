package net.fennora.sytaren.system.view.sub_inter;

import android.graphics.Bitmap;

public interface IImageClipView {
    void setTopTitle();

    void onClickTopLeftButton();

    void onClickRightButton();

    void showTopRight();

    void showContent();

    Bitmap getClipBitmap();

    void updateAvatar(boolean success);
}
