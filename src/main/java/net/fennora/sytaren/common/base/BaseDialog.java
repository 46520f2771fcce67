package net.fennora.sytaren.common.base;

import androidx.annotation.StringRes;

import net.fennora.sytaren.common.inter.StandardOnActionListener;

/**
 * What callers use of a standard dialog, whether it shows on the car (VirtualDialogFactory's
 * StandardDialog) or on the phone (DialogFactory's MirrorStandardDialog).
 */
public interface BaseDialog {

    void setTitle(@StringRes int title);

    void setContent(@StringRes int content);

    void setEnterText(@StringRes int text);

    void setActionListener(StandardOnActionListener listener);

    void show();
}
