package net.fennora.sytaren.common.base.mirror;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.L;

import java.util.Arrays;

/**
 * A layer's title bar: back on the left, the title, and up to two action icons on the right.
 * Back without a listener acts as the screen's back key. With setTitleOpenDebugLayer, five quick
 * taps on the title open the debug page.
 */
public class LayerStandardTitleView extends LinearLayout implements OnThemeChangedListener {

    private static final String DEBUG_ACTIVITY = "net.fennora.sytaren.system.EcDebugActivity";
    private static final int DEBUG_TAPS = 5;
    private static final long DEBUG_TAP_WINDOW_MS = 3000L;

    protected final TextView vBack;
    protected final TextView vTitle;
    protected final ImageView vAction;
    protected final ImageView vAction2;
    @Nullable
    private OnTitleBackClickListener backListener;
    @Nullable
    private OnTitleActionClickListener actionListener;
    @Nullable
    private OnTitleActionClickListener action2Listener;
    private boolean openDebugLayer;
    private final long[] titleTaps = new long[DEBUG_TAPS];

    public LayerStandardTitleView(@NonNull Context context) {
        this(context, null);
    }

    public LayerStandardTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);
        vBack = new TextView(context);
        vBack.setText("<");
        vBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        vBack.setPadding(0, 0, pad, 0);
        vBack.setOnClickListener(v -> performBack());
        addView(vBack);
        vTitle = new TextView(context);
        vTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        vTitle.setSingleLine(true);
        vTitle.setOnClickListener(v -> onTitleTap());
        addView(vTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        vAction2 = icon(context);
        vAction2.setOnClickListener(v -> {
            if (action2Listener != null) {
                action2Listener.onActionClick(v);
            }
        });
        vAction = icon(context);
        vAction.setOnClickListener(v -> performAction());
    }

    private ImageView icon(Context context) {
        ImageView view = new ImageView(context);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(dp(40), dp(40)));
        return view;
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.get().addThemeChangeListener(getContext(), this);
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.get().removeThemeChangeListener(getContext(), this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        int color = theme.isDark() ? 0xFFFFFFFF : 0xFF1A1A1A;
        vBack.setTextColor(color);
        vTitle.setTextColor(color);
    }

    public void setTitle(@StringRes int title) {
        vTitle.setText(title);
    }

    public void setTitle(CharSequence title) {
        vTitle.setText(title);
    }

    public CharSequence getTitle() {
        return vTitle.getText();
    }

    public void startTitleMarquee() {
        vTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        vTitle.setMarqueeRepeatLimit(-1);
        vTitle.setSelected(true);
    }

    public void setBackEnabled(boolean enabled) {
        vBack.setVisibility(enabled ? VISIBLE : INVISIBLE);
        vBack.setEnabled(enabled);
    }

    public void setOnTitleBackClickListener(@Nullable OnTitleBackClickListener listener) {
        backListener = listener;
    }

    public void setOnTitleActionClickListener(@Nullable OnTitleActionClickListener listener) {
        actionListener = listener;
    }

    public void setOnTitleAction2ClickListener(@Nullable OnTitleActionClickListener listener) {
        action2Listener = listener;
    }

    public void setActionDrawable(@DrawableRes int resId) {
        vAction.setImageResource(resId);
    }

    public void setAction2Drawable(@DrawableRes int resId) {
        vAction2.setImageResource(resId);
    }

    public void setActionVisibility(int visibility) {
        vAction.setVisibility(visibility);
    }

    public int getActionVisibility() {
        return vAction.getVisibility();
    }

    public void setAction2Visibility(int visibility) {
        vAction2.setVisibility(visibility);
    }

    /** Back as if tapped: the listener, else the back key of the screen this title is on. */
    public void performBack() {
        if (!vBack.isEnabled()) {
            return;
        }
        if (backListener != null) {
            backListener.onBackClick();
        } else if (getContext() instanceof Activity) {
            ((Activity) getContext()).onBackPressed();
        } else {
            LayerManager.get().pressMirrorBack();
        }
    }

    public void performAction() {
        if (actionListener != null) {
            actionListener.onActionClick(vAction);
        }
    }

    /** Five taps on the title within three seconds open the debug page. */
    public void setTitleOpenDebugLayer(boolean open) {
        openDebugLayer = open;
    }

    private void onTitleTap() {
        if (!openDebugLayer) {
            return;
        }
        System.arraycopy(titleTaps, 1, titleTaps, 0, DEBUG_TAPS - 1);
        titleTaps[DEBUG_TAPS - 1] = SystemClock.uptimeMillis();
        if (titleTaps[0] > 0 && titleTaps[DEBUG_TAPS - 1] - titleTaps[0] <= DEBUG_TAP_WINDOW_MS) {
            Arrays.fill(titleTaps, 0L);
            L.d("LayerStandardTitleView", "open debug page");
            Intent intent = new Intent().setClassName(getContext(), DEBUG_ACTIVITY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }
}
