package net.fennora.sytaren.phone.view;

import android.view.View;

import net.fennora.sytaren.common.view.OnSingleClickListener;

    /**
     * Each single click removes the selection, or else the character before the caret.
     */
    class PhoneDialView$2 extends OnSingleClickListener {
        public final PhoneDialView phoneDialView;

        public PhoneDialView$2(PhoneDialView phoneDialView, int i) {
            super(i);
            this.phoneDialView = phoneDialView;
        }

        @Override
        public void onSingleClick(View paramView) {
            PhoneDialView.deleteChar(this.phoneDialView);
        }
    }
