/*
 * Shows a bottom-anchored, full-width dialog with a title, a message and cancel, enter and
 * centered-enter buttons inside the activity's cover layer. onCreate binds the views from the
 * dialog_standard layout and wires each button to report to the StandardOnActionListener and then
 * dismiss. show registers for phone theme changes and pushes the view onto the cover root; dismiss
 * undoes both, guarded by the showing flag that onShow and onHide keep. Hardware key callbacks
 * either dismiss directly or replay a button click.
 */
package net.fennora.sytaren.common.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import net.fennora.sytaren.ble.listener.OnWrcKeyListener;
import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.inter.StandardOnActionListener;
import net.fennora.sytaren.common.view.BaseCoverLayout;
import net.fennora.sytaren.common.view.CoverStateView;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;

public class CoverStandardDialog extends CoverStateView implements CoverStateView.Dialog, OnWrcKeyListener, OnThemeChangedListener {

    protected View vActionLine;
    protected TextView vTitle;
    protected TextView vContent;
    protected LinearLayout vTwoButtonParent;
    protected TextView vCancel;
    protected TextView vEnter;
    protected TextView vCenterEnter;
    protected View vRoot;
    /**
     * Optional; with a null listener every button still dismisses the dialog.
     */
    public StandardOnActionListener actionListener;
    /**
     * Set by onShow and cleared by onHide; dismiss does nothing while it is false.
     */
    public boolean showing;

    public CoverStandardDialog(@NonNull Context context) {
        super(context);
        // Makes the dialog consume touches so they do not reach the views beneath it.
        setClickable(true);
    }

    @NonNull
    @Override
    public BaseCoverLayout.CoverPageType getPage() {
        return BaseCoverLayout.CoverPageType.PAGE_DIALOG;
    }

    @Override
    public String tag() {
        return "CoverStandardDialog";
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_standard;
    }

    @Override
    public void onCreate() {
        // The setters and onThemeChanged use these fields, so they must not be called before
        // onCreate has bound them.
        vRoot = findViewById(R.id_2.ll_root);
        vTitle = findViewById(R.id_2.tv_title);
        vContent = findViewById(R.id_2.tv_content);
        vTwoButtonParent = findViewById(R.id_2.ll_two_button_layout);
        vCancel = findViewById(R.id_2.tv_cancel);
        vEnter = findViewById(R.id_2.tv_enter);
        vCenterEnter = findViewById(R.id_2.tv_center_enter);
        vActionLine = findViewById(R.id_2.line_action);
        // Each button first notifies the listener and then dismisses, so the callback runs while
        // the dialog is still on the cover stack.
        vCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (null != actionListener) {
                    actionListener.onCancelClick();
                }
                dismiss();
            }
        });
        vEnter.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (null != actionListener) {
                    actionListener.onEnterClick();
                }
                dismiss();
            }
        });
        vCenterEnter.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (null != actionListener) {
                    actionListener.onCenterEnterClick();
                }
                dismiss();
            }
        });
    }

    @Override
    public void onShow() {
        showing = true;
    }

    @Override
    public void onHide() {
        showing = false;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public int getViewWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getViewHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true and leaves the dialog open.
        return true;
    }

    /**
     * The mini keys and the center key close the dialog without calling any listener callback.
     */
    @Override
    public int onMiniCenterKey(int action) {
        dismiss();
        return 0;
    }

    @Override
    public boolean onMiniLeftKey(int action) {
        dismiss();
        return false;
    }

    @Override
    public int onCenterKey(int action) {
        dismiss();
        return 0;
    }

    @Override
    public boolean onLeftDownKey(int action) {
        // Replays the cancel button click, so the listener's onCancelClick runs before the
        // dismiss, unlike the dismiss-only keys.
        vCancel.performClick();
        return false;
    }

    @Override
    public boolean onLeftUpKey(int action) {
        return false;
    }

    @Override
    public boolean onMiniRightKey(int action) {
        dismiss();
        return false;
    }

    @Override
    public boolean onRightDownKey(int action) {
        // Likewise triggers the enter button, reporting onEnterClick before dismissing; the up
        // keys are ignored.
        vEnter.performClick();
        return false;
    }

    @Override
    public boolean onRightUpKey(int action) {
        return false;
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        // Re-colors every bound view from the new theme; this listener is registered from show
        // until dismiss.
        vRoot.setBackground(theme.drawable(getContext(), R.drawable.theme_phone_dialog_base_bg));
        vCancel.setBackground(theme.drawable(getContext(), R.drawable.theme_phone_dialog_base_cancel_bg));
        vCancel.setTextColor(theme.color(R.color.C_Pop_Text_Scend));
        vCenterEnter.setBackground(theme.drawable(getContext(), R.drawable.theme_phone_dialog_base_center_bg));
        vCenterEnter.setTextColor(theme.color(R.color.C_Pop_Text_Focus));
        vEnter.setBackground(theme.drawable(getContext(), R.drawable.theme_phone_dialog_base_ensure_bg));
        vEnter.setTextColor(theme.color(R.color.C_Pop_Text_Focus));
        vTitle.setTextColor(theme.color(R.color.C_Pop_Text_Title));
        vContent.setTextColor(theme.color(R.color.C_Pop_Text_Main));
        vActionLine.setBackgroundColor(theme.color(R.color.C_Pop_Line));
    }

    @Override
    public void show() {
        ThemeManager.get().addPhoneThemeChangeListener(this);
        // Without a cover root nothing is added and showing stays false, so a later dismiss has no
        // effect.
        BaseCoverLayout coverRoot = mActivity.getCoverRoot();
        if (null != coverRoot) {
            coverRoot.addCoverView(this);
            onShow();
        }
    }

    @Override
    public void dismiss() {
        // Guarded by showing, so a dialog that was never added to a cover root does not pop one.
        if (showing) {
            ThemeManager.get().removePhoneThemeChangeListener(this);
            BaseCoverLayout coverRoot = mActivity.getCoverRoot();
            if (null != coverRoot) {
                coverRoot.popTop();
            }
        }
    }

    public void setContent(String content) {
        vContent.setText(content);
    }

    public void setContent(@StringRes int content) {
        setContent(getResources().getString(content));
    }

    public void setTitle(@StringRes int title) {
        setTitle(getResources().getString(title));
    }

    /**
     * Unlike the other text setters, this one also forces the title visible.
     */
    public void setTitle(String title) {
        vTitle.setVisibility(View.VISIBLE);
        vTitle.setText(title);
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

    public void setCenterEnterText(@StringRes int text) {
        setCenterEnterText(getResources().getString(text));
    }

    public void setCenterEnterText(String text) {
        vCenterEnter.setText(text);
    }

    public void setActionListener(StandardOnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * No-op adapter for StandardOnActionListener, so callers override only the callbacks they
     * need.
     */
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
