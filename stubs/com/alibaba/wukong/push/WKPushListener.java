// Stand-in for the IM SDK's custom push listener.
package com.alibaba.wukong.push;

import java.util.List;

public class WKPushListener {
    public void onReceived(List<CustomData> list) {
    }
}
