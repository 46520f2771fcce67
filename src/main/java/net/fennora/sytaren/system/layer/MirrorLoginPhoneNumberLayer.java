package net.fennora.sytaren.system.layer;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import net.fennora.sytaren.bridge.SharePlatform;
import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.httpapi.request.LoginRequest;
import net.fennora.sytaren.common.utils.SytarenDialogUtil;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.bridge.UserSettingInterfaceImpl;
import net.fennora.sytaren.system.present.impl.LoginPresent;
import net.fennora.sytaren.system.source_bean.StringBean;
import net.fennora.sytaren.system.view.sub_inter.ILoginView;

/**
 * Login by phone number and SMS code. A successful login ends the layer with RESULT_OK and tells
 * the pages that follow the login state.
 */
public class MirrorLoginPhoneNumberLayer extends BaseLayer implements ILoginView {
    public EditText mEtPhone, mEtCode;
    public Button mBtnGet, mBtnLogin;
    public LoginPresent mPresent;
    public LoginRequest mLoginRequest = new LoginRequest();
    private StringBean mStringBean;

    @Override
    public String TAG() {
        return "MirrorLoginPhoneNumberLayer";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_system_login;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        mStringBean = StringBean.getInstance(getContext());
        mEtPhone = view.findViewById(R.id.et_phone);
        mEtCode = view.findViewById(R.id.et_verification_code);
        mBtnGet = view.findViewById(R.id.btn_get);
        mBtnLogin = view.findViewById(R.id.btn_login);
        view.findViewById(R.id.rl_left).setOnClickListener(v -> onClickTopLeftButton());
        mBtnGet.setOnClickListener(v -> clickBtnGet(false));
        mBtnLogin.setOnClickListener(v -> clickBtnLogin());
        mPresent = new LoginPresent(this, getContext());
        setTopTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresent.destroy();
    }

    @Override
    public void setTopTitle() {
        ((android.widget.TextView) getView().findViewById(R.id.tv_title)).setText(mStringBean.system_user_login_text_login);
    }

    @Override
    public void onClickTopLeftButton() {
        LayerManager.get().getPhoneImpl().onBackPressed();
    }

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
        SytarenDialogUtil.show(getContext().getString(R.string.user_login_ing));
    }

    @Override
    public void hideProgress() {
        SytarenDialogUtil.dismiss();
    }

    @Override
    public void loginResult(boolean isSuccess) {
    }

    @Override
    public void saveLoginResponse(boolean isSuccess) {
        if (isSuccess) {
            UserSettingInterfaceImpl.get().userLogin();
            setResult(Activity.RESULT_OK);
            finish();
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
            MToast.show(mStringBean.system_user_login_text_erro_phone_number);
            return false;
        }
        mPresent.getRegularExpression(true);
        return true;
    }

    @Override
    public void clickBtnLogin() {
        if (!mPresent.isMatcher(getPhoneNum())) {
            MToast.show(mStringBean.system_user_login_text_erro_phone_number);
            return;
        }
        if (getVertifyCode().length() < 6) {
            MToast.show(R.string.tpl_verify_valid_code);
            return;
        }
        mLoginRequest.setLogin_type("phone");
        mLoginRequest.setPhone(getPhoneNum());
        mLoginRequest.setCode(getVertifyCode());
        mPresent.clickBtnLogin(mLoginRequest);
    }

    @Override
    public void clickThridLogin(SharePlatform platform) {
        mPresent.clickThridLogin(platform);
    }
}
