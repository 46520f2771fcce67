package net.fennora.sytaren.system.fragment.personal;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.bridge.SharePlatform;
import net.fennora.sytaren.common.httpapi.request.LoginRequest;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.utils.SytarenDialogUtil;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.fragment.BaseSystemFragment;
import net.fennora.sytaren.system.present.impl.LoginPresent;
import net.fennora.sytaren.system.view.sub_inter.ILoginView;

/**
 * Phone login by SMS code. The caller may wait for the result through OnLoginCallback.
 */
public class LoginFragment extends BaseSystemFragment implements ILoginView {
    public static final String TAG = "LoginFragment";

    public interface OnLoginCallback {
        void onLogin();

        void loginResult(boolean islogin);
    }

    protected RelativeLayout mRlLeft;
    protected TextView mTvTitle;
    protected EditText mEtPhone, mEtCode;
    protected Button mBtnGet, mBtnLogin;
    protected LoginPresent mPresent;
    public LoginRequest mLoginRequest = new LoginRequest();
    @Nullable
    private OnLoginCallback mOnLoginCallback;

    public void setOnLoginCallback(@Nullable OnLoginCallback callback) {
        mOnLoginCallback = callback;
    }

    @Override
    public String getSelfTag() {
        return TAG;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_system_login;
    }

    @Override
    public void initPresenter() {
        mPresent = new LoginPresent(this, mFragmentActivity);
    }

    @Override
    public void assignViews(@NonNull View view) {
        mRlLeft = view.findViewById(R.id.rl_left);
        mTvTitle = view.findViewById(R.id.tv_title);
        mEtPhone = view.findViewById(R.id.et_phone);
        mEtCode = view.findViewById(R.id.et_verification_code);
        mBtnGet = view.findViewById(R.id.btn_get);
        mBtnLogin = view.findViewById(R.id.btn_login);
    }

    @Override
    public void registListener() {
        mRlLeft.setOnClickListener(v -> onClickTopLeftButton());
        mBtnGet.setOnClickListener(v -> clickBtnGet(false));
        mBtnLogin.setOnClickListener(v -> clickBtnLogin());
    }

    @Override
    public void doAction() {
        setTopTitle();
        mPresent.setPhoneNum();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresent.resume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresent.destroy();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void setTopTitle() {
        mTvTitle.setText(mStringBean.system_user_login_text_login);
    }

    @Override
    public void onClickTopLeftButton() {
        if (mFragmentActivity != null) {
            mFragmentActivity.onBackPressed();
        }
    }

    @NonNull
    @Override
    public String getArgument() {
        return "";
    }

    @Override
    public String getPhoneNum() {
        return mEtPhone.getText().toString().trim();
    }

    @Override
    public void setPhoneNum(String phoneNum) {
        mEtPhone.setText(phoneNum);
    }

    @Override
    public String getVertifyCode() {
        return mEtCode.getText().toString().trim();
    }

    @Override
    public void setVerificationCode(String code) {
        mEtCode.setText(code);
    }

    @Override
    public void setCountDown(String text) {
        mBtnGet.setText(text);
    }

    @Override
    public void setBtnGetCanClick() {
        mBtnGet.setEnabled(true);
    }

    @Override
    public void setBtnGetNotClick() {
        mBtnGet.setEnabled(false);
    }

    @Override
    public void setLoginBtnCanClick() {
        mBtnLogin.setEnabled(true);
    }

    @Override
    public void setLoginBtnNotClick() {
        mBtnLogin.setEnabled(false);
    }

    @Override
    public void showProgress() {
        SytarenDialogUtil.show(getString(R.string.user_login_ing));
    }

    @Override
    public void hideProgress() {
        SytarenDialogUtil.dismiss();
    }

    @Override
    public void loginResult(boolean isSuccess) {
        if (mOnLoginCallback != null) {
            mOnLoginCallback.loginResult(isSuccess);
        }
    }

    @Override
    public void saveLoginResponse(boolean isSuccess) {
        if (isSuccess) {
            if (mOnLoginCallback != null) {
                mOnLoginCallback.onLogin();
            }
            onClickTopLeftButton();
        }
    }

    @Override
    public LoginRequest getmLoginRequest() {
        return mLoginRequest;
    }

    @Override
    public void setmLoginRequest(LoginRequest request) {
        mLoginRequest = request;
    }

    @Override
    public boolean clickBtnGet(boolean cancel) {
        if (!mPresent.isMatcher(getPhoneNum())) {
            CToast.show(mStringBean.system_user_login_text_erro_phone_number);
            return false;
        }
        mPresent.getRegularExpression(false);
        return true;
    }

    @Override
    public void clickBtnLogin() {
        String phone = getPhoneNum();
        String code = getVertifyCode();
        if (!mPresent.isMatcher(phone)) {
            CToast.show(mStringBean.system_user_login_text_erro_phone_number);
            return;
        }
        if (code.length() < 6) {
            CToast.show(R.string.tpl_verify_valid_code);
            return;
        }
        mLoginRequest.setLogin_type("phone");
        mLoginRequest.setPhone(phone);
        mLoginRequest.setCode(code);
        mPresent.clickBtnLogin(mLoginRequest);
    }

    @Override
    public void clickThridLogin(SharePlatform platform) {
        mPresent.clickThridLogin(platform);
    }
}
