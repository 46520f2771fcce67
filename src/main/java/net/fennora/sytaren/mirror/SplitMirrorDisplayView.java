package net.fennora.sytaren.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.OnSplitMirrorListener;
import net.fennora.sytaren.common.base.SplitMirrorConfig;
import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.SplitMirrorPosition;
import net.fennora.sytaren.common.base.mirror.MirrorDialog;
import net.fennora.sytaren.utils.DisplayMetricsUtil;
import net.fennora.sytaren.utils.L;

/**
 * The phone's picture beside the car home while the split-screen mirror runs. On show it sets the
 * split display up (a phone-shaped area for portrait, a wide one for landscape) and listens to
 * SplitMirrorManager: frames are drawn here, starts and stops are told to the car root, and the
 * area it covers is told to the car when the car draws the mirror itself (overlay).
 */
public class SplitMirrorDisplayView extends FrameLayout implements OnSplitMirrorListener {

    private static final String TAG = "SplitMirrorDisplayView";

    public final ImageView vImage;
    @Nullable
    public View vHolderLeft, vHolderRight;
    @Nullable
    public OnSplitMirrorStatusListener mStatusListener;
    @NonNull
    public SplitMirrorPosition mPosition = SplitMirrorPosition.END;
    @Nullable
    public Rect mMirrorRect;
    @Nullable
    public MirrorDialog mDialog;

    public SplitMirrorDisplayView(Context context) {
        this(context, null);
    }

