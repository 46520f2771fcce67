package net.fennora.sytaren.common.base.mirror;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.R;
import net.fennora.sytaren.common.inter.StandardOnActionListener;

/**
 * The new-version dialog: the version and its change log, with update (download, or install when
 * the package is already here) and later. A forced update offers no "later".
 */
public class MirrorNewVersionUpdateDialog extends MirrorStandardDialog {

    public interface OnActionListener {
        void onCancel();

        void onUpdate();
    }

    public MirrorNewVersionUpdateDialog(@NonNull DialogContainer container) {
        super(container);
    }

    /** local: the package is downloaded already; forced: the update can't be put off. */
    public void setLocal(boolean local, boolean forced) {
        setEnterText(local ? R.string.new_version_install : R.string.new_version_update);
        if (forced) {
            setCenterEnterText(local ? R.string.new_version_install : R.string.new_version_update);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    public void setChangeLog(String versionName, String changeLog) {
        setTitle(getResources().getString(R.string.new_version_title, versionName));
        setContent(changeLog);
    }

    public void setActionListener(@Nullable OnActionListener listener) {
        setActionListener(new StandardOnActionListener() {
            @Override
            public void onEnterClick() {
                if (listener != null) {
                    listener.onUpdate();
                }
            }

            @Override
            public void onCenterEnterClick() {
                onEnterClick();
            }

            @Override
            public void onCancelClick() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }
}
