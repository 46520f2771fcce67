/*
 * Builds and maintains the app list for a mirror management page. loadAppInfoList fetches a
 * customization response, then on a worker thread orders every known app and every local app by
 * their position in a bundled white-list asset. It hands the result to the view through
 * CBThreadPoolExecutor.runOnMainThread, and stores the portrait package names and the landscape
 * flag in the same step. Those two stored values later decide the orientation stamped onto apps
 * passed to update(List, boolean). Install and removal broadcasts are forwarded to the view. The
 * constructor registers with two listener registries, so onDestroy must be called to undo both.
 */
package net.fennora.sytaren.thirdapp.present;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.common.httpapi.model.PortAppInfo;
import net.fennora.sytaren.common.httpapi.response.CustomMadeResponse;
import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.thirdapp.inter.AppNotifyAction;
import net.fennora.sytaren.thirdapp.inter.InstallPackageAction;
import net.fennora.sytaren.thirdapp.receiver.InstallAppBroadcastReceiver;
import net.fennora.sytaren.thirdapp.ui.mirror.IManagerAppUI;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.PageSetting;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

public class MirrorManageAppNewPresenter implements InstallPackageAction, AppNotifyAction {
    private static final String TAG = "MirrorManageAppNewPresenter";
    /**
     * May be null; every view call in this class checks it first.
     */
    public final IManagerAppUI view;
    public final Context context;
    /**
     * Package names whose apps get orientation 1 in update(List, boolean). It is written only in
     * the main-thread step of buildAppInfoList and stays empty until a load completes.
     */
    public final List<String> portraitPackageNameList = new ArrayList<>();
    /**
     * When true, apps not in portraitPackageNameList get orientation 2 in update(List, boolean);
     * it stays false until a load completes.
     */
    public boolean thirdPartyLandscape;

    public MirrorManageAppNewPresenter(IManagerAppUI view, Context context) {
        this.view = view;
        this.context = context;
        // This registration is paired with onDestroy; without that call both registries keep a
        // reference to this presenter.
        InstallAppBroadcastReceiver.registInstallPackageListener(this);
        AppInfoManager.getInstance().addAppActions(this);
    }

    @Override
    public void onPackageAdd(AppInfo appInfo) {
        if (view != null) {
            view.onPackageAdd(appInfo);
        }
    }

    @Override
    public void onPackageRemove(AppInfo appInfo) {
        if (view != null) {
            view.onPackageRemove(appInfo);
        }
    }

    /**
     * The AppNotifyAction change callbacks are all left empty here; this presenter reacts to list
     * changes only through the callbacks it passes to AppInfoManager in the update methods.
     */
    @Override
    public void onInsertAction(int position, @NotNull String info) {
        // do nothing
    }

    @Override
    public void onInsertAction(int position, @NotNull List<AppInfo> list) {
        // do nothing
    }

    @Override
    public void onMoveAction(int fromPosition, int toPosition) {
        // do nothing
    }

    @Override
    public void onDeleteAction(int position, @NotNull String info) {
        // do nothing
    }

    @Override
    public void onDeleteAction(int position, @NotNull List<AppInfo> list) {
        // do nothing
    }

    @Override
    public void onClearAction() {
        // do nothing
    }

    @Override
    public int getInstallActionOrder() {
        // A fixed value; both orientation presenters in this package return the same 2.
        return 2;
    }

    @Override
    public void onLoginAction(List<AppInfo> newList) {
        // do nothing
    }

    /**
     * Projects the list size after a pending change as current count plus added minus removed,
     * then returns one less. With 5 current, 2 added and 1 removed, totalSize is 6 and 5 is
     * returned. Despite their names, the parameters are lists, not sizes.
     */
    public int getTotalSize(@NonNull List<AppInfo> addedListSize, @NonNull List<AppInfo> removeListSize) {
        int addSize = addedListSize.size();
        int removeSize = removeListSize.size();
        int currentSize = AppInfoManager.getInstance().getAllAppInfos().size();
        int totalSize = currentSize + addSize - removeSize;
        L.d(TAG, String.format("getTotalSize() addSize:%s removeSize:%s currentSize:%s totalSize:%s", addSize, removeSize, currentSize, totalSize));
        return totalSize - 1;
    }

    /**
     * True only when the manager holds at least two entries, so a single entry gives false.
     */
    public boolean hasSetOrientationAppList() {
        int size = AppInfoManager.getInstance().getAllAppInfos().size();
        return size > 1;
    }

