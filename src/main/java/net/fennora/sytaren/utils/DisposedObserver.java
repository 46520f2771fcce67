/*
 * Base RxJava Observer that keeps the Disposable from onSubscribe, then disposes and clears it
 * when the stream completes or errors, logging any error. Subclasses supply onNext and must call
 * super in these overrides, or the reference is never stored or released.
 */
package net.fennora.sytaren.utils;

import androidx.annotation.CallSuper;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.annotations.Nullable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public abstract class DisposedObserver<T> implements Observer<T> {

    /**
     * Null before subscription and after termination; it is public, so holders can dispose early.
     */
    @Nullable
    public Disposable disposable;

    @Override
    @CallSuper
    public void onSubscribe(@NonNull Disposable d) {
        disposable = d;
    }

    @Override
    @CallSuper
    public void onComplete() {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
    }

    @Override
    @CallSuper
    public void onError(@NonNull Throwable e) {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
        L.e("DisposedObserver", e);
    }
}
