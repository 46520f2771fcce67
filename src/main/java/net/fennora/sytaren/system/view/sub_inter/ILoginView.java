package net.fennora.sytaren.system.view.sub_inter;

import net.fennora.sytaren.bridge.SharePlatform;
import net.fennora.sytaren.common.httpapi.request.LoginRequest;

/**
 * A login page (SMS code or third party) as its presenter drives it.
 */
public interface ILoginView {
    void setTopTitle();

    void onClickTopLeftButton();

    /** Who opened the login, e.g. "UserFootMarkFragment"; "" when nobody waits for it. */
    String getArgument();

    String getPhoneNum();

    void setPhoneNum(String phoneNum);

    String getVertifyCode();

    void setVerificationCode(String code);

    void setCountDown(String text);

    void setBtnGetCanClick();

    void setBtnGetNotClick();

    void setLoginBtnCanClick();

    void setLoginBtnNotClick();

    void showProgress();

    void hideProgress();

    void loginResult(boolean isSuccess);

    void saveLoginResponse(boolean isSuccess);

    LoginRequest getmLoginRequest();

    void setmLoginRequest(LoginRequest request);

    boolean clickBtnGet(boolean cancel);

    void clickBtnLogin();

    void clickThridLogin(SharePlatform platform);
}
