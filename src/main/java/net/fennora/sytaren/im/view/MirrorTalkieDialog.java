package net.fennora.sytaren.im.view;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 车机对讲弹窗的动作
 */
public final class MirrorTalkieDialog {

    private MirrorTalkieDialog() {
    }

    public interface OnActionListener {
        /** 发言倒计时结束 */
        void onCountdownFinish();

        /** 请求失败提示到时移除 */
        void onErrorViewTimerRemove();

        /** 点击了对讲弹窗 */
        void onTalkingDialogClick(int type);

        /** 弹窗关闭，结束发言 */
        void onDialogStop(@NonNull Context context, boolean interruptCounting, boolean immediately);
    }
}
