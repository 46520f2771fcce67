package net.fennora.sytaren.speech;

/**
 * Handed with a voice command to the processor that takes it: the processor can run its work
 * through it, and it tells where the command came from (score, type, the object shown, whether a
 * dialog is open).
 */
public interface IProcessInterceptor {
    void callBackInterceptor(String domain, boolean isOverTime, Runnable runnable);

    boolean getInterceptState();

    int getScore();

    void setType(int type);

    int getType();

    Object getObject();

    boolean isInDialog();
}
