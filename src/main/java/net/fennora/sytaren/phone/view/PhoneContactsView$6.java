package net.fennora.sytaren.phone.view;

import net.fennora.sytaren.common.view.SlidingCheckLayout;

/**
 * Sliding over the letter index jumps the contact list to the letter under the finger.
 */
class PhoneContactsView$6 implements SlidingCheckLayout.OnSlidingPositionListener {
    public final PhoneContactsView view;

    public PhoneContactsView$6(PhoneContactsView view) {
        this.view = view;
    }

    @Override
    public void onSlidingPosition(int position) {
        view.onSelectLetterIndex(position);
    }
}
