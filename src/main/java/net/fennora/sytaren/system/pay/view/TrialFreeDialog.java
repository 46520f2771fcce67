package net.fennora.sytaren.system.pay.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.dialog.VirtualBaseDialog;
import net.fennora.sytaren.common.dialog.VirtualDialogLayer;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.pay.BasePro;
import net.fennora.sytaren.system.pay.inter.TrialFreeInterface;

/**
 * Car-screen dialog of the pro state, in the layout of ApplyTrialDialog. Ok applies for the
 * trial (offer) or buys; cancel buys later.
 */
public class TrialFreeDialog extends VirtualBaseDialog implements TrialFreeInterface {
    public OnTrialFreeActionListener trialFreeActionListener;
    public TextView tvTittle, tvContent, tvCancel, tvSure;
    public int type;
    public String mUid = "";

    public TrialFreeDialog(@NonNull VirtualDialogLayer dialogLayer) {
        super(dialogLayer);
    }

    /** The text of a trial type: the offer, the days left, or the trial over. */
    public static String content(Context context, int type) {
        if (type == BasePro.TYPE_TRIAL_LAST) {
            return context.getString(R.string.connect_pro_trial_last, BasePro.LAST_DAYS);
        } else if (type == BasePro.TYPE_TRIAL_OVER || type == BasePro.DATE_INVALIDE) {
            return context.getString(R.string.connect_pro_trial_over);
        }
        return String.format(context.getString(R.string.apply_connect_pro_content), String.valueOf(BasePro.TOTAL_DAYS));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContentView(R.layout.dialog_trial_free_port);
        tvTittle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvCancel = findViewById(R.id.tv_cancel);
        tvSure = findViewById(R.id.tv_ok);
        OnSingleClickListener listener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(@NonNull View v) {
                dismiss();
                if (null == trialFreeActionListener) {
                    return;
                }
                if (v.getId() == R.id.tv_cancel) {
                    trialFreeActionListener.onPurchaseLater();
                } else if (type == BasePro.TYPE_NOT_TRIAL) {
                    trialFreeActionListener.onApplyTrial();
                } else {
                    trialFreeActionListener.onPurchase(getContext(), 1, type, mUid);
                }
            }
        };
        tvCancel.setOnClickListener(listener);
        tvSure.setOnClickListener(listener);
    }

    @Override
    public void setNotCancel() {
        setCancelable(false);
    }

    @Override
    public void setTrialFreeActionListener(OnTrialFreeActionListener listener) {
        trialFreeActionListener = listener;
    }

    @Override
    public void setType(int type, String uid) {
        this.type = type;
        mUid = uid == null ? "" : uid;
        if (tvContent != null) {
            tvTittle.setText(R.string.free_trial);
            tvContent.setText(content(getContext(), type));
            tvSure.setText(type == BasePro.TYPE_NOT_TRIAL ? R.string.to_use_connect_pro : R.string.buy_connect_pro);
            tvCancel.setText(R.string.cancel_text);
        }
    }
}
