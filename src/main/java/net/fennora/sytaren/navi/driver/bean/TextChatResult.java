/*
 * Holds two lists of chat messages, a full list and a list of messages not yet sent. Both are
 * created empty, so neither getter returns null unless a caller assigns null to the public field.
 * The getters return the stored lists themselves, so callers change the held content directly.
 */
package net.fennora.sytaren.navi.driver.bean;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import net.fennora.sytaren.im.bean.ITalkieMessage;

public class TextChatResult {
    @NonNull
    public ArrayList<ITalkieMessage> totalTextChatList = new ArrayList<>();

    @NonNull
    public ArrayList<ITalkieMessage> getNotSendTextChatList() {
        return notSendTextChatList;
    }

    @NonNull
    public ArrayList<ITalkieMessage> notSendTextChatList = new ArrayList<>();

    @NonNull
    public ArrayList<ITalkieMessage> getTotalTextChatList() {
        return totalTextChatList;
    }
}
