package net.fennora.sytaren.system.pay.inter;

import android.content.Context;

/**
 * A dialog of the pro trial and purchase flow, on the phone or on the car screen.
 */
public interface TrialFreeInterface {
    void show();

    void dismiss();

    boolean isShowing();

    void setNotCancel();

    void setTrialFreeActionListener(OnTrialFreeActionListener listener);

    /**
     * @param type a BasePro trial type, or 0 for the trial offer
     * @param uid  the hardware id the purchase is for
     */
    void setType(int type, String uid);

    interface OnTrialFreeActionListener {
        void onApplyTrial();

        void onPurchase(Context context, int windowId, int type, String uid);

        void onPurchaseLater();

        void onDismiss();

        void onInterruptPro();

        void dismissDialog();
    }
}
