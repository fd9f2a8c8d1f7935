// Stand-in for the IM SDK's conversation: only the id travels, the rest is read from IMEngine's store.
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Conversation implements Serializable {
    private final String mId;

    Conversation(String id) {
        mId = id;
    }

    public String conversationId() {
        return mId;
    }

    public void sync() {
    }

    public int unreadMessageCount() {
        return IMEngine.data(mId).unread;
    }

    public void resetUnreadCount() {
        IMEngine.data(mId).unread = 0;
    }

    public void addUnreadCount(int count) {
        IMEngine.Data d = IMEngine.data(mId);
        d.unread = Math.max(0, d.unread + count);
    }

    public String draftMessage() {
        return IMEngine.data(mId).draft;
    }

    public void updateDraftMessage(String draft) {
        IMEngine.data(mId).draft = draft;
    }

    /** The app asks with (null, all): every message, oldest first. */
    public void listPreviousMessages(Message before, int count, Callback<List<Message>> callback) {
        List<Message> all = new ArrayList<Message>(IMEngine.data(mId).messages);
        IMEngine.post(() -> callback.onSuccess(all));
    }

    /** The app asks with (null, all): nothing comes after no message. */
    public void listNextMessages(Message after, int count, Callback<List<Message>> callback) {
        IMEngine.post(() -> callback.onSuccess(new ArrayList<Message>()));
    }
}
