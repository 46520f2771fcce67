/*
 * Drives a login screen: it requests SMS verification codes, runs a countdown on the "get code"
 * button, and submits phone or SDK logins through an ILoginFragmentModel. It also handles
 * third-party logins through UmengAccounts callbacks. Each login path subscribes to a model
 * observable and then saves the response through the model. After the save it either reloads
 * foot-mark history, when the view's argument is "UserFootMarkFragment", or reports the save
 * result to the view, and then uploads the device token. The countdown disposable and the
 * isLoginProcess flag are the shared state, and destroy() stops the countdown and clears the
 * UmengAccounts listener.
 */
package net.fennora.sytaren.system.present.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.amap3d.database.FootMarkUiHelper;
import net.fennora.sytaren.amap3d.database.dao.UserFootMarkDao;
import net.fennora.sytaren.amap3d.database.model.FootMarkResult;
import net.fennora.sytaren.amap3d.util.UserFootMarkUtil;
import net.fennora.sytaren.bridge.SharePlatform;
import net.fennora.sytaren.bridge.TBoxBridge;
import net.fennora.sytaren.bridge.UmengBridge;
import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.api.DeviceTokenHttp;
import net.fennora.sytaren.common.httpapi.api.FootMark;
import net.fennora.sytaren.common.httpapi.api.WeChatDeviceBindHttp;
import net.fennora.sytaren.common.httpapi.request.DeviceTokenRequest;
import net.fennora.sytaren.common.httpapi.request.FootMarkRequest;
import net.fennora.sytaren.common.httpapi.request.LoginRequest;
import net.fennora.sytaren.common.httpapi.request.LoginTalkRequest;
import net.fennora.sytaren.common.httpapi.request.SmsRequest;
import net.fennora.sytaren.common.httpapi.response.EditUserInfoResponse;
import net.fennora.sytaren.common.httpapi.response.FootMarkResponse;
import net.fennora.sytaren.common.httpapi.response.LoginResponse;
import net.fennora.sytaren.common.httpapi.response.LoginResponseOnSdk;
import net.fennora.sytaren.common.httpapi.response.SmsResponse;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.utils.CarUtil;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.model.imodel.ILoginFragmentModel;
import net.fennora.sytaren.system.model.imodel.impl.EditUserInfoModel;
import net.fennora.sytaren.system.model.imodel.impl.LoginFragmentModel;
import net.fennora.sytaren.system.present.BasePresent;
import net.fennora.sytaren.system.source_bean.StringBean;
import net.fennora.sytaren.system.view.sub_inter.ILoginView;
import net.fennora.sytaren.umeng.UmengAccounts;
import net.fennora.sytaren.umeng.UmengLoginListener;
import net.fennora.sytaren.utils.Accounts;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.ImageUtils;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.SpUtil;

/**
 * Acts as presenter for ILoginView, as listener for third-party login results, and as the model's
 * counter-reset listener, which setListener registers during construction.
 */
public class LoginPresent implements BasePresent, UmengLoginListener, LoginFragmentModel.ICounterListener {

    public static final String TAG = "LoginPresent";
    public static final String PHONE_START_MODEL1 = "+86";
    public static final String PHONE_START_MODEL2 = "86";
    public ILoginView view;
    public ILoginFragmentModel model;
    @Nullable
    public Disposable mCountDownScription;
    /**
     * Context used for shared preferences, network checks, token lookups and the foot-mark
     * database; sendDeviceTokenRequest returns early when it is null.
     */
    public Context baseActivity;
    public StringBean mStringBean;

    /**
     * StringBean is fetched with MainApplication rather than the passed context, and the counter
     * listener is registered last, after every field it uses is set.
     */
    public LoginPresent(ILoginView view, Context baseActivity) {
        this.view = view;
        this.model = new LoginFragmentModel(baseActivity);
        this.mStringBean = StringBean.getInstance(MainApplication.getInstance());
        this.baseActivity = baseActivity;
        setListener();
    }

    private void setListener() {
        // Only the concrete LoginFragmentModel accepts a counter listener, so another
        // ILoginFragmentModel would never call resumeCounter.
        if (model instanceof LoginFragmentModel) {
            ((LoginFragmentModel) model).setICounterListener(this);
        }
    }

