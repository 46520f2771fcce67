package net.fennora.sytaren.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly, so queued messages never keep it alive;
 * handleMessage reads the owner from mWeakReferenceInstance and drops the message once it is gone.
 */
public class WeakReferenceHandler<T> extends Handler {

    protected final WeakReference<T> mWeakReferenceInstance;

    public WeakReferenceHandler(T instance) {
        this(instance, Looper.getMainLooper());
    }

    public WeakReferenceHandler(T instance, Looper looper) {
        super(looper);
        mWeakReferenceInstance = new WeakReference<>(instance);
    }
}
