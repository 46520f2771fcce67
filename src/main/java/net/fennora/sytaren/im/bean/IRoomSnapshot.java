package net.fennora.sytaren.im.bean;

import android.os.Parcelable;

/**
 * 房间列表中的一项，可在界面间传递并被选中
 */
public interface IRoomSnapshot extends Parcelable {
    String getId();

    String getName();

    boolean isPrivateType();

    boolean isSelected();

    void setSelected(boolean selected);
}
