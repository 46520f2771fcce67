/*
 * Runs a dial pad tab. Key presses from DialView are inserted into inputEdit at the cursor. Every
 * text change passes through InputWatcher, which restores the cursor, shows or hides the delete
 * button and runs a T9 contact search whose results fill searchResults for the list adapter. The
 * dial key calls the typed number, naming it when it exactly matches a search result, and then
 * clears the input; with empty input it fills in a number from the call-log listener. The delete
 * button removes the selection or the character before the cursor.
 */
package net.fennora.sytaren.phone.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.phone.R;
import net.fennora.sytaren.phone.adapter.LayerPhoneContactAdapter;
import net.fennora.sytaren.phone.helper.CustomContactsHelper;
import net.fennora.sytaren.phone.layer.DialView;
import net.fennora.sytaren.phone.listener.PhoneTab;
import net.fennora.sytaren.phone.model.CallLogUnit;
import net.fennora.sytaren.phone.model.CustomContact;
import net.fennora.sytaren.phone.utils.PhoneStatUtils;
import net.fennora.sytaren.phone.utils.PhoneUtils;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.BacKMirrorTools;
import net.fennora.sytaren.utils.GeneralUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.OutlineProvider;
import net.fennora.sytaren.view.NumberKeyboardView;

public class PhoneDialView extends PhoneTab{
    public EditText inputEdit;
    public ImageView deleteButton;

    public ListView searchListView;

    /**
     * The adapter is built on this list, and searchContacts clears and refills it in place.
     */
    public final List<CustomContact> searchResults = new ArrayList<>();

    protected DialView vDialView;

    public LayerPhoneContactAdapter contactAdapter;

    @Nullable
    public OnCallLogListener callLogListener;

    public void setOnCallLogListener(OnCallLogListener listener) {
        callLogListener = listener;
    }


    /**
     * Set in onTextChanged to the end of the changed text and applied in afterTextChanged, so the
     * cursor stays where the edit happened.
     */
    public int cursorPosition;
    @Override
    public void onCreate() {
        vDialView = findViewById(R.id.layer_rl_dail_layout);
        inputEdit = findViewById(R.id.et_input);
        inputEdit.setHint(R.string.dial_input_hint);
        deleteButton = findViewById(R.id.iv_delete);
        searchListView = findViewById(R.id.layer_lv_search_contact);
        vDialView.setDialViewCallback(new DialPadCallback(this));

        deleteButton.setOnClickListener(new DeleteCharClick(this, 0));

        // The watcher is attached before contactAdapter exists, which is why searchContacts checks
        // the adapter for null.
        inputEdit.addTextChangedListener(new InputWatcher(this));


        // Suppresses the soft keyboard, because digits come from the on-screen pad.
        NumberKeyboardView.hideEditTextKeyboard(inputEdit);
        OutlineProvider.clipRoundRect(inputEdit, getResources().getDimension(R.dimen.r_3));  //设置区域剪裁
        //禁用复制粘贴
        BacKMirrorTools.Companion.disableCopyAndPaste(inputEdit);
        BacKMirrorTools.Companion.disablePop(inputEdit);


        contactAdapter = new LayerPhoneContactAdapter(getContext(), searchResults, true);
        searchListView.setAdapter(contactAdapter);
        // Lets the adapter empty the input. The watcher then searches with empty text and the full
        // contact list returns.
        contactAdapter.setClearInputListener(this::resetInput);

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Emptying the text fires InputWatcher, which hides the search list and resets the results.
     */
    public static void clearInput(PhoneDialView view) {
        getInputEdit(view).setText("");
    }
    private void resetInput() {
        inputEdit.setText("");
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        vDialView.onThemeChanged(theme);
        inputEdit.setTextColor(theme.color(R.color.c_t1));
        inputEdit.setHintTextColor(theme.color(R.color.c_t2));
        inputEdit.setBackgroundColor(theme.color(R.color.C_List_Bg_p));
        GeneralUtil.setEditTextCursorDrawable(inputEdit, theme.drawable(getContext(), R.drawable.theme_edittext_cursor));
        deleteButton.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_tel_title_ic_backspace));

        // Rebinds the visible rows so they use the new theme.
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public String TAG() {
        return "PhoneDialView";
    }

    @Override
    public int getLayoutId() {
        // The layout is picked from the orientation at inflate time.
        if (OrientationManager.get().isLand(getContext())) {
            return R.layout.view_dial_land;
        } else {
            return R.layout.view_dial;
        }
    }

    public PhoneDialView(@NonNull Context context) {
        super(context);
    }

