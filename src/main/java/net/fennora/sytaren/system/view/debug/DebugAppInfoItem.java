/*
 * Debug row that inflates its layout and, while it is being built, fills one text view with the
 * formatted version information from DebugManager. It also holds an action listener that a host
 * can set for sharing a file or opening more options.
 */
package net.fennora.sytaren.system.view.debug;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.File;

import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.system.R;

public class DebugAppInfoItem extends ConstraintLayout {
    public OnActionListener actionListener;

    public final TextView vAppInfo;

    public DebugAppInfoItem(@NonNull Context context) {
        this(context, null);
    }

    public DebugAppInfoItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DebugAppInfoItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.debug_app_info_item, this);
        vAppInfo = findViewById(R.id.tv_app_info);
        initText();
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The constructor calls this once, after vAppInfo has been found, because calling it earlier
     * would hit a null view. It is public, so a host can call it again to refresh the text.
     */
    public final void initText() {
        vAppInfo.setText(DebugManager.getFormatVersionInfo(getContext()));
    }

    public interface OnActionListener {

        void shareFile(File file);

        void onOpenMoreClick();

    }
}
