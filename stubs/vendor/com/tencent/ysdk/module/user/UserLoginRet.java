// Stand-in for the Tencent YSDK used in builds and tests: the sign-in result; not shipped with the product.
package com.tencent.ysdk.module.user;

/**
 * Result of a sign-in. {@code flag} 0 means success; {@code platform} is an {@code ePlatform} ordinal.
 */
public class UserLoginRet {
    public int flag;
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
    private String accessToken;
    private String payToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    @Override
    public String toString() {
        return "UserLoginRet{flag=" + flag + ", platform=" + platform + ", open_id=" + open_id
                + ", pf=" + pf + ", pf_key=" + pf_key + ", accessToken=" + accessToken
                + ", payToken=" + payToken + "}";
    }
}
