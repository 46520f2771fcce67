/*
 * Runs the bind-phone screen. It binds a phone field, a code field and two buttons, and passes
 * clicks to a BindPhonePersent created in initPresenter. That presenter reads the fields through
 * getPhoneNum and getVertifyCode. It drives the code button back through setCode, setCountDown and
 * the enable/disable calls. Resume, pause and destroy are forwarded to the presenter whenever it
 * exists. A single instance is cached in a static field, so newInstance returns the same object
 * until onDestroyView clears it.
 */
package net.fennora.sytaren.system.fragment.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.fragment.BaseSystemFragment;
import net.fennora.sytaren.system.present.impl.BindPhonePersent;
import net.fennora.sytaren.system.view.sub_inter.IBindPhoneView;

public final class BindPhoneFragment extends BaseSystemFragment implements IBindPhoneView {
    protected RelativeLayout mRlLeft;
    protected TextView mTvTitle;
    protected EditText mEtPhonenumber;
    protected EditText mEtIdentifyingCode;
    protected Button mBtnIdentifyingCode;
    protected Button mBtnNext;
    @Nullable
    protected static BindPhoneFragment INSTANCE = null;
    @Nullable
    protected BindPhonePersent mPresent;

    @Override
    public void onResume() {
        super.onResume();
        if (null != mPresent) {
            mPresent.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mPresent) {
            mPresent.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != INSTANCE) {
            INSTANCE = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mPresent) {
            mPresent.destroy();
        }
    }

    @Nullable
    public static BindPhoneFragment newInstance() {
        return newInstance(null);
    }

    @Nullable
    public static BindPhoneFragment newInstance(@Nullable Bundle bundle) {
        // Reuses the cached instance when present; a null bundle leaves any arguments set by an
        // earlier call in place.
        if (null == INSTANCE) {
            INSTANCE = new BindPhoneFragment();
        }
        if (null != bundle) {
            INSTANCE.setArguments(bundle);
        }
        return INSTANCE;
    }

    @NonNull
    @Override
    public String getSelfTag() {
        return "BindPhoneFragment";
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_system_personal_details_bind_phone;
    }

    @Override
    public void initPresenter() {
        mPresent = new BindPhonePersent(mFragmentActivity, this);
    }

    @Override
    public void assignViews(@NonNull View v) {
        mRlLeft = v.findViewById(R.id.rl_left);
        mTvTitle = v.findViewById(R.id.tv_title);
        mEtPhonenumber = v.findViewById(R.id.et_phonenumber);
        mEtIdentifyingCode = v.findViewById(R.id.et_identifying_code);
        mBtnIdentifyingCode = v.findViewById(R.id.btn_identifying_code);
        mBtnNext = v.findViewById(R.id.btn_next);
    }

    @Override
    public void registListener() {
        mRlLeft.setOnClickListener(mSingleClickListener);
        mBtnIdentifyingCode.setOnClickListener(mSingleClickListener);
        mBtnNext.setOnClickListener(mSingleClickListener);
    }

    @Override
    public void doAction() {
        setTopTitle();
        if (null != mFragmentActivity) {
            // Starts the phone field empty each time the action runs, but only while an activity
            // is attached.
            mEtPhonenumber.setText("");
        }
    }

    @Override
    public void getBundleExtras(Bundle bundle) {

    }

    @Override
    public boolean onBackPressed() {
        onClickTopLeftButton();
        // Returning true reports the back press as handled, since onClickTopLeftButton already
        // swaps in PersonalDetailsFragment.
        return true;
    }

    @Override
    public void onClickTopLeftButton() {
        ActivityBridge.getImpl()
                .replaceFragment(PersonalDetailsFragment.newInstance());
    }

    @Override
    public void setTopTitle() {
        mTvTitle.setText(mStringBean.system_personal_details_bind_phone_next);
    }

    @NonNull
    @Override
    public String getPhoneNum() {
        return mEtPhonenumber.getText().toString();
    }

    @NonNull
    @Override
    public String getVertifyCode() {
        return mEtIdentifyingCode.getText().toString();
    }

    @Override
    public void setCode(@NonNull String code) {
        // Clears the field first, then writes the code and moves the cursor to its end, so for
        // "1234" the selection lands at index 4.
        mEtIdentifyingCode.setText(R.string.nullstring);
        mEtIdentifyingCode.setText(code);
        mEtIdentifyingCode.setSelection(code.length());
    }

    @Override
    public void setBtnGetNotClick() {
        mBtnIdentifyingCode.setEnabled(false);
    }

    @Override
    public void setBtnGetCanClick() {
        mBtnIdentifyingCode.setEnabled(true);
        // Re-enabling also restores the button label, replacing whatever text setCountDown last
        // wrote.
        mBtnIdentifyingCode.setText(mStringBean.system_user_login_text_get);
    }

    @Override
    public void setCountDown(String time) {
        // Shows the remaining time as given, while setBtnGetNotClick keeps the button disabled.
        mBtnIdentifyingCode.setText(time);
    }

    public void hideKeyboard() {

    }

    @NonNull
    public OnSingleClickListener mSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(@NonNull View v) {
            // Dispatches by view id. The back area navigates away and the code button asks the
            // presenter for a code. The next button submits through the presenter and then calls
            // hideKeyboard.
            int id = v.getId();
            if (id == R.id.rl_left) {
                onClickTopLeftButton();
            } else if (id == R.id.btn_identifying_code) {
                mPresent.clickGetIdentifyCode();
            } else if (id == R.id.btn_next) {
                mPresent.clickNext();
                hideKeyboard();
            }
        }
    };
}
