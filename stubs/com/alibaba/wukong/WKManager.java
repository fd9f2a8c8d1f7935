// Stand-in for the IM SDK's manager: push listener registration (never fired here).
package com.alibaba.wukong;

import com.alibaba.wukong.push.WKPushListener;

public class WKManager {
    public static void registerListener(WKPushListener listener) {
    }
}
