/*
 * A non-cancelable mirror dialog that lists OTA update packages that have finished downloading and
 * offers a single confirm button. Callers add entries one at a time through
 * addDownloadCompleteData, which appends to the dialog's own adapter and resizes the list so it
 * shows at most three rows before scrolling. onCreate inflates the layout and binds the views, so
 * addDownloadCompleteData, setTitle and onThemeChanged all rely on onCreate having run first.
 * Pressing confirm dismisses the dialog and then hands the listener every item accumulated so far.
 */
package net.fennora.sytaren.common.ftp;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.List;

import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.base.mirror.DialogContainer;
import net.fennora.sytaren.common.base.mirror.EcMirrorDialog;
import net.fennora.sytaren.common.httpapi.model.CheckUpdateOtaUpdateData;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.OutlineProvider;

public class MirrorOtaDownloadCompeteDialog extends EcMirrorDialog {

    public TextView titleView, enterView;
    public ListView listView;
    public View rootView, bottomView;
    @Nullable
    public OnActionListener actionListener;
    public final MirrorOtaItemAdapter adapter = new MirrorOtaItemAdapter();

    public MirrorOtaDownloadCompeteDialog(@NonNull DialogContainer container) {
        super(container);
    }

    /**
     * Row count is capped at three. For example, with 5 items and a density of 2, rows is 3 and
     * the list is 3 × 108 = 324 px tall; with 1 item it is 108 px. The adapter is set again on
     * each call so the list shows the new item.
     */
    public void addDownloadCompleteData(@NonNull CheckUpdateOtaUpdateData data) {
        adapter.addItem(data);
        int size = adapter.getItems().size(), rows = size >= 3 ? 3 : size;
        // Converts 54dp to pixels using the current display metrics, so the row height matches
        // across screen densities.
        int itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, getResources().getDisplayMetrics());
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = itemHeight * rows;
        listView.setLayoutParams(layoutParams);
        listView.setAdapter(adapter);
    }

    /**
     * Returning false here and in cancelable() opts out of outside-touch and cancel dismissal, so
     * this dialog closes itself only through its confirm button.
     */
    @Override
    public boolean canceledOnTouchOutside() {
        return false;
    }

    @Override
    public boolean cancelable() {
        return false;
    }

    public void initView() {
        rootView = findViewById(R.id.root_dialog_view);
        titleView = findViewById(R.id.tv_title);
        listView = findViewById(R.id.lv_select);
        bottomView = findViewById(R.id.v_bottom);
        enterView = findViewById(R.id.tv_enter);
        enterView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog is dismissed before the listener runs. The listener receives the
                // adapter's backing list itself, not a copy.
                dismiss();
                if (actionListener != null) {
                    actionListener.onEnterClick(adapter.getItems());
                }
            }
        });
        // Clips the root view to a rounded rectangle using the r_2 corner radius.
        OutlineProvider.clipRoundRect(rootView, R.dimen.r_2);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContentView(R.layout.dialog_mirror_ota_download_complete);
        initView();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        rootView.setBackgroundColor(theme.color(R.color.c_popup_bg));
        bottomView.setBackgroundColor(theme.color(R.color.c_popup_btn));
        titleView.setTextColor(theme.color(R.color.c_t1));
        enterView.setTextColor(theme.color(R.color.c_t_popup));
    }

    /**
     * May be left null; the click handler checks for null before calling the listener.
     */
    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setTitle(@StringRes int title) {
        titleView.setText(title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public interface OnActionListener {

        void onEnterClick(List<CheckUpdateOtaUpdateData> items);
    }
}
