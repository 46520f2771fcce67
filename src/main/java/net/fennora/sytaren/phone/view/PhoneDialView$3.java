package net.fennora.sytaren.phone.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.NonNull;

import net.fennora.sytaren.utils.L;

    class PhoneDialView$3 implements TextWatcher {
        public final PhoneDialView phoneDialView;

        public PhoneDialView$3(PhoneDialView phoneDialView) {
            this.phoneDialView = phoneDialView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            L.i(this.phoneDialView.TAG(), "beforeTextChanged: " + start + "---" + count + "---" + after);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // start + count is the caret just past the new text. Inserting "5" at 2 gives 3;
            // setText("") gives 0.
            PhoneDialView.setCursorPosition(this.phoneDialView, start + count);
            L.i(this.phoneDialView.TAG(), "onTextChanged=" + start + "---" + before + "---" + count);
        }

        @Override
        public void afterTextChanged(@NonNull Editable editable) {
            // Puts the caret back after the edit, so digits typed in the middle keep their place.
            PhoneDialView.getInputEdit(this.phoneDialView).setSelection(PhoneDialView.getCursorPosition(this.phoneDialView));
            // The delete button is shown only while there is text to delete.
            PhoneDialView.getDeleteButton(this.phoneDialView).setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
            // 搜索本地电话簿
            PhoneDialView.searchContacts(this.phoneDialView, editable.toString());
        }
    }
