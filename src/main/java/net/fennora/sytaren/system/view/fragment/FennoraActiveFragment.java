/*
 * Runs an activation screen: the user enters a phone number, an SMS verification code and a memo,
 * requests the code, then submits, with a presenter doing the requests and calling back through
 * the ILoginView methods. Activation state is kept under the stored key fennora_active_phone_num.
 * When that value is empty the login form is shown; otherwise a success panel is shown and filled
 * from the presenter's status query. Phone and code are typed on an in-page number keyboard, with
 * the system keyboard suppressed for those fields. Lifecycle events resume, pause and destroy the
 * presenter.
 */
package net.fennora.sytaren.system.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.trinea.android.common.util.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.fennora.sytaren.bridge.SharePlatform;
import net.fennora.sytaren.common.httpapi.request.LoginRequest;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.utils.SytarenDialogUtil;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.common.view.OnTouchClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.fragment.BaseSystemFragment;
import net.fennora.sytaren.system.present.impl.FennoraActiveLoginPresent;
import net.fennora.sytaren.system.view.sub_inter.ILoginView;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.view.NumberKeyboardView;

import org.json.JSONException;
import org.json.JSONObject;

public class FennoraActiveFragment extends BaseSystemFragment implements ILoginView {
    public static final String TAG = "FennoraActiveFragment";
    public LoginRequest mLoginRequest = new LoginRequest();
    /**
     * Created in initPresenter. Lifecycle callbacks check it for null, but clickBtnGet, doAction
     * and getActiveStatus call it directly.
     */
    @Nullable
    public FennoraActiveLoginPresent mPresent;
    public TextView mTvTitle;
    public EditText mEtPhone;
    public EditText mEtMemo;
    public EditText mEtVerificationCode;
    public LinearLayout mLlPhoneLogin;
    public RelativeLayout mRlLeft;
    public LinearLayout mLoginContainer;
    public Button mBtnLogin;
    public Button mBtnGet;

    public NumberKeyboardView vNumberKeyboard;

    public ScrollView sv_main_login;
    public LinearLayout ll_active_success;
    public TextView tv_success_phone, tv_success_memo, tv_success_time;

