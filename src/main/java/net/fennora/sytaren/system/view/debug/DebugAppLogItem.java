/*
 * Debug row with buttons that share logs, open the panic log, zip and share the directory returned
 * by IFlytekUnZipUtil.getActiveDir(), and show a system dump, plus one checkbox. Opening, sharing
 * and checkbox toggles go to an OnActionListener set by the host, which does the actual viewing or
 * sharing; the item only gathers data and shows dialogs. Each of the two dialogs it opens is kept
 * in a field that its own dismiss listener clears, so onDetachedFromWindow closes only a dialog
 * that is still showing. Zipping runs on a worker thread, and its result is handed back on the
 * main thread before the listener is called.
 */
package net.fennora.sytaren.system.view.debug;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.io.File;
import java.util.Set;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.MirrorLoadingUtils;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.iflytek.IFlytekUnZipUtil;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.dialogs.EcShareLogDialog;
import net.fennora.sytaren.system.dialogs.EcSimpleDebugDialog;
import net.fennora.sytaren.utils.FileStorageManager;
import net.fennora.sytaren.utils.L;

public class DebugAppLogItem extends ConstraintLayout {
    public static final String TAG = "DebugAppLogItem";
    public final MaterialButton vShareIflytekLog;
    public final MaterialButton btnPanicLog;
    public final MaterialButton btnShareLog;
    public final MaterialCheckBox vCheckBox;

    public EcShareLogDialog dialog;
    public EcSimpleDebugDialog simpleDebugDialog;
    public final MaterialButton btnDumpSys;

    public DebugAppLogItem(@NonNull Context context) {
        this(context, null);
    }

    public DebugAppLogItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DebugAppLogItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.debug_share_log_item, this);

        btnDumpSys = findViewById(R.id.btn_dump_sys);
        vShareIflytekLog = findViewById(R.id.btn_share_iflytek_log);
        btnPanicLog = findViewById(R.id.btn_view_panic_log);
        btnShareLog = findViewById(R.id.btn_share_log);
        vCheckBox = findViewById(R.id.v_checked);

        initListener();
    }

    /**
     * Dismisses any dialog still open so that it does not outlive the view's window. A field is
     * non-null only between show and dismiss, because each dialog's dismiss listener sets its own
     * field back to null.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (dialog != null)
            dialog.dismiss();
        if (simpleDebugDialog != null) {
            simpleDebugDialog.dismiss();
        }
    }

    private void initListener() {
        vCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
        btnPanicLog.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mActionListener != null) {
                    mActionListener.openPanicLog();
                }
            }
        });
        btnShareLog.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                L.e(TAG, "share log", true);
                VMBridge.getImpl().writeLog(TAG + " share log, [FLUSH LOG]", true);
                // A new dialog is built on every click, and the item itself is passed in. When the
                // dialog reports a file, the dialog is dismissed and the file is passed on to the
                // host listener, if one is set.
                dialog = new EcShareLogDialog(getContext(), DebugAppLogItem.this);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setListener(file -> {
                    dialog.dismiss();
                    if (mActionListener != null) {
                        mActionListener.shareLog(file);
                    }
                });
                // Clearing the field on dismiss stops onDetachedFromWindow from dismissing a
                // dialog that is already gone.
                dialog.setOnDismissListener(d -> dialog = null);
                dialog.show();
            }
        });
        vShareIflytekLog.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The loading indicator stays up until the zip callback reaches the main thread.
                // The zip itself runs on a worker thread so the UI thread is not blocked.
                MirrorLoadingUtils.show(getContext());
                CBThreadPoolExecutor.runOnSubThread(() -> {
                    String zipName = "Active.zip";
                    // The callback is posted to the main thread whichever thread zipDir calls it
                    // on, because it dismisses the loading view and calls into the host listener.
                    FileStorageManager.zipDir(IFlytekUnZipUtil.getActiveDir(), zipName, (zipFile) ->
                            CBThreadPoolExecutor.runOnMainThread(() -> {
                                MirrorLoadingUtils.dismiss();
                                if (mActionListener != null) {
                                    mActionListener.shareLog(zipFile);
                                }
                            }));
                });
            }
        });
        btnDumpSys.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Joins the dump text of three services, then a thread count, then one line per
                // live JVM thread giving its toString and state. For example, with three threads
                // the text ends with "Threads: 3" followed by three lines.
                StringBuilder builder = new StringBuilder(PXCService.getInstance(getContext()).dump());
                builder.append("\n").append(MediaProjectService.getInstance().dump());
                builder.append("\n").append(MusicPlayerStatusManager.dump());
                Set<Thread> threads = Thread.getAllStackTraces().keySet();
                builder.append("\nThreads: ").append(threads.size()).append("\n");
                for (Thread t : threads) {
                    builder.append(t).append(":").append(t.getState()).append("\n");
                }
                // Shows the collected text in a simple dialog. As with the share dialog, the field
                // is cleared on dismiss so that detaching closes only a dialog that is still open.
                if (builder.length() > 0) {
                    simpleDebugDialog = new EcSimpleDebugDialog(getContext(), DebugAppLogItem.this);
                    simpleDebugDialog.setText(builder.toString());
                    simpleDebugDialog.setOnDismissListener(d -> simpleDebugDialog = null);
                    simpleDebugDialog.show();
                }
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so this is already set when initListener
     * registers it. Keeping one instance lets setChecked reattach exactly this object.
     */
    public final CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mActionListener != null) {
                mActionListener.onChecked(isChecked);
            }
        }
    };

    /**
     * Detaches the listener while setting the state, so a change made in code is not reported to
     * the host as a user toggle, then puts the same listener back.
     */
    public void setChecked(boolean isChecked) {
        vCheckBox.setOnCheckedChangeListener(null);
        vCheckBox.setChecked(isChecked);
        vCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
    }

    /**
     * Null until the host sets it; every callback site checks for null, so events that arrive
     * earlier are dropped.
     */
    public OnActionListener mActionListener;

    public void setOnActionListener(OnActionListener mActionListener) {
        this.mActionListener = mActionListener;
    }

    public interface OnActionListener {
        void openPanicLog();

        void shareLog(File file);

        void onChecked(boolean isChecked);
    }
}
