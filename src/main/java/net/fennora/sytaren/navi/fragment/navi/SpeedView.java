/*
 * A compound view that shows the current speed and an average-speed camera panel, both inflated
 * from one layout. Callers push raw inputs into it. updateSpeed and updateSatellites store speed
 * or satellite count and redraw both the number and its colors, while updateSpeedCamera stores the
 * highest nearby camera limit and only recolors. The fields speed, speedLimit and satelliteCount
 * are the shared state that both redraw helpers read, so those three update calls can arrive in
 * any order. updateIntervalCameraInfo is independent and drives only the interval panel, from the
 * camera objects passed to it.
 */
package net.fennora.sytaren.navi.fragment.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.navi.model.AMapNaviCameraInfo;

import java.text.DecimalFormat;

import net.fennora.sytaren.navi.R;

public class SpeedView extends RelativeLayout {

    /**
     * Formats the interval distance with exactly one decimal place, e.g. 2.34 becomes "2.3".
     */
    @NonNull
    public DecimalFormat speedFormat = new DecimalFormat("0.0");

    /**
     * Views of the interval camera panel; its background switches to the high variant when the
     * average speed exceeds the interval limit.
     */
    public View intervalCameraView;
    public View intervalSpeedParent;
    public TextView intervalSpeedText;
    public TextView cameraRemainDistanceText;

    /**
     * Views of the current-speed display; the parent, number and unit always switch between normal
     * and high styling together.
     */
    public RelativeLayout speedParent;
    public TextView speedText;
    public TextView speedUnitText;           //速度单位


    public int satelliteCount;               //卫星数量
    public int speed;                        //速度
    /**
     * 0 means no limit is known, and updateSpeedColor then keeps the normal style whatever the
     * speed.
     */
    public int speedLimit;                   //限速


    public SpeedView(Context context) {
        this(context, null);
    }

    public SpeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so every view field is bound before any update method
     * can run.
     */
    public SpeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_speed, this);

        intervalCameraView = findViewById(R.id.rl_speed_bg);
        intervalSpeedParent = findViewById(R.id.ll_interval_speed_parent);
        intervalSpeedText = findViewById(R.id.tv_interval_speed);
        cameraRemainDistanceText = findViewById(R.id.tv_camera_remain_distance);

        speedParent = findViewById(R.id.rl_speed_parent);
        speedText = findViewById(R.id.tv_speed);
        speedUnitText = findViewById(R.id.tv_speed_unit);

    }

    public final void updateSpeedText() {
        // With fewer than 4 satellites the stored speed is hidden, e.g. count 3 and speed 60 shows
        // "--", while count 5 and speed 0 shows "0".
        if (satelliteCount >= 4) {
            speedText.setText(String.valueOf(speed));
        } else {
            speedText.setText("--");
        }
    }

    public final void updateSpeedColor() {
        // Counts as over the limit only when a limit is known: limit 60 with speed 61 gives the
        // high style, and limit 0 always gives normal.
        if (speedLimit > 0 && speed > speedLimit) {
            speedParent.setBackgroundResource(R.drawable.driver_navigation_speed_bg_high);
            speedText.setTextColor(getResources().getColor(R.color.driver_navigation_speed_color_high));
            speedUnitText.setTextColor(getResources().getColor(R.color.driver_navigation_speed_color_high));
        } else {
            speedParent.setBackgroundResource(R.drawable.driver_navigation_speed_bg_normal);
            speedText.setTextColor(getResources().getColor(R.color.driver_navigation_speed_color_normal));
            speedUnitText.setTextColor(getResources().getColor(R.color.driver_navigation_speed_color_normal));
        }
    }

    /**
     * The limit prefers the interval camera's speed and falls back to cameraInfo's when that is 0
     * or absent. Average speed and remaining distance come only from intervalCamera. cameraType 2
     * shows and fills the panel, 3 hides it, and any other value leaves the panel untouched.
     */
    public void updateIntervalCameraInfo(@Nullable AMapNaviCameraInfo cameraInfo, @Nullable AMapNaviCameraInfo intervalCamera, int cameraType) {

        int intervalSpeedLimit = intervalCamera == null ? 0 : intervalCamera.getCameraSpeed();

        if (intervalSpeedLimit == 0) {
            intervalSpeedLimit = cameraInfo == null ? 0 : cameraInfo.getCameraSpeed();
        }

        int nowSpeed = intervalCamera != null ? intervalCamera.getAverageSpeed() : 0;
        // Negative averages are clamped so the panel never shows a value below 0.
        if (nowSpeed < 0) nowSpeed = 0;

        float surplusDistance = intervalCamera == null ? 0.0f : intervalCamera.getIntervalRemainDistance();

        switch (cameraType) {

            case 2:
                intervalCameraView.setVisibility(VISIBLE);
                intervalSpeedText.setText(String.format("%s", nowSpeed));

                // Divides by 1000 before formatting, e.g. 2340 becomes "2.3".
                float intervalDistanceKM = surplusDistance / 1000;
                cameraRemainDistanceText.setText(speedFormat.format(intervalDistanceKM));

                // Same rule as the main display: limit 80 with average 85 gives the high
                // background, and a limit of 0 keeps it normal.
                if (intervalSpeedLimit > 0
                        && nowSpeed > intervalSpeedLimit) {
                    intervalCameraView.setBackgroundResource(R.drawable.driver_navigation_interval_camera_bg_high);
                } else {
                    intervalCameraView.setBackgroundResource(R.drawable.driver_navigation_interval_camera_bg_normal);
                }
                break;

            case 3:
                intervalCameraView.setVisibility(GONE);
                break;

            default:
                break;
        }

    }

    public void updateSatellites(int satellites) {
        this.satelliteCount = satellites;
        updateSpeedText();
        updateSpeedColor();
    }

    /**
     * The cast truncates toward zero, so 59.9 is stored and shown as 59.
     */
    public void updateSpeed(float speed) {
        this.speed = (int) speed;
        updateSpeedText();
        updateSpeedColor();
    }

    /**
     * Takes the largest limit among the given cameras, e.g. 60 and 80 give 80. A null or empty
     * array leaves the limit at 0, which restores the normal colors. Only the colors are redrawn,
     * because the displayed number does not depend on the limit.
     */
    public void updateSpeedCamera(@Nullable AMapNaviCameraInfo[] aMapNaviCameraInfos) {
        // Reset first so a limit from an earlier batch of cameras does not survive once the
        // cameras are gone.
        this.speedLimit = 0;
        if (aMapNaviCameraInfos != null && aMapNaviCameraInfos.length > 0) {
            for (AMapNaviCameraInfo cameraInfo : aMapNaviCameraInfos) {
                speedLimit = Math.max(speedLimit, cameraInfo.getCameraSpeed());
            }
        }
        updateSpeedColor();
    }
}