    public SplitMirrorDisplayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        vImage = new ImageView(context);
        vImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(vImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    public void setPalaceHolderView(@Nullable View left, @Nullable View right) {
        vHolderLeft = left;
        vHolderRight = right;
    }

    public void setOnSplitMirrorStatusListener(@Nullable OnSplitMirrorStatusListener listener) {
        mStatusListener = listener;
    }

    /** The car screen shows: the split display is set up for its size and this view listens. */
    public void onShow() {
        if (!SplitMirrorManager.getInstance().supportSplitMirror()) {
            return;
        }
        SplitMirrorConfig config = createConfig(getResources().getDisplayMetrics(),
                DisplayMetricsUtil.getPhoneDisplaySize(getContext()));
        L.d(TAG, "onShow: " + config);
        SplitMirrorManager.getInstance().initSplitDisplay(config);
        SplitMirrorManager.getInstance().setOnSplitMirrorListener(this);
    }

    public void onDismiss() {
        SplitMirrorManager.getInstance().stopMirror(false);
        SplitMirrorManager.getInstance().setOnSplitMirrorListener(null);
    }

    public void onDestroy() {
        onDismiss();
        SplitMirrorManager.getInstance().release();
        vImage.setImageBitmap(null);
    }

    /**
     * The mirror areas for a car screen: full height with the phone's aspect in portrait; in
     * landscape at most 60 % of the width, with the phone's aspect, within the height.
     */
    @NonNull
    public static SplitMirrorConfig createConfig(@NonNull DisplayMetrics carMetrics, @NonNull Point phoneSize) {
        int carWidth = carMetrics.widthPixels;
        int carHeight = carMetrics.heightPixels;
        float aspect = Math.min(phoneSize.x, phoneSize.y) / (float) Math.max(1, Math.max(phoneSize.x, phoneSize.y));
        int portraitWidth = Math.round(carHeight * aspect);
        int landscapeWidth = Math.round(carWidth * 0.6f);
        int landscapeHeight = Math.min(carHeight, Math.round(landscapeWidth * aspect));
        return new SplitMirrorConfig.Builder()
                .setPortraitRect(new Rect(0, 0, portraitWidth, carHeight))
                .setLandscapeRect(new Rect(0, 0, landscapeWidth, landscapeHeight))
                .setSplitDisplayMetrics(carMetrics)
                .build();
    }

    @Override
    public void onStartMirror(@NonNull Rect startRect, boolean currentPortrait, @NonNull SplitMirrorPosition position, boolean useAnim) {
        L.d(TAG, "onStartMirror: " + startRect + ", portrait:" + currentPortrait + ", " + position);
        mMirrorRect = new Rect(startRect);
        mPosition = position;
        if (mStatusListener != null) {
            mStatusListener.onStartMirrorBegin(useAnim, position, startRect);
        }
        applyPosition();
        setVisibility(mDialog == null ? VISIBLE : INVISIBLE);
        // where it lies once laid out at its new size and side
        post(this::checkSetMirrorOverlayPosition);
        if (mStatusListener != null) {
            mStatusListener.onStartMirrorEnd(useAnim, position);
        }
    }

    @Override
    public void onMirror(@NonNull Bitmap bitmap) {
        vImage.setImageBitmap(bitmap);
        vImage.invalidate();
    }

    @Override
    public void onSplitMirrorPositionChanged(@NonNull SplitMirrorPosition position) {
        mPosition = position;
        applyPosition();
        post(this::checkSetMirrorOverlayPosition);
    }

    @Override
    public void onStopMirror(boolean currentPortrait, @NonNull SplitMirrorPosition position, boolean useAnim) {
        L.d(TAG, "onStopMirror: " + position);
        if (mStatusListener != null) {
            mStatusListener.onStopMirrorBegin(useAnim, position);
        }
        setVisibility(GONE);
        vImage.setImageBitmap(null);
        mMirrorRect = null;
        MediaProjectService.getInstance().setMirrorOverlayPosition(null, null, null, null);
        if (mStatusListener != null) {
            mStatusListener.onStopMirrorEnd(useAnim, position);
        }
    }

    /** A dialog on the car covers the mirror until it closes. */
    public void onDialogShow(@Nullable MirrorDialog dialog) {
        mDialog = dialog;
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    public void onDialogDismiss() {
        mDialog = null;
        if (getVisibility() == INVISIBLE && mMirrorRect != null) {
            setVisibility(VISIBLE);
        }
    }

    /** Tells the car where the mirror lies on its screen, for a car that draws it itself. */
    public void checkSetMirrorOverlayPosition() {
        Rect rect = mMirrorRect;
        if (rect == null || !SplitMirrorManager.getInstance().onMirroring()) {
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        MediaProjectService.getInstance().setMirrorOverlayPosition(new Point(location[0], location[1]),
                new Rect(0, 0, rect.width(), rect.height()), null, null);
    }

    /** START puts the mirror at the start edge, END at the end edge, the home beside it. */
    public final void applyPosition() {
        Rect rect = mMirrorRect;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (rect == null || params == null) {
            return;
        }
        params.width = rect.width();
        params.height = rect.height();
        boolean start = mPosition == SplitMirrorPosition.START;
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = (start ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL;
        } else if (params instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams constraint = (ConstraintLayout.LayoutParams) params;
            constraint.startToStart = start ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.UNSET;
            constraint.endToEnd = start ? ConstraintLayout.LayoutParams.UNSET : ConstraintLayout.LayoutParams.PARENT_ID;
        }
        setLayoutParams(params);
    }

    /** Takes the side the split mirror now stands on from the manager and moves there. */
    public void onSwitchPosition() {
        SplitMirrorPosition position = SplitMirrorManager.getInstance().getSplitMirrorPosition();
        if (position != null) {
            onSplitMirrorPositionChanged(position);
        }
    }

    public interface OnSplitMirrorStatusListener {
        void onStartMirrorBegin(boolean useAnim, @NonNull SplitMirrorPosition position, @NonNull Rect size);

        void onStartMirrorEnd(boolean useAnim, @NonNull SplitMirrorPosition position);

        void onStopMirrorBegin(boolean useAnim, @NonNull SplitMirrorPosition position);

        void onStopMirrorEnd(boolean useAnim, @NonNull SplitMirrorPosition position);

        /** The mirror is asked to move to the other side. */
        void onSwitchPosition();
    }
}
