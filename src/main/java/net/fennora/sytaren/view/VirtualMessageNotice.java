/*
 * Notice view for the virtual map that shows a system status message as a title line and an
 * optional content line, inflated from its own layout.
 */
package net.fennora.sytaren.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.im.bean.SystemStatusMsgInfo;
import net.fennora.sytaren.utils.L;

/**
 * Description: 信息提示
 */

public class VirtualMessageNotice extends RelativeLayout{

    public TextView titleView;
    public TextView contentView;

    public VirtualMessageNotice(@NonNull Context context) {
        this(context, null);
    }

    public VirtualMessageNotice(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualMessageNotice(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.layout_virtual_message_notice, this);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
    }

    public void setMessage(SystemStatusMsgInfo msg) {
        // Logs the title view's width, text layout and layout params before the text changes;
        // getLayout returns null until the view has been laid out.
        L.d("VirtualMessageNotice", titleView.getWidth() + "    ," + titleView.getLayout() + "   " + titleView.getLayoutParams().width + "   " + titleView.getLayoutParams().height);
        if (titleView != null) {
            titleView.setText(msg.getTitle());
        }
        if (contentView != null) {
            String content = msg.getContent();
            // Null or empty content hides the line, and visibility is set on both branches, so a
            // reused notice shows the line again for the next message that has content.
            if (TextUtils.isEmpty(content)) {
                contentView.setVisibility(GONE);
            } else {
                contentView.setText(content);
                contentView.setVisibility(VISIBLE);
            }
        }
    }
}
