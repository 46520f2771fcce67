package net.fennora.sytaren.mirror;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;

/**
 * One-line scrolling text of the car's status bar; it scrolls only while started.
 */
public class GoldFingerView extends AppCompatTextView implements OnThemeChangedListener {

    public GoldFingerView(Context context) {
        this(context, null);
    }

    public GoldFingerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    public void startMarquee() {
        setSelected(true);
    }

    public void stopMarquee() {
        setSelected(false);
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        setTextColor(theme.isDark() ? 0xFFFFFFFF : 0xFF212121);
    }
}
