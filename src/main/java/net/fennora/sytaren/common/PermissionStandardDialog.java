/*
 * A full-window confirmation dialog with a title, a message and either a cancel/enter pair or a
 * single centered button; each button dismisses the dialog before notifying
 * StandardOnActionListener. The constructor inflates the layout, sets up the window, finds every
 * view and wires the buttons. It then either registers for theme changes or applies the light
 * theme once, depending on whether CheckFrontAppUtils reports a current activity. onThemeChanged
 * recolors all views, and dismiss removes the theme listener. Callers set the title, content and
 * button texts after construction; setCenterEnterText switches to the single-button layout.
 */
package net.fennora.sytaren.common;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.fennora.sytaren.common.inter.StandardOnActionListener;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.OutlineProvider;
import net.fennora.sytaren.utils.TranslucentStatusUtil;

/**
 * 对齐UI的通用弹窗
 */

public class PermissionStandardDialog extends Dialog implements OnThemeChangedListener {

    public StandardOnActionListener actionListener;
    public View rootLayout;
    public View spaceView;
    public View topView;
    public View bottomView;
    public TextView titleView;
    public TextView contentView;
    public TextView cancelView;
    public TextView enterView;
    public View dividerView;
    public TextView centerEnterView;

    /**
     * setContentView must run before the findViewById calls, or they return null and the listener
     * wiring below fails with a NullPointerException.
     */
    public PermissionStandardDialog(@NonNull Context context) {
        super(context, R.style.ConnectConfirmDialog);
        setContentView(R.layout.dialog_permission_standard);
        setupWindow();

        rootLayout = findViewById(R.id.cl_root);
        spaceView = findViewById(R.id.view_space);
        topView = findViewById(R.id.v_top);
        bottomView = findViewById(R.id.v_bottom);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        cancelView = findViewById(R.id.tv_cancel);
        enterView = findViewById(R.id.tv_enter);
        dividerView = findViewById(R.id.line_divider);
        centerEnterView = findViewById(R.id.tv_center_enter);

        // Dismissing first removes the theme listener even if the callback then throws; the
        // callback is skipped when no listener has been set.
        cancelView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                PermissionStandardDialog.this.dismiss();
                if(actionListener != null) actionListener.onCancelClick();
            }
        });

        enterView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                PermissionStandardDialog.this.dismiss();
                if(actionListener != null) actionListener.onEnterClick();
            }
        });

        centerEnterView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                PermissionStandardDialog.this.dismiss();
                if(actionListener != null) actionListener.onCenterEnterClick();
            }
        });

        OutlineProvider.clipRoundRect(this.spaceView, R.dimen.r_2);

        // With no current activity, the dialog follows theme changes until dismiss removes the
        // listener; with one, the light theme is forced once and later theme changes are not
        // applied.
        if (CheckFrontAppUtils.getCurrentActivity() == null) {
            ThemeManager.get().addThemeChangeListener(this, getContext());
        } else {
            onThemeChanged(ThemeManager.get().forceGetLightTheme());
        }
    }

    /**
     * Static accessor that returns the listener given to setActionListener, or null when none was
     * set.
     */
    public static StandardOnActionListener getActionListener(PermissionStandardDialog dialog) {
        return dialog.actionListener;
    }

    /**
     * Makes the window fill the screen with no dimming behind it, so any backdrop comes from
     * rootLayout, which onThemeChanged colors with c_s.
     */
    private void setupWindow(){
        Window window=getWindow();
        if (window!=null){
            WindowManager.LayoutParams params=window.getAttributes();
            params.gravity=Gravity.CENTER;
            params.alpha=1.0f;
            params.dimAmount=0.0f;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            // Navigation is hidden in sticky immersive mode only when an activity is current, the
            // same case in which the constructor forces the light theme.
            if (CheckFrontAppUtils.getCurrentActivity() != null) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            TranslucentStatusUtil.setTransparent(window);
        }
    }

    /**
     * Unregisters from ThemeManager on every dismiss, so a dismissed dialog stops receiving theme
     * updates.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        ThemeManager.get().removeThemeChangeListener(this);
    }

    /**
     * Applies colors and the selector background from the given theme to every view; each of the
     * three buttons gets its own copy of the same selector drawable.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        rootLayout.setBackgroundColor(theme.color(R.color.c_s));
        topView.setBackgroundColor(theme.color(R.color.c_popup_bg));
        bottomView.setBackgroundColor(theme.color(R.color.c_popup_bg));
        titleView.setTextColor(theme.color(R.color.c_t1));
        contentView.setTextColor(theme.color(R.color.c_t1));
        cancelView.setTextColor(theme.color(R.color.c_t1));
        centerEnterView.setTextColor(theme.color(R.color.c_t_popup));
        enterView.setTextColor(theme.color(R.color.c_t_popup));
        dividerView.setBackgroundColor(theme.color(R.color.c_l4));
        cancelView.setBackground(theme.drawable(getContext(), R.drawable.selector_permission_bg));
        centerEnterView.setBackground(theme.drawable(getContext(), R.drawable.selector_permission_bg));
        enterView.setBackground(theme.drawable(getContext(), R.drawable.selector_permission_bg));
    }

    /**
     * Holds a single listener: setting another replaces the previous one, and null turns the
     * callbacks off.
     */
    public void setActionListener(StandardOnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 设置标题，无标题时内容控件的上下间距加大
     */
    @Override
    public void setTitle(@StringRes int resId) {
        setTitle(getContext().getResources().getString(resId));
    }

    /**
     * A null or empty title hides the title view and gives the content 20dp top and bottom
     * margins; otherwise the content gets a 0 top and a 10dp bottom margin. The dp values are
     * converted with the display density and truncated to int, so 20dp becomes 40px at density
     * 2.0.
     */
    public void setTitle(String title) {
        if (title == null || title.length() <= 0) {
            titleView.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams contentParams = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
            contentParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics());
            contentParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics());
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams contentParams = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
            contentParams.topMargin = 0;
            contentParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * 设置内容，默认居中对齐
     */
    public void setContent(String str) {
        // Delegates with CENTER gravity, and the next overload passes true as isIndent.
        setContent(str, Gravity.CENTER);
    }

    public void setContent(String str, int gravity) {
        setContent(str, gravity, true);
    }

    public void setContent(String str, int gravity, boolean isIndent) {
        contentView.setGravity(gravity);
        contentView.setText(str);
    }

    /**
     * Resource overloads resolve the string and reuse the String overloads, so the same defaults
     * apply.
     */
    public void setContent(@StringRes int resId) {
        setContent(getContext().getResources().getString(resId));
    }

    public void setContent(@StringRes int resId, int gravity) {
        setContent(getContext().getResources().getString(resId), gravity);
    }


    public void setCancelText(String text) {
        cancelView.setText(text);
    }

    public void setCancelText(@StringRes int resId) {
        setCancelText(getContext().getResources().getString(resId));
    }


    public void setEnterText(String text) {
        enterView.setText(text);
    }

    public void setEnterText(@StringRes int resId) {
        setEnterText(getContext().getResources().getString(resId));
    }

    /**
     * 只设置单个按钮
     */
    public void setCenterEnterText(String text) {

        // Hides both side buttons and the divider. Nothing in this class makes them visible again,
        // so setCancelText or setEnterText called afterwards changes only hidden views.
        dividerView.setVisibility(View.GONE);
        enterView.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);

        centerEnterView.setVisibility(View.VISIBLE);
        centerEnterView.setText(text);
    }

    /**
     * 只设置单个按钮
     */
    public void setCenterEnterText(@StringRes int resId) {
        setCenterEnterText(getContext().getResources().getString(resId));
    }
}
