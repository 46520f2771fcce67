/*
 * Creates and shows the trial and purchase dialogs for a connect-pro feature, picking a cover
 * dialog or a layer dialog from an int code. Both show methods act only when the context is a
 * BaseActivity and do their work on its UI thread. The created dialog is kept in one field, so
 * dismissDialog closes whichever was shown last.
 */
package net.fennora.sytaren.system.pay.view;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.system.pay.ConnectPro;
import net.fennora.sytaren.system.pay.CustomChargeManger;
import net.fennora.sytaren.system.pay.SimpleOnTrialFreeAction;
import net.fennora.sytaren.system.pay.inter.TrialFreeInterface;

public class ConnectProView extends BaseProView {

    @Nullable
    public TrialFreeInterface dialog;
    /**
     * Listener passed unchanged to the dialogs created by showDialog.
     */
    public TrialFreeInterface.OnTrialFreeActionListener actionListener;
    public static boolean isOverRemind;
    public static boolean isLastRemind;

    public ConnectProView(TrialFreeInterface.OnTrialFreeActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void showApplyDialog(@NonNull final Context context, int type, @Nullable final CustomChargeManger.OnApplyListener applyListener, @NonNull String uid) {
        // Codes 0 and 2 build a cover dialog from the context and 1 builds a layer dialog through
        // VirtualDialogFactory; any other code leaves the field as it was, so the earlier dialog
        // is shown again or, if there is none, the method returns.
        if (context instanceof BaseActivity)
            ((BaseActivity) context).runOnUiThread(() -> {
                switch (type) {
                    case 0:
                        dialog = new ApplyTrialCoverDialog(context);
                        break;

                    case 1:
                        dialog = VirtualDialogFactory.create(ApplyTrialDialog.class);
                        break;

                    case 2:
                        dialog = new ApplyTrialCoverDialog(context);
                        break;
                }
                if (null == dialog) return;
                dialog.setNotCancel();
                dialog.show();
                // Trial requests go to CustomChargeManger with the applyListener and the key
                // "connectPro"; purchase-later reports false, false to the applyListener;
                // dismissal is passed on to the current ConnectPro, if any.
                dialog.setTrialFreeActionListener(new SimpleOnTrialFreeAction() {
                    @Override
                    public void onApplyTrial() {
                        if (null != applyListener) {
                            CustomChargeManger.getInstance().customMade2CApply(applyListener, "connectPro");
                        }
                    }

                    @Override
                    public void onPurchaseLater() {
                        {
                            if (null != applyListener) {
                                applyListener.onApplyListener(false, false);
                            }
                        }
                    }

                    @Override
                    public void onDismiss() {
                        ConnectPro connectPro = CustomChargeManger.getInstance().getConnectPro();
                        if (null != connectPro) {
                            connectPro.onDismiss();
                        }
                    }
                });
                // Always type 0, so each dialog shows the trial texts whatever code chose it.
                dialog.setType(0, uid);
            });
    }

    public void showDialog(Context context, int type, int style, String uid) {
        if (context instanceof BaseActivity)
            ((BaseActivity) context).runOnUiThread(() -> {
                // style picks the dialog class the same way as in showApplyDialog; type and uid go
                // to setType after show.
                switch (style) {
                    case 0:
                        dialog = new TrialFreeCoverDialog(context);
                        break;

                    case 1:
                        dialog = VirtualDialogFactory.create(TrialFreeDialog.class);
                        break;

                    case 2:
                        dialog = new TrialFreeCoverDialog(context);
                        break;
                }
                if (null == dialog) return;
                dialog.show();
                dialog.setNotCancel();
                dialog.setTrialFreeActionListener(actionListener);
                dialog.setType(type, uid);
            });
    }

    public void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
