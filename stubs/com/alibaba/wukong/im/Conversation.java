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

    /** The last count messages sent before the given one (all of them for null), oldest first. */
    public void listPreviousMessages(Message before, int count, Callback<List<Message>> callback) {
        List<Message> result = new ArrayList<Message>();
        for (Message m : IMEngine.data(mId).messages) {
            if (before == null || m.createdAt() < before.createdAt()) {
                result.add(m);
            }
        }
        List<Message> last = new ArrayList<Message>(result.subList(Math.max(0, result.size() - count), result.size()));
        IMEngine.post(() -> callback.onSuccess(last));
    }

    /** The first count messages sent after the given one (none for null). */
    public void listNextMessages(Message after, int count, Callback<List<Message>> callback) {
        List<Message> result = new ArrayList<Message>();
        for (Message m : IMEngine.data(mId).messages) {
            if (after != null && m.createdAt() > after.createdAt() && result.size() < count) {
                result.add(m);
            }
        }
        IMEngine.post(() -> callback.onSuccess(result));
    }
}
