/*
 * Mutable option holder for a tip dialog. It has boolean flags that choose which hints to show, an
 * int for on-phone operation hints, orientation and app-opening options, and runnables for confirm
 * and deny. The fields are public, and the setters shown only assign them, so writing a field
 * directly has the same effect as calling its setter.
 */
package net.fennora.sytaren.utils;

import androidx.annotation.Nullable;

public class DialogTips {
    /**
     * Distinct single bits, 4 (1 << 2) and 8 (1 << 3), so both can be combined in one int with |
     * and tested apart with &.
     */
    public static final int SHOW_OPERATE_WHEN_FLOAT_WINDOW = 0x1 << 2;
    public static final int SHOW_OPERATE_WHEN_TO_MIRROR = 0x1 << 3;

    public boolean showLandScape = false;
    public boolean showSafeDrive = false;
    public boolean showToMirror = false;
    /**
     * Confirm action; it may stay null, since setSureRunnable accepts null.
     */
    public Runnable sureRunnable;

    @Nullable
    public Runnable denyRunnable;
    public boolean showPostNotificationBar = false;
    public boolean showReadNotification = false;
    /**
     * Plain int, 0 until set; nothing in this class interprets its value.
     */
    public int showOperateOnPhone = 0;

    public boolean land = false;

    /**
     * Stays -1 until setOpenSource or a direct write gives it a value.
     */
    public int openSource = -1;

    /**
     * Defaults to true, while every other boolean here starts false.
     */
    public boolean switchFront = true;

    public boolean openApp = false;

    public int getOpenSource() {
        return openSource;
    }

    public int getShowOperateOnPhone() {
        return showOperateOnPhone;
    }

    public boolean isLand() {
        return land;
    }

    public boolean isOpenApp() {
        return openApp;
    }

    public boolean isShowLandScape() {
        return showLandScape;
    }

    public boolean isShowPostNotificationBar() {
        return showPostNotificationBar;
    }

    public boolean isShowReadNotification() {
        return showReadNotification;
    }

    public boolean isShowSafeDrive() {
        return showSafeDrive;
    }

    public boolean isShowToMirror() {
        return showToMirror;
    }

    public boolean isSwitchFront() {
        return switchFront;
    }

    public void setCancelRunnable(@Nullable Runnable runnable) {

    }

    public void setDenyRunnable(@Nullable Runnable runnable) {
        this.denyRunnable = runnable;
    }

    public void setLand(boolean land) {
        this.land = land;
    }

    public void setOpenApp(boolean openApp) {
        this.openApp = openApp;
    }

    public void setOpenSource(int source) {
        this.openSource = source;
    }

    public void setShowLandScape(boolean showLandScape) {
        this.showLandScape = showLandScape;
    }

    public void setShowOperateOnPhone(int showOperateOnPhone) {
        this.showOperateOnPhone = showOperateOnPhone;
    }

    public void setShowPostNotificationBar(boolean showPostNotificationBar) {
        this.showPostNotificationBar = showPostNotificationBar;
    }

    public void setShowReadNotification(boolean showReadNotification) {
        this.showReadNotification = showReadNotification;
    }

    public void setShowSafeDrive(boolean showSafeDrive) {
        this.showSafeDrive = showSafeDrive;
    }

    public void setShowToMirror(boolean showToMirror) {
        this.showToMirror = showToMirror;
    }

    public void setSureRunnable(@Nullable Runnable runnable) {
        this.sureRunnable = runnable;
    }

    public void setSwitchFront(boolean switchFront) {
        this.switchFront = switchFront;
    }


    @Override
    public String toString() {
        return "DialogTips{" +
                "showLandScape=" + showLandScape +
                ", showSafeDrive=" + showSafeDrive +
                ", showToMirror=" + showToMirror +
                ", showOperateOnPhone=" + showOperateOnPhone +
                ", isLand=" + land +
                ", openSource=" + openSource +
                '}';
    }
}
