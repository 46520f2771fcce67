package net.fennora.sytaren.phone.listener;

public interface LetterListener {
    void onClickBack();

    void searchLetter(String letter);
}
