// Stand-in for the IM SDK's login info.
package com.alibaba.wukong.auth;

public class AuthInfo {
    private final long mOpenId;

    AuthInfo(long openId) {
        mOpenId = openId;
    }

    public long getOpenId() {
        return mOpenId;
    }
}
