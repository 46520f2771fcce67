/*
 * Shows a centered loading indicator with an optional message on a VirtualDialogLayer. onCreate
 * sizes the content to wrap width and a 50 dp height, inflates dialog_loading, and binds the
 * background, message and progress views. onThemeChanged and setCustomMessage then use those
 * views. Dismissal is reported to a single listener stored here.
 */
package net.fennora.sytaren.common.dialog;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import net.fennora.sytaren.common.R;
import net.fennora.sytaren.theme.Theme;

public class LoadingDialog extends VirtualBaseDialog{

    public ProgressBar progressBar;
    public TextView messageView;
    public View parentView;
    public OnDismissListener dismissListener;

    public LoadingDialog(@NonNull VirtualDialogLayer dialogLayout) {
        super(dialogLayout);
    }

    public int getDialogWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Width and height come from the overridable getters, so a subclass can change the size
        // before the layout is inflated.
        FrameLayout.LayoutParams parentLp = new FrameLayout.LayoutParams(getDialogWidth(), getDialogHeight());
        parentLp.gravity = Gravity.CENTER;
        setContentView(R.layout.dialog_loading, parentLp);
        initView();
    }

    public void initView() {
        parentView = findViewById(R.id_2.parent);
        messageView = findViewById(R.id_2.tv_message);
        progressBar = findViewById(R.id_2.view_loading_progress);
    }

    public void setMessage(String message) {

    }

    /**
     * Always reveals the message view; a null or empty message keeps whatever text the view
     * already had.
     */
    public void setCustomMessage(String message) {
        messageView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    public int getDialogHeight() {
        // Converts 50 dp to pixels for the current screen; for example, density 2.0 gives 100 px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
    }

    @Override
    public void onDismiss(int destroy) {
        super.onDismiss(destroy);
        // The base dismissal runs first; the listener then receives the same destroy value.
        if (dismissListener != null) {
            dismissListener .onDismiss(destroy);
        }
    }


    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        parentView.setBackground(theme.drawable(getContext(), R.drawable.theme_bg_dialog_progress));
        // The loading animation drawable is taken from the app resources rather than from the
        // theme, unlike the background and the text color.
        progressBar.setIndeterminateDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.theme_ivi_common_loading_ic_cartoon));
        messageView.setTextColor(theme.color(R.color.C_Pop_Text_Main));
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

}
