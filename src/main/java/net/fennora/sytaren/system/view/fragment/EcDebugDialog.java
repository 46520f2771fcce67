/*
 * Shows a text message in a themed, scrollable dialog and lets the user copy it to the clipboard
 * with a long press. onCreate inflates the layout and wires the long-press copy through initView.
 * setText and onThemeChanged then work on the views found there. The back key dismisses the
 * dialog, but a tap outside it does not.
 */
package net.fennora.sytaren.system.view.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.dialog.VirtualBaseDialog;
import net.fennora.sytaren.common.dialog.VirtualDialogLayer;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.L;

public class EcDebugDialog extends VirtualBaseDialog {
    public static String TAG = "EcDebugDialog";
    public TextView vMessage;
    public EcDebugDialog(@NonNull VirtualDialogLayer vdl) {
        super(vdl);
    }

    @Override
    public boolean cancelable() {
        return true;
    }

    @Override
    public boolean canceledOnTouchOutside() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The layout has to be set before initView, because initView looks up tv_message in it.
        setContentView(R.layout.dialog_ec_debug);
        initView();
    }

    public void initView() {
        vMessage = (TextView) findViewById(R.id.tv_message);
        vMessage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Any exception from the text or clipboard lookup is logged, and the long press
                // then counts as not handled.
                try {
                    String s = vMessage.getText().toString();
                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                    if (cm != null) {
                        ClipData clipData = ClipData.newPlainText("dump", s);
                        cm.setPrimaryClip(clipData);
                        Toast.makeText(getContext(), "已复制", Toast.LENGTH_SHORT).show();
                        // Returning true consumes the long press only after the text was actually
                        // placed on the clipboard.
                        return true;
                    }
                } catch (Exception e) {
                    L.e(TAG, e);
                }
                return false;
            }
        });
    }

    /**
     * vMessage is assigned only in initView, so this must be called after onCreate.
     */
    public void setText(String text) {
        this.vMessage.setText(text);
    }
    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        vMessage.setTextColor(theme.color(R.color.C_Pop_Text_Main));
        GradientDrawable gd = new GradientDrawable();
        // The panel background is opaque black on a dark theme and opaque white otherwise.
        if (theme.isDark()) {
            gd.setColor(Color.argb(255, 0x00, 0x00, 0x00));
        } else {
            gd.setColor(Color.argb(255, 0xff, 0xff, 0xff));
        }
        // The 4dp radius is converted to pixels for the current screen, so at a density of 2.0 it
        // becomes 8px.
        gd.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        findViewById(R.id.scroll_view).setBackground(gd);
    }
}
