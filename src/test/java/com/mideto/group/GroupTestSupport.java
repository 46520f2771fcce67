package com.mideto.group;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mideto.group.bean.ErrorResponse;
import com.mideto.group.callback.ResponseCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Waits for SDK callbacks, which arrive on the main looper (HTTP) or socket threads. */
public final class GroupTestSupport {

    public static final String AES_KEY = "0123456789abcdef";

    private GroupTestSupport() {
    }

    public static class Result<T> extends ResponseCallback<T> {
        private final CountDownLatch latch = new CountDownLatch(1);
        public volatile T data;
        public volatile ErrorResponse error;

        @Override
        public void onResponse(T data) {
            this.data = data;
            latch.countDown();
        }

        @Override
        public void onFailure(ErrorResponse error) {
            this.error = error;
            latch.countDown();
        }

        public Result<T> await() {
            long end = System.currentTimeMillis() + 10000;
            while (latch.getCount() > 0) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    latch.await(20, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                if (System.currentTimeMillis() > end) {
                    fail("no answer");
                }
            }
            return this;
        }

        public T ok() {
            await();
            if (error != null) {
                fail("failed: " + error);
            }
            assertNotNull(data);
            return data;
        }

        public int code() {
            await();
            assertNotNull("expected a failure", error);
            return error.getCode();
        }
    }
}
