package net.fennora.sytaren.phone.view;

import android.view.View;

/**
 * Tapping the index letter opens the letter grid in place of the contact list.
 */
class PhoneContactsView$2 implements View.OnClickListener {
    public final PhoneContactsView view;

    public PhoneContactsView$2(PhoneContactsView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.indexText.setVisibility(View.GONE);
        view.contactRecycler.setVisibility(View.GONE);
        view.letterContactRecycler.setVisibility(View.VISIBLE);
    }
}
