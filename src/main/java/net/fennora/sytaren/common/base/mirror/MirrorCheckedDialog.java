package net.fennora.sytaren.common.base.mirror;

import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.inter.StandardOnActionListener;

/**
 * The standard question dialog with a "don't ask again" box, whose state goes with the answer.
 */
public class MirrorCheckedDialog extends MirrorStandardDialog {

    private CheckBox vCheck;
    @Nullable
    private OnActionListener checkedListener;

    public abstract static class OnActionListener {
        public abstract void onEnterClick(boolean isChecked);

        public void onCancelClick(boolean isChecked) {
        }
    }

    public MirrorCheckedDialog(@NonNull DialogContainer container) {
        super(container);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        vCheck = new CheckBox(getContext());
        vCheck.setText(net.fennora.sytaren.R.string.dialog_no_more_remind);
        vRoot.addView(vCheck, 2);
        super.setActionListener(new StandardOnActionListener() {
            @Override
            public void onEnterClick() {
                if (checkedListener != null) {
                    checkedListener.onEnterClick(vCheck.isChecked());
                }
            }

            @Override
            public void onCancelClick() {
                if (checkedListener != null) {
                    checkedListener.onCancelClick(vCheck.isChecked());
                }
            }
        });
    }

    public void setActionListener(@Nullable OnActionListener listener) {
        checkedListener = listener;
    }
}
