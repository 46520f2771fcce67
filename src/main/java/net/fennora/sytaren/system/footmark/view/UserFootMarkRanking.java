package net.fennora.sytaren.system.footmark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import net.fennora.sytaren.amap3d.database.FootMarkUiHelper;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.SpUtil;

/**
 * The user's foot mark totals above the list: distance driven with navigation and cities passed.
 */
public class UserFootMarkRanking extends LinearLayout {
    private final TextView mDistance;
    private final TextView mCities;

    public UserFootMarkRanking(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mDistance = new TextView(context);
        mCities = new TextView(context);
        addView(mDistance);
        addView(mCities);
    }

    public void showData() {
        Context context = getContext();
        mDistance.setText(context.getString(R.string.foot_mark_total_distance,
                String.format(Locale.US, "%.1f", FootMarkUiHelper.totalNavigationDistance)));
        mCities.setText(context.getString(R.string.foot_mark_city_number,
                SpUtil.getInt(context, "navigation_city_number", 0)));
    }
}
