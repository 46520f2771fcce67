package net.fennora.sytaren.common.httpapi.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * One message of the message center.
 */
public class MessageCenterItem extends BaseResponse implements Parcelable, Comparable<MessageCenterItem> {
    private long newsId;
    private int read;
    private String[] imgList;
    private String createdAt;
    private String title;
    private String content;

    public long getNewsId() {
        return newsId;
    }

    public int getRead() {
        return read;
    }

    public String[] getImgList() {
        return imgList;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public MessageCenterItem() {
    }

    protected MessageCenterItem(Parcel in) {
        newsId = in.readLong();
        read = in.readInt();
        imgList = in.createStringArray();
        createdAt = in.readString();
        title = in.readString();
        content = in.readString();
    }

    public static final Creator<MessageCenterItem> CREATOR = new Creator<MessageCenterItem>() {
        @Override
        public MessageCenterItem createFromParcel(Parcel in) {
            return new MessageCenterItem(in);
        }

        @Override
        public MessageCenterItem[] newArray(int size) {
            return new MessageCenterItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeLong(newsId);
        dest.writeInt(read);
        dest.writeStringArray(imgList);
        dest.writeString(createdAt);
        dest.writeString(title);
        dest.writeString(content);
    }

    /** Newest message (highest id) first. */
    @Override
    public int compareTo(MessageCenterItem other) {
        return Long.compare(other.newsId, newsId);
    }

    /** One message per news id, whichever page brought it. */
    @Override
    public boolean equals(Object o) {
        return o instanceof MessageCenterItem && ((MessageCenterItem) o).newsId == newsId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(newsId);
    }
}
