// Stand-in for the IM SDK's conversation service; the id is the sorted member ids (with the logged-in one) joined by ':'.
package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;

import java.util.Arrays;
import java.util.TreeSet;

public class ConversationService {
    public void createConversation(Callback<Conversation> callback, String title, String icon,
                                   Message message, int type, Long... members) {
        TreeSet<Long> ids = new TreeSet<Long>(Arrays.asList(members));
        ids.add(MessageBuilder.openId());
        Conversation conversation = new Conversation(TextUtils.join(":", ids));
        IMEngine.post(() -> callback.onSuccess(conversation));
    }
}