    @Override
    public void resume() {
        UmengAccounts.getInstance().onResume();
    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {
        // Disposing here stops countdown ticks from updating a view that is going away, and
        // clearing the listener stops third-party login callbacks from reaching this presenter.
        unCountDownScription();
        UmengAccounts.getInstance().clearListener();
    }


    public void setPhoneNum() {
        view.setPhoneNum("");
    }

    /**
     * Set when a third-party login starts and cleared by onLoginSuccess or onLoginFail; while it
     * is set, clickThridLogin skips the mirroring checks.
     */
    public boolean isLoginProcess = false;

    /**
     * Accepts exactly 11 digits whose first digit is 1 or 2. For example, "13800000000" matches,
     * while "+8613800000000" and the 10-digit "1380000000" do not; no country prefix is stripped
     * here.
     */
    public Pattern p = Pattern.compile("^[12]\\d{10}$");

    public boolean isMatcher(@NonNull String phoneNum) {
        return p.matcher(phoneNum).matches();
    }

    /**
     * The umeng flag is passed on to showToast, so it decides which toast class reports SMS
     * errors.
     */
    public void getRegularExpression(final boolean umeng) {
        // The countdown starts before the request so the button is disabled at once; the error
        // path below cancels it again.
        setVerificationCode();
        String phoneNum = view.getPhoneNum();
        if (!TextUtils.isEmpty(phoneNum)) {
            // The number is stored under "phone_number_auth" before the request is sent, so it is
            // kept even if sending fails.
            SpUtil.put(baseActivity, "phone_number_auth", phoneNum);
            final SmsRequest request = new SmsRequest(phoneNum);
            model.getSmsResponse(request)
                    .subscribe(new Observer<SmsResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull SmsResponse smsResponse) {
                        }

                        private final static int CODE_TOO_MUCH_VERIFY = 3002;

                        // Any failure restores the button label, picks a message, cancels the
                        // countdown and re-enables the button; a successful request leaves the
                        // countdown running.
                        @Override
                        public void onError(Throwable e) {
                            view.setCountDown(mStringBean.system_user_login_text_get);
                            if (e instanceof HttpApiBase.JsonHttpResponseException) {
                                int code = ((HttpApiBase.JsonHttpResponseException) e).getCode();
                                String error = e.getMessage();
                                // Code 3002 gets the dedicated "max" message. Other server codes
                                // show the server's own message when it is non-empty, and the
                                // generic failure string otherwise.
                                if (code == CODE_TOO_MUCH_VERIFY) {
                                    showToast(umeng, R.string.verify_code_get_error_max);
                                } else {
                                    if (error != null && error.length() > 0) {
                                        showToast(umeng, error);
                                    } else {
                                        showToast(umeng, R.string.verify_code_get_error);
                                    }
                                }

                            } else {
                                showToast(umeng, R.string.verify_code_get_error);
                            }
                            unCountDownScription();
                            view.setBtnGetCanClick();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * The boolean overloads choose MToast when umeng is true and CToast otherwise.
     */
    public final void showToast(boolean umeng, @StringRes int id) {
        if (umeng) {
            MToast.show(id);
        } else {
            CToast.show(id);
        }
    }

    public final void showToast(boolean umeng, String text) {
        if (umeng) {
            MToast.show(text);
        } else {
            CToast.show(text);
        }
    }

    /**
     * These overloads choose MToast while MediaProjectService reports that data is being received,
     * and CToast otherwise.
     */
    public final void showToast(@StringRes int id) {
        if (MediaProjectService.isDataReceiving()) {
            MToast.show(id);
        } else {
            CToast.show(id);
        }
    }

    private void showToast(String text) {
        if (MediaProjectService.isDataReceiving()) {
            MToast.show(text);
        } else {
            CToast.show(text);
        }
    }

    /**
     * Disables the button and subscribes to the model's countdown. The disposable is kept so the
     * countdown can be cancelled from the SMS error path, from resumeCounter or from destroy.
     */
    private void setVerificationCode() {
        view.setBtnGetNotClick();
        model.getCountDown().subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                mCountDownScription = d;
            }

            @Override
            public void onNext(@NonNull Long time) {
                // diff is the number of seconds left out of 60. An emitted 0 shows "60s" and 59
                // shows "1s". Any value of 60 or more re-enables the button, restores the label
                // and disposes the subscription, so no more ticks arrive.
                long diff = 60 - time;
                if (diff < 1) {
                    view.setBtnGetCanClick();
                    view.setCountDown(mStringBean.system_user_login_text_get);
                    unCountDownScription();
                } else {
                    view.setBtnGetNotClick();
                    view.setCountDown(diff + "s");
                }
            }

            // A countdown error only makes the button clickable again.
            @Override
            public void onError(Throwable e) {
                view.setBtnGetCanClick();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void unCountDownScription() {
        // Once the subscription is disposed, the field is null and later calls do nothing.
        if (mCountDownScription != null && !mCountDownScription.isDisposed()) {
            mCountDownScription.dispose();
            mCountDownScription = null;
        }
    }

    /**
     * Server error code that switches the login error toast to the fixed error_code_3022 string.
     */
    private final static int CODE_3022 = 3022;

    /**
     * Ignores the click when a token is already stored or the model reports a request in flight.
     * Otherwise it shows progress and disables the button until onError or onComplete re-enables
     * it.
     */
    public void clickBtnLogin(LoginRequest request) {
        L.d(TAG, "clickBtnLogin");
        if (!TextUtils.isEmpty(Accounts.getToken(this.baseActivity))) {
            return;
        }
        if (model.isRequesting()) {
            return;
        }
        this.view.showProgress();
        this.view.setLoginBtnNotClick();
        model.getLoginResponse(request)
                .subscribe(new Observer<LoginResponse>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        L.d(TAG, "getLoginResponse()-> onSubscribe()");
                    }

                    @Override
                    public void onNext(@NonNull LoginResponse loginResponse) {
                        L.d(TAG, "getLoginResponse()-> onNext()");
                        // 保存登录回的数据
                        saveLoginResponse(loginResponse);
                        // When the returned profile has no avatar and either Config check holds,
                        // the bundled default icon is uploaded as the user's avatar.
                        if (TextUtils.isEmpty(loginResponse.getUser_info().getUser_avatar()) && (Config.isMotorGy() || Config.isMotoOrEasyRide())) {
                            requestUserAvatarApi(BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.general_icon_im_user_circle));
                        }
                        // CustomMadeManager is notified on each emitted response, right after the
                        // save has been subscribed.
                        CustomMadeManager.get().onUserUserLoginChanged();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        L.d(TAG, "getLoginResponse()-> onError()");
                        view.setLoginBtnCanClick();
                        view.hideProgress();
                        view.loginResult(false);
                        // Code 3022 with a non-null message maps to a fixed string. Any other
                        // server exception shows its own message, and errors that are not server
                        // exceptions show the 3001 string.
                        if (e instanceof HttpApiBase.JsonHttpResponseException) {
                            if (((HttpApiBase.JsonHttpResponseException) e).getCode() == CODE_3022 && e.getMessage() != null) {
                                showToast(R.string.error_code_3022);
                            } else {
                                showToast(e.getMessage());
                            }
                        } else {
                            showToast(R.string.error_code_3001);
                        }
                    }

                    // loginResult(true) reflects only the login request; the outcome of the save
                    // reaches the view separately through view.saveLoginResponse.
                    @Override
                    public void onComplete() {
                        L.d(TAG, "getLoginResponse()-> onComplete()");
                        // 隐藏滚动条
                        view.hideProgress();
                        view.setLoginBtnCanClick();
                        view.loginResult(true);
                    }
                });
    }

    /**
     * Converts the bitmap to JPEG bytes, encodes them as Base64 without line breaks, and sends the
     * result through EditUserInfoModel under the field name "avatar".
     */
    public void requestUserAvatarApi(Bitmap bitmap) {

        EditUserInfoModel infoModel = new EditUserInfoModel(MainApplication.getInstance());

        infoModel.getEditUserInfoResponse("avatar", Base64.encodeToString(ImageUtils.bitmapToJPEGByte(bitmap), Base64.NO_WRAP)).subscribe(new Observer<EditUserInfoResponse>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(EditUserInfoResponse editUserInfoResponse) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Uses the same guards, view updates and error mapping as clickBtnLogin, but for a
     * LoginTalkRequest; it has no default-avatar upload and no CustomMadeManager notice.
     */
    public void clickBtnLoginOnSdk(LoginTalkRequest request) {
        L.d(TAG, "clickBtnLogin");
        if (!TextUtils.isEmpty(Accounts.getToken(this.baseActivity))) {
            return;
        }
        if (model.isRequesting()) {
            return;
        }
        this.view.showProgress();
        this.view.setLoginBtnNotClick();
        model.getLoginResponseOnSdk(request)
                .subscribe(new Observer<LoginResponseOnSdk>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull LoginResponseOnSdk loginResponse) {
                        // 保存登录回的数据
                        saveLoginResponseOnSdk(loginResponse);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        view.setLoginBtnCanClick();
                        view.hideProgress();
                        view.loginResult(false);
                        if (e instanceof HttpApiBase.JsonHttpResponseException) {
                            if (((HttpApiBase.JsonHttpResponseException) e).getCode() == CODE_3022 && e.getMessage() != null) {
                                showToast(R.string.error_code_3022);
                            } else {
                                showToast(e.getMessage());
                            }
                        } else {
                            showToast(R.string.error_code_3001);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // 隐藏滚动条
                        view.hideProgress();
                        view.setLoginBtnCanClick();
                        view.loginResult(true);
                    }
                });
    }

    /**
     * Persists the response through the model. Each emitted result leads either to foot-mark
     * loading or to the view's save callback plus the device-token upload, and a failed save
     * reports false to the view.
     */
    public final void saveLoginResponse(final LoginResponse loginResponse) {
        L.d(TAG, "save login response");
        model.saveLoginResponse(loginResponse)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        L.d(TAG, "saveLoginResponse -- onNext -- " + aBoolean);
                        // On the foot-mark screen the view is told through
                        // getFootMarkDataByService, which reports true on every path and sends the
                        // device token itself, so the emitted boolean is not passed on there.
                        if ("UserFootMarkFragment".equals(view.getArgument())) {
                            getFootMarkDataByService();
                        } else {
                            view.saveLoginResponse(aBoolean);
                            sendDeviceTokenRequest();
                            // The car brand is refreshed only when Config.isMoto() is false.
                            if (!Config.isMoto()) {
                                CarUtil.refreshCarBrand(MainApplication.getInstance());
                            }
                        }
                        // The TBox bind status is refreshed on both branches. The WeChat
                        // device-token update, which fetches the registration id and calls HTTP,
                        // is handed to CBThreadPoolExecutor.runOnSubThread.
                        if (Config.isMotorGy()) {
                            TBoxBridge.getImpl().refreshBindStatus();
                        }
                        if (!Config.isMoto()) {
                            CBThreadPoolExecutor.runOnSubThread(() -> {
                                String did = UmengBridge.getImpl().getRegistrationId();
                                WeChatDeviceBindHttp.updataDeviceToken(baseActivity, did);
                            });
                        }
                    }

                    // A failed save reports false to the view and skips foot-mark loading, the
                    // device token and the refresh steps.
                    @Override
                    public void onError(Throwable e) {
                        L.e(TAG, "onError : " + e.getMessage());
                        view.saveLoginResponse(false);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Mirrors saveLoginResponse, except that the car-brand refresh and WeChat token update are
     * skipped when either isMotoOrEasyRide() or isMotorGy() holds, not only when isMoto() holds.
     */
    public final void saveLoginResponseOnSdk(final LoginResponseOnSdk loginResponse) {
        L.d(TAG, "save login response");
        model.saveLoginResponseOnSdk(loginResponse)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        L.d(TAG, "saveLoginResponse -- onNext -- " + aBoolean);
                        if ("UserFootMarkFragment".equals(view.getArgument())) {
                            getFootMarkDataByService();
                        } else {
                            view.saveLoginResponse(aBoolean);
                            // 发送数据接口
                            sendDeviceTokenRequest();
                            if (!Config.isMotoOrEasyRide() && !Config.isMotorGy()) {
                                CarUtil.refreshCarBrand(MainApplication.getInstance());
                            }
                        }
                        if (Config.isMotorGy()) {
                            TBoxBridge.getImpl().refreshBindStatus();
                        }
                        if (!Config.isMotoOrEasyRide() && !Config.isMotorGy()) {
                            CBThreadPoolExecutor.runOnSubThread(() -> {
                                String did = UmengBridge.getImpl().getRegistrationId();
                                WeChatDeviceBindHttp.updataDeviceToken(baseActivity, did);
                            });
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        L.e(TAG, "onError : " + e.getMessage());
                        view.saveLoginResponse(false);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Loads foot-mark history after login; every path ends by posting view.saveLoginResponse(true)
     * and sendDeviceTokenRequest to the main thread.
     */
    public final void getFootMarkDataByService() {
        // With no network nothing is requested; the local data is used and the view is told at once.
        if (NetUtils.isOpenNetWork(baseActivity)) {
            FootMarkRequest footMarkRequest = new FootMarkRequest();
            footMarkRequest.setActions("show_list");
            final FootMark footMark = new FootMark();
            footMark.setBody(footMarkRequest);
            footMark.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<FootMarkResponse>() {
                @Override
                public void onSuccess(@Nullable FootMarkResponse response, String s) {
                    L.p(TAG, String.format("request %s onSuccess result json data %s", footMark.getApiName(), s));
                    // A success with a null body falls back to the local database with
                    // isUseNativeFootMarkData set to true. A non-null body instead fills the DAO
                    // and the shared FootMarkUiHelper statics and sets that flag to false.
                    if (response == null) {
                        getFootMarkDataByMemory(true);
                    } else {
                        // The reupload data is handed to the DAO before the server history is
                        // added.
                        UserFootMarkDao.get().disposeFootMarkResponse(baseActivity, response.getReupload());
                        List<FootMarkResponse.NaviHistory> naviHistoryList = response.getNavi_history();
                        UserFootMarkDao.get().addFromService(baseActivity, naviHistoryList);
                        int total_num = response.getTotal_num();
                        int over_cities = response.getOver_cities();
                        SpUtil.put(baseActivity, "navigation_city_number", over_cities);
                        FootMarkUiHelper.isUseNativeFootMarkData = false;
                        FootMarkUiHelper.resetTotalNum = response.getRest_total_num();
                        // addAll appends, so entries already in sCacheDisplayData stay alongside
                        // the server history.
                        FootMarkUiHelper.sCacheDisplayData.addAll(UserFootMarkUtil.getFootMarkModelTypeData(naviHistoryList));
                        FootMarkUiHelper.totalNavigationDistance = response.getMileage();
                        FootMarkUiHelper.totalNavigationCount = total_num;
                        Accounts.saveUserRewardInfo(response.getUser_reward_info(), -1);
                    }
                    CBThreadPoolExecutor.runOnMainThread(() -> {
                        view.saveLoginResponse(true);
                        sendDeviceTokenRequest();
                    });
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    // A request failure reads local data with the flag set to false, unlike the
                    // null-body case.
                    getFootMarkDataByMemory(false);
                    CBThreadPoolExecutor.runOnMainThread(() -> {
                        view.saveLoginResponse(true);
                        sendDeviceTokenRequest();
                    });
                }
            });
            footMark.post();
        } else {
            getFootMarkDataByMemory(false);
            CBThreadPoolExecutor.runOnMainThread(() -> {
                view.saveLoginResponse(true);
                sendDeviceTokenRequest();
            });
        }
    }

    /**
     * Sets the native-data flag, queries all foot marks on the calling thread, and posts the
     * totals and the list to FootMarkUiHelper on the main thread. The count is the size of the
     * local list, so 12 stored entries give totalNavigationCount 12.
     */
    public final void getFootMarkDataByMemory(boolean exchange) {
        FootMarkUiHelper.isUseNativeFootMarkData = exchange;
        FootMarkResult result = UserFootMarkDao.get().queryAllFromFootMark(baseActivity);
        List allFootmarkList = result.getNativeData();
        CBThreadPoolExecutor.runOnMainThread(() -> {
            FootMarkUiHelper.totalNavigationDistance = result.getDistance();
            FootMarkUiHelper.totalNavigationCount = allFootmarkList.size();
            FootMarkUiHelper.sCacheDisplayData.addAll(allFootmarkList);
        });
    }

    /**
     * Reads the saved "device_token", or an empty string if none is saved. For isMotorGy it is
     * handed to UmengBridge and the method stops; otherwise it is POSTed with device_type
     * "android".
     */
    public final void sendDeviceTokenRequest() {
        L.d(TAG, "send device token request");
        if (baseActivity == null) return;
        String deviceToken = SpUtil.getString(baseActivity, "device_token", "");
        if (Config.isMotorGy()) {
            UmengBridge.getImpl().uploadUmengToken(deviceToken);
            return;
        }
        HttpApiBase<DeviceTokenRequest, Object> httpApiBase = new DeviceTokenHttp();
        DeviceTokenRequest request = new DeviceTokenRequest();
        request.setDevice_token(deviceToken);
        request.setDevice_type("android");
        httpApiBase.setBody(request);
        httpApiBase.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener() {
            @Override
            public void onSuccess(Object response, String json) {
            }

            @Override
            public void onFailure(Throwable e, String json) {
            }
        });
        httpApiBase.post();
    }

    /**
     * Runs the mirroring checks only when no login is in progress and data is being received. It
     * then marks a login in progress and starts the UmengAccounts login on the top activity with
     * this presenter as callback; with no top activity, nothing starts.
     */
    public void clickThridLogin(@NonNull SharePlatform plat) {
        L.d(TAG, "clickThridLogin plat: " + plat + " isLoginProcess: " + isLoginProcess);
        if (!isLoginProcess && MediaProjectService.isDataReceiving()) {
            PXCForCar pxcForCar = PXCService.getInstance(baseActivity).getPXCForCar();
            boolean isEFs = pxcForCar.isFixTrueMirror();
            if (!isEFs) {
                pxcForCar.isNiProduct();
            }
        }
        isLoginProcess = true;
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        if (activity != null) {
            UmengAccounts.getInstance().login(activity, plat, this, baseActivity);
        }
    }

    /**
     * Callback from the model. The reset is posted to the main thread, so the model may call it
     * from any thread.
     */
    @Override
    public void resumeCounter() {
        L.e(TAG, "login：resumeCounter");
        if (baseActivity != null) {
            CBThreadPoolExecutor.runOnMainThread(() -> {
                view.setBtnGetCanClick();
                view.setCountDown(mStringBean.system_user_login_text_get);
                unCountDownScription();
            });
        }
    }

    /**
     * Mode 1 returns right after clearing the flag, so no LoginRequest is built and the app is not
     * moved to the background. For other modes the model turns the platform result into a
     * LoginRequest, which is handed to the view through setmLoginRequest.
     */
    @Override
    public void onLoginSuccess(SharePlatform plat, int mode, Map<String, String> result) {
        isLoginProcess = false;
        if (mode == 1) {
            return;
        }
        this.model.onComplete(plat, mode, result)
                .subscribe(new Observer<LoginRequest>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        L.d(TAG, "onSubscribe : ");
                    }

                    @Override
                    public void onNext(@NonNull LoginRequest value) {
                        L.d(TAG, "onNext : " + Thread.currentThread());
                        view.setmLoginRequest(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.d(TAG, "onError : ");
                    }

                    @Override
                    public void onComplete() {
                        L.d(TAG, "onCompleted : " + Thread.currentThread());
                    }
                });

        // While split mirroring is active and the app has started, the app is moved to the
        // background after the callback, as in onLoginFail.
        boolean foreground = ActivityStackManager.getInstance().isAppStarted();
        if (SplitMirrorManager.getInstance().onMirroring() && foreground) {
            CheckFrontAppUtils.moveToBackGround("LoginPresent onLoginSuccess");
        }
    }

    /**
     * Clears the in-progress flag, so the next third-party click runs the mirroring checks again;
     * the failure message is only passed in, not shown.
     */
    @Override
    public void onLoginFail(SharePlatform plat, int mode, String message) {
        L.d(TAG, "onLoginFail : " + Thread.currentThread().getName());
        isLoginProcess = false;
        boolean foreground = ActivityStackManager.getInstance().isAppStarted();
        if (SplitMirrorManager.getInstance().onMirroring() && foreground) {
            CheckFrontAppUtils.moveToBackGround("LoginPresent onLoginFail");
        }
    }
}
