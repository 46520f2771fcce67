package net.fennora.sytaren.phone.model;

import androidx.annotation.Nullable;

/**
 * An entry of the letter-grouped contact list: a letter header (no contact) or a contact under its
 * letter.
 */
public class LetterCustomContact {
    @Nullable
    public String letter;
    @Nullable
    public CustomContact customContact;

    @Nullable
    public String getLetter() {
        return letter;
    }

    public void setLetter(@Nullable String letter) {
        this.letter = letter;
    }

    @Nullable
    public CustomContact getCustomContact() {
        return customContact;
    }

    public void setCustomContact(@Nullable CustomContact customContact) {
        this.customContact = customContact;
    }

    public boolean isHeader() {
        return customContact == null;
    }
}
