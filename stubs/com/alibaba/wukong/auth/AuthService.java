// Stand-in for the IM SDK's login service: keeps the logged-in open id.
package com.alibaba.wukong.auth;

public class AuthService {
    private static final AuthService INSTANCE = new AuthService();
    private AuthInfo mAuthInfo;

    public static AuthService getInstance() {
        return INSTANCE;
    }

    public void login(long openId) {
        mAuthInfo = new AuthInfo(openId);
    }

    public AuthInfo latestAuthInfo() {
        return mAuthInfo;
    }
}
