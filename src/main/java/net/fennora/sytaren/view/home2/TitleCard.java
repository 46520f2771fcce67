/*
 * A fixed header card for the home screen: construction inflates the card_title layout into this
 * frame, finds the title text and fills it with the app name string. It reports the NONE home type
 * and a 48dp height, and leaves every lifecycle and click callback empty. Its only runtime
 * behaviour is recolouring the title when a theme change is delivered.
 */
package net.fennora.sytaren.view.home2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.home.IHomeType;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;

public class TitleCard extends FrameLayout implements IHomeCard, OnThemeChangedListener {
    public TextView titleText;
    public TitleCard(@NonNull Context context) {
        this(context, null);
    }

    public TitleCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be attached to this frame before initViews runs, because findViewById
        // only searches children that have already been added.
        View.inflate(context, R.layout.card_title,this);
        initViews();

    }

    private void initViews() {
        this.titleText = findViewById(R.id.tv_card_title_name);
        this.titleText.setText(R.string.my_app);
    }

    @Override
    public IHomeType getIHomeType() {
        return IHomeType.NONE;
    }

    @Override
    public void onResume() {

    }

    @Override
    public float getViewHeight() {
        // Converts 48dp to pixels for the current screen, so at a density of 2.0 the card reports
        // 96 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void topClick() {

    }

    @Override
    public void bottomLeftClick() {

    }

    @Override
    public void bottomRightClick() {

    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        titleText.setTextColor(theme.color(R.color.C_Text_Scend));
    }
}
