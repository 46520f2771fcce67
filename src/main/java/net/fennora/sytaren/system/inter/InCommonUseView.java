package net.fennora.sytaren.system.inter;

public interface InCommonUseView {
    void onDestinationChanged(int type, String destination);

    void onVipChanged(int type, String phone);
}
