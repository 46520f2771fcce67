/*
 * A bottom panel that alternates between two text lines: remaining distance with remaining time,
 * and estimated arrival time. A self-reposting Runnable swaps their visibility every 8000 ms. The
 * constructor starts it, onOrientationChanged stops it in landscape and restarts it otherwise, and
 * onRemove stops it. onUpdateNaviInfo stores the latest NavigationInfo, and both it and
 * onThemeChanged rebuild the styled texts from that stored value, using the map theme's text
 * color.
 */
package net.fennora.sytaren.navi.fragment.navi;

import android.content.Context;
import android.content.res.Configuration;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.driver.view.child.NavigationInfoView;
import net.fennora.sytaren.navi.presenter.NavigationInfo;
import net.fennora.sytaren.navi.utils.MapUtil;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;

public class SurplusDataView extends RelativeLayout implements OnThemeChangedListener {

    /**
     * Flips whichever line is visible and re-posts itself, so once posted it keeps running until
     * removeCallbacks. A second post without a removal would start a second, overlapping chain.
     */
    @NonNull
    public Runnable flipTask = new Runnable() {
        @Override
        public void run() {
            if (surplusDistanceTimeView.getVisibility() == View.VISIBLE) {
                surplusDistanceTimeView.setVisibility(GONE);
                arriveTimeView.setVisibility(VISIBLE);
            } else {
                surplusDistanceTimeView.setVisibility(VISIBLE);
                arriveTimeView.setVisibility(GONE);
            }
            postDelayed(this, 8000);
        }
    };

    /**
     * Null until the first onUpdateNaviInfo, and refreshNaviText does nothing until then, so a
     * theme change before any data only sets the background.
     */
    public NavigationInfo navigationInfo;

    public TextView surplusDistanceTimeView;
    public TextView arriveTimeView;

    /**
     * Passed as the two size arguments to every NavigationInfoView builder, so both lines share
     * the same sizing.
     */
    public int distanceTextSize;
    public int timeTextSize;

    /**
     * Plain text of the time part built last. It is reset to empty only when a non-empty formatted
     * time arrives, and otherwise keeps its previous value.
     */
    public String surplusSummary;


    public SurplusDataView(Context context) {
        this(context, null);
    }

    public SurplusDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurplusDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_surplus_data, this);
        surplusDistanceTimeView = findViewById(R.id.tv_surplus_distance_time);
        arriveTimeView = findViewById(R.id.tv_arrive_time);

        distanceTextSize = 20;
        timeTextSize = 16;


        // The flip cycle starts at construction, before any navigation data has arrived.
        restartFlipTimer();
    }

    /**
     * Both branches remove pending posts first, so repeated calls never stack cycles. Landscape
     * freezes the lines in whatever state they had when it arrived.
     */
    public void onOrientationChanged(int orientation) {

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            removeCallbacks(flipTask);
        } else {
            removeCallbacks(flipTask);
            postDelayed(flipTask, 8000);
        }
    }

    /**
     * Stops the flip cycle; without this call the task keeps re-queuing itself on this view.
     */
    public void onRemove() {
        removeCallbacks(flipTask);
    }


    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        // The text is rebuilt as well, because its color is read from the map theme on each
        // refresh.
        setBackground(theme.drawable(getContext(), R.drawable.theme_bg_navi_port_bottom));
        refreshNaviText();
    }

    public void onUpdateNaviInfo(NavigationInfo info) {
        this.navigationInfo = info;
        refreshNaviText();
    }

    /**
     * Builds the first line as a labelled distance followed by the time part, and the second line
     * as the arrival time. Both lines use the same theme color and sizes.
     */
    private void refreshNaviText() {

        if (navigationInfo == null) return;
        int allDistance = navigationInfo.getRetainAllDistance();
        int allTime = navigationInfo.getRetainAllTime();

        int color = ThemeManager.get().getMapTheme().color(R.color.C_SysmodeText_Main2);

        if (surplusDistanceTimeView != null) {

            // Cleared first so the appends below start from an empty line instead of extending the
            // text from the previous update.
            surplusDistanceTimeView.setText("");
            String formatDistance = MapUtil.getFormatNaviDistance(getContext(), allDistance);
            if (!TextUtils.isEmpty(formatDistance)) {
                SpannableStringBuilder surplusDistanceStr = NavigationInfoView.createSurplusDistanceTimeString(formatDistance,
                        distanceTextSize, color, timeTextSize, color, "剩余");
                if (surplusDistanceStr != null) {
                    surplusDistanceTimeView.setText(surplusDistanceStr);
                    surplusDistanceStr.toString();
                }
            }

            // The time part is appended after four spaces of separation from the distance.
            if (surplusDistanceTimeView.getText() != null) {

                String formatSurplusTime = MapUtil.getFormatSurplusTime(getContext(), allDistance, allTime);
                if (!TextUtils.isEmpty(formatSurplusTime)) {
                    surplusSummary = "";
                    surplusDistanceTimeView.append("    ");
                    // A formatted time with exactly one '-' is split into two pieces that are
                    // styled and appended in order, e.g. "A-B" yields A then B, with
                    // surplusSummary set to "AB". With no dash, or with more than one, the whole
                    // string is styled as one piece.
                    String[] surplusArray = formatSurplusTime.split("-");
                    if (surplusArray.length == 2) {
                        SpannableStringBuilder surplusTime = NavigationInfoView.createSurplusDistanceTimeString(
                                surplusArray[0], distanceTextSize, color, timeTextSize, color, "");
                        SpannableStringBuilder surplusDis = NavigationInfoView.createSurplusDistanceTimeString(
                                surplusArray[1], distanceTextSize, color, timeTextSize, color, "");
                        if (surplusTime != null) {
                            surplusDistanceTimeView.append(surplusTime);
                            surplusSummary = surplusTime.toString();
                        }
                        if (surplusDis != null) {
                            surplusDistanceTimeView.append(surplusDis);
                            surplusSummary = surplusSummary + surplusDis.toString();
                        }
                    } else {
                        SpannableStringBuilder surplusDis = NavigationInfoView.createSurplusDistanceTimeString(
                                formatSurplusTime, distanceTextSize, color, timeTextSize, color, "");
                        if (surplusDis != null) {
                            surplusDistanceTimeView.append(surplusDis);
                            surplusSummary = surplusDis.toString();
                        }
                    }
                }
            }

        }

        // The arrival line is built even when the distance line's view is missing.
        if (arriveTimeView == null) return;

        // The arrival line uses only the remaining time, and the builder wraps it in a prefix
        // label and a suffix label.
        String formatArrive = MapUtil.getFormatArriveTime(allTime);
        SpannableStringBuilder arriveStr = NavigationInfoView.createSurplusString(formatArrive,
                distanceTextSize, color, timeTextSize, color, "预计", "到达");
        arriveTimeView.setText(arriveStr);


    }

    /**
     * Removing before posting keeps at most one flip chain pending.
     */
    private void restartFlipTimer() {
        removeCallbacks(flipTask);
        postDelayed(flipTask, 8000);
    }

}
