package net.fennora.sytaren.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * The pull-to-refresh header of a car list.
 */
public class ListRefreshHeaderView extends BaseListRefreshView {

    public ListRefreshHeaderView(Context context) {
        this(context, null);
    }

    public ListRefreshHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
