/*
 * Contract for a per-row view helper that finds views by id and sets their text, images, colors,
 * listeners and visibility. The setters return the same finder so calls can be chained. The
 * adapter passes one finder to an item's onCreate and to its onBindViewHolder.
 */
package net.fennora.custom.home.staggered_grid.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

public interface IViewFinder {
    /**
     * Copies of View's visibility constants, so callers can pass IViewFinder.GONE and the others
     * to setVisibility.
     */
    int GONE = View.GONE;
    int INVISIBLE = View.INVISIBLE;
    int VISIBLE = View.VISIBLE;

    Context getContext();

    <T extends View> T getView(int viewId);

    CharSequence getText(@IdRes int viewId);

    int getVisibility(@IdRes int viewId);

    IViewFinder setVisibility(int viewId, int visibility);

    IViewFinder setEnabled(@IdRes int viewId, boolean enable);

    IViewFinder setCheckBox(@IdRes int viewId, boolean show);

    IViewFinder setText(@IdRes int viewId, @StringRes int strId);

    IViewFinder setText(@IdRes int viewId, CharSequence text);

    IViewFinder setTextColor(int viewId, @ColorInt int textColor);

    IViewFinder setTextColorRes(int viewId, @ColorRes int textColorRes);

    IViewFinder setHint(@IdRes int viewId, @StringRes int strId);

    IViewFinder setHint(@IdRes int viewId, CharSequence hint);

    IViewFinder setOnClickListener(int viewId, View.OnClickListener listener);

    IViewFinder setOnClickListener(int viewId, Object tag, View.OnClickListener listener);

    IViewFinder setOnLongClickListener(int viewId, View.OnLongClickListener listener);

    IViewFinder setOnLongClickListener(int viewId, Object tag, View.OnLongClickListener listener);

    IViewFinder setOnTouchListener(int viewId, View.OnTouchListener listener);

    IViewFinder addTextChangedListener(int viewId, TextWatcher listener);

    IViewFinder setBackgroundResource(@IdRes int viewId, @DrawableRes int drawableRes);

    /**
     * Here color is a color resource id, not a color value, unlike the argument of setTextColor.
     */
    IViewFinder setBackgroundColor(@IdRes int viewId, @ColorRes int color);

    IViewFinder setImageResource(@IdRes int viewId, @DrawableRes int drawableRes);

    IViewFinder setImageResource(@IdRes int viewId, Bitmap bitmap);

    IViewFinder setImageResource(@IdRes int viewId, Drawable drawable);

    IViewFinder setImageURI(@IdRes int viewId, Uri uri);

    IViewFinder setColorFilter(int viewId, @ColorRes int color);

    /**
     * Expands the ViewStub found under the given id.
     */
    IViewFinder inflate(int viewId);

    /**
     * Drops the finder's cached view lookups.
     */
    IViewFinder recycle();

    /**
     * Returns the root view the finder was built around.
     */
    View getConvertView();
}
