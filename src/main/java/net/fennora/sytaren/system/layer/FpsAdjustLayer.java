/*
 * Lets the user choose a phone frame-rate cap of 30 or 60, stored through SpUtil. onCreate binds
 * the two option rows and marks the stored value, using 30 when nothing is stored. A tap on the
 * other row saves the new cap, redraws the checks with setCheckResource and shows a dialog with
 * the please_restart_app text. A tap on the row already selected does nothing.
 */
package net.fennora.sytaren.system.layer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OutlineProvider;
import net.fennora.sytaren.utils.SpUtil;

public class FpsAdjustLayer extends BaseLayer {

    public ImageView vSwitchFps30;
    public LinearLayout vItemFps30;
    public TextView vTvFps30;
    public ImageView vSwitchFps60;
    public LinearLayout vItemFps60;
    public TextView vTvFps60;
    public TextView vTvFpsDesc;

    @Override
    public String TAG() {
        return "FpsAdjustLayer";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_fps_adjust;
    }

    @Override
    public void onCreate(@NonNull View v) {
        super.onCreate(v);
        vSwitchFps30 = v.findViewById(R.id.switch_fps_30);
        vItemFps30 = v.findViewById(R.id.item_fps_30);
        vTvFps30 = v.findViewById(R.id.tv_fps_30);
        vSwitchFps60 = v.findViewById(R.id.switch_fps_60);
        vItemFps60 = v.findViewById(R.id.item_fps_60);
        vTvFps60 = v.findViewById(R.id.tv_fps_60);
        vTvFpsDesc = v.findViewById(R.id.tv_fps_desc);

        vItemFps30.setOnClickListener(listener);
        vItemFps60.setOnClickListener(listener);
        OutlineProvider.clipRoundRect(vItemFps30, R.dimen.r_3);
        OutlineProvider.clipRoundRect(vItemFps60, R.dimen.r_3);
        // The default of 30 means the 30 row is checked when no value has been stored yet.
        setCheckResource(SpUtil.getMaxFPSOnPhone(getContext(), 30) == 30);
    }

    public OnSingleClickListener listener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            boolean isFps30 = R.id.item_fps_30 == v.getId();
            // Compares the tapped row with the stored cap. Example: stored 60, tapping the 30 row
            // gives true == false, so the change proceeds. Tapping the 60 row gives false ==
            // false, so it returns.
            if (isFps30 == (SpUtil.getMaxFPSOnPhone(getContext(), 30) == 30)) return;
            L.d(TAG(), "setProjectQualityType is30 = " + isFps30);
            // The new cap is stored at once. The dialog that follows only informs the user and
            // does not undo or confirm the change.
            SpUtil.setMaxFPSOnPhone(getContext(), isFps30 ? 30 : 60);
            setCheckResource(isFps30);

            MirrorStandardDialog progressDialog = DialogFactory.createPhoneDialog(MirrorStandardDialog.class);
            // The factory may return null, in which case the setting is saved with no prompt.
            if (progressDialog != null) {
                progressDialog.setContent(R.string.please_restart_app);
                progressDialog.setCenterEnterText(R.string.custom_keywords_dialog_ok);
                progressDialog.show();
            }
        }
    };

    private void setCheckResource(boolean is30) {
        // Reads the current theme on each call. Only the selected row gets the check drawable; the
        // other row's image is cleared with null.
        Theme theme = ThemeManager.get().getTheme(getContext());
        vSwitchFps30.setImageDrawable(is30 ? theme.drawable(getContext(), R.drawable.theme_ivi_personal_setting_selected) : null);
        vSwitchFps60.setImageDrawable(!is30 ? theme.drawable(getContext(), R.drawable.theme_ivi_personal_setting_selected) : null);

        vItemFps30.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        vItemFps60.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));

        vTvFps30.setTextColor(theme.color(R.color.c_t1));
        vTvFps60.setTextColor(theme.color(R.color.c_t1));

        vTvFpsDesc.setTextColor(theme.color(R.color.c_navy_w));
        vTvFpsDesc.setBackgroundColor(theme.color(R.color.c_w_bg));
    }
}
