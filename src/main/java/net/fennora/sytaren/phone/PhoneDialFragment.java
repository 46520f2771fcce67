/*
 * Runs the dial pad page: key presses edit a number field, each edit runs a T9 search through the
 * CustomContactsHelper singleton, and tapping a result or the dial button places a call through
 * PhoneUtils. initView wires the twelve keys, delete and back buttons, the text watcher and the
 * list and dial clicks, fixes the layout so the keypad sits at the bottom, then calls initData.
 * initData loads contacts when READ_CONTACTS is held, or shows the permission view and registers a
 * callback that loads them once granted. Contact results are copied into the contacts list shared
 * with DialSearchAdapter. callLogs, filled by setCallLog, supplies the number put into an empty
 * field when dial is pressed.
 */
package net.fennora.sytaren.phone;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.bridge.VoiceBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.phone.adapter.DialSearchAdapter;
import net.fennora.sytaren.phone.helper.CustomContactsHelper;
import net.fennora.sytaren.phone.listener.LoadCustomContactsListener;
import net.fennora.sytaren.phone.model.CallLogUnit;
import net.fennora.sytaren.phone.model.CustomContact;
import net.fennora.sytaren.phone.utils.PhoneStatUtils;
import net.fennora.sytaren.phone.utils.PhoneUtils;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.PermissionCheck;

/**
 * 拨打电话页面
 */
public final class PhoneDialFragment extends PhoneBaseFragment implements View.OnLongClickListener, LoadCustomContactsListener {

    public EditText inputEditText;
    public ImageView dialView;
    public ImageView deleteView;
    public TextView noticeText;
    public TextView titleView;
    public ImageView backView;

    public RelativeLayout topLayout;
    public PhonePermissionView permissionView;

    public RelativeLayout t9Layout;
    public RelativeLayout listLayout;

    public ListView searchListView;
    @Nullable
    public DialSearchAdapter searchAdapter;
    public List<CustomContact> contacts;
    public ProgressBar progressBar;
    /**
     * 拨号键盘
     */
    public static final int[] dialButtonIds = {
            R.id.tv_phone_dial_num1,
            R.id.tv_phone_dial_num2,
            R.id.tv_phone_dial_num3,
            R.id.tv_phone_dial_num4,
            R.id.tv_phone_dial_num5,
            R.id.tv_phone_dial_num6,
            R.id.tv_phone_dial_num7,
            R.id.tv_phone_dial_num8,
            R.id.tv_phone_dial_num9,
            R.id.tv_phone_dial_numstar,
            R.id.tv_phone_dial_numzero,
            R.id.tv_phone_dial_numjing};

    public int searchToken;
    @NonNull
    public OnSingleClickListener clickListener = new OnSingleClickListener(0) {
        @Override
        public void onSingleClick(@NonNull View v) {
            int viewId = v.getId();
            if (viewId == dialButtonIds[0] || viewId == dialButtonIds[1] || viewId == dialButtonIds[2] || viewId == dialButtonIds[3]
                    || viewId == dialButtonIds[4] || viewId == dialButtonIds[5] || viewId == dialButtonIds[6] || viewId == dialButtonIds[7]
                    || viewId == dialButtonIds[8] || viewId == dialButtonIds[9] || viewId == dialButtonIds[10] || viewId == dialButtonIds[11]) {
                appendInput(v.getTag().toString());
            } else if (viewId == R.id.iv_phone_dial_search_delete) {
                deleteInputChar();
            } else if (viewId == R.id.dial_iv_back) {
                clearInput();
                if (mContext != null) {
                    ((BaseActivity) mContext).onBackPressed();
                }
            }
        }
    };
    @NonNull
    public ArrayList<CallLogUnit> callLogs = new ArrayList<CallLogUnit>();

    @Override
    public int getLayoutViewId() {
        return R.layout.listitem_phone_dial_item;
    }

