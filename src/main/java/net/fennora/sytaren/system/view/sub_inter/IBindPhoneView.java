package net.fennora.sytaren.system.view.sub_inter;

public interface IBindPhoneView {
    void setTopTitle();

    void onClickTopLeftButton();

    String getPhoneNum();

    String getVertifyCode();

    void setCode(String code);

    void setCountDown(String time);

    void setBtnGetCanClick();

    void setBtnGetNotClick();
}
