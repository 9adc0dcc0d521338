/*
 * Handles the user-registration reply. With ret 1 it reports code 16 with the user name and plain
 * password given at construction plus the user_id from "content". Otherwise it reports code 17
 * with the server's msg, or a fixed message when msg is missing or empty. Network failures and
 * parse errors also end in code 17.
 */
package prj.iyinghun.platform.sdk.manager;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;

final class UserRegHandler extends TextHttpResponseHandler {
    private ICallback callback;
    private String userName;
    private String password;
    private BnAccountManager owner;

    UserRegHandler(BnAccountManager owner, ICallback cb, String userName, String password) {
        this.owner = owner;
        this.callback = cb;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseStr, Throwable throwable) {
        callback.onFinished(17, MyCommon.jsonMsg("网络出错啦~"));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseStr) {
        Log.d("Request BnSignUp Response : " + responseStr);
        try {
            JSONObject jsonObj = new JSONObject(responseStr);
            int ret = jsonObj.optInt("ret", 0);

            if (ret == 1) {

                // If "content" is missing or not an object, contentJson is null and has() throws,
                // so the catch reports code 17. If user_id is absent it stays an empty string.
                JSONObject contentJson = jsonObj.optJSONObject("content");
                String userId = "";
                if (contentJson.has("user_id")) {
                    userId = jsonObj.optJSONObject("content").optString("user_id");
                }

                JSONObject result = new JSONObject();
                result.put("user_name", userName);
                // This is the plain password passed in by userRegister, not the hash that was
                // sent. bindBnUser later stores it.
                result.put("password", password);
                result.put("user_id", userId);
                callback.onFinished(16, result);
            } else if (jsonObj.has("msg") && !TextUtils.isEmpty(jsonObj.optString("msg"))) {
                callback.onFinished(17, MyCommon.jsonMsg(jsonObj.optString("msg")));
            } else {
                callback.onFinished(17, MyCommon.jsonMsg("注册失败"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFinished(17, MyCommon.jsonMsg("注册异常~"));
        }
    }
}
