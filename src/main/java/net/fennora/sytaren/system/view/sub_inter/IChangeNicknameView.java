package net.fennora.sytaren.system.view.sub_inter;

public interface IChangeNicknameView {
    void setTopTitle();

    void onClickTopLeftButton();

    String getFieldName();

    String getNickname();

    void onSaveSuccess(String tag, String value);
}
