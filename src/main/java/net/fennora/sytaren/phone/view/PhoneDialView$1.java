package net.fennora.sytaren.phone.view;

import android.app.Activity;
import android.text.TextUtils;

import net.fennora.sytaren.phone.layer.DialView;
import net.fennora.sytaren.phone.model.CallLogUnit;

/**
 * Connects dial pad keys to the input field.
 */
class PhoneDialView$1 implements DialView.DiaviewCallback {

    public final PhoneDialView phoneDialView;

    public PhoneDialView$1(PhoneDialView phoneDialView) {
        this.phoneDialView = phoneDialView;
    }

    @Override // net.fennora.sytaren.phone.layer.DialView.DiaviewCallback
    public void addSingleDialCharacter(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Inserts at the selection start, so digits go in at the caret rather than at the end.
            PhoneDialView.getInputEdit(this.phoneDialView).getText().insert(PhoneDialView.getInputEdit(this.phoneDialView).getSelectionStart(), str);
        }
    }

    /**
     * Non-empty input is dialed and then cleared. Empty input is only prefilled from the call log,
     * so a second press dials.
     */
    @Override
    public void dial() {
        String num = PhoneDialView.getInputEdit(this.phoneDialView).getText().toString();
        boolean isActivity = this.phoneDialView.getContext() instanceof Activity;
        if (!TextUtils.isEmpty(num)) {
            this.phoneDialView.dialPhone();
            PhoneDialView.clearInput(this.phoneDialView);
        } else {
            if (PhoneDialView.getCallLogListener(this.phoneDialView) != null) {
                CallLogUnit callLogUnit = PhoneDialView.getCallLogListener(this.phoneDialView).getCallLogUnit();
                if (callLogUnit != null) {
                    PhoneDialView.getInputEdit(this.phoneDialView).setText(callLogUnit.getNumber());
                }
            }
        }
    }
}
