package net.fennora.sytaren.system.pay.view;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.dialog.CoverStandardDialog;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.pay.BasePro;
import net.fennora.sytaren.system.pay.inter.TrialFreeInterface;

/**
 * Phone dialog of the pro state: the trial offer, the last trial days, or the trial over. Enter
 * applies for the trial (offer) or buys; cancel buys later.
 */
public class TrialFreeCoverDialog extends CoverStandardDialog implements TrialFreeInterface {
    public static final String TAG = "TrialFreeCoverDialog";
    public OnTrialFreeActionListener trialFreeActionListener;
    public int type;
    @NonNull
    public String mUid = "";

    public TrialFreeCoverDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setActionListener(new OnActionListener() {
            @Override
            public void onEnterClick() {
                if (null == trialFreeActionListener) {
                    return;
                }
                if (type == BasePro.TYPE_NOT_TRIAL) {
                    trialFreeActionListener.onApplyTrial();
                } else {
                    trialFreeActionListener.onPurchase(getContext(), 0, type, mUid);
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

    /** A cover dialog closes only through its buttons already. */
    @Override
    public void setNotCancel() {
    }

    @Override
    public void setTrialFreeActionListener(OnTrialFreeActionListener listener) {
        trialFreeActionListener = listener;
    }

    @Override
    public void setType(int type, String uid) {
        this.type = type;
        mUid = uid == null ? "" : uid;
        setTitle(getResources().getString(R.string.free_trial));
        setContent(TrialFreeDialog.content(getContext(), type));
        setEnterText(getResources().getString(type == BasePro.TYPE_NOT_TRIAL ? R.string.to_use_connect_pro : R.string.buy_connect_pro));
        setCancelText(getResources().getString(R.string.cancel_text));
    }
}
