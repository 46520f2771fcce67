package net.fennora.sytaren.common.base.mirror;

import android.widget.ProgressBar;

import androidx.annotation.NonNull;

/**
 * A spinner over the screen while something loads; back and outside taps do not close it unless
 * allowed.
 */
public class MirrorLoadingDialog extends MirrorDialog {

    public MirrorLoadingDialog(@NonNull DialogContainer container) {
        super(container);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContentView(new ProgressBar(getContext()));
    }

    /** Closes the spinner if it is up. */
    public void dismissNew() {
        if (isShowing()) {
            dismiss();
        }
    }
}
