/*
 * Serves as the JavaScript bridge object for a payment web page and adds pay-specific keys to the
 * base phone bridge's setData and getData. The page calls setStartPay to begin a payment. The
 * outcome arrives through checkResultListener, which records it under PAY_LOCK and also pushes it
 * to the page through phoneGetDataAsyncCallback. A pay-state getData call blocks on PAY_LOCK until
 * a result is ready or onDestroy marks the object destroyed, so the owner must call onDestroy to
 * release a waiting caller. A pay status reported by the page becomes a PayResult event on the
 * EventBus.
 */
package net.fennora.sytaren.system.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.TrueMirrorPayManager;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.system.pay.inter.H5PayInterface;
import net.fennora.sytaren.utils.Accounts;
import net.fennora.sytaren.utils.L;

import org.greenrobot.eventbus.EventBus;

public class PhoneObject extends net.fennora.sytaren.im.h5.PhoneObject{
    public static final String TAG = "PhoneObject";
    public static final String KEY_GET_PAY_STATE = "getPayStatus";
    public static final String KEY_IS_LOGIN = "islogin";
    public static final String KEY_APPLY_FOR_EXPERIENCE = "applyForExperience";
    public static final String KEY_HARDWARE_ID = "hardwareId";
    public static final String KEY_GO_BACK = "goBack";
    /**
     * Set as soon as the page reports a payStatus through setData, whatever its value; the
     * fragment reads it through isPayFinish to hold back navigation.
     */
    public boolean isPayFinish = false;
    /**
     * 1 for success and 0 otherwise; returned as text by the pay-state getData once its wait ends.
     */
    public int payResult = 0;
    /**
     * Guarded by PAY_LOCK. It is true between a result arriving and a pay-state getData consuming
     * it, and is cleared at each setStartPay so an earlier result is not returned for a new
     * payment.
     */
    private boolean payResultReady = false;
    /**
     * Guarded by PAY_LOCK; once true, the pay-state wait in getData returns at once with whatever
     * payResult holds.
     */
    private boolean destroyed = false;
    public static final String PAY_TYPE_WX = "wx";
    public static final String PAY_TYPE_ALI = "ali";
    public static final String WX_PACKAGE = "com.tencent.mm";
    public static final String ALI_PACKAGE = "com.eg.android.AlipayGphone";
    /**
     * The string constant itself is the monitor, and every wait and notification synchronizes on
     * this same object.
     */
    public static final String PAY_LOCK = "lock";
    public H5PayInterface fragment;
    public WebView mWebView;
    @NonNull
    public final String mHardwareId;
    public BaseActivity activity;
    @NonNull
    public final PayHttpAction.CheckResultListener checkResultListener = success -> {
        synchronized (PAY_LOCK) {
            payResult = success ? 1 : 0;
            payResultReady = true;
            PAY_LOCK.notifyAll();
        }
        if(mWebView != null) {
            payResult = success ? 1 : 0;
            L.d(TAG,"pay log, payResult = " + success);
            CBThreadPoolExecutor.runOnMainThread(() -> {
                mWebView.loadUrl("javascript:phoneGetDataAsyncCallback('" + (success ? 1 : 0) + "')");
                CustomChargeManger.getInstance().reset();
            });
        }
    };

    public PhoneObject(@NonNull H5PayInterface mFragment, @NonNull String hardwareId) {
        this.fragment = mFragment;
        this.mWebView = mFragment.getWeb();
        mHardwareId = hardwareId;
        L.d(TAG,"mHardwareId = " + hardwareId);
        // Taken from the top of the activity stack at construction and left null when that
        // activity is not a BaseActivity; setStartPay uses it for messages and to start the
        // payment.
        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        if(topActivity instanceof BaseActivity){
            activity = (BaseActivity) topActivity;
        }

    }

    @Override
    @JavascriptInterface
    public void setData(String key, String value) {
        L.d(TAG,"pay log, --------setData key = " + key + ",value = " + value);
        // The key match ignores case; a value other than "1" or "0" still marks the payment
        // finished but posts no event.
        if ("payStatus".equalsIgnoreCase(key)) {
            isPayFinish = true;
            PayResult mPayResult = new PayResult();
            mPayResult.setPayType("connectPro");
            if ("1".equalsIgnoreCase(value)) {
                mPayResult.setSuccess(true);
                EventBus.getDefault().post(mPayResult);
                //刷新接口状态
                TrueMirrorPayManager.get().updateUserPayFunction();
            } else if ("0".equalsIgnoreCase(value)) {
                mPayResult.setSuccess(false);
                EventBus.getDefault().post(mPayResult);
            }
        } else {
            // Keys other than payStatus are handled by the base bridge.
            super.setData(key, value);
        }
    }

    @JavascriptInterface
    public void setErrMsg(String code, String msg) {
       L.p(TAG,"setErrMsg,code = " + code + ", message = " + msg);
        CToast.show(msg);
    }

