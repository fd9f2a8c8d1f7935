// Stand-in for the IM SDK's message builder; the sender is the logged-in open id.
package com.alibaba.wukong.im;

import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;

public class MessageBuilder {
    public Message buildTextMessage(String text) {
        return new Message(new MessageContent.TextContent(text), openId(), true);
    }

    public Message buildImageMessage(String path) {
        return new Message(new MessageContent.MediaContent(2, path), openId(), true);
    }

    static long openId() {
        AuthInfo info = AuthService.getInstance().latestAuthInfo();
        return info == null ? 0 : info.getOpenId();
    }
}
