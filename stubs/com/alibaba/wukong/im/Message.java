// Stand-in for the IM SDK's message; its state lives in IMEngine's store.
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

/**
 * sendTo only hands the message to IMEngine's in-memory store, and read() only sets a local flag.
 */
public class Message {
    public enum MessageStatus { OFFLINE, SENDING, SENT }

    private final MessageContent mContent;
    private final long mSenderId;
    private boolean mRead;
    long mId;
    long mCreatedAt;
    MessageStatus mStatus;
    Conversation mConversation;

    Message(MessageContent content, long senderId, boolean read) {
        mContent = content;
        mSenderId = senderId;
        mRead = read;
    }

    public MessageContent messageContent() {
        return mContent;
    }

    public long messageId() {
        return mId;
    }

    public long createdAt() {
        return mCreatedAt;
    }

    public long senderId() {
        return mSenderId;
    }

    public MessageStatus status() {
        return mStatus;
    }

    public Conversation conversation() {
        return mConversation;
    }

    public boolean iHaveRead() {
        return mRead;
    }

    public void read() {
        mRead = true;
    }

    public void sendTo(Conversation conversation, Callback<Message> callback) {
        IMEngine.send(this, conversation, callback);
    }
}
