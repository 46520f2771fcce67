package net.fennora.sytaren.navi.presenter.inter.listener;

import android.os.Handler;
import android.os.Looper;

/**
 * Told how a re-plan during navigation goes. prePlan, againPlanSuccess and againPlanFailure hand
 * each step to its on... method on the main thread.
 */
public interface IAgainPlanRouteListener {
    void onPrePlan();

    void onAgainPlanSuccess();

    void onAgainPlanFailure(int code, String message);

    default void prePlan() {
        new Handler(Looper.getMainLooper()).post(this::onPrePlan);
    }

    default void againPlanSuccess() {
        new Handler(Looper.getMainLooper()).post(this::onAgainPlanSuccess);
    }

    default void againPlanFailure(int code, String message) {
        new Handler(Looper.getMainLooper()).post(() -> onAgainPlanFailure(code, message));
    }
}
