/*
 * Presents a set-orientation page built on ISetAppOrientationUI. loadAppInfoList turns the
 * "addedApp" list from a Bundle into page entries and hands them to onDataLoad, and update writes
 * each changed app's orientation to LandScapeHolder. Install and removal broadcasts go to the
 * view, and onDestroy undoes the two registrations made in the constructor. Its logic matches
 * MirrorSetAppOrientationNewPresenter except for the view type and the entry it builds.
 */
package net.fennora.sytaren.thirdapp.present;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.thirdapp.inter.AppNotifyAction;
import net.fennora.sytaren.thirdapp.inter.InstallPackageAction;
import net.fennora.sytaren.thirdapp.receiver.InstallAppBroadcastReceiver;
import net.fennora.sytaren.thirdapp.ui.mirror.ISetAppOrientationUI;
import net.fennora.sytaren.utils.L;

import org.jetbrains.annotations.NotNull;

public class MirrorSetAppOrientationPresenter implements InstallPackageAction, AppNotifyAction {
    public ISetAppOrientationUI view;

    /**
     * The context argument is accepted but not stored.
     */
    public MirrorSetAppOrientationPresenter(ISetAppOrientationUI view, Context context) {
        this.view = view;
        InstallAppBroadcastReceiver.registInstallPackageListener(this);
        AppInfoManager.getInstance().addAppActions(this);
    }

    /**
     * The AppNotifyAction change callbacks below are left empty; list changes do not reach this
     * presenter's view through them.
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
        return 2;
    }

    @Override
    public void onLoginAction(List<AppInfo> newList) {
        // do nothing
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
     * Without an "addedApp" list, onDataLoad is never called. Otherwise it receives the entries in
     * Bundle order, skipping nulls and "blank" packages, possibly as an empty list.
     */
    public void loadAppInfoList(Bundle arguments) {
        final List<ISetAppOrientationUI.PageAppInfo> outOfOrder = new ArrayList<>();
        List<AppInfo> addedList = arguments.getParcelableArrayList("addedApp");
        if (null != addedList) {
            for (AppInfo appInfo : addedList) {
                if (appInfo == null || "blank".equals(appInfo.getPackage_name())) {
                    continue;
                }
                L.d("MirrorSetAppOrientationPresenter", "loadAppInfoList() " + appInfo);
                outOfOrder.add(new ISetAppOrientationUI.PageAppInfo(appInfo));
            }
            if (this.view != null) {
                this.view.onDataLoad(outOfOrder);
            }
        }
    }

    public void onDestroy() {
        InstallAppBroadcastReceiver.unRegistInstallPackageListener(this);
        AppInfoManager.getInstance().removeAppActions(this);
    }

    /**
     * Writes each app's own orientation value through LandScapeHolder, passing false as the third
     * argument; an empty list does nothing beyond the log line.
     */
    public void update(@NonNull List<AppInfo> changedList) {
        int resetSize = changedList.size();
        L.d("MirrorSetAppOrientationPresenter", "update() changedList.size: " + resetSize);
        if (resetSize > 0) {
            for (AppInfo info : changedList) {
                LandScapeHolder.getInstance().updateAppLandScape(info, info.getIs_landscape_srceen(), false);
            }
        }
    }
}
