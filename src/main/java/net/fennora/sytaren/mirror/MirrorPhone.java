package net.fennora.sytaren.mirror;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.bridge.OpenMirrorAppBridge;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;

/**
 * Block of the car home that mirrors the phone: a tap opens the phone's mirror on the car.
 */
public class MirrorPhone extends FrameLayout implements OnThemeChangedListener {

    public final TextView vTitle;

    public MirrorPhone(Context context) {
        this(context, null);
    }

    public MirrorPhone(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        vTitle = new TextView(context);
        vTitle.setText("Mirror");
        vTitle.setGravity(Gravity.CENTER);
        addView(vTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> OpenMirrorAppBridge.getImpl().openMirror(getContext()));
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        setBackgroundColor(theme.isDark() ? 0xFF2A2D33 : 0xFFFFFFFF);
        vTitle.setTextColor(theme.isDark() ? 0xFFFFFFFF : 0xFF212121);
    }
}
