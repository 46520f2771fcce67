package net.fennora.sytaren.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;

/**
 * Empty state of a car list page: an image by kind (1: network error, 3: no data) and a text; a
 * tap retries through the NoNetWorkListener.
 */
public class MirrorCommonEmptyView extends LinearLayout implements OnThemeChangedListener {

    public static final int TYPE_NETWORK_ERROR = 1;
    public static final int TYPE_NO_DATA = 3;

    public final ImageView vImage;
    public final TextView vContent;
    public int mType = TYPE_NO_DATA;
    public boolean mDark = true;
    @Nullable
    public NoNetWorkListener mListener;

    public MirrorCommonEmptyView(Context context) {
        this(context, null);
    }

    public MirrorCommonEmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        vImage = new ImageView(context);
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        addView(vImage, new LayoutParams(size, size));
        vContent = new TextView(context);
        vContent.setGravity(Gravity.CENTER);
        addView(vContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> {
            if (mListener != null) {
                mListener.clickCallBack();
            }
        });
        updateColors();
    }

    public void setVisible(int visibility) {
        setVisibility(visibility);
    }

    public void setClickListener(@Nullable NoNetWorkListener listener) {
        mListener = listener;
    }

    public void switchNoNetworkContent() {
        setContent(R.string.mirror_no_network, TYPE_NETWORK_ERROR);
    }

    public void setContent(@StringRes int content, int type) {
        mType = type;
        vContent.setText(content);
        vImage.setVisibility(VISIBLE);
        updateColors();
    }

    public void initContent(@StringRes int content, int type, @NonNull Theme theme) {
        setContent(content, type);
        onThemeChanged(theme);
    }

    public void showContentWithoutImg(String content) {
        vContent.setText(content);
        vImage.setVisibility(GONE);
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        mDark = theme.isDark();
        updateColors();
    }

    public final void updateColors() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        // Red for a network error, grey for no data.
        shape.setColor(mType == TYPE_NETWORK_ERROR ? 0xFFE0524A : 0xFF9AA0A6);
        vImage.setImageDrawable(shape);
        vContent.setTextColor(mDark ? 0xFFFFFFFF : 0xFF202124);
    }

    public interface NoNetWorkListener {
        void clickCallBack();
    }
}
