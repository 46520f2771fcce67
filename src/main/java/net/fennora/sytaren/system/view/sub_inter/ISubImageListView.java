package net.fennora.sytaren.system.view.sub_inter;

public interface ISubImageListView {
    void setTopTitle();

    void onClickTopLeftButton();

    void onSetAdapter();
}