    @Override
    public void initView(@NonNull View view) {
        titleView = view.findViewById(R.id.tv_title);
        backView = view.findViewById(R.id.dial_iv_back);
        t9Layout = view.findViewById(R.id.rl_phone_dial_t9);
        listLayout = view.findViewById(R.id.rl_pd_list);
        searchListView = view.findViewById(R.id.lv_phone_dial_search_contacts);
        inputEditText = view.findViewById(R.id.et_phone_dial_search_input);
        dialView = view.findViewById(R.id.iv_phone_dial_search_dial);
        deleteView = view.findViewById(R.id.iv_phone_dial_search_delete);
        deleteView.setVisibility(View.GONE);
        progressBar = view.findViewById(R.id.pb_phone_dial);
        noticeText = view.findViewById(R.id.tv_phone_dial_notice);
        topLayout = view.findViewById(R.id.ll_phone_dial_search_top);
        permissionView = view.findViewById(R.id.ppv_view);
        // Index 10 of dialButtonIds is the zero key, the only key that also gets a long-click
        // handler, so that it can insert '+'.
        for (int i = 0; i < dialButtonIds.length; ++i) {
            View dialButton = view.findViewById(dialButtonIds[i]);
            dialButton.setOnClickListener(clickListener);
            if (i == 10) {
                dialButton.setOnLongClickListener(this);
            }
        }
        backView.setOnClickListener(clickListener);
        deleteView.setOnClickListener(clickListener);
        deleteView.setOnLongClickListener(this);
        // 设置输入变化监听
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString();
                L.d(getSelfTag(), "input=" + input);
                filterContacts(input);
                if (input.length() > 0) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        inputEditText.clearFocus();
        // The on-screen keypad supplies input, so the soft keyboard is suppressed when the field
        // gains focus.
        showEditTextFocus(inputEditText);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                CustomContact contact = contacts.get(position);

                if (contacts == null || parent.getItemAtPosition(position) == null) {
                    return;
                }
                // A contact with an empty name is selected in the list but not called.
                parent.setSelection(position);
                if (TextUtils.isEmpty(contact.getName())) {
                    return;
                }
                PhoneUtils.clickCallPhone(mContext, contact.getName(), contact.getPhone(), 0);

            }
        });
        // With an empty field the first press only copies the first call log number into the
        // field, which also refreshes the search list through the watcher; a later press with text
        // in the field dials it.
        dialView.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View view) {
                String inputContent = inputEditText.getText().toString();
                if (TextUtils.isEmpty(inputContent)) {
                    if (callLogs.size() > 0) {
                        String phone = callLogs.get(0)
                                .getNumber();
                        inputEditText.setText(phone);
                    }

                } else if (searchAdapter != null) {

                    dialInput(inputContent);
                }
            }
        });
        // The keypad is pinned to the parent's bottom with an x20 bottom margin; the result list
        // and the permission view are both laid out above it.
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lineParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        lineParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.x20));
        t9Layout.setLayoutParams(lineParams);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, t9Layout.getId());
        listLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams2.addRule(RelativeLayout.ABOVE, R.id.rl_phone_dial_t9);
        permissionView.setLayoutParams(layoutParams2);
        initData();
    }

    @Override
    public boolean onLongClick(@NonNull View v) {
        if (v.getId() == R.id.iv_phone_dial_search_delete) {
            clearEditText();
            return true;
        } else if (v.getId() == R.id.tv_phone_dial_numzero) {
            String plus = String.valueOf('+');
            if (!TextUtils.isEmpty(plus)) {
                inputEditText.getText().insert(inputEditText.getSelectionStart(), plus);
            }
            return true;
        }
        return false;
    }

    /**
     * 加载数据
     */
    private void initData() {
        contacts = new ArrayList<>();
        searchAdapter = new DialSearchAdapter(mContext, contacts);
        searchListView.setAdapter(searchAdapter);
        searchListView.setSelector(new ColorDrawable(0));
        if (PermissionCheck.checkPermissionGrant(Manifest.permission.READ_CONTACTS)) {
            CustomContactsHelper.getInstance().setSearchListener(this);
            CustomContactsHelper.getInstance().loadContacts(mContext, "");
        } else {
            PermissionCheck.PermissionsCache permissionsCache = new PermissionCheck.PermissionsCache(
                    getString(R.string.please_open_read_contacts_permission),
                    10018,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    grant -> {
                        if (grant) {
                            CustomContactsHelper.getInstance().setSearchListener(this);
                            CustomContactsHelper.getInstance().loadContacts(mContext, "");
                        }
                    }
            );
            PermissionCheck.startCheckPermissionRunnable(getActivity(), permissionsCache);
            loadContactsFail();
        }


    }

    /**
     * Sets the field to an empty string resource only when it has text; the watcher then restores
     * the full contact list.
     */
    private void clearEditText() {
        if (inputEditText.getText().toString().length() > 0) {
            inputEditText.setText(R.string.nullstring);
        }
    }


    @Override
    public void loadContactsSuccess(List<CustomContact> list) {
        CustomContactsHelper.getInstance().setSearchListener(null);
        if (isAdded()) {
            permissionView.setVisibility(View.INVISIBLE);
            noticeText.setVisibility(View.INVISIBLE);
            dismissDialog();
            updateContactList(false);
        }
    }

    @Override
    public void loadContactsFail() {
        if (isAdded()) {
            dismissDialog();
            if (mContext != null) {
                boolean mHasReadContentPermission = PermissionCheck.checkPermissionGrant(Manifest.permission.READ_CONTACTS);
                if (!mHasReadContentPermission) {
                    noticeText.setVisibility(View.GONE);
                    noticeText.setText(R.string.permission_read_content_no_granted);
                    permissionView.setVisibility(View.VISIBLE);
                    permissionView.setDesc(getString(R.string.permission_phone_notice_contact));

                } else {
                    noticeText.setVisibility(View.VISIBLE);
                    noticeText.setText(R.string.phone_no_contact);
                }

            }
        }
    }

    @Override
    public void BLEPageUp() {
        String tips = getString(R.string.phone_pre);
        VoiceBridge.getImpl().ttsDirection(tips);
    }

    @Override
    public void BLEPageDown() {
        String tips = getString(R.string.phone_next);
        VoiceBridge.getImpl().ttsDirection(tips);
    }

    @Override
    public void BLECallPhone(int position) {

    }

    @Override
    public boolean onBackPressed() {
        clearEditText();
        return false;
    }


    /**
     * Refills contacts in place so the adapter picks up the change. Search results may be null,
     * which leaves the list empty; the full list is used without a null check, because its size is
     * logged first.
     */
    private void updateContactList(boolean isSearch) {

        if (contacts != null) {
            contacts.clear();
        } else {
            contacts = new ArrayList<>();
        }
        if (isSearch) {
            List<CustomContact> list = CustomContactsHelper.getInstance().getmSearchContacts();
            if (list != null) {
                contacts.addAll(list);
            }
        } else {
            List<CustomContact> list = CustomContactsHelper.getInstance().getCustomContactList();
            L.d(getSelfTag(), "size=" + list.size());
            contacts.addAll(list);
        }


        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }

    }

    /**
     * setShowSoftInputOnFocus is looked up by reflection; if the lookup or the call throws, the
     * error is logged and the field keeps its default keyboard behaviour.
     */
    public void showEditTextFocus(EditText editText) {
        // 通过反射禁止获取焦点时弹出软键盘
        try {
            Class<EditText> cls = EditText.class;
            Method method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(editText, false);
        } catch (Exception ignore) {
            L.e(getSelfTag(), ignore);
        }

    }

    /**
     * Typing "2" passes "2" to the T9 search and shows its results; deleting back to an empty
     * field passes null to reset the search, then shows the full list.
     */
    private void filterContacts(String filter) {
        if (TextUtils.isEmpty(filter)) {
            CustomContactsHelper.getInstance()
                    .parseT9InputSearchContacts(null);
        } else {
            CustomContactsHelper.getInstance()
                    .parseT9InputSearchContacts(filter);
        }
        updateContactList(!TextUtils.isEmpty(filter));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 清空输入框
     */
    private void clearInput() {
        clearEditText();

    }

    /**
     * 拨打输入的号码
     */
    private void dialInput(String input) {
        if (searchAdapter != null && mContext != null) {
            PhoneUtils.clickCallPhone(mContext, "", input, 0);
            PhoneStatUtils.onEvent(mContext, "手动输号");
        }
    }


    /**
     * 在光标处插入键盘输入
     */
    private void appendInput(String input) {
        if (!TextUtils.isEmpty(input)) {
            inputEditText.getText().insert(inputEditText.getSelectionStart(), input);
        }
    }

    /**
     * 删除选中内容或光标前一位输入
     */
    private void deleteInputChar() {
        if (inputEditText.getText().toString().length() > 0) {
            if (inputEditText.getSelectionEnd() > inputEditText.getSelectionStart())
                inputEditText.getText().delete(inputEditText.getSelectionStart(), inputEditText.getSelectionEnd());
            else {
                if (inputEditText.getSelectionStart() == 0) {
                    return;
                }
                inputEditText.getText().delete(inputEditText.getSelectionStart() - 1, inputEditText.getSelectionStart());
            }
        }
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, unlike GONE.
     */
    public void dismissDialog() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    @Override
    public String getSelfTag() {
        return "PhoneDialFragment";
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
        titleView.setTextColor(theme.color(R.color.C_Text_Main));
        backView.setImageDrawable(theme.drawable(getContext(), R.drawable.common_back_selector));
    }


    /**
     * Copies the entries, so later changes to the caller's list do not affect the dial button.
     */
    public void setCallLog(@NonNull List<CallLogUnit> list) {
        callLogs.clear();
        callLogs.addAll(list);
    }


}
