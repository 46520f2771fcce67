package net.fennora.sytaren.common.dialog;

import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.R;

/**
 * A standard dialog with a "do not remind again" box whose state goes with the answer.
 */
public class StandardCheckedDialog extends StandardDialog {

    public static abstract class OnActionListener {
        public abstract void onEnterClick(boolean isChecked);

        public abstract void onCancelClick(boolean isChecked);
    }

    private CheckBox checkBox;
    private OnActionListener checkedListener;

    public StandardCheckedDialog(@NonNull VirtualDialogLayer layer) {
        super(layer);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        checkBox = new CheckBox(getContext());
        checkBox.setText(R.string.core_not_remind);
        FrameLayout extra = findViewById(R.id.fl_extra);
        extra.addView(checkBox);
    }

    public void setActionListener(OnActionListener listener) {
        this.checkedListener = listener;
    }

    private boolean checked() {
        return checkBox != null && checkBox.isChecked();
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        if (checkedListener != null) {
            checkedListener.onEnterClick(checked());
        }
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        if (checkedListener != null) {
            checkedListener.onCancelClick(checked());
        }
    }
}
