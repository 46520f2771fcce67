package net.fennora.sytaren.common.base.mirror;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.inter.StandardOnActionListener;

/**
 * The navigation service terms the user accepts on the car before navigation starts: agree goes on
 * (onSure), cancel or any other close leaves it unstarted.
 */
public class MirrorNaviProtocolDialog extends MirrorStandardDialog {

    /** What the navigation waiting for the terms hears. */
    public abstract static class OnActionListener {
        /** The user agreed. */
        public abstract void onSure();

        /** The user refused (cancel). */
        public void onRefuse() {
        }
    }

    public MirrorNaviProtocolDialog(@NonNull DialogContainer container) {
        super(container);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setCanceledOnTouchOutside(false);
        setTitle(R.string.navi_protocol_title);
        setContent(R.string.navi_protocol_content);
        setCancelText(R.string.easy_conn_dialog_cancel);
        setEnterText(R.string.navi_protocol_agree);
    }

    public void setActionListener(@Nullable OnActionListener listener) {
        setActionListener(listener == null ? null : new StandardOnActionListener() {
            @Override
            public void onEnterClick() {
                listener.onSure();
            }

            @Override
            public void onCancelClick() {
                listener.onRefuse();
            }
        });
    }
}
