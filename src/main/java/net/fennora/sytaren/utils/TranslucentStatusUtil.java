package net.fennora.sytaren.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import net.fennora.sytaren.R;

/**
 * Draws the phone pages under a transparent status bar: the bar's text colour, and padding or
 * margin that keeps content clear of the status and navigation bars. The added amount is kept on
 * the view (a tag), so applying twice adds once and cancelling takes it back.
 */
public class TranslucentStatusUtil {

    public static void setTransparent(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Dark status bar text (over a light page) or light text. */
    public static void setTextDark(Context context, boolean dark) {
        if (!(context instanceof Activity)) {
            return;
        }
        View decor = ((Activity) context).getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public static void applyStatusBarPadding(View view) {
        int add = ScreenUtils.getStatusHeight(view.getContext()) - added(view, R.id.tag_status_bar_padding);
        view.setTag(R.id.tag_status_bar_padding, added(view, R.id.tag_status_bar_padding) + add);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + add, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void cancelApplyStatusBarPadding(View view) {
        int added = added(view, R.id.tag_status_bar_padding);
        view.setTag(R.id.tag_status_bar_padding, 0);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() - added, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void applyBottomPadding(View view) {
        int add = ScreenUtils.getNavigationBarHeight(view.getContext()) - added(view, R.id.tag_bottom_padding);
        view.setTag(R.id.tag_bottom_padding, added(view, R.id.tag_bottom_padding) + add);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom() + add);
    }

    public static void cancelBottomPadding(View view) {
        int added = added(view, R.id.tag_bottom_padding);
        view.setTag(R.id.tag_bottom_padding, 0);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom() - added);
    }

    /** Sets the top margin to the status bar height plus extra px. */
    public static void applyStatusBarMargin(View view, int extra) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = ScreenUtils.getStatusHeight(view.getContext()) + extra;
            view.setLayoutParams(lp);
        }
    }

    private static int added(View view, int key) {
        Object tag = view.getTag(key);
        return tag instanceof Integer ? (Integer) tag : 0;
    }
}
