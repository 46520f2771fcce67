package net.fennora.sytaren.mirror.vm;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.mirror.DialogContainer;
import net.fennora.sytaren.common.base.mirror.MirrorCheckedDialog;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.utils.AppInfoUtil;
import net.fennora.sytaren.utils.SpUtil;

/**
 * The car's notice, over a twin-space page, that the app went to the background on the phone and
 * must stay open; its box stops the notice for good (VmBackgroundPresenter.SP_HIDE_VM_BACKGROUND_DIALOG).
 */
public class VmBackgroundDialog extends MirrorCheckedDialog {

    public VmBackgroundDialog(@NonNull DialogContainer container) {
        super(container);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContent(getContext().getString(R.string.please_keep_app_open, AppInfoUtil.getSelfAppName(getContext())));
        setActionListener(new OnActionListener() {
            @Override
            public void onEnterClick(boolean isChecked) {
                if (isChecked) {
                    SpUtil.put(getContext(), VmBackgroundPresenter.SP_HIDE_VM_BACKGROUND_DIALOG, true);
                }
            }
        });
    }
}
