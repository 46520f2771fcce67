/*
 * Shows the panic log in a scrollable text view with a back button and a delete button. The log
 * file is read on a shared thread pool while a loading dialog is shown. The result is then handed
 * back to the UI thread, which dismisses the dialog and sets the text. Delete removes the stored
 * log through L and clears the view.
 */
package net.fennora.sytaren.system.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.utils.SytarenDialogUtil;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.L;

public class PanicLogFragment extends BaseFragment {
    public static PanicLogFragment newInstance() {
        return new PanicLogFragment();
    }
    public TextView txt_log;
    @Override
    public String getSelfTag() {
        return "PanicLogFragment";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panic_log_fragment, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.iv_back).setOnClickListener(v -> mActivity.onBackPressed());
        txt_log = (TextView) view.findViewById(R.id.txt_panic_log);
        Button btnDelete = (Button) view.findViewById(R.id.btn_delete_log);
        // Loading starts before the delete listener is set; both belong to the same view, so a
        // delete during loading can be overwritten when the read finishes.
        loadContact();
        btnDelete.setOnClickListener(v -> {
            L.deletePanicLog();
            txt_log.setText("");

        });
    }

    public final void loadContact() {
        SytarenDialogUtil.show();
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> {
            // The read runs off the main thread; only notifyLoaded touches views.
            String log = L.readPanicLog();
            notifyLoaded(log);
        });
    }

    public final void notifyLoaded(String members) {
        // If the fragment has no activity by the time the read finishes, nothing is posted: the
        // text is not set and the dialog is not dismissed here.
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                SytarenDialogUtil.dismiss();
                txt_log.setText(members);
            });
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }
}
