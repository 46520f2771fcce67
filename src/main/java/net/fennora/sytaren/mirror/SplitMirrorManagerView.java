package net.fennora.sytaren.mirror;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;

/**
 * The car home's panel beside the split-screen mirror. It slides in from its offset (set by the
 * car root for the mirror's side) when shown and out again when dismissed.
 */
public class SplitMirrorManagerView extends FrameLayout implements OnThemeChangedListener {

    public static final long ANIM_DURATION = 250L;

    public float mHiddenTranslationX;
    public float mShownTranslationX;
    @Nullable
    public OnPageStatusChangedListener mPageStatusListener;

    public SplitMirrorManagerView(Context context) {
        this(context, null);
    }

    public SplitMirrorManagerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setOnPageStatusChangedListener(@Nullable OnPageStatusChangedListener listener) {
        mPageStatusListener = listener;
    }

    /** hidden: the offset the panel slides in from; shown: where it rests. */
    public void setAnimParams(float hiddenTranslationX, float shownTranslationX) {
        mHiddenTranslationX = hiddenTranslationX;
        mShownTranslationX = shownTranslationX;
    }

    public void show(boolean useAnim) {
        animate().cancel();
        setVisibility(VISIBLE);
        if (useAnim) {
            setTranslationX(mHiddenTranslationX);
            animate().translationX(mShownTranslationX).setDuration(ANIM_DURATION).start();
        } else {
            setTranslationX(mShownTranslationX);
        }
        if (mPageStatusListener != null) {
            mPageStatusListener.onShow();
        }
    }

    public void dismiss(boolean useAnim) {
        animate().cancel();
        if (useAnim) {
            animate().translationX(mHiddenTranslationX).setDuration(ANIM_DURATION)
                    .withEndAction(() -> setVisibility(GONE)).start();
        } else {
            setVisibility(GONE);
        }
        if (mPageStatusListener != null) {
            mPageStatusListener.onDismiss();
        }
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        setBackgroundColor(theme.isDark() ? 0xFF1E2024 : 0xFFF2F3F5);
    }

    public void onDestroy() {
        animate().cancel();
        mPageStatusListener = null;
    }

    public interface OnPageStatusChangedListener {
        void onShow();

        void onDismiss();
    }
}
