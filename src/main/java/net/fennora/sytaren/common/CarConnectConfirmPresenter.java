/*
 * Decides whether a head unit being paired needs a pro check and runs that check when a refresh of
 * subtype 11 arrives. The projection type the user chose is read from SharedPreferences into a
 * static field when the class loads, and resetSelectType reads it again. updateFromClientInfo sets
 * needsProCheck, huid and channel. checkProStatus then either asks the front BaseActivity's
 * ProActionListener to check, with this object receiving the result, or calls onSupportUse
 * directly, which removes huid from ClientVerify's refuse list. A static list of listeners is told
 * when the connect mode is reset.
 */
package net.fennora.sytaren.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.common.inter.ProActionListener;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.common.utils.PersonalInfoChangeManager;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.utils.Accounts;
import net.fennora.sytaren.utils.ClientVerify;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.SpUtil;

public class CarConnectConfirmPresenter implements PersonalInfoChangeManager.RefreshListener, ProActionListener.OnCheckResultListener {
    public static final int DEFAULT_VALUE = 0;

    public static ProjectionType selectedType;

    static {
        // STANDARD's value is the fallback when the stored key is missing.
        selectedType = ProjectionType.convertType(SpUtil.getInt(MainApplication.getInstance(), "KEY_SELECT_PROJECTION_SCREEN_TYPE_62", ProjectionType.STANDARD.value()));
    }

    public boolean needsProCheck = false;
    public String huid, channel;

    /**
     * Registers for personal-info refreshes only when no account token is stored; with a token
     * this presenter does not register here.
     */
    public CarConnectConfirmPresenter(Context context) {
        if (TextUtils.isEmpty(Accounts.getToken(context))) {
            PersonalInfoChangeManager.get().addListener(this);
        }
    }


    /**
     * Shared by all presenters; addResetListener skips a listener already in the list by equals,
     * and notify calls them in the order they were added.
     */
    public static final List<OnConnectModeResetListener> resetListeners = new ArrayList<>();

    public static void addResetListener(OnConnectModeResetListener resetListener) {
        if (!resetListeners.contains(resetListener)) {
            resetListeners.add(resetListener);
        }
    }

    public static void notifyResetConnectMode() {
        for (OnConnectModeResetListener onConnectModeResetListener : resetListeners) {
            onConnectModeResetListener.onResetSelectMode();
        }
    }

    public static void removeResetListener(OnConnectModeResetListener resetListener) {
        resetListeners.remove(resetListener);
    }

    public static void resetSelectType() {
        selectedType = ProjectionType.convertType(SpUtil.getInt(MainApplication.getInstance(), "KEY_SELECT_PROJECTION_SCREEN_TYPE_62", ProjectionType.STANDARD.value()));
    }

    /**
     * Runs on a pool thread from onRefresh.
     */
    private void checkProStatus() {
        if (NetUtils.isOpenNetWork(MainApplication.getInstance())) {
            Activity activity = CheckFrontAppUtils.getCurrentActivity();
            // When the front activity is not a BaseActivity nothing happens: there is no check and
            // no onSupportUse.
            if (activity instanceof BaseActivity) {
                ProActionListener proActionListener = ((BaseActivity) activity).getProActionListener();
                // Request type 4 when a check is needed and 0 otherwise; type 0, or a missing
                // listener, skips the check and counts as supported.
                int type = (needsProCheck) ? 4 : 0;
                if (type != 0 && proActionListener != null) {
                    L.d("CarConnectConfirmPresenter", "checkPro");
                    ProActionListener.CheckProEntity checkProEntity = new ProActionListener.CheckProEntity(this);
                    checkProEntity.setType(type);
                    checkProEntity.setChannel(channel);
                    checkProEntity.setmHuid(huid);
                    checkProEntity.setHideLastRemand(true);
                    checkProEntity.setSource(1);
                    proActionListener.checkPro(activity, checkProEntity);
                } else {
                    onSupportUse();
                }
            }
        } else {
            // Without a network connection the check is skipped and the head unit is treated as
            // supported.
            onSupportUse();
        }
    }

    @Override
    public boolean onRefresh(int subType) {
        // Subtype 11 moves the check off the caller's thread; subtype 15 is reported handled with
        // no action, and any other subtype returns false.
        if (subType == 11) {
            CBThreadPoolExecutor.getThreadPoolExecutor().execute(this::checkProStatus);
            return true;
        } else if (subType == 15) {
            return true;
        }
        return false;
    }

    public void updateFromClientInfo(@NonNull ECP_C2P_CLIENT_INFO clientInfo) {
        // In STANDARD mode the flag is only ever raised here, never cleared, so it stays true
        // after any client that raised it.
        if (selectedType == ProjectionType.STANDARD) {
            if ("21304".equalsIgnoreCase(clientInfo.getChannel()) || !clientInfo.isSupportScreenTouch()) {
                needsProCheck = true;
            }
        } else {
            // For every other projection type the flag is assigned outright: true only for
            // TRUE_MIRROR.
            needsProCheck = (selectedType == ProjectionType.TRUE_MIRROR);
        }
        this.huid = clientInfo.getHUID();
        this.channel = clientInfo.getChannel();
    }


    @Override
    public void onShowDialog(int powerType) {

    }

    @Override
    public void onNotSupportUse(int powerType) {

    }

    @Override
    public void onSupportUse() {
        // A null or empty huid leaves the refuse list unchanged.
        if (!TextUtils.isEmpty(huid)) {
            ClientVerify.removeRefuseList(huid);
        }
    }

    @Override
    public void onDismiss() {

    }

    public interface OnConnectModeResetListener {
        void onResetSelectMode();
    }

}
