package net.fennora.sytaren.thirdapp.inter;

import java.util.List;

import net.fennora.sytaren.thirdapp.entity.AppInfo;

/**
 * Told by AppInfoManager after each change of the list of apps added to the car.
 */
public interface AppNotifyAction {
    void onInsertAction(int position, String packageName);

    void onInsertAction(int position, List<AppInfo> appInfos);

    void onMoveAction(int fromPosition, int toPosition);

    void onDeleteAction(int position, String packageName);

    void onDeleteAction(int position, List<AppInfo> appInfos);

    void onClearAction();

    void onLoginAction(List<AppInfo> appInfos);
}
