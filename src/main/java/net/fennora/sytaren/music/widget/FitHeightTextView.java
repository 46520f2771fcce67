/*
 * A single-line, vertically centred TextView that sets its text size so that one line of text
 * fills the view's height minus its padding. Fitting runs whenever the height changes or the text
 * changes. A separate TextPaint copy is measured at trial sizes, and only the final size is
 * applied.
 */
package net.fennora.sytaren.music.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class FitHeightTextView extends AppCompatTextView {
    /**
     * The lowest size, in pixels, that shrinking will reach.
     */
    public static final float mMinTextSize = 8f;
    public Paint mTextPaint;

    public FitHeightTextView(Context context) {
        super(context);
        initialise();
    }

    public FitHeightTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(getGravity() | Gravity.CENTER_VERTICAL);
        setLines(1);
        initialise();
    }

    /**
     * setTextSize with no unit treats the value as sp, so pixels are converted first. For example,
     * 30 px at a scaled density of 1.5 is 20 sp, which is drawn as 30 px again.
     */
    public static float px2sp(Context context, float pxVal) {
        return (pxVal / context.getResources().getDisplayMetrics().scaledDensity);
    }

    public final void initialise() {
        mTextPaint = new TextPaint();
        // Measuring on a copy leaves the live paint unchanged while trial sizes are tried.
        mTextPaint.set(getPaint());
    }

    @Override public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (h != oldh) {
            refitText(h);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int after) {
        // getHeight is 0 before layout, including calls made during the superclass constructor
        // before initialise has run, and refitText does nothing when the height is 0.
        refitText(getHeight());
        super.onTextChanged(text, start, before, after);
    }

    public final void refitText(int availableHeight) {
        if (availableHeight > 0) {
            availableHeight = availableHeight - getPaddingTop() - getPaddingBottom();

            float targetTextSize = getTextSize();
            mTextPaint.setTextSize(targetTextSize);

            float textHeight = mTextPaint.descent() - mTextPaint.ascent();
            if (textHeight > availableHeight) {
                // The size is reduced by 1 before each comparison with the minimum. Starting at 9,
                // it becomes 8, which fails the > 8 test, so the loop ends.
                while (mTextPaint.descent() - mTextPaint.ascent() > availableHeight
                        && (targetTextSize -= 1) > mMinTextSize) {
                    mTextPaint.setTextSize(targetTextSize);
                }

                // clamp to the minimum size
                if (targetTextSize <= mMinTextSize) {
                    targetTextSize = mMinTextSize;
                }

            } else {
                // TODO: 增加测量最大值结束
                while (mTextPaint.descent() - mTextPaint.ascent() < availableHeight) {
                    mTextPaint.setTextSize(++targetTextSize);
                }
            }
            setTextSize(px2sp(getContext(), targetTextSize));
        }
    }
}
