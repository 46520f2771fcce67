package net.fennora.sytaren.system.dialogs;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.io.File;

import net.fennora.sytaren.common.base.mirror.DialogContainer;
import net.fennora.sytaren.common.base.mirror.EcMirrorDialog;
import net.fennora.sytaren.system.R;

/**
 * The phone dialog that asks which log file to share.
 */
public class WhichLogDialog extends EcMirrorDialog {
    private EcShareLogDialog.OnFileSelectListener mListener;

    public WhichLogDialog(@NonNull DialogContainer container) {
        super(container);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        File[] files = EcShareLogDialog.logFiles();
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        setContentView(R.layout.dialog_which_log);
        ListView listView = findViewById(R.id.lv_logs);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (mListener != null) {
                mListener.onSelect(files[position]);
            }
        });
    }

    public void setListener(EcShareLogDialog.OnFileSelectListener listener) {
        mListener = listener;
    }
}
