package net.fennora.sytaren.im.view;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 请求发言中：显示期间播放等待动画
 */
public abstract class RequestingView extends TalkingBaseView {

    public RequestingView(@NonNull Context context) {
        super(context);
    }

    public abstract void startRequestingAnimation();

    public abstract void stopRequestingAnimation();

    @Override
    public void onAdd() {
        startRequestingAnimation();
    }

    @Override
    public void onRemove() {
        stopRequestingAnimation();
    }
}
