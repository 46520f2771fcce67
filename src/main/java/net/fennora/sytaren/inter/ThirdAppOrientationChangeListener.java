package net.fennora.sytaren.inter;

import net.fennora.sytaren.thirdapp.entity.AppInfo;

import java.util.List;

/**
 * Told the apps whose car-screen orientation the user changed when the orientation page closes.
 */
public interface ThirdAppOrientationChangeListener {
    void onAppOrientationChange(List<AppInfo> changedList);
}
