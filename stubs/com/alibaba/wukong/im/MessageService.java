// Stand-in for the IM SDK's message service (listener registration).
package com.alibaba.wukong.im;

public class MessageService {
    public void addMessageListener(MessageListener listener) {
        IMEngine.sListeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        IMEngine.sListeners.remove(listener);
    }
}
