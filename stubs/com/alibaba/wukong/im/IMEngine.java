// Stand-in for the IM SDK's engine: hands out services and holds the in-memory store of conversations and messages.
package com.alibaba.wukong.im;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.wukong.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages never leave the process here: sending only stores them in a static in-memory map and
 * reports success, or the failure switched on by failNextSends, through the main looper, whereas a
 * real IM engine passes them to its server.
 */
public class IMEngine {
    static final long SUPPORT_ID = 122L;

    /** What the store keeps per conversation id. */
    static class Data {
        final List<Message> messages = new ArrayList<Message>();
        int unread;
        String draft = "";
    }

    private static final Map<String, Data> sStore = new HashMap<String, Data>();
    static final List<MessageListener> sListeners = new ArrayList<MessageListener>();
    private static long sLastId;
    private static long sLastTime;
    private static boolean sFailSends;

    public static <T> T getIMService(Class<T> service) {
        try {
            return service.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(service.getName(), e);
        }
    }

    /** Test call: member 122 writes text into the conversation (unread for the coach). */
    public static void supportWrites(String conversationId, String text) {
        Message m = new Message(new MessageContent.TextContent(text), SUPPORT_ID, false);
        m.mConversation = new Conversation(conversationId);
        m.mStatus = Message.MessageStatus.SENT;
        store(m);
        data(conversationId).unread++;
        post(() -> added(m));
        post(() -> changed(m));
    }

    /** Test call: while true, sendTo fails with code "OFFLINE" (the message is still stored). */
    public static void failNextSends(boolean fail) {
        sFailSends = fail;
    }

    /** Test call: empties the store and drops the listeners. */
    public static void reset() {
        sStore.clear();
        sListeners.clear();
        sFailSends = false;
    }

    static Data data(String conversationId) {
        Data d = sStore.get(conversationId);
        if (d == null) {
            d = new Data();
            sStore.put(conversationId, d);
        }
        return d;
    }

    private static void store(Message m) {
        m.mId = ++sLastId;
        sLastTime = Math.max(System.currentTimeMillis(), sLastTime + 1);
        m.mCreatedAt = sLastTime;
        data(m.mConversation.conversationId()).messages.add(m);
    }

    static void send(Message m, Conversation conversation, Callback<Message> callback) {
        m.mConversation = conversation;
        m.mStatus = Message.MessageStatus.SENDING;
        if (m.mId == 0) {
            store(m);
        }
        String code = sFailSends ? "OFFLINE" : m.messageContent().upload() ? null : "UPLOAD";
        post(() -> added(m));
        post(() -> {
            m.mStatus = code == null ? Message.MessageStatus.SENT : Message.MessageStatus.OFFLINE;
            changed(m);
            if (code == null) {
                callback.onSuccess(m);
            } else {
                callback.onException(code, "OFFLINE".equals(code) ? "网络不可用" : "图片上传失败");
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void added(Message m) {
        for (MessageListener l : new ArrayList<MessageListener>(sListeners)) {
            l.onAdded(list(m), MessageListener.DataType.NORMAL);
        }
    }

    private static void changed(Message m) {
        for (MessageListener l : new ArrayList<MessageListener>(sListeners)) {
            l.onChanged(list(m));
        }
    }

    private static List<Message> list(Message m) {
        List<Message> l = new ArrayList<Message>();
        l.add(m);
        return l;
    }
}
