package net.fennora.sytaren.common.dialog;

import net.fennora.sytaren.common.base.BaseDialog;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.inter.StandardOnActionListener;
import net.fennora.sytaren.common.view.OnSingleClickListener;

/**
 * The standard virtual dialog: a title, a text and cancel / enter (and an optional centre)
 * buttons. A button closes the dialog and then tells the listener.
 */
public class StandardDialog extends VirtualBaseDialog implements BaseDialog {

    /** Overrides the buttons it handles. */
    public static abstract class OnActionListener extends StandardOnActionListener {
    }

    /** Told of the confirming and the cancelling button. */
    public interface ActionListener {
        void onConfirmClick();

        default void onCancelClick() {
        }
    }

    protected TextView titleView;
    protected TextView contentView;
    protected TextView cancelView;
    protected TextView enterView;
    protected TextView centerEnterView;
    private CharSequence title;
    private CharSequence content;
    private CharSequence enterText;
    private CharSequence cancelText;
    private CharSequence centerEnterText;
    private StandardOnActionListener actionListener;
    private ActionListener confirmListener;

    public StandardDialog(@NonNull VirtualDialogLayer layer) {
        super(layer);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContentView(R.layout.dialog_standard);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        cancelView = findViewById(R.id.tv_cancel);
        enterView = findViewById(R.id.tv_enter);
        centerEnterView = findViewById(R.id.tv_center_enter);
        cancelView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
                onCancel();
            }
        });
        enterView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
                onEnter();
            }
        });
        centerEnterView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
                if (actionListener != null) {
                    actionListener.onCenterEnterClick();
                }
            }
        });
        bind();
    }

    protected void onEnter() {
        if (actionListener != null) {
            actionListener.onEnterClick();
        }
        if (confirmListener != null) {
            confirmListener.onConfirmClick();
        }
    }

    protected void onCancel() {
        if (actionListener != null) {
            actionListener.onCancelClick();
        }
        if (confirmListener != null) {
            confirmListener.onCancelClick();
        }
    }

    /** Puts the texts set so far on the views, once they exist. */
    protected void bind() {
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        contentView.setText(content);
        if (enterText != null) {
            enterView.setText(enterText);
        }
        if (cancelText != null) {
            cancelView.setText(cancelText);
        }
        if (centerEnterText != null) {
            centerEnterView.setText(centerEnterText);
            centerEnterView.setVisibility(View.VISIBLE);
        }
    }

    private CharSequence text(@StringRes int resId) {
        return getContext().getString(resId);
    }

    public void setTitle(@StringRes int resId) {
        setTitle(text(resId));
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        bind();
    }

    public void setContent(@StringRes int resId) {
        setContent(text(resId));
    }

    public void setContent(CharSequence content) {
        this.content = content;
        bind();
    }

    public void setEnterText(@StringRes int resId) {
        setEnterText(text(resId));
    }

    public void setEnterText(CharSequence text) {
        this.enterText = text;
        bind();
    }

    public void setCancelText(@StringRes int resId) {
        setCancelText(text(resId));
    }

    public void setCancelText(CharSequence text) {
        this.cancelText = text;
        bind();
    }

    public void setCenterEnterText(@StringRes int resId) {
        setCenterEnterText(text(resId));
    }

    public void setCenterEnterText(CharSequence text) {
        this.centerEnterText = text;
        bind();
    }

    public void setActionListener(StandardOnActionListener listener) {
        this.actionListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        this.confirmListener = listener;
    }
}
