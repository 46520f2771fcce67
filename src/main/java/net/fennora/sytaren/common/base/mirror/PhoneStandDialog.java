package net.fennora.sytaren.common.base.mirror;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import net.fennora.sytaren.common.inter.StandardOnActionListener;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;

/**
 * The standard question dialog as a window of its own on the phone: title, message (up to a number
 * of lines), cancel and enter. Each button tells the listener, then closes the dialog.
 */
public class PhoneStandDialog extends Dialog implements OnThemeChangedListener {

    private final LinearLayout vRoot;
    private final TextView vTitle;
    private final TextView vContent;
    private final TextView vCancel;
    private final TextView vEnter;
    @Nullable
    private StandardOnActionListener actionListener;

    public PhoneStandDialog(@NonNull Context context) {
        super(context);
        int pad = dp(20);
        vRoot = new LinearLayout(context);
        vRoot.setOrientation(LinearLayout.VERTICAL);
        vRoot.setPadding(pad, pad, pad, pad);
        vTitle = text(18);
        vTitle.setVisibility(View.GONE);
        vContent = text(15);
        vContent.setPadding(0, pad / 2, 0, pad);
        LinearLayout buttons = new LinearLayout(context);
        vCancel = text(16);
        vCancel.setText(android.R.string.cancel);
        vEnter = text(16);
        vEnter.setText(android.R.string.ok);
        buttons.addView(vCancel, new LinearLayout.LayoutParams(0, dp(44), 1f));
        buttons.addView(vEnter, new LinearLayout.LayoutParams(0, dp(44), 1f));
        vRoot.addView(vTitle);
        vRoot.addView(vContent);
        vRoot.addView(buttons);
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
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(vRoot);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ThemeManager.get().addPhoneThemeChangeListener(this);
    }

    @Override
    protected void onStop() {
        ThemeManager.get().removePhoneThemeChangeListener(this);
        super.onStop();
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
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    private TextView text(float sp) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public void setTitle(@StringRes int title) {
        vTitle.setVisibility(View.VISIBLE);
        vTitle.setText(title);
    }

    /** The message, cut to maxLines lines. */
    public void setContent(@StringRes int content, int maxLines) {
        vContent.setText(content);
        vContent.setMaxLines(maxLines);
    }

    public void setCancelText(@StringRes int text) {
        vCancel.setText(text);
    }

    public void setEnterText(@StringRes int text) {
        vEnter.setText(text);
    }

    public void setActionListener(@Nullable StandardOnActionListener listener) {
        actionListener = listener;
    }
}
