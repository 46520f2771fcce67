package net.fennora.sytaren.music.qq;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qqmusic.third.api.contract.IQQMusicApi;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.utils.L;

/**
 * Sends one command to the QQ Music app's service and hands the answer to a listener: doRequest
 * waits for it, doRequestAsync gets it by callback or reports a timeout after 10 s.
 */
public class QQMusicRequest {
    private static final String TAG = "QQMusicRequest";
    public static final long TIMEOUT_MS = 10_000L;
    private static final Handler sTimeoutHandler = new Handler(Looper.getMainLooper());

    public interface OnResponseListener {
        void onResponse(Bundle bundle);

        void onException(@NonNull RemoteException e);

        void onTimeout();
    }

    public static void doRequest(@Nullable IQQMusicApi api, @NonNull String url, @Nullable Bundle params, @Nullable OnResponseListener listener) {
        if (api == null) {
            L.w(TAG, "doRequest " + url + ": not bound");
            return;
        }
        try {
            Bundle result = api.execute(url, params == null ? new Bundle() : params);
            if (listener != null) {
                listener.onResponse(result);
            }
        } catch (RemoteException e) {
            L.e(TAG, e);
            if (listener != null) {
                listener.onException(e);
            }
        }
    }

    public static void doRequestAsync(@Nullable IQQMusicApi api, @NonNull String url, @Nullable Bundle params, @Nullable OnResponseListener listener) {
        if (api == null) {
            L.w(TAG, "doRequestAsync " + url + ": not bound");
            return;
        }
        final AtomicBoolean done = new AtomicBoolean(false);
        final Runnable timeout = () -> {
            if (done.compareAndSet(false, true) && listener != null) {
                L.w(TAG, url + " timed out");
                listener.onTimeout();
            }
        };
        sTimeoutHandler.postDelayed(timeout, TIMEOUT_MS);
        try {
            api.executeAsync(url, params == null ? new Bundle() : params, result -> {
                if (done.compareAndSet(false, true)) {
                    sTimeoutHandler.removeCallbacks(timeout);
                    if (listener != null) {
                        listener.onResponse(result);
                    }
                }
            });
        } catch (RemoteException e) {
            L.e(TAG, e);
            if (done.compareAndSet(false, true)) {
                sTimeoutHandler.removeCallbacks(timeout);
                if (listener != null) {
                    listener.onException(e);
                }
            }
        }
    }
}
