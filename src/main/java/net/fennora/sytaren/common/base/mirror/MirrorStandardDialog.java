package net.fennora.sytaren.common.base.mirror;

import net.fennora.sytaren.common.base.BaseDialog;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import net.fennora.sytaren.common.inter.StandardOnActionListener;
import net.fennora.sytaren.theme.Theme;

/**
 * The standard question dialog: a title, a message, and either cancel and enter buttons or one
 * centre button (shown once setCenterEnterText is given). Each button tells the listener, then
 * closes the dialog.
 */
public class MirrorStandardDialog extends MirrorDialog implements BaseDialog {

    protected TextView vTitle;
    protected TextView vContent;
    protected LinearLayout vTwoButtonParent;
    protected TextView vCancel;
    protected TextView vEnter;
    protected TextView vCenterEnter;
    protected LinearLayout vRoot;
    @Nullable
    protected StandardOnActionListener actionListener;

    public MirrorStandardDialog(@NonNull DialogContainer container) {
        super(container);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int pad = dp(20);
        vRoot = new LinearLayout(getContext());
        vRoot.setOrientation(LinearLayout.VERTICAL);
        vRoot.setPadding(pad, pad, pad, pad);
        vRoot.setMinimumWidth(dp(280));
        vTitle = text(18);
        vTitle.setVisibility(View.GONE);
        vContent = text(15);
        vContent.setPadding(0, pad / 2, 0, pad);
        vRoot.addView(vTitle);
        vRoot.addView(vContent);
        vTwoButtonParent = new LinearLayout(getContext());
        vCancel = button(android.R.string.cancel);
        vEnter = button(android.R.string.ok);
        vTwoButtonParent.addView(vCancel, new LinearLayout.LayoutParams(0, dp(44), 1f));
        vTwoButtonParent.addView(vEnter, new LinearLayout.LayoutParams(0, dp(44), 1f));
        vRoot.addView(vTwoButtonParent);
        vCenterEnter = button(android.R.string.ok);
        vCenterEnter.setVisibility(View.GONE);
        vRoot.addView(vCenterEnter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(44)));
        vCancel.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onCancelClick();
            }
            dismiss();
        });
        vEnter.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onEnterClick();
            }
            dismiss();
        });
        vCenterEnter.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onCenterEnterClick();
            }
            dismiss();
        });
        setContentView(vRoot);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private TextView text(float sp) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private TextView button(@StringRes int text) {
        TextView view = text(16);
        view.setText(text);
        return view;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(theme.isDark() ? 0xFF2B2B2B : 0xFFFFFFFF);
        bg.setCornerRadius(dp(12));
        vRoot.setBackground(bg);
        int text = theme.isDark() ? 0xFFFFFFFF : 0xFF1A1A1A;
        vTitle.setTextColor(text);
        vContent.setTextColor(text);
        vCancel.setTextColor(theme.isDark() ? 0xFFAAAAAA : 0xFF777777);
        vEnter.setTextColor(0xFF2D7CF6);
        vCenterEnter.setTextColor(0xFF2D7CF6);
    }

    public void setTitle(@StringRes int title) {
        setTitle(getResources().getString(title));
    }

    public void setTitle(String title) {
        vTitle.setVisibility(View.VISIBLE);
        vTitle.setText(title);
    }

    public void setContent(@StringRes int content) {
        setContent(getResources().getString(content));
    }

    public void setContent(String content) {
        vContent.setText(content);
    }

    public void setCancelText(@StringRes int text) {
        setCancelText(getResources().getString(text));
    }

    public void setCancelText(String text) {
        vCancel.setText(text);
    }

    public void setEnterText(@StringRes int text) {
        setEnterText(getResources().getString(text));
    }

    public void setEnterText(String text) {
        vEnter.setText(text);
    }

    /** One centre button in place of cancel and enter. */
    public void setCenterEnterText(@StringRes int text) {
        setCenterEnterText(getResources().getString(text));
    }

    public void setCenterEnterText(String text) {
        vCenterEnter.setText(text);
        vCenterEnter.setVisibility(View.VISIBLE);
        vTwoButtonParent.setVisibility(View.GONE);
    }

    public void setActionListener(@Nullable StandardOnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public static abstract class OnActionListener extends StandardOnActionListener {
        @Override
        public void onEnterClick() {
        }

        @Override
        public void onCancelClick() {
        }

        @Override
        public void onCenterEnterClick() {
        }
    }
}
