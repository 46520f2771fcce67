package net.fennora.sytaren.system.inter;

import java.util.List;

import net.fennora.sytaren.common.httpapi.response.MessageCenterItem;

public interface MessageCenterLoadListener {
    void finishLoadData(List<MessageCenterItem> list);

    void onLoadComplete();
}
