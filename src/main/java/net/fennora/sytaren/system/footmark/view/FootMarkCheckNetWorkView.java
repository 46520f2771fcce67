package net.fennora.sytaren.system.footmark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;

/**
 * Stands in for a page that needs the network while there is none; a tap asks the page to try
 * again.
 */
public class FootMarkCheckNetWorkView extends FrameLayout {

    public interface OnRefreshActionListener {
        void onClickRefresh();
    }

    private OnRefreshActionListener mListener;

    public FootMarkCheckNetWorkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView hint = new TextView(context);
        hint.setText(R.string.check_net_work_refresh);
        hint.setGravity(Gravity.CENTER);
        addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(android.view.View v) {
                if (mListener != null) {
                    mListener.onClickRefresh();
                }
            }
        });
        setVisibility(GONE);
    }

    public void setOnRefreshListener(OnRefreshActionListener listener) {
        mListener = listener;
    }

    public void notOpenNetWork() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
