/*
 * Gates a paid connection feature. It fetches customer settings, tracks the paid, trial and switch
 * state, shows purchase or trial dialogs through ConnectProView, and reports to one pending
 * OnCheckResultListener. checkConnectProState installs that listener and starts the checks. Dialog
 * actions, trial and settings callbacks, and PayResult events then end in onPurchasedOrTrialing or
 * onPurchasedFailedOrTrialError, which notify the listener once and clear it. The constructor
 * registers on EventBus and onDestroy unregisters. onEasyConnect refreshes the free-channel flag
 * and the stored uid on connect, and cancels pending work on disconnect.
 */
package net.fennora.sytaren.system.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

import net.fennora.sytaren.common.CarConnectConfirmPresenter;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.common.httpapi.response.CustomMade2CSetting;
import net.fennora.sytaren.common.inter.ProActionListener;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.system.pay.view.ConnectProView;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectPro extends BasePro {

    public static final String TAG = "ConnectPro";
    @Nullable
    public ProActionListener.OnCheckResultListener checkResultListener;

    public int getDays() {
        return days;
    }

    /**
     * DATE_INVALIDE until some caller sets it. clearPersonalInfo resets it. supportUse, needRemind
     * and onPurchaseLater all branch on it.
     */
    public int days = DATE_INVALIDE;
    public boolean isSwitchShow = false;
    public boolean isCheckPro = false;
    /**
     * Collects every uid passed to checkConnectProState, and is emptied only by clearPXCState.
     */
    public Set<String> huids = new HashSet<>(); // 每次连接携带新的huid，需要记录下所有的用户uid

    /**
     * True only when this uid was recorded by a check and the check flag is still set. A
     * disconnect clears the flag but keeps the set.
     */
    public boolean hasCheckPro(String mHuid) {
        return huids.contains(mHuid) && isCheckPro;
    }

    public boolean isPreConnectPayed = false;

    public boolean isTrial = false;

    public ConnectProView view = new ConnectProView(this);

    public void clearPersonalInfo() {
        // When Config.isMotorGy() is true, the method returns before touching any state.
        if (Config.isMotorGy()){
            return;
        }
        L.d(TAG, "clearPersonalInfo");
        isPreConnectPayed = false;
        isTrial = false;
        isCheckPro = false;
        days = DATE_INVALIDE;
        CustomChargeManger.getInstance().showWaterPrint();

    }

    public boolean needRemind() {
        // Example: unpaid with days 2 and no prior reminder gives true. Days 3, or days -1
        // (DATE_INVALIDE), gives false.
        if (!isPreConnectPayed && days <= 2 && days >= 0 && !ConnectProView.isLastRemind) {
            return true;
        } else {
            return false;
        }
    }

    public ConnectPro() {
        // Registration is what lets onEventMainThread receive PayResult. The isRegistered check
        // avoids EventBus rejecting a second registration.
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public boolean supportUse(int winId, boolean isAP) {
        L.d(TAG, "isFree" + isAP + ",supportUse isSwitchShow = " + isSwitchShow + ",days = " + days + ",isCheckPro = " + isCheckPro);
        // When the flag passed in is false, use is always allowed. With the switch shown, use
        // needs paid status or days > 0, so unpaid with days 0 is refused. Otherwise use is
        // allowed once a check has started.
        if (!isAP) {
            return true;
        }
        if (isSwitchShow) {
            return days > 0 || isPreConnectPayed;
        }
        return isCheckPro;
    }

    public void clearPXCState(boolean isAp) {
        isCheckPro = false;
        huids.clear();
        if (isAp) {
            // Only the persisted flag is removed. The static isFreeChannel keeps its in-memory
            // value until onEasyConnect sets it again.
            SpUtil.remove(MainApplication.getInstance(), FREE_CHANNEL);
        }
    }

    @Override
    public void onInterruptPro() {
        L.d(TAG, "onInterruptPro  checkResultListener = " + checkResultListener);
        // Drops the pending listener without calling it, so the caller gets no result for that
        // check. Later result paths then do nothing.
        if (checkResultListener != null) {
            checkResultListener = null;
        }
    }

    /**
     * Tells the UI whether the watermark should show after new settings are saved.
     */
    public interface OnSwitchStateChangeListener {
        int STATE_SHOW_WATER_TRUE = 0;
        int STATE_SHOW_WATER_FALSE = 1;
        @IntDef({STATE_SHOW_WATER_TRUE, STATE_SHOW_WATER_FALSE})
        @Retention(RetentionPolicy.SOURCE)
        @interface SwitchState {
        }

        void onStateChanged(@SwitchState int state);
    }

    @Nullable
    public OnSwitchStateChangeListener switchStateChangeListener;

    public void setSwitchStateChangeListener(OnSwitchStateChangeListener switchStateChangeListener) {
        this.switchStateChangeListener = switchStateChangeListener;
    }

    public void removeSwitchStateChangeListener() {
        switchStateChangeListener = null;
    }

    public boolean saveConnectPro(@Nullable CustomMade2CSetting.CustomerSettingsBean customerSettingsBean) {
        // Null leaves all state as it is. Paid and trial are set only when the server sends 1.
        if (customerSettingsBean == null) {
            return false;
        }
        isPreConnectPayed = (customerSettingsBean.getIs_paid() == 1);
        isTrial = (customerSettingsBean.getIs_trial() == 1);
        String switchValue = customerSettingsBean.getSwitch_value();
        // A null or non-numeric switch_value throws NumberFormatException. In that case
        // isSwitchShow keeps its previous value and nothing is persisted.
        try {
            byte value = Byte.parseByte(switchValue);
            isSwitchShow = (value == 1);
            SpUtil.put(MainApplication.getInstance(), "connect_pro_switch_key", isSwitchShow);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The promotional title is replaced only by a non-empty value, so the default stays
        // otherwise.
        if (!TextUtils.isEmpty(customerSettingsBean.getExt_title())) {
            ext_title = customerSettingsBean.getExt_title();
        }
        CustomChargeManger.getInstance().showWaterPrint();
        // The listener receives STATE_SHOW_WATER_TRUE when showWaterPrint() returns true and
        // STATE_SHOW_WATER_FALSE when it returns false. Nothing is sent when no listener is set.
        if (CustomChargeManger.getInstance().showWaterPrint()) {
            if (switchStateChangeListener != null) {
                switchStateChangeListener.onStateChanged(OnSwitchStateChangeListener.STATE_SHOW_WATER_TRUE);
            }
        } else {
            if (switchStateChangeListener != null) {
                switchStateChangeListener.onStateChanged(OnSwitchStateChangeListener.STATE_SHOW_WATER_FALSE);
            }
        }
        // Returns the switch state, which is the previous value when parsing failed above.
        return isSwitchShow;
    }


    public String ext_title = "限时特惠";

    public boolean isPayed() {
        L.d(TAG, String.format("pay log, show2Pay ispay %s", isPreConnectPayed));
        return isPreConnectPayed;
    }

    /**
     * 显示付费弹窗的时候调用
     */
    public void showApplyDialog(@NonNull Context context, int channel, CustomChargeManger.OnApplyListener listener, String mUid) {
        L.d(TAG, "showApplyDialog, mUid = " + mUid);
        view.showApplyDialog(context, channel, listener, mUid);

    }

    public void showDialog(Context context, int type, int widowId, String mUid) {
        L.d(TAG, "showDialog type = " + type + ",mUid = " + mUid);
        view.showDialog(context, type, widowId, mUid);
    }

    /**
     * Reflects the value loaded at class init, or the most recent one written by onEasyConnect.
     */
    public static boolean isFreeChannel() {
        return isFreeChannel;
    }

    public void onEasyConnect(final boolean isConnected) {
        if (isConnected) {
            // Only Config.isStand() reads client info from the connected car service. Every other
            // case marks the channel as not free.
            if (Config.isStand()) {
                ECP_C2P_CLIENT_INFO clientInfo = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().getClientInfo();
                if (clientInfo != null) {
                    isFreeChannel = clientInfo.isFreeVersion();
                    SpUtil.put(MainApplication.getInstance(), FREE_CHANNEL, isFreeChannel);
                    // The uid is built as channel, a dot, then HUID, and getSaveUUid() later
                    // returns it.
                    String phoneUniqueID = clientInfo.getChannel() + "." + clientInfo.getHUID();
                    L.d(TAG, "onEasyConnect isFreeChannel = " + isFreeChannel + ",hardware_id:" + phoneUniqueID);
                    SpUtil.put(MainApplication.getInstance(), MUID, phoneUniqueID);
                } else {
                    isFreeChannel = false;
                    L.d(TAG, "clientInfo = null");
                    SpUtil.put(MainApplication.getInstance(), FREE_CHANNEL, false);
                }
            } else {
                isFreeChannel = false;
                L.d(TAG, "onEasyConnect isFreeChannel = " + isFreeChannel);
                SpUtil.put(MainApplication.getInstance(), FREE_CHANNEL, false);
            }
        } else {
            L.d(TAG, "onEasyConnect reset ");
            // On disconnect, clears the check flag and drops any pending listener without a
            // result. huids is left as it is.
            isCheckPro = false;
            onInterruptPro();
        }
        // Refreshes the watermark on every connect and disconnect path.
        CustomChargeManger.getInstance().showWaterPrint();
    }

    @Override
    public void onApplyTrial() {
        // Trial application: success reports the feature usable, and failure reports not usable
        // with reason 0.
        CustomChargeManger.getInstance().customMade2CApply((success, day) -> {
            if (success) {
                L.d(TAG, "onApplyTrial success");
                onPurchasedOrTrialing();
            } else {
                L.d(TAG, "onApplyTrial fail");
                onPurchasedFailedOrTrialError(0);
            }
        }, "connectPro");
    }

    @Override
    public void onPurchase(Context context, int windowId, int type, @NonNull String mUid) {
        view.onPurchase(context, type, mUid);
        // Besides opening the purchase flow, window id 3 also ends the pending check as not usable
        // with reason 1.
        if (windowId == 3) {
            onPurchasedFailedOrTrialError(1);
        }
    }

    @Override
    public void onPurchaseLater() {
        // Without valid trial days the check fails with reason 1. If mirror projection was the
        // saved choice, it is first removed and the connect mode is reset. With days set, the
        // feature is allowed.
        if (days == DATE_INVALIDE) {
            if (selectMirror()) {
                SpUtil.remove(MainApplication.getInstance(), "KEY_SELECT_PROJECTION_SCREEN_TYPE_62");
                // 重置要连接的模式
                CarConnectConfirmPresenter.resetSelectType();
                CarConnectConfirmPresenter.notifyResetConnectMode();
            }
            onPurchasedFailedOrTrialError(1);
        } else {
            onPurchasedOrTrialing();
        }
    }

    public final boolean selectMirror() {
        // Reads the saved projection type, defaulting to STANDARD, and tests whether it converts
        // to TRUE_MIRROR.
        return ProjectionType.convertType(SpUtil.getInt(MainApplication.getInstance(), "KEY_SELECT_PROJECTION_SCREEN_TYPE_62", ProjectionType.STANDARD.value())) == ProjectionType.TRUE_MIRROR;
    }

    @Override
    public void dismissDialog() {
        view.dismissDialog();
    }

    @Override
    public void onDismiss() {
        // Notifies the listener but does not clear it, so a later result can still reach the same
        // listener.
        ProActionListener.OnCheckResultListener listener = this.checkResultListener;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void checkConnectProState(Activity activity, @NonNull ProActionListener.CheckProEntity entity) {
        // Ignored while an earlier check is still pending, because the listener field is non-null
        // until that check resolves.
        if (this.checkResultListener != null) {
            return;
        }
        this.checkResultListener = entity.getListener();
        CustomChargeManger customChargeManger = CustomChargeManger.getInstance();
        // Set before the async settings call, so supportUse already passes on the no-switch path
        // and hasCheckPro matches this uid.
        isCheckPro = true;
        if (entity.getmHuid() != null) {
            huids.add(entity.getmHuid());
        }
        // If not shown, use is allowed. If shown and paid, use is allowed. If unpaid and never
        // trialed, the not-trial dialog opens and the listener stays pending for the dialog's
        // action. Otherwise the remaining trial days are fetched.
        customChargeManger.customMade2CSetting(entity.getChannel(), (isShow) -> {
            L.d(TAG, "pay log, isShow = " + isShow + ", isPreConnectPayed = " + isPreConnectPayed + ",isTrial = " + isTrial);
            if (isShow) {
                if (isPreConnectPayed) {
                    onPurchasedOrTrialing();
                } else {
                    if (!isTrial) {
                        showDialog(activity, BasePro.TYPE_NOT_TRIAL, entity.getSource(), entity.getmHuid());
                        entity.getListener().onShowDialog(TYPE_NOT_TRIAL);
                    } else {
                        customChargeManger.customMade2CTrial((day) -> {
                            L.d(TAG, "day = " + day);
                            // Day 1 shows the last-days dialog unless it was already shown or
                            // hidden, and that return leaves the listener pending. Day -1 shows
                            // the trial-over dialog and reports -1 to onShowDialog. Day 3 allows
                            // use.
                            if (day <= LAST_DAYS && day >= 0) {
                                if (ConnectProView.isLastRemind || entity.isHideLastRemand()) {
                                    return;
                                }
                                showDialog(activity, BasePro.TYPE_TRIAL_LAST, entity.getSource(), entity.getmHuid());
                                entity.getListener().onShowDialog(BasePro.TYPE_TRIAL_LAST);
                            } else if (day == DATE_INVALIDE) {
                                showDialog(activity, BasePro.TYPE_TRIAL_OVER, entity.getSource(), entity.getmHuid());
                                entity.getListener().onShowDialog(DATE_INVALIDE);
                            } else {
                                onPurchasedOrTrialing();
                            }
                        });
                    }
                }
            } else {
                // Settings say not to show, so the pending check resolves as usable and is
                // cleared.
                if (this.checkResultListener != null) {
                    this.checkResultListener.onSupportUse();
                    this.checkResultListener = null;
                }
            }
        });
    }

    public void onPurchasedFailedOrTrialError(int reason) {
        // Reasons used in this class: 0 for a failed trial application, 1 for purchase later or
        // window 3, 2 for a failed payment. Only the first call after a check notifies, because
        // the listener is cleared.
        if (this.checkResultListener != null) {
            L.d(TAG, "onPurchasedFailedOrTrialError reason=" + reason);
            checkResultListener.onNotSupportUse(reason);
            checkResultListener = null;
        }
    }

    /**接收支付结果的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@Nullable PayResult payResult) {
        // Success sets the paid flag, so later supportUse calls with the switch shown pass. A null
        // event only refreshes the watermark.
        if (payResult != null) {
            if (payResult.isSuccess) {
                L.d(TAG, "pay success");
                isPreConnectPayed = true;
                onPurchasedOrTrialing();
            } else {
                L.d(TAG, "pay fail");
                onPurchasedFailedOrTrialError(2);
            }
        }
        CustomChargeManger.getInstance().showWaterPrint();
    }

    public void onDestroy() {
        // Pairs with the constructor's registration. Without it, EventBus keeps delivering
        // PayResult to this object.
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    public void onPurchasedOrTrialing() {
        // Resolves the pending check as usable at most once, then clears it so a new check can
        // begin.
        if (this.checkResultListener != null) {
            L.d(TAG, "onSupportUse");
            checkResultListener.onSupportUse();
            checkResultListener = null;
        }
    }
}
