/*
 * A cover-style trial prompt that turns its two buttons into callbacks on a TrialFreeInterface
 * listener. Callers set the listener and call setType, which stores the type and uid used later by
 * the enter button and, for type 0, fills the title, content and button texts.
 */
package net.fennora.sytaren.system.pay.view;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.dialog.CoverStandardDialog;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.pay.BasePro;
import net.fennora.sytaren.system.pay.inter.TrialFreeInterface;

public class ApplyTrialCoverDialog extends CoverStandardDialog implements TrialFreeInterface {

    public static final String TAG = "TrialFreeCoverDialog";
    public TrialFreeInterface.OnTrialFreeActionListener trialFreeActionListener;
    public int type;
    @NonNull
    public String mUid = "";

    public ApplyTrialCoverDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setActionListener(new OnActionListener() {
            @Override
            public void onEnterClick() {
                if (null != trialFreeActionListener) {
                    if (type == 0) {
                        trialFreeActionListener.onApplyTrial();
                    } else {
                        trialFreeActionListener.onPurchase(getContext(), type, 0, mUid);
                    }
                }
            }

            @Override
            public void onCancelClick() {
                if (null != trialFreeActionListener) {
                    trialFreeActionListener.onPurchaseLater();
                }
            }
        });
    }

    @NonNull
    @Override
    public String tag() {
        return TAG;
    }

    @Override
    public void setNotCancel() {
    }

    @Override
    public void setType(int type, @NonNull String uid) {
        this.type = type;
        mUid = uid;
        if (type == 0) {
            setContent(String.format(getResources().getString(R.string.apply_connect_pro_content), String.valueOf(BasePro.TOTAL_DAYS)));
            setEnterText(getResources().getString(R.string.to_use_connect_pro));
            setCancelText(getResources().getString(R.string.cancel_text));
            setTitle(getResources().getString(R.string.free_trial));
        }
    }

    @Override
    public void setTrialFreeActionListener(OnTrialFreeActionListener trialFreeActionListener) {
        this.trialFreeActionListener = trialFreeActionListener;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
