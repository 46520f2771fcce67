package net.fennora.sytaren.system.view.sub_inter;

public interface IIntegralFragmentTopView {
    void setTopTitle();

    void onClickTopLeftButton();

    void showContent();
}
