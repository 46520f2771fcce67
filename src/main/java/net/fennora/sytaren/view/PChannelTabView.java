package net.fennora.sytaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * One page of the channel customisation pager (ChannelContentAdapter).
 */
public class PChannelTabView extends FrameLayout {

    public PChannelTabView(Context context) {
        this(context, null);
    }

    public PChannelTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