    @NonNull
    @Override
    public String getSelfTag() {
        return TAG;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresent != null) {
            mPresent.resume();
        }
    }

    @Override
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isInit) {
        super.onVisibilityChangedToUser(isVisibleToUser, isInit);
        if (isVisibleToUser) {
            // Reapplies the stacked login layout each time the page becomes visible to the user,
            // not only when the views are first bound.
            autoLayout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresent != null) {
            mPresent.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresent != null) {
            mPresent.destroy();
        }
    }

    /**
     * 获取登陆的request
     */
    @Override
    public LoginRequest getmLoginRequest() {
        return mLoginRequest;
    }

    /**
     * 设置登陆的request并发起登录
     */
    @Override
    public void setmLoginRequest(LoginRequest mLoginRequest) {
        L.d(TAG, "setmLoginRequest");
        this.mLoginRequest = mLoginRequest;
        // Unlike clickBtnLogin, this path does not check the length of the code or the memo; it
        // passes the current field text straight to the presenter.
        if (mPresent != null) {
            String code = getVertifyCode();
            String memo = mEtMemo.getText().toString();
            mPresent.clickBtnLogin(code, memo);
        }
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_fennora_active_login;
    }

    @Override
    public void initPresenter() {
        mPresent = new FennoraActiveLoginPresent(this, mFragmentActivity);
    }

    @Override
    public void assignViews(@NonNull View v) {
        mRlLeft = (RelativeLayout) v.findViewById(R.id.rl_left);
        mTvTitle = (TextView) v.findViewById(R.id.tv_title);
        mEtPhone = (EditText) v.findViewById(R.id.et_phone);
        mEtMemo = (EditText) v.findViewById(R.id.et_memo);
        mEtVerificationCode = (EditText) v.findViewById(R.id.et_verification_code);
        mBtnGet = (Button) v.findViewById(R.id.btn_get);
        mBtnLogin = (Button) v.findViewById(R.id.btn_login);
        mLoginContainer = (LinearLayout) v.findViewById(R.id.ll_login_container);
        mLlPhoneLogin = (LinearLayout) v.findViewById(R.id.ll_phone_login);
        vNumberKeyboard = (NumberKeyboardView) v.findViewById(R.id.number_keyboard);
        // Keeps the system soft keyboard from opening for these two fields, so input comes only
        // from vNumberKeyboard.
        NumberKeyboardView.hideEditTextKeyboard(mEtPhone);
        NumberKeyboardView.hideEditTextKeyboard(mEtVerificationCode);
        sv_main_login = (ScrollView) v.findViewById(R.id.sv_main_login);
        ll_active_success = (LinearLayout) v.findViewById(R.id.ll_active_success);
        tv_success_phone = (TextView) v.findViewById(R.id.tv_success_phone);
        tv_success_memo = (TextView) v.findViewById(R.id.tv_success_memo);
        tv_success_time = (TextView) v.findViewById(R.id.tv_success_time);

        // The phone field starts focused, so the number keyboard types into it first.
        mEtPhone.requestFocus();
        autoLayout();
    }

    @Override
    public void registListener() {
        mBtnGet.setOnTouchListener(new OnTouchClickListener() {
            @Override
            public void onSingleClick(View v, boolean cancel) {
                // The touch listener's cancel flag is passed through to clickBtnGet.
                getPhoneVertifyCode(cancel);
            }
        });
        mRlLeft.setOnClickListener(mSingleClickListener);
        mBtnLogin.setOnClickListener(mSingleClickListener);
        vNumberKeyboard.setActionListener(new NumberKeyboardView.OnActionListener() {
            @Override
            public void onNumberClick(String text) {
                // Digits go to whichever field has focus, capped at 11 characters for the phone
                // and 6 for the code, the same values as PHONE_NUMBER_MAX and VERIFY_CODE_MAX. If
                // neither field has focus, the key press is ignored.
                if (mEtPhone.hasFocus()) {
                    NumberKeyboardView.onNumberClick(mEtPhone, 11, text);
                } else if (mEtVerificationCode.hasFocus()) {
                    NumberKeyboardView.onNumberClick(mEtVerificationCode, 6, text);
                }
            }

            @Override
            public void onDeleteClick() {
                if (mEtPhone.hasFocus()) {
                    NumberKeyboardView.onDeleteClick(mEtPhone);
                } else if (mEtVerificationCode.hasFocus()) {
                    NumberKeyboardView.onDeleteClick(mEtVerificationCode);
                }
            }

            @Override
            public void onDeleteLongClick() {

            }
        });
        mEtMemo.setOnFocusChangeListener((view, b) -> {
            // When the memo field loses focus, the system keyboard it opened is hidden, and the
            // phone and code fields are again set to suppress it.
            if (!b) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEtMemo.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                NumberKeyboardView.hideEditTextKeyboard(mEtPhone);
                NumberKeyboardView.hideEditTextKeyboard(mEtVerificationCode);
            }
        });
    }

    @Override
    public void doAction() {
        setTopTitle();
        mPresent.setPhoneNum();
        // An empty stored phone number means the screen is not yet activated, so the login form is
        // shown. Any other value shows the success panel and refreshes it from the server.
        String fennora_active_phone_num = SpUtil.getString(getContext(), "fennora_active_phone_num", "");
        if (TextUtils.isEmpty(fennora_active_phone_num)) {
            sv_main_login.setVisibility(View.VISIBLE);
            ll_active_success.setVisibility(View.GONE);
            mTvTitle.setText(R.string.fennora_active_title);
        } else {
            sv_main_login.setVisibility(View.GONE);
            ll_active_success.setVisibility(View.VISIBLE);
            mTvTitle.setText("登录成功");
            getActiveStatus();
        }
    }

    /**
     * 登录区域占满宽度，纵向排列
     */
    private void autoLayout() {
        // Forces the phone-login block to full width, content height and no weight inside a
        // vertical, centred container, whatever the layout XML set.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLlPhoneLogin.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.weight = 0;
        mLoginContainer.setOrientation(LinearLayout.VERTICAL);
        mLoginContainer.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    private void getPhoneVertifyCode(boolean cancel) {
        // Focus moves to the code field only when every check in clickBtnGet passed.
        if (clickBtnGet(cancel)) {
            mEtVerificationCode.requestFocus();
        }
    }

    @Override
    public void setPhoneNum(String phoneNum) {
        mEtPhone.setText(phoneNum);
    }

    @NonNull
    @Override
    public String getPhoneNum() {
        return mEtPhone.getText().toString();
    }

    @Override
    public void setBtnGetNotClick() {
        mBtnGet.setEnabled(false);
    }

    @Override
    public void setBtnGetCanClick() {
        mBtnGet.setEnabled(true);
    }

    @Override
    public void setCountDown(String num) {
        mBtnGet.setText(num);
    }

    @Override
    public void setLoginBtnNotClick() {
        mBtnLogin.setEnabled(false);
    }

    @Override
    public void setLoginBtnCanClick() {
        mBtnLogin.setEnabled(true);
    }

    @Override
    public void setVerificationCode(String code) {
        mEtVerificationCode.setText(code);
    }

    @NonNull
    @Override
    public String getVertifyCode() {
        return mEtVerificationCode.getText().toString();
    }

    @Override
    public boolean clickBtnGet(boolean cancel) {
        // The network check is skipped when mContext is null; the input checks still run.
        if (mContext != null && !NetUtils.isOpenNetWork(mContext)) {
            CToast.show(R.string.stander_network_avoid);
            return false;
        }
        if (StringUtils.isEmpty(getPhoneNum())) {
            CToast.show(mStringBean.system_user_login_text_please_input_phone);
            return false;
        }
        // The presenter's isMatcher decides whether the number format is acceptable, after the
        // empty check above.
        if (!mPresent.isMatcher(getPhoneNum())) {
            CToast.show(mStringBean.system_user_login_text_erro_phone_number);
            return false;
        }
        // Reached only after all three checks pass; the method then returns true, which tells
        // getPhoneVertifyCode to focus the code field.
        mPresent.getRegularExpression();
        return true;
    }

    @NonNull
    @Override
    public String getArgument() {
        return "";
    }

    /**
     * 显示登录提示信息
     */
    @Override
    public void showProgress() {
        SytarenDialogUtil.show(mActivity.getString(R.string.user_login_ing));
    }

    /**
     * 隐藏登录提示信息
     */
    @Override
    public void hideProgress() {
        SytarenDialogUtil.dismiss();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void getBundleExtras(Bundle bundle) {

    }

    /**
     * 左上角按钮点击
     */
    @Override
    public void onClickTopLeftButton() {
        if (mActivity != null) {
            mActivity.onBackPressed();
        }
    }

    @Override
    public void setTopTitle() {
        mTvTitle.setText(R.string.fennora_active_title);
    }


    @Override
    public void clickBtnLogin() {
        String phone = getPhoneNum();
        // Each check shows its own toast and stops at the first failure: the phone needs at least
        // 11 characters, the code at least 6, and the memo must not be empty.
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            CToast.show(R.string.tpl_verify_valid_number);
            return;
        }
        String code = getVertifyCode();
        if (TextUtils.isEmpty(code) || code.length() < 6) {
            CToast.show(R.string.tpl_verify_valid_code);
            return;
        }
        String memo = mEtMemo.getText().toString();
        if (TextUtils.isEmpty(memo)) {
            CToast.show(R.string.fennora_active_verify_valid_memo);
            return;
        }
        if (mPresent != null) {
            mPresent.clickBtnLogin(code, memo);
        }
    }

    @Override
    public void clickThridLogin(@NonNull SharePlatform p) {

    }

    @Override
    public void loginResult(boolean isSuccess) {

    }

    @Override
    public void saveLoginResponse(boolean isSuccess) {
        L.d(TAG, "save login response:" + isSuccess);
        // A failed result changes nothing on screen. A successful one switches to the success
        // panel exactly as doAction does for a stored phone number.
        if (isSuccess) {
            sv_main_login.setVisibility(View.GONE);
            ll_active_success.setVisibility(View.VISIBLE);
            mTvTitle.setText("登录成功");
            getActiveStatus();
        }
    }

    public final void getActiveStatus() {
        // On success the panel is filled from the returned JSON; on failure the login form is
        // shown again.
        mPresent.getActiveStatus(new FennoraActiveLoginPresent.OnFennoraActiveListener() {
            @Override
            public void success(JSONObject jsonObject) {

                try {
                    // A missing phone or remark key aborts this block; parsing of expired_date
                    // below still goes ahead.
                    tv_success_phone.setText(jsonObject.getString("use_phone_num"));
                    tv_success_memo.setText(jsonObject.getString("remark"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // expired_date is read as a local-time timestamp in the form year-month-day
                // hour:minute:second. If it is missing or unparsable, the countdown text is left
                // unchanged.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date now = new Date(System.currentTimeMillis());
                Date endDate = null;
                try {
                    endDate = dateFormat.parse(jsonObject.getString("expired_date"));
                } catch (ParseException | JSONException e) {
                    L.e(TAG, e.getMessage());
                }
                if (endDate == null) {
                    return;
                }
                // Splits the milliseconds until expiry into days, hours, minutes and seconds. For
                // example, 90061000 ms gives days 1, hours 25-24=1, minutes 1501-1440-60=1 and
                // seconds 90061-86400-3600-60=1.
                long time = endDate.getTime() - now.getTime();
                long days = time / (1000 * 60 * 60 * 24);// 相差天数
                long hours = (time / (1000 * 60 * 60) - days * 24);// 剩余小时
                //相差分钟数
                long minutes = (time / (1000 * 60) - days * 24 * 60 - hours * 60);
                //相差秒数
                long second = (time / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60);

                String ans = days + "天" + hours + "小时" + minutes + "分" + second + "秒";
                tv_success_time.setText(ans);
            }

            @Override
            public void failure(int code) {
                // Any failure code returns the page to the login form and the activation title.
                sv_main_login.setVisibility(View.VISIBLE);
                ll_active_success.setVisibility(View.GONE);
                mTvTitle.setText(R.string.fennora_active_title);
            }
        });
    }

    public static final int PHONE_NUMBER_MAX = 11;
    public static final int VERIFY_CODE_MAX = 6;

    /**
     * 左上角按钮和登录按钮的点击事件
     */
    @Nullable
    public OnSingleClickListener mSingleClickListener = new OnSingleClickListener(1000) {
        @Override
        public void onSingleClick(View v) {
            if (v == mRlLeft) {
                onClickTopLeftButton();
            } else if (v == mBtnLogin) {
                // Only the login button checks the network here, before clickBtnLogin validates
                // the fields; the top-left button goes straight to back navigation.
                if (!NetUtils.isOpenNetWork(mActivity)) {
                    CToast.show(R.string.stander_network_avoid);
                    return;
                }
                clickBtnLogin();
            }
        }
    };
}
