// Stand-in for HMS ScanKit's camera scan view (the SDK is not served). There is no camera here: the
// run hands the QR text to scan(text), and every started, unpaused view reports it to its result
// callback as one HmsScan, as the SDK does for a decoded code; a view that does not scan
// continuously pauses after one result.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteView extends FrameLayout {
    public static final int ERROR_NO_CODE = 1;

    public interface OnResultCallback {
        void onResult(HmsScan[] result);
    }

    public interface OnErrorCallback {
        void onError(int code);
    }

    private static final List<RemoteView> STARTED = new CopyOnWriteArrayList<>();

    private final int format;
    private final boolean continuously;
    private OnResultCallback resultCallback;
    private OnErrorCallback errorCallback;
    private boolean paused;

    private RemoteView(Builder builder) {
        super(builder.context);
        format = builder.format;
        continuously = builder.continuously;
    }

    /** The QR code in front of the camera: delivered to every started view on the main thread. */
    public static void scan(String text) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (RemoteView view : STARTED) {
                view.deliver(text);
            }
        });
    }

    private void deliver(String text) {
        if (paused) {
            return;
        }
        if (text == null || text.isEmpty()) {
            if (errorCallback != null) errorCallback.onError(ERROR_NO_CODE);
            return;
        }
        if (!continuously) {
            paused = true;
        }
        if (resultCallback != null) {
            resultCallback.onResult(new HmsScan[]{new HmsScan(text, format)});
        }
    }

    public void setOnResultCallback(OnResultCallback callback) {
        resultCallback = callback;
    }

    public void setOnErrorCallback(OnErrorCallback callback) {
        errorCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
        paused = false;
        if (!STARTED.contains(this)) {
            STARTED.add(this);
        }
    }

    public void onStop() {
        STARTED.remove(this);
    }

    public void onDestroy() {
        STARTED.remove(this);
    }

    public void pauseContinuouslyScan() {
        paused = true;
    }

    public static class Builder {
        private Activity context;
        private int format;
        private boolean continuously = true;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect rect) {
            return this;
        }

        public Builder setFormat(int format, int... formats) {
            this.format = format;
            return this;
        }

        public Builder setContinuouslyScan(boolean continuously) {
            this.continuously = continuously;
            return this;
        }

        public RemoteView build() {
            return new RemoteView(this);
        }
    }
}
