// Stand-in for the IM SDK's message change listener.
package com.alibaba.wukong.im;

import java.util.List;

public interface MessageListener {
    enum DataType { NORMAL }

    void onAdded(List<Message> messages, DataType dataType);

    void onRemoved(List<Message> messages);

    void onChanged(List<Message> messages);
}
