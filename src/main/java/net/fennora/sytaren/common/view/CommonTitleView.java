package net.fennora.sytaren.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import net.fennora.sytaren.common.R;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;

/**
 * A page's title bar on the phone: back (and close for web pages), the title, and optional
 * cancel and done actions, told to an OnTitleClickListener.
 */
public class CommonTitleView extends LinearLayout implements OnThemeChangedListener {

    public interface OnTitleClickListener {
        void onClickTitleBack();

        void onClickTitleCancel();

        void onClickTitleDone(boolean isDone);
    }

    /** Also told of the close button of web pages. */
    public interface OnTiltleClick2Listener extends OnTitleClickListener {
        void onClickClose();
    }

    private final TextView tvTitle;
    private final TextView tvCancel;
    private final TextView tvDone;
    private final TextView tvClose;
    private final View line;
    private OnTitleClickListener listener;

    public CommonTitleView(Context context) {
        this(context, null);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_common_title, this, true);
        tvTitle = findViewById(R.id.tv_title);
        tvCancel = findViewById(R.id.tv_cancel);
        tvDone = findViewById(R.id.tv_done);
        tvClose = findViewById(R.id.tv_close);
        line = findViewById(R.id.line_title);
        findViewById(R.id.tv_back).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.onClickTitleBack();
                }
            }
        });
        tvCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.onClickTitleCancel();
                }
            }
        });
        tvDone.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.onClickTitleDone(true);
                }
            }
        });
        tvClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener instanceof OnTiltleClick2Listener) {
                    ((OnTiltleClick2Listener) listener).onClickClose();
                }
            }
        });
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        this.listener = listener;
    }

    public void setTitleText(@StringRes int resId) {
        tvTitle.setText(resId);
    }

    public void setTitleText(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setCancelVisible(boolean visible) {
        tvCancel.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLineVisibility(int visibility) {
        line.setVisibility(visibility);
    }

    public void setTvDoneVisible() {
        tvDone.setVisibility(VISIBLE);
    }

    public void setTvDoneInvisible() {
        tvDone.setVisibility(INVISIBLE);
    }

    public void setTvDoneText(@StringRes int resId) {
        tvDone.setText(resId);
    }

    public void showClose(boolean show) {
        tvClose.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        int text = theme.color(R.color.C_Pop_Text_Title);
        tvTitle.setTextColor(text);
        tvCancel.setTextColor(text);
        tvDone.setTextColor(text);
        tvClose.setTextColor(text);
        ((TextView) findViewById(R.id.tv_back)).setTextColor(text);
    }
}