    /**
     * 搜索联系人
     * @param searchNum 搜索的联系人电话
     */
    public static void searchContacts(PhoneDialView view, String searchNum) {
        if (TextUtils.isEmpty(searchNum)) {
            CustomContactsHelper.getInstance().parseT9InputSearchContacts(null);
        } else {
            CustomContactsHelper.getInstance().parseT9InputSearchContacts(searchNum);
        }
        boolean isShow = !TextUtils.isEmpty(searchNum);
        view.searchListView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        view.searchResults.clear();
        List<CustomContact> contactList = null;
        if (isShow) {
            contactList = CustomContactsHelper.getInstance().getmSearchContacts();
            if (contactList != null) {
                view.searchResults.addAll(contactList);
            }
        } else {
            contactList = CustomContactsHelper.getInstance().getCustomContactList();
            L.i(view.TAG(), "size=" + contactList.size());
            view.searchResults.addAll(contactList);
        }
        if (view.contactAdapter != null) {
            view.contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除单个元素
     */
    public static void deleteChar(PhoneDialView view) {
        if (getInputEdit(view).getText().toString().length() > 0) {
            if (getInputEdit(view).getSelectionEnd() > getInputEdit(view).getSelectionStart()) {
                getInputEdit(view).getText().delete(getInputEdit(view).getSelectionStart(), getInputEdit(view).getSelectionEnd());
            } else {
                if (getInputEdit(view).getSelectionStart() == 0) return;
                getInputEdit(view).getText().delete(getInputEdit(view).getSelectionStart() - 1, getInputEdit(view).getSelectionStart());
            }
        }
    }

    /**
     * Records a stat event, then calls the number. The name comes from the first search result
     * whose number equals the input exactly, otherwise it is empty. isLand is 1 only when the host
     * context is not an Activity.
     */
    public void dialPhone() {
        PhoneStatUtils.onEvent(this.getContext(), "手动输号");
        String number = getInputEdit(this).getText().toString();
        int isLand = 0;
        if (!(getContext() instanceof Activity)) {
            isLand = 1;
        }
        if (searchResults.size() > 0) {
            for (CustomContact customContact : searchResults) {
                if (customContact.getNumber() != null && customContact.getNumber().equals(number)) {
                    String name = customContact.getName();
                    PhoneUtils.clickCallPhone(this.getContext(), name, number, isLand);
                    return;
                }
            }
        }
        String name = "";
        PhoneUtils.clickCallPhone(this.getContext(), name, number, isLand);
    }

    @Override
    public void show() {
        super.show();
    }

    public static EditText getInputEdit(PhoneDialView view) {
        return view.inputEdit;
    }

    public static OnCallLogListener getCallLogListener(PhoneDialView view) {
        return view.callLogListener;
    }

    public static int setCursorPosition(PhoneDialView view, int position) {
        view.cursorPosition = position;
        return position;
    }

    public static int getCursorPosition(PhoneDialView view) {
        return view.cursorPosition;
    }

    public static ImageView getDeleteButton(PhoneDialView view) {
        return view.deleteButton;
    }

    /**
     * Supplies a call-log entry whose number prefills the input when dial is pressed on empty
     * text.
     */
    public interface OnCallLogListener {
        @Nullable
        CallLogUnit getCallLogUnit();
    }

    static class DialPadCallback implements DialView.DiaviewCallback {

        public final PhoneDialView phoneDialView;

        public DialPadCallback(PhoneDialView phoneDialView) {
            this.phoneDialView = phoneDialView;
        }

        @Override // net.fennora.sytaren.phone.layer.DialView.DiaviewCallback
        public void addSingleDialCharacter(String str) {
            if (!TextUtils.isEmpty(str)) {
                PhoneDialView.getInputEdit(this.phoneDialView).getText().insert(PhoneDialView.getInputEdit(this.phoneDialView).getSelectionStart(), str);
            }
        }

        @Override
        public void dial() {
            String num = PhoneDialView.getInputEdit(this.phoneDialView).getText().toString();
            if (!TextUtils.isEmpty(num)) {
                this.phoneDialView.dialPhone();
                PhoneDialView.clearInput(this.phoneDialView);
            } else {
                if (PhoneDialView.getCallLogListener(this.phoneDialView) != null) {
                    CallLogUnit callLogUnit = PhoneDialView.getCallLogListener(this.phoneDialView).getCallLogUnit();
                    if (callLogUnit != null) {
                        PhoneDialView.getInputEdit(this.phoneDialView).setText(callLogUnit.getNumber());
                    }
                }
            }
        }
    }

    static class DeleteCharClick extends OnSingleClickListener {
        public final PhoneDialView phoneDialView;

        public DeleteCharClick(PhoneDialView phoneDialView, int i) {
            super(i);
            this.phoneDialView = phoneDialView;
        }

        @Override
        public void onSingleClick(View paramView) {
            PhoneDialView.deleteChar(this.phoneDialView);
        }
    }

    static class InputWatcher implements TextWatcher {
        public final PhoneDialView phoneDialView;

        public InputWatcher(PhoneDialView phoneDialView) {
            this.phoneDialView = phoneDialView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            L.i(this.phoneDialView.TAG(), "beforeTextChanged: " + start + "---" + count + "---" + after);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            PhoneDialView.setCursorPosition(this.phoneDialView, start + count);
            L.i(this.phoneDialView.TAG(), "onTextChanged=" + start + "---" + before + "---" + count);
        }

        @Override
        public void afterTextChanged(@NonNull Editable editable) {
            // Restoring the cursor here keeps it at the edit point after inserts, deletions and
            // whole-text replacements.
            PhoneDialView.getInputEdit(this.phoneDialView).setSelection(PhoneDialView.getCursorPosition(this.phoneDialView));
            PhoneDialView.getDeleteButton(this.phoneDialView).setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
            // 搜索本地电话簿
            PhoneDialView.searchContacts(this.phoneDialView, editable.toString());
        }
    }
}
