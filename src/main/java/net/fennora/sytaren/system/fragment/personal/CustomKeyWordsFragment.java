/*
 * Lets the user edit, preview and save a custom wake word. onCreateView reads the stored word from
 * SettingsDao, passing a default built with String.format from SpeechConstant.DEFAULT_WVW_WORDS,
 * sets the start state of both checkboxes from stored flags and renders the preview. Later, each
 * text change and each prefix-checkbox toggle calls check_wmv_word to redraw that preview. The
 * save button runs saveMVWWords, which validates the text, stores it with its flags in SpUtil,
 * pushes it as the global word while a projection or car link is active, and then broadcasts and
 * leaves after a short delay. onEasyConnect locks the edit field while easy-connect mode is on.
 */
package net.fennora.sytaren.system.fragment.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;

import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.database.dao.SettingsDao;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.common.inter.SpeechConstant;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.MvWDispatcher;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.presenter.MVWPresenter;
import net.fennora.sytaren.speech.presenter.MVWWordUtils;
import net.fennora.sytaren.speech.slaver.SlaverChangeGlobalMVM;
import net.fennora.sytaren.speech.utils.WakeUpNameUtils;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.KeyboardStatus;
import net.fennora.sytaren.utils.SpUtil;

public final class CustomKeyWordsFragment extends BaseFragment {
    public EditText et_keywords;
    public TextView tx_custom_keywords_current;
    public View ll_back;
    public CheckBox cb_custom_keywords_add_prefix;
    public LinearLayout ll_et;
    public LinearLayout ll_desc;
    public RelativeLayout rlMvwPreSuffixCb;
    public TextView tv_save;
    public TextView tv_title;
    @NonNull
    @Override
    public String getSelfTag() {
        return "CustomKeyWordsFragment";
    }
    /**
     * Assigned in onAttach and used by every SpUtil, broadcast and navigation call below, so the
     * fragment must be attached before its view is created.
     */
    public BaseActivity mActivity;
    public RelativeLayout rlMvw;
    public CheckBox cbMvw;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a BaseActivity, whose
        // notVirtualMapModeConnected and onBackPressed this fragment calls.
        mActivity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_custom_keywords, container, false);
        // 设置定义的唤醒词
        et_keywords = contentView.findViewById(R.id.et_custom_keywords);
        tx_custom_keywords_current = contentView.findViewById(R.id.tx_custom_keywords_current);
        // This one value serves as the initial field text, as the source of the first preview, and
        // in the legacy path as the input that sets the checkbox state.
        String oldMwvWords = SettingsDao.getInstance(getContext()).getMvwKeywords(String.format("你好%s", SpeechConstant.DEFAULT_WVW_WORDS));
        et_keywords.setText(oldMwvWords);
        cb_custom_keywords_add_prefix = contentView.findViewById(R.id.cb_custom_keywords_add_prefix);
        ll_et = contentView.findViewById(R.id.ll_et);
        ll_desc = contentView.findViewById(R.id.ll_desc);
        rlMvwPreSuffixCb = contentView.findViewById(R.id.rl_mvw_cb);
        tv_save = contentView.findViewById(R.id.tv_save);
        tv_title = contentView.findViewById(R.id.tv_title);
        cbMvw = contentView.findViewById(R.id.cb_mvw);
        rlMvw = contentView.findViewById(R.id.rl_mvw_words);
        boolean isGlobal = EngineManager.getSettings().isGlobalMVW();
        boolean checked;
        // 旧版本升级,从旧版本来的
        boolean isOld = SpUtil.getBoolean(mActivity, "custom_keywords_isold", true);
        if (isOld) {
            // On the legacy path the prefix box starts checked only when no word was stored.
            checked = TextUtils.isEmpty(oldMwvWords);
            if (!TextUtils.isEmpty(oldMwvWords)) {
                et_keywords.setText(oldMwvWords);
            }
        } else {
            checked = SpUtil.getBoolean(mActivity, "custom_keywords_cb", true);
        }
        // Each generated name is wrapped in curly quotes and followed by a comma, and then the
        // trailing comma is cut off, so names A and B give “A”,“B”.
        if (checked) {
            String[] strings = MVWWordUtils.buildWVMNames(mActivity, oldMwvWords);
            StringBuilder stringBuffer = new StringBuilder();
            for (String str : strings) {
                stringBuffer.append("“").append(str).append("”").append(',');
            }
            stringBuffer.setLength(stringBuffer.length() - 1);
            tx_custom_keywords_current.setText(getString(R.string.custom_keywords_available) + stringBuffer.toString());
        } else {
            // 可用的唤醒词
            tx_custom_keywords_current.setText(getString(R.string.custom_keywords_available) + oldMwvWords);
        }
        // The prefix/suffix row is shown only when the stored "KEY_SPEECH_ENGINE" equals 1, and
        // with nothing stored the default of 2 hides it.
        if (SpUtil.getInt(getContext(), "KEY_SPEECH_ENGINE", 2) != 1) {
            rlMvwPreSuffixCb.setVisibility(View.GONE);
        } else {
            rlMvwPreSuffixCb.setVisibility(View.VISIBLE);
        }
        cb_custom_keywords_add_prefix.setChecked(checked);
        cbMvw.setChecked(isGlobal);

        // The global wake-word row is always hidden for the Txz engine. Otherwise "key_mwv_for_ec"
        // decides, and when that is unset the default is whether MvWDispatcher supports ordering.
        // onEasyConnect repeats the same rule.
        if (EngineManager.isTxz()) {
            rlMvw.setVisibility(View.GONE);
        } else {
            boolean hasGlobalMvw = SpUtil.getBoolean(getContext(), "key_mwv_for_ec", MvWDispatcher.get().supportMvwOrder());
            rlMvw.setVisibility(hasGlobalMvw ? View.VISIBLE : View.GONE);
        }

        // The listeners are attached after the setChecked calls above, so the initial states
        // neither log an analytics event nor write "key_mwv".
        cbMvw.setOnCheckedChangeListener(checkedChangeListener);
        cb_custom_keywords_add_prefix.setOnCheckedChangeListener(checkedChangeListener);

        et_keywords.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // getString inside check_wmv_word needs the fragment attached, so text events that
                // arrive while it is detached are ignored.
                if (isAdded()) {
                    check_wmv_word();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tv_title.setText(R.string.custom_keywords_title);
        tv_save.setOnClickListener(mSingleClickListener);
        ll_back = contentView.findViewById(R.id.iv_back);
        ll_back.setOnClickListener(mSingleClickListener);
        // Applies the current easy-connect state once the views exist. onEasyConnect null-checks
        // them because it can also run before the view is created.
        onEasyConnect(mActivity.notVirtualMapModeConnected());
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Finishes a successful save. While connected it first re-enables wake-up in the engine, then
     * broadcasts "action_settings_mvw_keywords" and navigates back after 500 ms, posted on the
     * edit field so the navigation runs on the UI thread.
     */
    public final void showSaveDialog(boolean hasGlobal) {
        if (hasGlobal) {
            EngineManager.getInstance().setMvwState(true, true, true);
        }
        mActivity.sendBroadcast(new Intent("action_settings_mvw_keywords"));
        hideKeyboard(mActivity);
        et_keywords.postDelayed(() -> {
            mActivity.onBackPressed();
        }, 500);
    }

    /**
     * The checks run in this order: non-empty text, a full match of WakeUpNameUtils.pattern, no
     * match of SPEECH_CHANGE_NAME_PATTERN, then a length of 2 to 12 UTF-16 chars. The first check
     * that fails shows a toast and nothing is stored. For example, a 13-char word passes both
     * patterns but stops at the length check.
     */
    public void saveMVWWords() {
        String keywords = et_keywords.getText().toString();
        if (!TextUtils.isEmpty(keywords)) {
            Matcher matcher = WakeUpNameUtils.pattern.matcher(keywords);
            if (!matcher.matches()) {
                CToast.show(R.string.custom_keywords_setting_error_valid);
                return;
            }
            Matcher pattern = SlaverChangeGlobalMVM.SPEECH_CHANGE_NAME_PATTERN.matcher(keywords);
            if (pattern.matches()) {
                CToast.show(R.string.speech_tips_wakeup_words_not_legal);
                return;
            }
            int length = keywords.length();
            if (length < 2) {
                CToast.show(R.string.custom_keywords_setting_error_short);
            } else if (length > 12) {
                CToast.show(R.string.custom_keywords_setting_error_long);
            } else {
                // Storing the checkbox state and clearing the legacy flag makes the next
                // onCreateView read the checkbox from "custom_keywords_cb" rather than infer it
                // from the word.
                if (cb_custom_keywords_add_prefix.isChecked()) {
                    SpUtil.put(mActivity, "custom_keywords_cb", Boolean.TRUE);
                } else {
                    SpUtil.put(mActivity, "custom_keywords_cb", Boolean.FALSE);
                }

                SpUtil.put(mActivity, "custom_keywords_isold", Boolean.FALSE);
                SpUtil.put(mActivity, "key_mwv_keywords", keywords);
                // 之前是否连接
                boolean hasGlobal = MediaProjectService.getInstance().isProjectionConnected() || PXCService.getInstance(mActivity).getPXCForCar().isConnecting(); // 是否连接
                // 连接,代表是全局唤醒
                if (hasGlobal) {
                    MVWPresenter.getInstance().setGlobalWord(keywords);
                }
                showSaveDialog(hasGlobal);
            }
        } else {
            CToast.show(R.string.custom_keywords_setting_invalid);
        }
    }

    @NonNull
    public OnSingleClickListener mSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(@NonNull View v) {
            if (v.getId() == R.id.iv_back) {
                mActivity.onBackPressed();
            } else if (v.getId() == R.id.tv_save) {
                KeyboardStatus.hideKeyboard(mActivity);
                saveMVWWords();
            }
        }
    };

    /**
     * Redraws the preview and reports whether the text is usable. It returns false for empty text,
     * leaving the preview untouched, and false for a length outside 2 to 12, showing the matching
     * error in the preview line instead of a toast. Otherwise it returns true.
     */
    public final boolean check_wmv_word() {
        String keywords = et_keywords.getText().toString();
        if (!TextUtils.isEmpty(keywords)) {
            int length = keywords.length();
            if (length < 2) {
                tx_custom_keywords_current.setText(getString(R.string.custom_keywords_setting_error_short));
                return false;
            } else if (length > 12) {
                tx_custom_keywords_current.setText(getString(R.string.custom_keywords_setting_error_long));
                return false;
            } else {
                // When checked, the preview lists the names that buildWVMNames derives from the
                // word, quoted and comma-joined. When unchecked, it shows the raw word.
                if (cb_custom_keywords_add_prefix.isChecked()) {
                    String[] strings = MVWWordUtils.buildWVMNames(mActivity, keywords);
                    StringBuilder stringBuffer = new StringBuilder();
                    for (String str : strings) {
                        stringBuffer.append("“").append(str).append("”").append(',');
                    }
                    stringBuffer.setLength(stringBuffer.length() - 1);
                    tx_custom_keywords_current.setText(getString(R.string.custom_keywords_available) + stringBuffer.toString());
                } else {
                    // 可用的唤醒词
                    tx_custom_keywords_current.setText(getString(R.string.custom_keywords_available) + keywords);
                }
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Both checkboxes share this listener, and every toggle is logged as the view path plus
     * "-true" or "-false". The global toggle is written to "key_mwv" right away, whereas the
     * prefix toggle only redraws the preview and is stored on save.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MobclickAgent.onAction(NewMotion.GLOBAL_STATUS, OnSingleClickListener.getViewPath(buttonView) + "-" + isChecked);
            int id = buttonView.getId();
            if(R.id.cb_custom_keywords_add_prefix == id) {
                check_wmv_word();
            } else if (R.id.cb_mvw == id) {
                SpUtil.put(mActivity, "key_mwv", isChecked);
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        if(mActivity != null)  hideKeyboard(mActivity);
    }

    public void hideKeyboard(Activity activity) {
    }

    @Override
    public void onEasyConnect(boolean isEasyConnect) {
        super.onEasyConnect(isEasyConnect);
        // Editing is blocked in easy-connect mode. The global-row visibility is recomputed only on
        // entering that mode, and leaving it keeps the last visibility.
        if(et_keywords != null) et_keywords.setEnabled(!isEasyConnect);
        if (isEasyConnect && rlMvw != null) {
            if (EngineManager.isTxz()) {
                rlMvw.setVisibility(View.GONE);
            } else {
                boolean hasGlobalMvw = SpUtil.getBoolean(getContext(), "key_mwv_for_ec", MvWDispatcher.get().supportMvwOrder());
                rlMvw.setVisibility(hasGlobalMvw ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
