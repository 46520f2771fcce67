package net.fennora.sytaren.speech.inter;

/**
 * The app's wake words: the global words (wake word, custom commands), the words of the page
 * shown, and pauses of global listening (e.g. while a voice pack is auditioned).
 */
public interface IMVWPresenter {
    enum PauseType {
        PAUSE_TYPE_VOICE_PACKAGE
    }

    /**
     * Told each wake-free command that was heard; true when it was handled.
     */
    interface OnMVMCommandListener {
        boolean onMVMCommand(String command);
    }

    void addMVMCommandListener(OnMVMCommandListener listener);

    void updatePageDomain();

    void setGlobalWord(String keywords);

    int getGlobalMVMStatus();

    void pauseGlobalMVW(PauseType type);

    void resumeGlobalMVW(PauseType type);
}
