/*
 * Adapts EcInitCallback's success/error pair to three abstract hooks: code -100 goes to onTimeOut
 * and any other error code goes to onInitFail.
 */
package net.fennora.sytaren.ecsdk.impl;

import net.fennora.sytaren.ecsdk.inter.EcInitCallback;

@Deprecated
public abstract class FirstInitCallBack implements EcInitCallback {
    @Override
    public void onSuccess() {
        onInitSuccess();
    }

    @Override
    public void onError(int code, String message) {
        // -100: network failure / timeout
        if (code == -100) {
            onTimeOut();
        } else {
            onInitFail();
        }
    }

    public abstract void onInitSuccess();

    public abstract void onInitFail();

    public abstract void onTimeOut();

    /**
     * Nothing in this class invokes this hook.
     */
    public abstract void onFirstShowLoading();
}
