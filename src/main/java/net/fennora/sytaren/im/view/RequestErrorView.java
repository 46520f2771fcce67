package net.fennora.sytaren.im.view;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 请求发言失败：显示一段时间后通知移除
 */
public class RequestErrorView extends TalkingBaseView {

    /** 失败提示停留的时间 */
    public static final long SHOW_TIME_MS = 3000;

    public interface OnActionListener {
        void onErrorViewTimerRemove();
    }

    private final OnActionListener mListener;

    private final Runnable mRemoveRunnable = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onErrorViewTimerRemove();
            }
        }
    };

    public RequestErrorView(@NonNull Context context, OnActionListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    public void onAdd() {
        removeCallbacks(mRemoveRunnable);
        postDelayed(mRemoveRunnable, SHOW_TIME_MS);
    }

    @Override
    public void onRemove() {
        removeCallbacks(mRemoveRunnable);
    }
}
