/*
 * A fragment for editing the user's nickname, kept as one shared instance. newInstance returns the
 * stored INSTANCE and applies the bundle only when it creates a new one; onDestroyView clears it,
 * so the next call builds a fresh fragment. The initial text comes from the "change_name" bundle
 * entry or from setNickname, and doAction puts it in the field. The save button passes the field
 * name "nick_name" and the trimmed text to ChangeNicknamePresent, and editing is disabled while
 * onEasyConnect reports true.
 */
package net.fennora.sytaren.system.fragment.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.fragment.BaseSystemFragment;
import net.fennora.sytaren.system.present.impl.ChangeNicknamePresent;
import net.fennora.sytaren.system.view.sub_inter.IChangeNicknameView;
import net.fennora.sytaren.theme.Theme;

public final class ChangeNickname extends BaseSystemFragment implements IChangeNicknameView {

    @Nullable
    protected static ChangeNickname INSTANCE = null;

    protected EditText mEtNickName;
    protected TextView mTvTitle;
    protected Button mBtnSave;
    protected RelativeLayout mRlLeft;

    @Nullable
    protected ChangeNicknamePresent mPresent;

    @Nullable
    protected String mNickname;

    @NonNull
    @Override
    public String getSelfTag() {
        return "ChangeNickname";
    }

    @Nullable
    public static ChangeNickname newInstance() {
        return newInstance(null);
    }

    @Nullable
    public static ChangeNickname newInstance(@Nullable Bundle bundle) {
        // When an instance already exists, the bundle passed here is ignored and the existing
        // arguments stay.
        if (null == INSTANCE) {
            INSTANCE = new ChangeNickname();
            if (null != bundle) {
                INSTANCE.setArguments(bundle);
            }
        }
        return INSTANCE;
    }

    public ChangeNickname() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the instance here lets the next newInstance start from a new fragment with new
        // arguments.
        if (null != INSTANCE) {
            INSTANCE = null;
        }
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_system_personal_details_change_nickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    @Override
    public void getBundleExtras(@Nullable Bundle bundle) {
        if (null != bundle) {
            // A bundle without this key sets mNickname to null, and the field then starts empty.
            mNickname = bundle.getString("change_name");
        }
    }

    @Override
    public void initPresenter() {
        // The presenter gets the host activity and this fragment as its view, so results come back
        // through onSaveSuccess.
        mPresent = new ChangeNicknamePresent(mFragmentActivity, this);
    }

    protected ImageView vBack;

    @Override
    public void assignViews(@NonNull View view) {
        vBack = view.findViewById(R.ViewIds.iv_left);
        mRlLeft = (RelativeLayout) view.findViewById(R.ViewIds.rl_left);
        mTvTitle = (TextView) view.findViewById(R.ViewIds.tv_title);
        mEtNickName = (EditText) view.findViewById(R.ViewIds.et_nick_name);
        mBtnSave = (Button) view.findViewById(R.ViewIds.btn_save);
        // Sets the field's enabled state to match the current connection mode as soon as the views
        // exist.
        onEasyConnect(((BaseActivity) mActivity).notVirtualMapModeConnected());
    }

    @Override
    public void registListener() {
        mBtnSave.setOnClickListener(mSingleClickListener);
        mRlLeft.setOnClickListener(mSingleClickListener);
    }

    @Override
    public void doAction() {
        setTopTitle();
        mEtNickName.setText(mNickname);
    }

    @Override
    public void onClickTopLeftButton() {
        if (null != mFragmentActivity) {
            mFragmentActivity.onBackPressed();
        }
    }


    @Override
    public void setTopTitle() {
        mTvTitle.setText(mStringBean.system_personal_details_change_nickname);
    }

    @NonNull
    public OnSingleClickListener mSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(@NonNull View v) {
            // One listener serves both the back area and the save button and dispatches on the
            // view id.
            int id = v.getId();
            if (id == R.ViewIds.rl_left) {
                hideKeyboard();
                onClickTopLeftButton();
            } else if (id == R.ViewIds.btn_save) {
                hideKeyboard();
                // The presenter receives the fixed field name together with the trimmed text.
                mPresent.clickBtnSave(getFieldName(), getNickname());
            }
        }
    };

    public void hideKeyboard() {
    }

    @Override
    public void onSaveSuccess(String tag, String value) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @NonNull
    @Override
    public String getFieldName() {
        return "nick_name";
    }

    @NonNull
    @Override
    public String getNickname() {
        // Surrounding whitespace is removed, so "  abc " is saved as "abc" and whitespace-only
        // input becomes an empty string.
        return mEtNickName.getText().toString().trim();
    }

    @Override
    public void onEasyConnect(boolean body) {
        super.onEasyConnect(body);
        // The check covers calls that arrive before assignViews has found the field.
        if (null != mEtNickName) {
            mEtNickName.setEnabled(!body);
        }
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        // The back icon and text colour are re-read from the new theme, so this needs assignViews
        // to have run first.
        vBack.setImageDrawable(
                theme.drawable(getContext(), R.drawable.common_back_selector)
        );
        mEtNickName.setTextColor(theme.color(R.color.C_Text_Main));
    }
}
