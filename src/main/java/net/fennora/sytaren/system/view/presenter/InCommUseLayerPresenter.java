package net.fennora.sytaren.system.view.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.inter.InCommonUseView;
import net.fennora.sytaren.utils.SpUtil;

/**
 * The common destinations (0 home, 1 company) and the two VIP phone numbers, kept in the
 * preferences; every change is reported back to the view.
 */
public class InCommUseLayerPresenter {
    public static final String KEY_DESTINATION = "common_use_destination_";
    public static final String KEY_VIP = "common_use_vip_";

    private final Context context;
    private InCommonUseView view;
    private boolean canbeRepeatedly;

    public InCommUseLayerPresenter(Context context, InCommonUseView view) {
        this.context = context;
        this.view = view;
    }

    public void init() {
        for (int i = 0; i < 2; i++) {
            report(KEY_DESTINATION, i);
            report(KEY_VIP, i);
        }
    }

    private void report(String key, int index) {
        if (view == null) {
            return;
        }
        String value = SpUtil.getString(context, key + index, "");
        if (KEY_DESTINATION.equals(key)) {
            view.onDestinationChanged(index, value);
        } else {
            view.onVipChanged(index, value);
        }
    }

    private void save(String key, int index, String value) {
        SpUtil.put(context, key + index, value);
        report(key, index);
    }

    /** Whether the same phone number may be set in both VIP slots. */
    public void setCanbeRepeatedly(boolean repeatedly) {
        canbeRepeatedly = repeatedly;
    }

    public void clearDestination(int index) {
        save(KEY_DESTINATION, index, "");
    }

    public void clearVipPhone(int index) {
        save(KEY_VIP, index, "");
    }

    public void editAddress(int index) {
        edit(index == 0 ? R.string.click_setting_home : R.string.click_setting_company, InputType.TYPE_CLASS_TEXT,
                SpUtil.getString(context, KEY_DESTINATION + index, ""), text -> save(KEY_DESTINATION, index, text));
    }

    public void editVip(int index, Object current) {
        edit(index == 0 ? R.string.vip_1 : R.string.vip_2, InputType.TYPE_CLASS_PHONE,
                current == null ? "" : current.toString(), text -> {
                    String other = SpUtil.getString(context, KEY_VIP + (1 - index), "");
                    if (!canbeRepeatedly && !text.isEmpty() && text.equals(other)) {
                        return;
                    }
                    save(KEY_VIP, index, text);
                });
    }

    private interface OnText {
        void onText(String text);
    }

    private void edit(int title, int inputType, String current, OnText onText) {
        EditText input = new EditText(context);
        input.setInputType(inputType);
        input.setText(current);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> onText.onText(input.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void destroy() {
        view = null;
    }
}