    /**
     * Asynchronous: the response arrives in a callback and the list build moves to a sub thread,
     * so results reach the view later through onLoadAppInfoList.
     */
    public void loadAppInfoList() {
        CustomMadeManager.get().getCustomMade(customMadeResponse ->
                CBThreadPoolExecutor.runOnSubThread(() -> buildAppInfoList(customMadeResponse)));
    }

    private void buildAppInfoList(CustomMadeResponse customMadeResponse) {
        Context context = this.context;
        // Maps each white-listed package name to its position in the asset array; a duplicate name
        // keeps its last index.
        Map<String, Integer> indexMap = new HashMap<>();
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;

        try {
            // The whole asset is read in 1 KB chunks. Any failure here, including malformed JSON,
            // is only logged and leaves indexMap empty, so every app then takes a sequential
            // position in encounter order.
            inputStream = context.getAssets().open("mirrorWhiteList.json");
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            String jsonString = new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                indexMap.put(jsonArray.optString(i), i);
            }
        } catch (Exception e) {
            L.e(TAG, e);
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                L.e(TAG, e);
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                L.e(TAG, e);
            }
        }
        // apps missing from the white list are ordered after it
        int idx = indexMap.size();
        // idx is shared by both loops below, so unlisted local apps are placed after unlisted apps
        // from the full list. For example, white list [a, b] gives a→0, b→1 and idx 2. Apps [x, b,
        // a] then get 2, 1, 0 and sort to a, b, x, and an unlisted local app y gets 3.
        List<IManagerAppUI.PageAppInfo> outOfOrder = new ArrayList<>();
        for (AppInfo appInfo : AppInfoManager.getInstance().getAllAppInfos()) {
            // Null entries and entries whose package name is "blank" are left out of the page.
            if (appInfo == null || "blank".equals(appInfo.getPackage_name())) {
                continue;
            }
            int pos;
            Integer index = indexMap.get(appInfo.getPackage_name());
            if (index != null) {
                pos = index;
            } else {
                pos = idx;
                idx += 1;
            }
            // true marks entries from the full list; the local loop below passes false.
            outOfOrder.add(new IManagerAppUI.PageAppInfo(appInfo, true, pos));
        }
        // Collections.sort is stable, so entries with equal indices keep their source order.
        Collections.sort(outOfOrder, appInfoComparator);

        List<IManagerAppUI.PageAppInfo> localOutOfOrder = new ArrayList<>();
        for (AppInfo appInfo : AppInfoManager.getInstance().getLocalList()) {
            if (appInfo == null || "blank".equals(appInfo.getPackage_name())) {
                continue;
            }
            int pos;
            Integer index = indexMap.get(appInfo.getPackage_name());
            if (index != null) {
                pos = index;
            } else {
                pos = idx;
                idx += 1;
            }
            localOutOfOrder.add(new IManagerAppUI.PageAppInfo(appInfo, false, pos));
        }
        Collections.sort(localOutOfOrder, appInfoComparator);

        // Full-list apps come first and local apps after; each group is sorted on its own, not
        // merged.
        final List<IManagerAppUI.PageAppInfo> resultList = new ArrayList<>();
        resultList.addAll(outOfOrder);
        resultList.addAll(localOutOfOrder);
        // The response is read on the worker thread, but the fields are assigned only inside the
        // main-thread task below.
        final boolean landscape = customMadeResponse.isThirdPartyLandscape();
        List<PortAppInfo> portraitList = customMadeResponse.getPortrait_applications();
        final List<String> portraitNames = new ArrayList<>();
        if (portraitList != null && !portraitList.isEmpty()) {
            for (PortAppInfo p : portraitList) {
                portraitNames.add(p.getApp_package_name());
            }
        }
        final boolean forceLaunch = customMadeResponse.isForceLandscapeSwitchOpen();
        L.d(TAG, "loadAppInfoList2() portraitPackageNameList: " + portraitNames + ", supportChangeOrientation: " + forceLaunch + ", thirdPartyLandSpace: " + landscape);
        CBThreadPoolExecutor.runOnMainThread(() -> {
            thirdPartyLandscape = landscape;
            portraitPackageNameList.clear();
            portraitPackageNameList.addAll(portraitNames);
            if (view != null) {
                view.onLoadAppInfoList(resultList, portraitPackageNameList, forceLaunch);
            }
        });
    }

    /**
     * Orders by ascending index. It returns 1 when only o2 has an index and 0 in every other case
     * that involves a null index.
     */
    public final Comparator<IManagerAppUI.PageAppInfo> appInfoComparator = (o1, o2) -> {
        if (o1.index != null && o2.index != null) {
            return o1.index - o2.index;
        } else if (o2.index != null) {
            return 1;
        }
        return 0;
    };

    @Nullable
    public NotifyResetAppRunnable notifyResetRunnable = null;

    /**
     * Running it calls PageSetting.notifyReset(0). The private constructor means only the
     * enclosing presenter creates instances.
     */
    public static class NotifyResetAppRunnable implements Runnable {

        private NotifyResetAppRunnable() {
        }

        @Override
        public void run() {
            PageSetting.getInstance().notifyReset(0);
        }
    }

    public void onDestroy() {
        InstallAppBroadcastReceiver.unRegistInstallPackageListener(this);
        AppInfoManager.getInstance().removeAppActions(this);
    }

    /**
     * Deletes and then inserts at the "blank" position. The delete callback only creates the reset
     * runnable without running it. If apps are also added, the insert callback runs the reset;
     * otherwise the runnable is run here, but only if the delete callback has set it by this
     * point. Two empty lists do nothing and leave any pending runnable untouched.
     */
    public void update(@NonNull List<AppInfo> addedList, @NonNull List<AppInfo> removeList) {
        if (addedList.isEmpty() && removeList.isEmpty()) {
            return;
        }
        notifyResetRunnable = null;
        final AppInfoManager appInfoManager = AppInfoManager.getInstance();
        if (!removeList.isEmpty()) {
            appInfoManager.onDeleteAction(appInfoManager.getPosition("blank"), removeList, () -> scheduleResetOnDelete(appInfoManager));
        }
        if (!addedList.isEmpty()) {
            L.d(TAG, "update() thirdPartyLandSpace: " + thirdPartyLandscape + " portraitPackageNameList: " + portraitPackageNameList);
            appInfoManager.onInsertAction(appInfoManager.getPosition("blank"), addedList, () -> resetOnInsertFromList(appInfoManager));
        } else if (notifyResetRunnable != null) {
            notifyResetRunnable.run();
        }
    }

    /**
     * Only prepares the reset; update(List, List) decides whether it runs.
     */
    public final void scheduleResetOnDelete(AppInfoManager appInfoManager) {
        L.d(TAG, "onDeleteAction() current AppInfosize: " + appInfoManager.getAllAppInfoSize());
        notifyResetRunnable = new NotifyResetAppRunnable();
    }

    /**
     * Stamps each app's orientation before inserting or deleting it: 1 for portrait-listed
     * packages, otherwise 2 when thirdPartyLandscape is set, else 1. Before loadAppInfoList
     * finishes, the list is empty and the flag is false, so every app gets 1. The position is
     * looked up once, before the loop.
     */
    public void update(@NonNull List<AppInfo> addAppList, boolean addOperate) {
        if (!addAppList.isEmpty()) {
            final AppInfoManager appInfoManager = AppInfoManager.getInstance();
            final int position = appInfoManager.getPosition("blank");
            for (AppInfo appInfo : addAppList) {
                if (portraitPackageNameList.contains(appInfo.getPackage_name())) {
                    appInfo.setIs_landscape_srceen(1);
                } else if (thirdPartyLandscape) {
                    appInfo.setIs_landscape_srceen(2);
                } else {
                    appInfo.setIs_landscape_srceen(1);
                }
            }
            // true inserts the apps, false deletes them
            if (addOperate) {
                appInfoManager.onInsertAction(position, addAppList, () -> resetOnInsert(appInfoManager));
            } else {
                appInfoManager.onDeleteAction(position, addAppList, () -> resetOnDelete(appInfoManager));
            }
        }
    }

    /**
     * The three reset callbacks share one body: reuse any pending runnable or create one, then run
     * it so PageSetting is notified.
     */
    public final void resetOnInsertFromList(AppInfoManager appInfoManager) {
        L.d(TAG, "onInsertAction() current AppInfosize: " + appInfoManager.getAllAppInfoSize());
        if (notifyResetRunnable == null) {
            notifyResetRunnable = new NotifyResetAppRunnable();
        }
        notifyResetRunnable.run();
    }

    public final void resetOnInsert(AppInfoManager appInfoManager) {
        L.d(TAG, "onInsertAction() current AppInfosize: " + appInfoManager.getAllAppInfoSize());
        if (notifyResetRunnable == null) {
            notifyResetRunnable = new NotifyResetAppRunnable();
        }
        notifyResetRunnable.run();
    }

    public final void resetOnDelete(AppInfoManager appInfoManager) {
        L.d(TAG, "onDeleteAction() current AppInfosize: " + appInfoManager.getAllAppInfoSize());
        if (notifyResetRunnable == null) {
            notifyResetRunnable = new NotifyResetAppRunnable();
        }
        notifyResetRunnable.run();
    }
}
