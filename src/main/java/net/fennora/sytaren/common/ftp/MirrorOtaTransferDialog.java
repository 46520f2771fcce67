/*
 * A non-cancelable mirror dialog that lists OTA packages chosen for transfer and offers cancel and
 * confirm buttons. setTransferDataList appends the given list to the dialog's adapter and attaches
 * the adapter to the list. Confirm dismisses the dialog and passes every item to the listener;
 * cancel dismisses it and calls onCancel. During view setup the list's maximum height is capped at
 * a share of the container height minus twice the title height, so a long list scrolls inside the
 * dialog. onCreate must run before any setter touches the views.
 */
package net.fennora.sytaren.common.ftp;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.List;

import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.base.mirror.DialogContainer;
import net.fennora.sytaren.common.base.mirror.EcMirrorDialog;
import net.fennora.sytaren.common.httpapi.model.CheckUpdateOtaUpdateData;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.DimenUtil;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.OutlineProvider;

public class MirrorOtaTransferDialog extends EcMirrorDialog {

    public TextView titleView, enterView, cancelView;
    public ConstraintLayout rootLayout;
    public View dividerView;
    public ListView listView;
    @Nullable
    public OnActionListener actionListener;
    public final MirrorOtaItemAdapter adapter = new MirrorOtaItemAdapter();

    public MirrorOtaTransferDialog(@NonNull DialogContainer container) {
        super(container);
    }

    /**
     * Returning false here and in cancelable() leaves the cancel and confirm buttons as the
     * dialog's own ways to close.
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
        rootLayout = findViewById(R.id.root_dialog_view);
        titleView = findViewById(R.id.tv_title);
        listView = findViewById(R.id.lv_select);
        dividerView = findViewById(R.id.line_divider);
        cancelView = findViewById(R.id.tv_cancel);
        enterView = findViewById(R.id.tv_enter);
        cancelView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Both handlers dismiss the dialog before notifying, and each does nothing further
                // when no listener is set.
                dismiss();
                if (actionListener != null) {
                    actionListener.onCancel();
                }
            }
        });
        enterView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
                if (actionListener != null) {
                    actionListener.onEnterClick(adapter.getItems());
                }
            }
        });
        OutlineProvider.clipRoundRect(rootLayout, R.dimen.r_2);
        // The rate is 0.5 only in landscape when the mirror screen type is 2; every other case
        // uses 0.8.
        float rate = OrientationManager.get().isLand(getContext()) && OrientationManager.get().getMirrorScreenType() == 2 ? 0.5f : 0.8f;
        float titleHeight = DimenUtil.getDimension(getContext(), R.dimen.mirror_dialog_title_height) * 2f;
        // Worked example: with a container height of 1000 px, a rate of 0.8 and a 60 px title
        // dimension, titleHeight is 120 and the cap is 800 − 120 = 680 px.
        int listViewMaxHeight = (int) (getContainerSize().height() * rate - titleHeight);
        // Cloning copies the layout's existing constraints, so applying the set changes only the
        // list's maximum height.
        ConstraintSet set = new ConstraintSet();
        set.clone(rootLayout);
        set.constrainMaxHeight(R.id.lv_select, listViewMaxHeight);
        set.applyTo(rootLayout);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContentView(R.layout.dialog_mirror_ota_transfer);
        initView();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        rootLayout.setBackgroundColor(theme.color(R.color.c_popup_bg));
        titleView.setTextColor(theme.color(R.color.c_t1));
        cancelView.setTextColor(theme.color(R.color.c_t1));
        enterView.setTextColor(theme.color(R.color.c_t_popup));
        dividerView.setBackgroundColor(theme.color(R.color.c_l4));
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setTitle(@StringRes int title) {
        titleView.setText(title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Each call appends to what the adapter already holds; calling it twice shows both lists.
     */
    public void setTransferDataList(List<CheckUpdateOtaUpdateData> dataList) {
        adapter.addItems(dataList);
        listView.setAdapter(adapter);
    }

    public interface OnActionListener {

        void onEnterClick(List<CheckUpdateOtaUpdateData> items);

        void onCancel();
    }
}
