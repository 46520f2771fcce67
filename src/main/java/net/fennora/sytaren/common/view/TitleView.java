package net.fennora.sytaren.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.StringRes;

/**
 * A simple title bar set up from TitleArguments: the title, and whether the help action shows.
 * Back is told to the TitleActionListener.
 */
public class TitleView extends CommonTitleView {

    /** Back from the title bar; a listener that overrides it may still call the (empty) default. */
    public static abstract class TitleActionListener {
        public void onClickBack() {
        }
    }

    public static class TitleArguments {
        @StringRes
        private int titleTextRes;
        private boolean helpShow = true;

        public void setTitleTextRes(@StringRes int titleTextRes) {
            this.titleTextRes = titleTextRes;
        }

        public void setHelpShow(boolean helpShow) {
            this.helpShow = helpShow;
        }
    }

    public TitleView(Context context) {
        super(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initArguments(TitleArguments arguments, TitleActionListener listener) {
        if (arguments.titleTextRes != 0) {
            setTitleText(arguments.titleTextRes);
        }
        if (arguments.helpShow) {
            setTvDoneVisible();
        }
        setOnTitleClickListener(new OnTitleClickListener() {
            @Override
            public void onClickTitleBack() {
                if (listener != null) {
                    listener.onClickBack();
                }
            }

            @Override
            public void onClickTitleCancel() {
            }

            @Override
            public void onClickTitleDone(boolean isDone) {
            }
        });
        setVisibility(View.VISIBLE);
    }
}
