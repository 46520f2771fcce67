package net.fennora.sytaren.system.view.sub_inter;

public interface IPersonalMessageCenterView {
    void onLoadData();

    void onLoadMore();
}
