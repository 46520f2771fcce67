/*
 * Delivers a value to a callback together with a weakly held target, running on the thread of a
 * given Handler's Looper. Each execute overload calls the callback at once when the caller is
 * already on that thread, and otherwise posts a DefRunnable to the handler, so the callback always
 * runs on the looper thread. Only a WeakReference is kept, so the callback receives null as its
 * target once the target has been garbage collected. ExecuteList and ExecuteSet pass a collection
 * the same way: they first try to run in place, then supply a runnable to post.
 */
package net.fennora.sytaren.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

public class WeakHandler<T> {
    public final Handler handler;
    public final WeakReference<T> reference;

    public WeakHandler(@NonNull Handler handler, @NonNull T t) {
        this.handler = handler;
        this.reference = new WeakReference<>(t);
    }

    /**
     * Same-thread calls run synchronously before execute returns; other threads get asynchronous
     * delivery in the handler's queue order. The other single-value overloads follow this pattern,
     * boxing primitive values.
     */
    public void execute(char value, TCallback<T, Character> callback) {
        if (Thread.currentThread() == getLooperThread()) {
            callback.handleMessage(reference.get(), value);
        } else {
            handler.post(new DefRunnable<>(reference, value, callback));
        }
    }

    public void execute(int value, TCallback<T, Integer> callback) {
        if (Thread.currentThread() == getLooperThread()) {
            callback.handleMessage(reference.get(), value);
        } else {
            handler.post(new DefRunnable<>(reference, value, callback));
        }
    }

    public void execute(Bundle value, TCallback<T, Bundle> callback) {
        if (Thread.currentThread() == getLooperThread()) {
            callback.handleMessage(reference.get(), value);
        } else {
            handler.post(new DefRunnable<>(reference, value, callback));
        }
    }

    public void execute(Message value, TCallback<T, Message> callback) {
        if (Thread.currentThread() == getLooperThread()) {
            callback.handleMessage(reference.get(), value);
        } else {
            handler.post(new DefRunnable<>(reference, value, callback));
        }
    }

    public void execute(String value, TCallback<T, String> callback) {
        if (Thread.currentThread() == getLooperThread()) {
            callback.handleMessage(reference.get(), value);
        } else {
            handler.post(new DefRunnable<>(reference, value, callback));
        }
    }

    /**
     * mainThreadExecute must run before getRunnable: it either handles the list in place and
     * returns true, or stores the runnable that is then posted.
     */
    public void execute(ExecuteList<T, ?> executeList) {
        if (!executeList.mainThreadExecute(getLooperThread(), reference)) {
            handler.post(executeList.getRunnable());
        }
    }

    public void execute(ExecuteSet<T, ?> executeSet) {
        if (!executeSet.mainThreadExecute(getLooperThread(), reference)) {
            handler.post(executeSet.getRunnable());
        }
    }

    public void execute(boolean value, TCallback<T, Boolean> callback) {
        if (Thread.currentThread() == getLooperThread()) {
            callback.handleMessage(reference.get(), value);
        } else {
            handler.post(new DefRunnable<>(reference, value, callback));
        }
    }


    /**
     * Thread that owns the handler's Looper, compared by identity with the current thread to
     * choose direct or posted delivery.
     */
    public final Thread getLooperThread() {
        return handler.getLooper().getThread();
    }


    public interface TCallback<T, E> {
        void handleMessage(@Nullable T t, @Nullable E value);
    }


    /**
     * Reads the weak reference when it runs rather than when it is posted, so a target collected
     * while the message waits arrives as null.
     */
    public static class DefRunnable<T, E> implements Runnable {
        public final TCallback<T, E> callback;
        public final WeakReference<T> reference;
        @Nullable
        public final E value;

        public DefRunnable(WeakReference<T> reference, @Nullable E value, TCallback<T, E> callback) {
            this.reference = reference;
            this.callback = callback;
            this.value = value;
        }

        @Override
        public void run() {
            // A null callback makes the runnable do nothing.
            if (callback != null) {
                T t = reference.get();
                callback.handleMessage(t, value);
            }
        }
    }

    /**
     * Base for the collection jobs. Its private constructor limits subclasses to the nested
     * classes here, and its defaults report not handled and supply no runnable.
     */
    public static class IExecute<T> {
        private IExecute() {
        }

        public boolean mainThreadExecute(Thread mainThread, WeakReference<T> reference) {
            return false;
        }

        public DefRunnable<T, ?> getRunnable() {
            return null;
        }
    }


    public static class ExecuteList<T, E> extends IExecute<T> {
        public final List<E> list;
        public final TCallback<T, List<E>> callback;

        public ExecuteList(List<E> list, TCallback<T, List<E>> callback) {
            this.list = list;
            this.callback = callback;
        }

        /**
         * Set only by a mainThreadExecute call made off the looper thread; stays null until then
         * and is overwritten on each such call.
         */
        public DefRunnable<T, List<E>> runnable;

        @Override
        public boolean mainThreadExecute(Thread mainThread, WeakReference<T> reference) {
            if (Thread.currentThread() == mainThread) {
                T t = reference.get();
                callback.handleMessage(t, list);
                return true;
            }
            runnable = new DefRunnable<>(reference, list, callback);
            return false;
        }

        @Override
        public DefRunnable<T, List<E>> getRunnable() {
            return runnable;
        }
    }


    public static class ExecuteSet<T, E> extends IExecute<T> {
        public final Set<E> set;
        public final TCallback<T, Set<E>> callback;

        public ExecuteSet(Set<E> set, TCallback<T, Set<E>> callback) {
            this.set = set;
            this.callback = callback;
        }

        /**
         * Same role as ExecuteList.runnable, holding the set instead of a list.
         */
        public DefRunnable<T, Set<E>> runnable;

        @Override
        public boolean mainThreadExecute(Thread mainThread, WeakReference<T> reference) {
            if (Thread.currentThread() == mainThread) {
                T t = reference.get();
                callback.handleMessage(t, set);
                return true;
            }
            runnable = new DefRunnable<>(reference, set, callback);
            return false;
        }


        @Override
        public DefRunnable<T, Set<E>> getRunnable() {
            return runnable;
        }
    }

}
