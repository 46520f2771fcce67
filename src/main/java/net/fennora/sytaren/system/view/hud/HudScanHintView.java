/*
 * Wraps the scan hint layout in a FrameLayout that can be shown, hidden and recoloured;
 * onThemeChanged sets the hint text colour and ignores a null theme.
 */
package net.fennora.sytaren.system.view.hud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.fennora.sytaren.system.R;
import net.fennora.sytaren.theme.Theme;

public class HudScanHintView extends FrameLayout {

    public HudScanHintView(Context context) {
        this(context, null);
    }

    public HudScanHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HudScanHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_hud_scan_hint, this);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * GONE removes the hint from layout, so its siblings take up its space.
     */
    public void hide() {
        setVisibility(GONE);
    }

    public void onThemeChanged(Theme theme) {
        if (theme != null) {
            ((TextView) findViewById(R.id.tv_scan_hint)).setTextColor(theme.color(R.color.P_Text_scend));
        }
    }
}
