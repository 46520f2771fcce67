/*
 * Centered error panel that inflates its layout and fills an error title and a rejecting-user
 * label from the constructor arguments; it keeps its own reference to the listener as well as
 * handing it to RequestErrorView.
 */
package net.fennora.sytaren.im.view;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.R;

public class CenterRequestErrorView extends RequestErrorView {

    public OnActionListener actionListener;
    public TextView errorTitleText;
    public TextView rejectUserText;

    public CenterRequestErrorView(@NonNull Context context, String errorTitle, String rejectUser, OnActionListener actionListener) {
        super(context, actionListener);
        this.actionListener = actionListener;
        inflate(context, R.layout.im_popup_view_request_error, this);
        errorTitleText = findViewById(R.id.tv_error_title);
        rejectUserText = findViewById(R.id.tv_reject_user);

        errorTitleText.setText(errorTitle);
        rejectUserText.setText(rejectUser);
    }
}