    @JavascriptInterface
    public void setStartPay(String payType, String tradeNo) {
        L.e(TAG,"setStartPay,payType = " + payType + ", tradeNo = " + tradeNo);
        // Clearing the flag first makes a later pay-state getData wait for this attempt's result
        // instead of returning a stale one.
        synchronized (PAY_LOCK) {
            payResultReady = false;
        }
        // A missing client app is reported at once as a failed result, so both a waiting getData
        // and the page callback receive 0.
        if(PAY_TYPE_WX.equalsIgnoreCase(payType) && !isAppExist(WX_PACKAGE, MainApplication.getInstance())) {
            toastOnMain(MainApplication.getInstance().getString(R.string.share_not_have_wechat_client));
            checkResultListener.onResult(false);
            return;
        }
        if(PAY_TYPE_ALI.equalsIgnoreCase(payType) && !isAppExist(ALI_PACKAGE, MainApplication.getInstance())) {
            toastOnMain(MainApplication.getInstance().getString(net.fennora.sytaren.system.R.string.not_have_alipay_client));
            checkResultListener.onResult(false);
            return;
        }
        // While the screen is projected, payment only proceeds with this app in the foreground;
        // otherwise the attempt fails and a prompt asks the user to switch back.
        if(MediaProjectService.getInstance().isProjectionConnected()) {
            boolean appRunningOnTop = CheckFrontAppUtils.isAppRunningOnTop();
            if(!appRunningOnTop) {
                checkResultListener.onResult(false);
                MToast.show(String.format(activity.getString(R.string.switch_front_and_retry),activity.getString(R.string.app_name)));
                return;
            }
            activity.lightScreenAndDarkLater();
        }
        // Pay type code: "wx" gives 1, "ali" gives 0 and any other string gives 2; for example
        // "ALI" matches ignoring case and gives 0.
        CustomChargeManger.getInstance().pay(activity, null, PAY_TYPE_WX.equalsIgnoreCase(payType) ? 1 : (PAY_TYPE_ALI.equalsIgnoreCase(payType)) ? 0 : 2, checkResultListener);
    }

    public final void toastOnMain(String str) {
        CBThreadPoolExecutor.runOnMainThread(() -> CToast.show(str));
    }

    @JavascriptInterface
    @Nullable
    @Override
    public String getData(String key, String value) {
        // Blocks the calling bridge thread until checkResultListener reports or onDestroy runs;
        // the loop re-checks both flags after each wakeup. Consuming the result clears the ready
        // flag, so each result answers one call. On interrupt the current payResult is returned as
        // it stands.
        if (KEY_GET_PAY_STATE.equalsIgnoreCase(key)) {
            L.d(TAG, "getData key = " + key);
            synchronized (PAY_LOCK) {
                try {
                    while (!payResultReady && !destroyed) {
                        PAY_LOCK.wait();
                    }
                    payResultReady = false;
                } catch (InterruptedException e) {
                    L.e(TAG, "getData,e = " + e);
                }
            }
            return String.valueOf(payResult);
        } else if (KEY_IS_LOGIN.equalsIgnoreCase(key)) {
            L.d(TAG, "getData key = " + key);
            String token = Accounts.getToken(MainApplication.getInstance());
            if (TextUtils.isEmpty(token)) {
                toLogin();
                return null;
            } else {
                return "1";
            }
        } else if (KEY_APPLY_FOR_EXPERIENCE.equalsIgnoreCase(key)) {
            L.d(TAG, "getData key = " + key);
            String token = Accounts.getToken(MainApplication.getInstance());
            if (TextUtils.isEmpty(token)) {
                toLogin();
                return null;
            }
            toApplyExperience(fragment.getPageType(),mHardwareId);
            return null;
        } else if (KEY_GO_BACK.equalsIgnoreCase(key)) {
            fragment.popSelf();
        }else if(KEY_HARDWARE_ID.equals(key)){
            L.d(TAG, "getData key = " + key + ",value = " + mHardwareId);
            return mHardwareId;
        }
        return super.getData(key, value);
    }

    /**
     * An app counts as installed only when the package manager returns a launch intent for it; an
     * empty package or null context gives false.
     */
    public final boolean isAppExist(@NonNull String pkg, @Nullable Context context) {
        return !TextUtils.isEmpty(pkg) && context != null && context.getPackageManager().getLaunchIntentForPackage(pkg) != null;
    }

    public final void toApplyExperience(int type, @NonNull String uid) {
        // When no ConnectPro is available, nothing happens and the page gets no callback.
        ConnectPro connectPro = CustomChargeManger.getInstance().getConnectPro();
        Application application = MainApplication.getInstance();
        if(connectPro != null){
            connectPro.showApplyDialog(application, type, (code, msg) -> CBThreadPoolExecutor.runOnMainThread(() -> {
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:phoneGetDataAsyncCallback('" + (code ? 1 : 0) + "')");
                }
            }), uid);
        }
    }

    public final void toLogin() {
        // Falls back to this class's TAG when no fragment is set.
        CBThreadPoolExecutor.runOnMainThread(()-> ActivityBridge.getImpl().toLoginFragment(fragment != null ? fragment.tag() : TAG));
    }

    public boolean isPayFinish() {
        return isPayFinish;
    }

    /**
     * Wakes any getData waiter and stops later pay-state calls from blocking; the fragment calls
     * this from its own onDestroy.
     */
    public void onDestroy() {
        synchronized (PAY_LOCK) {
            destroyed = true;
            PAY_LOCK.notifyAll();
        }
    }
}
