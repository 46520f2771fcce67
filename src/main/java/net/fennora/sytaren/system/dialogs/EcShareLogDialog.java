package net.fennora.sytaren.system.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import net.fennora.sytaren.utils.FileStorageManager;

/**
 * Lists the app's log files, newest first; the one tapped goes to the listener.
 */
public class EcShareLogDialog extends Dialog {

    public interface OnFileSelectListener {
        void onSelect(File file);
    }

    private OnFileSelectListener mListener;

    public EcShareLogDialog(@NonNull Context context, View anchor) {
        super(context);
        File[] files = logFiles();
        ListView listView = new ListView(context);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (mListener != null) {
                mListener.onSelect(files[position]);
            }
        });
        setContentView(listView);
    }

    /** The files of the log folder, newest first. */
    public static File[] logFiles() {
        File[] files = FileStorageManager.getLogDir().listFiles(File::isFile);
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        return files;
    }

    public void setListener(OnFileSelectListener listener) {
        mListener = listener;
    }
}
