package net.fennora.sytaren.navi.presenter.inter.listener;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import net.fennora.sytaren.navi.driver.bean.RouteData;

/**
 * Told how a route plan ended. The engine calls planSuccess / planFailure from its own threads;
 * they hand the result to onPlanSuccess / onPlanFailure on the main thread.
 */
public interface IPlanRoutesListener {
    void onPlanSuccess(ArrayList<RouteData> routes);

    void onPlanFailure(int code, String message);

    /** Planning starts; motoLicense tells that a moto licence check comes first. */
    default void prePlan(boolean motoLicense) {
    }

    /** The moto licence check that came before the plan is over, passed or not. */
    default void checkMotoLicenseEnd() {
    }

    default void planSuccess(ArrayList<RouteData> routes) {
        new Handler(Looper.getMainLooper()).post(() -> onPlanSuccess(routes));
    }

    default void planFailure(int code, String message) {
        new Handler(Looper.getMainLooper()).post(() -> onPlanFailure(code, message));
    }
}
