/*
 * Handles the quick-registration reply. With ret 1, the "content" text holds a name and password
 * separated by "|", and both go to owner.userRegister together with the same callback. A network
 * failure, any other ret or a parsing error reports code 17 with a message to the callback
 * instead.
 */
package prj.iyinghun.platform.sdk.manager;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;

final class QuickRegHandler extends TextHttpResponseHandler {
    private ICallback callback;
    private BnAccountManager owner;

    QuickRegHandler(BnAccountManager owner, ICallback cb) {
        this.owner = owner;
        this.callback = cb;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        callback.onFinished(17, MyCommon.jsonMsg("获取注册信息失败~"));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseStr) {
        try {
            Log.d("Request GetBnSignUpInfo Response : " + responseStr);
            JSONObject jsonObj = new JSONObject(responseStr);
            String userName = "";
            String userPass = "";
            // With ret missing the default of 0 applies, so the reply is treated as a failure and
            // its msg is forwarded.
            int ret = jsonObj.optInt("ret", 0);

            if (ret == 1) {
                String content = jsonObj.getString("content");
                // "|" is escaped because split takes a regex. For example, "abc|xyz" gives name
                // abc and password xyz. Content without "|" has one part, so reading index 1
                // throws and reaches the catch.
                String[] contentArray = content.split("\\|");
                userName = contentArray[0];
                userPass = contentArray[1];
                owner.userRegister(userName, userPass, callback);
            } else {
                callback.onFinished(17, MyCommon.jsonMsg(jsonObj.optString("msg")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFinished(17, MyCommon.jsonMsg("获取注册信息异常~"));
        }
    }

}
