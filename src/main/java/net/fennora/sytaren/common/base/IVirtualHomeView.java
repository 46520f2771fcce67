/*
 * Base FrameLayout for a home view whose owner forwards lifecycle events to it through the
 * abstract callbacks. It also offers a shared helper that gates an action behind notification
 * access, either running it at once or after the user confirms a dialog.
 */
package net.fennora.sytaren.common.base;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.common.inter.StandardOnActionListener;

public abstract class IVirtualHomeView extends FrameLayout {
    public IVirtualHomeView(Context context) {
        super(context);
    }

    public IVirtualHomeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IVirtualHomeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestroy();

    public abstract void onNavigationMapFragmentCreate();


    /**
     * Runs the action at once when access is on; otherwise it runs only if the user confirms the
     * dialog.
     */
    public void showReadNotificationDialog(Runnable action, boolean isNotificationEnable) {
        if (isNotificationEnable) {
            // action must be non-null on this path; only the dialog path checks it.
            action.run();
        } else {
            MirrorStandardDialog dialog = DialogFactory.createPhoneDialog(MirrorStandardDialog.class);
            // When the factory returns no dialog, nothing is shown and the action never runs.
            if (dialog != null) {
                dialog.setTitle(R.string.d_permission_content_notifybar);
                dialog.setContent(R.string.apply_notification_access);
                dialog.setActionListener(new StandardOnActionListener() {
                    @Override
                    public void onEnterClick() {
                        if (action != null) {
                            action.run();
                        }
                    }
                });
                // Taps outside the dialog do not cancel it, and false is passed for dismissing it
                // when a projection connects.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setDismissOnProjectionConnected(false);
                dialog.show();
            }
        }
    }
}
