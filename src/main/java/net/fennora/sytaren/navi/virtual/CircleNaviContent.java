package net.fennora.sytaren.navi.virtual;

import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * The navigation content of a round car screen (or the simple layout): the guidance panel sits in
 * the middle of the top, inside the circle, when the car gives no HUD area.
 */
public class CircleNaviContent extends NaviContent {

    public CircleNaviContent(@NonNull IMapParent parent, boolean night) {
        super(parent, night);
    }

    @Override
    public void setNoParams() {
        panel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }
}
