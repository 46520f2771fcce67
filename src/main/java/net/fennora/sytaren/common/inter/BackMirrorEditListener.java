package net.fennora.sytaren.common.inter;

import android.text.InputFilter;

import net.fennora.sytaren.utils.BacKMirrorTools;

/**
 * A phone-side text field edited from the car screen: what the car's editor needs to show it and
 * where the result goes.
 */
public interface BackMirrorEditListener {
    BacKMirrorTools.EditFinishCallBack getCallBack();

    String getText();

    int getViewId();

    InputFilter[] getFilters();

    int getMaxLen();

    int getMinLen();

    int getInputType();

    String getHint();

    void setFocus(boolean focusable);

    void onEditContentChange(String editContent, int selectionStart, int selectionEnd);
}
