package com.jaltano.sdk.union.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 * status: 16 已登录, 17 已登出, 18 手机账号, 19 未知
 */
public class UserInfo {

    private String userName;
    private String password;
    private String pass;
    private int status;
    private String uid;
    private String accessToken;

    /**
     * Empty bean: every field starts null and status starts at 0, which is outside the documented
     * 16 to 19 codes.
     */
    public UserInfo() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * pass has no getter; in this class only toString reads it back.
     */
    public void setPass(String pass) {
        this.pass = pass;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * 登录成功回调的数据
     * @param uid 用户id，为 null 时为 ""
     * @param userName 用户名
     * @param authorizeCode 授权码
     * @return {"uid", "user_name", "authorize_code"}
     */
    public static JSONObject makeLoginResponse(String uid, String userName, String authorizeCode) {
        // JSONObject.put only throws for non-finite numbers, so the catch does not fire for these
        // string values.
        JSONObject response = new JSONObject();
        try {
            // uid is mapped to "" so this key is always present; a null userName or authorizeCode
            // removes that key instead.
            response.put("uid", uid == null ? "" : uid);
            response.put("user_name", userName);
            response.put("authorize_code", authorizeCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public String toString() {
        return "UserInfo{userName=" + userName
                + ", password=" + password
                + ", pass=" + pass
                + ", status=" + status
                + ", uid=" + uid
                + ", accessToken=" + accessToken + "}";
    }
}
