/*
 * RecyclerView holder that also serves as the item's view helper. One instance wraps an inflated
 * row root and caches the views it looks up by id in a sparse array. Every setter goes through
 * getView and then acts only when the found view is non-null or of the right widget type, and
 * returns this for chaining. The resource-based variants first resolve the id through the row's
 * context or resources.
 */
package net.fennora.custom.home.staggered_grid.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

public class ViewFinder extends RecyclerView.ViewHolder implements IViewFinder {
    /**
     * Cache from view id to view, filled lazily by getView; recycle empties it and sets it to
     * null.
     */
    public SparseArray<View> mViews = new SparseArray<>();
    @NonNull
    public final View mConvertView;

    public ViewFinder(@NonNull View convertView) {
        super(convertView);
        this.mConvertView = convertView;
    }

    /**
     * Returns the interface type, and the adapter casts the result back to ViewFinder for
     * RecyclerView.
     */
    public static IViewFinder create(View convertView) {
        return new ViewFinder(convertView);
    }

    @Override
    public View getConvertView() {
        return this.mConvertView;
    }

    @Override
    public Context getContext() {
        return mConvertView.getContext();
    }

    @Override
    public <T extends View> T getView(int viewId) {
        // SparseArray.get returns null both for an absent id and for a stored null, so an id that
        // is not in the row is searched again on every call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked: a wrong target type fails with ClassCastException at the caller's
        // assignment, not here.
        return (T) view;
    }

    @Override
    public CharSequence getText(@IdRes int viewId) {
        TextView view = getView(viewId);
        // Throws NullPointerException when the id is not in the row, and ClassCastException when
        // the view is not a TextView.
        return view.getText();
    }

    @Override
    public int getVisibility(@IdRes int viewId) {
        View view = getView(viewId);
        return view.getVisibility();
    }

    @Override
    public IViewFinder setVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        // Skips the call when the view already has this visibility.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
        return this;
    }


    @Override
    public IViewFinder setEnabled(@IdRes int viewId, boolean enable) {
        View view = getView(viewId);
        if (null != view) {
            view.setEnabled(enable);
        }
        return this;
    }

    @Override
    public IViewFinder setCheckBox(int viewId, boolean checked) {
        View view = getView(viewId);
        // Views that are not CheckBoxes are left unchanged.
        if (view instanceof CheckBox) {
            ((CheckBox) view).setChecked(checked);
        }
        return this;
    }

    @Override
    public IViewFinder setText(@IdRes int viewId, @StringRes int strId) {
        // Resolves the string through the row's context and then goes through the CharSequence
        // overload.
        return setText(viewId, mConvertView.getContext().getString(strId));
    }

    @Override
    public IViewFinder setText(@IdRes int viewId, CharSequence text) {
        TextView view = getView(viewId);
        // A null text leaves the current text in place rather than clearing it.
        if (null != view && null != text) {
            view.setText(text);
        }
        return this;
    }

    @Override
    public IViewFinder setTextColor(int viewId, @ColorInt int textColor) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setTextColor(textColor);
        }
        return this;
    }

    @Override
    public IViewFinder setTextColorRes(int viewId, @ColorRes int textColorRes) {
        TextView view = getView(viewId);
        // textColorRes is a resource id that is resolved to a color value here, whereas
        // setTextColor takes the value directly.
        if (null != view) view.setTextColor(mConvertView.getResources().getColor(textColorRes));
        return this;
    }

    @Override
    public IViewFinder setHint(@IdRes int viewId, @StringRes int strId) {
        return setHint(viewId, mConvertView.getContext().getString(strId));
    }

    @Override
    public IViewFinder setHint(@IdRes int viewId, CharSequence hint) {
        View view = getView(viewId);
        // Unlike setText, a null hint is passed through and clears the hint; views that are not
        // TextViews are skipped.
        if (view instanceof TextView) {
            TextView tex = (TextView) view;
            tex.setHint(hint);
        }
        return this;
    }

    @Override
    public IViewFinder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        if (null != view) view.setOnClickListener(listener);
        return this;
    }

    @Override
    public IViewFinder setOnClickListener(int viewId, Object tag, View.OnClickListener listener) {
        View view = getView(viewId);
        if (null != view) {
            // The tag is stored on the target view before the listener is attached, so the
            // listener can read it back from the view it receives.
            view.setTag(tag);
            view.setOnClickListener(listener);
        }
        return this;
    }

    @Override
    public IViewFinder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        View view = getView(viewId);
        if (null != view) view.setOnLongClickListener(listener);
        return this;
    }

    @Override
    public IViewFinder setOnLongClickListener(int viewId, Object tag, View.OnLongClickListener listener) {
        View view = getView(viewId);
        if (null != view) {
            view.setTag(tag);
            view.setOnLongClickListener(listener);
        }
        return this;
    }

    @Override
    public IViewFinder setOnTouchListener(int viewId, View.OnTouchListener listener) {
        View view = getView(viewId);
        if (null != view) {
            view.setOnTouchListener(listener);
        }
        return this;
    }


    @Override
    public IViewFinder addTextChangedListener(int viewId, TextWatcher listener) {
        View view = getView(viewId);
        // TextView subclasses such as EditText qualify; other views are skipped.
        if (view instanceof TextView) {
            ((TextView) view).addTextChangedListener(listener);
        }
        return this;
    }

    @Override
    public IViewFinder setBackgroundResource(@IdRes int viewId, @DrawableRes int drawableRes) {
        View view = getView(viewId);
        if (null != view) view.setBackgroundResource(drawableRes);
        return this;
    }

    @Override
    public IViewFinder setBackgroundColor(@IdRes int viewId, @ColorRes int color) {
        View view = getView(viewId);
        // The color resource is resolved to a value before it is applied.
        if (null != view) view.setBackgroundColor(mConvertView.getResources().getColor(color));
        return this;
    }

    @Override
    public IViewFinder setImageResource(@IdRes int viewId, int drawableRes) {
        // The result is assigned to an ImageView, so a view of another type at this id throws
        // ClassCastException, whereas setImageURI and setColorFilter check the type first.
        ImageView view = getView(viewId);
        if (null != view) view.setImageResource(drawableRes);
        return this;
    }

    @Override
    public IViewFinder setImageResource(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        if (null != view) {
            view.setImageDrawable(drawable);
        }
        return this;
    }

    @Override
    public IViewFinder setImageResource(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        if (null != view) {
            view.setImageBitmap(bitmap);
        }
        return this;
    }

    @Override
    public IViewFinder setImageURI(int viewId, Uri uri) {
        View view = getView(viewId);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageURI(uri);
        }
        return this;
    }

    @Override
    public IViewFinder setColorFilter(int viewId, @ColorRes int color) {
        View view = getView(viewId);
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(mConvertView.getResources().getColor(color));
        }
        return this;
    }


    @Override
    public IViewFinder inflate(int viewId) {
        View view = getView(viewId);
        // Does nothing unless the id currently maps to a ViewStub.
        if (view instanceof ViewStub) {
            try {
                ViewStub viewStub = (ViewStub) view;
                viewStub.inflate();
            } catch (Exception e) {
                // Any exception from inflate, for example on a stub that was already inflated,
                // falls back to making the view visible.
                view.setVisibility(VISIBLE);
            }
        }
        return this;
    }

    @Override
    public IViewFinder recycle() {
        // Call this only once the finder is no longer used: with the map set to null, any later
        // getView throws NullPointerException.
        mViews.clear();
        mViews = null;
        return this;
    }

}
