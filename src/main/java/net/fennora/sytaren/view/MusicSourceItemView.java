package net.fennora.sytaren.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * One music source button (QQ Music, Ximalaya, radio, local) of the car's music block.
 */
public class MusicSourceItemView extends AppCompatImageView {

    @DrawableRes
    public int mImageRes;

    public MusicSourceItemView(Context context) {
        this(context, null);
    }

    public MusicSourceItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageRes(@DrawableRes int res) {
        mImageRes = res;
        setImageResource(res);
    }
}
