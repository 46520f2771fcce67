/*
 * A layer-based trial dialog that inflates its own layout, recolours it for the current theme and
 * forwards button presses and dismissal to a TrialFreeInterface listener. onCreate must run before
 * setType or onThemeChanged can use the views: setType skips the text changes while the views are
 * null, and onThemeChanged dereferences them directly. What the OK button reports depends on the
 * type stored by setType.
 */
package net.fennora.sytaren.system.pay.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.dialog.VirtualBaseDialog;
import net.fennora.sytaren.common.dialog.VirtualDialogLayer;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.pay.BasePro;
import net.fennora.sytaren.system.pay.inter.TrialFreeInterface;
import net.fennora.sytaren.theme.Theme;

public class ApplyTrialDialog extends VirtualBaseDialog implements TrialFreeInterface {
    public TrialFreeInterface.OnTrialFreeActionListener trialFreeActionListener;
    public TextView tvTittle;
    protected View vRoot;
    protected View vLineTitle;
    protected View vLineContent;
    protected View vLineBtn;
    public TextView tvContent;
    public TextView tvCancel;
    public TextView tvSure;
    /**
     * Read when OK is pressed; 0 selects the trial callback.
     */
    public int type;

    public ApplyTrialDialog(@NonNull VirtualDialogLayer dialogLayer) {
        super(dialogLayer);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        setContentView(R.layout.dialog_trial_free_port);
        initView();
    }

    @Override
    public void setNotCancel() {
        setCancelable(false);
    }

    @Override
    public void setTrialFreeActionListener(OnTrialFreeActionListener trialFreeActionListener) {
        this.trialFreeActionListener = trialFreeActionListener;
    }

    public void initView() {
        tvTittle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvCancel = findViewById(R.id.tv_cancel);
        tvSure = findViewById(R.id.tv_ok);
        // A fixed default title, replaced by setType when type is 0.
        tvTittle.setText("限时体验");
        vRoot = findViewById(R.id.ll_root);
        vLineTitle = findViewById(R.id.line_title);
        vLineContent = findViewById(R.id.line_content);
        vLineBtn = findViewById(R.id.line_button);
        initListener();
    }

    @Override
    public void onDismiss(int reason) {
        super.onDismiss(reason);
        if (null != trialFreeActionListener) {
            trialFreeActionListener.onDismiss();
        }
    }

    private void initListener() {
        // One single-click listener serves both buttons and branches on view id. Both call dismiss
        // first; only OK then calls the listener, with onApplyTrial for type 0 and onPurchaseLater
        // for any other type.
        OnSingleClickListener mOnClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(@NonNull View v) {
                int id = v.getId();
                if (R.id.tv_cancel == id) {
                    dismiss();
                } else if (R.id.tv_ok == id) {
                    dismiss();
                    if (null != trialFreeActionListener) {
                        if (type == 0) {
                            trialFreeActionListener.onApplyTrial();
                        } else {
                            trialFreeActionListener.onPurchaseLater();
                        }
                    }
                }
            }
        };
        tvCancel.setOnClickListener(mOnClickListener);
        tvSure.setOnClickListener(mOnClickListener);
    }
    @Override
    public void setType(int type, String msgType) {
        this.type = type;
        if (null != tvSure && null != tvContent && null != tvTittle) {
            if (type == 0) {
                tvContent.setText(String.format(getResources().getString(R.string.apply_connect_pro_content), String.valueOf(BasePro.TOTAL_DAYS)));
                tvSure.setText(getResources().getString(R.string.to_use_connect_pro));
                tvCancel.setText(getResources().getString(R.string.cancel_text));
                tvTittle.setText(getResources().getString(R.string.free_trial));
            }
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        vRoot.setBackground(theme.drawable(getContext(), R.drawable.theme_phone_dialog_base_bg));
        tvCancel.setBackground(theme.drawable(getContext(), R.drawable.theme_phone_dialog_base_cancel_bg));
        tvCancel.setTextColor(theme.color(R.color.C_Pop_Text_Scend));
        tvSure.setBackground(theme.drawable(getContext(), R.drawable.theme_phone_dialog_base_ensure_bg));
        tvSure.setTextColor(theme.color(R.color.C_Pop_Text_Focus));
        tvTittle.setTextColor(theme.color(R.color.C_Pop_Text_Title));
        tvContent.setTextColor(theme.color(R.color.C_Pop_Text_Main));
        vLineTitle.setBackgroundColor(theme.color(R.color.C_Pop_Line));
        vLineContent.setBackgroundColor(theme.color(R.color.C_Pop_Line));
        vLineBtn.setBackgroundColor(theme.color(R.color.C_Pop_Line));
    }
}
