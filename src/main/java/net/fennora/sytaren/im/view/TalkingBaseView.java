package net.fennora.sytaren.im.view;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * 对讲弹窗中的一个视图：弹窗加入与移出它时各通知一次
 */
public class TalkingBaseView extends FrameLayout {

    public TalkingBaseView(@NonNull Context context) {
        super(context);
    }

    /** 已加入弹窗 */
    public void onAdd() {
    }

    /** 已移出弹窗 */
    public void onRemove() {
    }
}
