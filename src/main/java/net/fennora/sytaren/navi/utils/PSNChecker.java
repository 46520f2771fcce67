/*
 * Decides, before a caller's follow-up work runs, whether navigation may stay on the motorcycle
 * car type, using a stored PSN token and a function-activation request. checkCarMotoPSN acts only
 * in SDK builds that enable the map PSN check, and only when the current car type is motorcycle or
 * motorcycle is the only supported mode. Otherwise it just posts onComplete to the main thread. A
 * failed or impossible check falls back to a non-motorcycle car type, while a granted right sets
 * MOTO when the config supports only motorcycles. The static psnChecking flag ties the
 * asynchronous response to the call that started it.
 */
package net.fennora.sytaren.navi.utils;

import android.app.Application;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.NaviBridge;
import net.fennora.sytaren.common.HttpResponseCallback;
import net.fennora.sytaren.common.HttpResponseCallbackImpl;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.httpapi.HttpPsnActivateFunctionApi;
import net.fennora.sytaren.common.httpapi.response.AcquireRightResponse;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.navi.state.CarType;
import net.fennora.sytaren.navi.state.SupportNaviMode;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.view.model.EcChargeFunctionEnum;

public class PSNChecker {
    /**
     * True only while a request made with the wrapping callback is pending. The callback runs
     * onComplete only if the flag is still set.
     */
    public static boolean psnChecking;

    public static boolean isPsnChecking() {
        return psnChecking;
    }

    public static void checkCarMotoPSN(final HttpResponseCallback responseCallback, final Runnable onComplete) {
        // Cleared first, so a response still pending from an earlier call drops its onComplete
        // unless this call starts a new request.
        psnChecking = false;
        // Without a completion the method stops here, so no check, callback or car-type change
        // happens.
        if (onComplete == null) return;
        // When navigation is disabled the method returns without ever running onComplete.
        if (!NaviBridge.getImpl().enableNavi()) {
            L.e("PSNChecker", "checkCarMotoPSN not support navi!");
            return;
        }
        // The motorcycle check applies when the current car type is MOTO or when the configured
        // mode equals MOTO_ONLY exactly.
        boolean enableCheckMoto = NaviDataManager.get().getNavigationSetting().getCurrentCarType() == CarType.MOTO
                || KeyConfig.get().supportNaviMode() == SupportNaviMode.MOTO_ONLY.value();

        if (Config.isSdk() && KeyConfig.sdkConfig().isSupportCheckMapPSN() && enableCheckMoto) {
            HttpResponseCallback callback = new HttpResponseCallbackImpl() {
                @Override
                public void onError(int code, String msg) {
                    if (responseCallback != null) {
                        responseCallback.onError(code, msg);
                    }
                    if (NaviDataManager.get().getNavigationSetting().supportSelectNaviType()) {
                        // The mode is tested as bit flags: if every DEFAULT bit is set the
                        // fallback is a gasoline car, otherwise a bicycle. Without type selection,
                        // the car type becomes gasoline and the mode is reset to DEFAULT.
                        final CarType carType = (KeyConfig.get().supportNaviMode() & SupportNaviMode.DEFAULT.value()) == SupportNaviMode.DEFAULT.value() ?
                                CarType.GASOLINE_CAR : CarType.BICYCLE;
                        NaviDataManager.get().setCurrentCarType(carType);

                    } else {
                        NaviDataManager.get().setCurrentCarType(CarType.GASOLINE_CAR);
                        NaviDataManager.get().setSupportNaviMode(SupportNaviMode.DEFAULT.value());
                    }
                    // Posted to the main thread and run only if psnChecking is still true, so a
                    // newer call that cleared the flag suppresses this completion.
                    CBThreadPoolExecutor.runOnMainThread(() -> {
                        if (isPsnChecking()) onComplete.run();
                    });
                }

                // A plain success only forwards to the caller; only onError and
                // onAcquireRightResponse finish the check by running onComplete.
                @Override
                public void onSuccess(int code, String message) {
                    if (responseCallback != null) {
                        responseCallback.onSuccess(code, message);
                    }

                }

                @Override
                public void onAcquireRightResponse(AcquireRightResponse response, String desc) {
                    if (responseCallback != null) {
                        responseCallback.onAcquireRightResponse(response, desc);
                    }
                    if (KeyConfig.get().supportNaviMode() == SupportNaviMode.MOTO_ONLY.value()) {
                        NaviDataManager.get().setCurrentCarType(CarType.MOTO);
                    }
                    CBThreadPoolExecutor.runOnMainThread(() -> {
                        if (isPsnChecking()) onComplete.run();
                    });
                }
            };
            final Application context = MainApplication.getInstance();
            // The token counts as valid whenever the key exists in preferences; its value is not
            // inspected.
            boolean isPsnTokenValid = SpUtil.contains(context, "token_psn");
            // Defaults to true, so the motorcycle check runs unless the preference was stored as
            // false.
            boolean shouldCheckMoto = SpUtil.getBoolean(context, EcChargeFunctionEnum.MIDETO_MAP.value, true);
            L.d("PSNChecker", "isTokenValid = " + isPsnTokenValid + ", isCheckMoto = " + shouldCheckMoto);
            // With no token, the caller gets error 1018 at once, the car type falls back as in
            // onError, and onComplete is posted without any request.
            if (!isPsnTokenValid) {
                psnChecking = false;
                boolean hasCallback = responseCallback != null;
                if (hasCallback) {
                    responseCallback.onError(1018, "invalid device id");
                }
                if (NaviDataManager.get().getNavigationSetting().supportSelectNaviType()) {
                    final CarType carType = (KeyConfig.get().supportNaviMode() & SupportNaviMode.DEFAULT.value()) == SupportNaviMode.DEFAULT.value() ?
                            CarType.GASOLINE_CAR : CarType.BICYCLE;
                    NaviDataManager.get().setCurrentCarType(carType);

                } else {
                    NaviDataManager.get().setCurrentCarType(CarType.GASOLINE_CAR);
                    NaviDataManager.get().setSupportNaviMode(SupportNaviMode.DEFAULT.value());
                }
                CBThreadPoolExecutor.runOnMainThread(onComplete);
            } else if (shouldCheckMoto) {
                // This is the only branch that sets the flag, so it is the only path where the
                // wrapping callback's completion can run.
                psnChecking = true;
                new HttpPsnActivateFunctionApi(callback).activateFunction(new String[]{EcChargeFunctionEnum.MIDETO_MAP.value});
            } else {
                // With checking turned off, the caller continues immediately. The request is still
                // sent, but with the caller's own callback, so its result changes no car type.
                psnChecking = false;
                CBThreadPoolExecutor.runOnMainThread(onComplete);
                new HttpPsnActivateFunctionApi(responseCallback).activateFunction(new String[]{EcChargeFunctionEnum.MIDETO_MAP.value});
            }
        } else {
            // Outside the SDK check conditions the car type is left unchanged.
            CBThreadPoolExecutor.runOnMainThread(onComplete);
        }
    }
}
