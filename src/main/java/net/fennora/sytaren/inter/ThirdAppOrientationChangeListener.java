package net.fennora.sytaren.inter;

import java.util.List;

import net.fennora.sytaren.thirdapp.entity.AppInfo;

/**
 * The user changed how third-party apps are shown on the car (landscape or portrait).
 */
public interface ThirdAppOrientationChangeListener {
    void onAppOrientationChange(List<AppInfo> changedList);
}
