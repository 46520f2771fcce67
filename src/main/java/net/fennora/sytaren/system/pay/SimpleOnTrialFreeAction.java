package net.fennora.sytaren.system.pay;

import android.content.Context;

import net.fennora.sytaren.system.pay.inter.TrialFreeInterface;

/**
 * An OnTrialFreeActionListener that ignores every action; callers override the ones they need.
 */
public class SimpleOnTrialFreeAction implements TrialFreeInterface.OnTrialFreeActionListener {
    @Override
    public void onApplyTrial() {
    }

    @Override
    public void onPurchase(Context context, int windowId, int type, String uid) {
    }

    @Override
    public void onPurchaseLater() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onInterruptPro() {
    }

    @Override
    public void dismissDialog() {
    }
}
