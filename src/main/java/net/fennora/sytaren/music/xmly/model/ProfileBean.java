package net.fennora.sytaren.music.xmly.model;

import java.util.List;

/**
 * The signed-in user's profile.
 */
public class ProfileBean {
    public long id;
    public String nickname;
    public String avatar_url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

}
