/*
 * Keeps purchase notifications in a local order table and re-sends them until the server confirms
 * them. A fresh purchase is saved and then posted; after login, onUpToken uploads the tokens and
 * then walks the table from index 0, sending one stored order at a time, with each response moving
 * on to the next index. When the walk passes the last row, it raises the shared retry count and
 * schedules a new walk two minutes later. The singleton holds the activity, the current user id
 * and the database service, so init must run before orders are saved or read.
 */
package prj.iyinghun.platform.sdk.ysdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;
import prj.iyinghun.platform.sdk.ysdk.database.DBOpenHelper;
import prj.iyinghun.platform.sdk.ysdk.database.PersonService;

public class YSDK_Request {

    private static final YSDK_Request instance = new YSDK_Request();
    private Activity mActivity;
    /**
     * Rows of the order table as last read; getOrderInfo replaces it on each step.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Empty until onUpToken runs, so an order saved earlier is stored with an empty user id and is
     * matched only while uid is still empty.
     */
    private String uid = "";
    private PersonService service;
    /**
     * SUCCESS is the first attempt number handed to retryPost, which allows four attempts when
     * started from 1.
     */
    public static final int SUCCESS = 1, RETRY = 2;

    public static YSDK_Request getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        mActivity = activity;
        //获取数据库操作对象   
        DBOpenHelper dbOpenHelper = new DBOpenHelper(mActivity);
        dbOpenHelper.getWritableDatabase();
        service = new PersonService(mActivity);
        // Resets the number column, used as the shared retry count, to "0" with no selection, so
        // each init starts the count over.
        service.update("number", "0", null, null);
    }

    /**
     * Sends the login tokens, then always moves on to retry stored orders from index 0, whether
     * the upload succeeds or fails. The logged-in user becomes the owner of the orders saved and
     * re-sent from now on.
     */
    public void onUpToken(String accessToken, String openID, String openKey, String pf, String pfKey, String platForm) {
        uid = UserInfo.getInstance().getUid();
        final RequestParams myparams = new RequestParams();
        myparams.put("gameId", ChannelManager.getInstance().getGameID());
        myparams.put("channelId", ChannelManager.getInstance().getChannelID());
        myparams.put("appId", ChannelManager.getInstance().getAppID());
        myparams.put("openId", MyCommon.percentEncode(openID));
        myparams.put("userId", MyCommon.percentEncode(UserInfo.getInstance().getUid()));
        myparams.put("openKey", MyCommon.percentEncode(openKey));
        myparams.put("pf", MyCommon.percentEncode(pf));
        myparams.put("pfKey", MyCommon.percentEncode(pfKey));
        myparams.put("platForm", MyCommon.percentEncode(platForm));

        YSDK_RetryRequest.retryPost(
                YSDK_COMMON_URL.UP_TOKEN,
                myparams,
                SUCCESS, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            int ret = jsonObject.optInt("ret");
                            String msg = jsonObject.optString("msg");
                            if (ret == 0)// 返回 0 代表成功
                            {
                                Log.d("onUpToken Success");
                            } else // 否则失败
                            {
                                Log.d("onUpToken Fail :　" + "ret = " + "1" + " ( 失败 )");
                                // One extra post with no handler; its outcome is not checked.
                                AsyncHttpClientInstance.post(YSDK_COMMON_URL.UP_TOKEN, myparams, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("onUpToken Fail");
                        }
                        // Runs after either branch and after a parse error, so stored orders are
                        // replayed even when the token upload is rejected.
                        getOrderInfo(0);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String
                            responseString, Throwable throwable) {
                        Log.d("onUpToken　Request Fail");
                        Log.d(throwable.getMessage());
                        // Reached only after retryPost has used all of its attempts.
                        getOrderInfo(0);
                    }
                }
        );
    }

    /**
     * Steps through the order table from the given index, re-reading it each time. A row is sent
     * only if its user id equals uid, its status is nonzero and the shared count is at most 5;
     * otherwise the next index is tried at once. Past the last row, the count from row 0 is raised
     * by one and a new walk is scheduled. Any exception, such as a missing column or a non-numeric
     * count, ends the walk without scheduling another.
     */
    private void getOrderInfo(int number) {
        try {
            list = service.checkInfo("order_info", null, null);
            if (list.size() > number) {
                String status = list.get(number).get("status").toString();
                String userId = list.get(number).get("user_id").toString();
                String orderId = list.get(number).get("order_id").toString();
                String notifyUrl = list.get(number).get("notify_url").toString();
                String dbNumber = list.get(number).get("number").toString();
                // The log shows the count plus one, so counts 0 to 5 pass the check below and
                // print attempts 1 to 6.
                Log.d("当前订单重试的次数为 : " + "第 " + (Integer.valueOf(dbNumber) + 1) + "次");
                if (userId.equals(uid) && Integer.valueOf(status) != 0 && Integer.valueOf(dbNumber) <= 5) {
                    // Credentials come from the current login, not from the row, so replayed
                    // orders are sent with the present session's keys.
                    String openID = YSDK_YingHunSDK.openID;
                    String openKey = YSDK_YingHunSDK.openKey_Pay;
                    String pf = YSDK_YingHunSDK.pf;
                    String pfKey = YSDK_YingHunSDK.pf_key;
                    String openidType = YSDK_YingHunSDK.loginPlatForm;

                    Log.d("onSendNotifyUrl Start Send");
                    onSendNotifyUrl(number, notifyUrl, openID, openKey, pf, pfKey, openidType, orderId);

                } else {
                    Log.d("onSendNotifyUrl Fail , The Order Does Not Match The UserID");
                    Log.d("UserID : " + userId + " , OrderID : " + orderId + " , Status : " + status + " , NotifyUrl : " + notifyUrl);
                    getOrderInfo(number + 1);
                }
            } else if (list.size() > 0) {
                // Only row 0's count is read, so all rows are treated as sharing one retry count.
                upOrderInfo(Integer.valueOf(list.get(0).get("number").toString()));
                Log.d("onSendNotifyUrl End , Current OrderInfo Retry End");
            } else {
                Log.d("onSendNotifyUrl End , Current OrderInfo Size 0");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("onSendNotifyUrl Fail , Data Exception");
        }
    }

    public void onSendBuyResult(int number, String notify_url, String openID, String openKey, String pf, String pfKey, String openidType, String orderID) {
        // Saving before sending keeps the order for later walks; number -1 makes save write it and
        // makes the response end the chain instead of walking the table.
        save(-1, orderID, notify_url);
        getInstance().onSendNotifyUrl(-1, notify_url, openID, openKey, pf, pfKey, openidType, orderID);
    }

    /**
     * Builds the notify request, posts it through retryPost and deletes the stored order when the
     * server answers ret 0; number is the table index, or -1 for a fresh purchase.
     */
    public void onSendNotifyUrl(final int number, final String notify_url, final String openID, String openKey, String pf, String pfKey, String openidType, final String orderID) {
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("openId", openID);
        params.put("openKey", openKey);
        params.put("pf", pf);
        params.put("pfKey", pfKey);
        params.put("platForm", openidType);
        params.put("orderId", orderID);
        params.put("userId", UserInfo.getInstance().getUid());
        // The sign covers the raw values before sandbox is added and before the same keys are
        // overwritten below with percent-encoded values.
        params.put("sign", MyCommon.getSign(params));
        String isSandbox = ChannelManager.getInstance().getChannelXml(mActivity,"YH_IS_SANDBOX");
        int sandbox = 0;
        // A non-numeric YH_IS_SANDBOX value throws NumberFormatException out of this method.
        if(!TextUtils.isEmpty(isSandbox) && Integer.valueOf(isSandbox) == 1){
            Log.d("目前为 : 沙箱环境");
            sandbox = 1;
        }
        params.put("sandbox",sandbox);

        params.put("openId", MyCommon.percentEncode(openID));
        params.put("openKey", MyCommon.percentEncode(openKey));
        params.put("pf", MyCommon.percentEncode(pf));
        params.put("pfKey", MyCommon.percentEncode(pfKey));
        params.put("platForm", MyCommon.percentEncode(openidType));
        params.put("orderId", MyCommon.percentEncode(orderID));
        params.put("userId", MyCommon.percentEncode(UserInfo.getInstance().getUid()));

        RequestParams myparams = new RequestParams(MyCommon.getMapString(params));

        YSDK_RetryRequest.retryPost(
                notify_url,
                myparams,
                SUCCESS,new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // A reply without ret defaults to 1 and counts as a failure.
                            int ret = jsonObject.optInt("ret", 1);
                            String msg = jsonObject.optString("msg", "");
                            // 返回 0 代表成功
                            if (ret == 0) {
                                Log.d("SendNotifyUrl Success");
                                del(number, orderID);
                            } else // 否则失败
                            {
                                Log.d("SendNotifyUrl Fail :　" + msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("SendNotifyUrl Fail");
                        }
                        // The chain goes on whether or not the order was confirmed.
                        retry(number);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.d("SendNotifyUrl　Request Fail");
                        Log.d(throwable.getMessage());
                        retry(number);
                    }
                }
        );
    }

    /**
     * A non-negative index came from a table walk, so the walk continues; -1 marks a fresh
     * purchase, which stops here.
     */
    private void retry(int number) {
        if (number >= 0) {
            getOrderInfo(number + 1);
        } else {
            Log.d("SendNotifyUrl　Request Retry End , Current IS Buy Succsee Order");
        }
    }

    private void save(int number, String orderID, String notify_url) {
        if (number < 0) {
            Log.d("Order Send Fail , Sava DataBase");
            long now = System.currentTimeMillis() / 1000;
            // Stored with status 1 and count 0 and stamped in epoch seconds, so it passes the
            // walk's checks while its owner matches uid.
            service.save(1, uid, orderID, notify_url, 0, now);
        } else {
            Log.d("Order Send Fail No Sava DataBase , Current IS Retry");
        }
    }

    private void del(int number, String orderID) {
        try {
            // Deletes by order id only; exceptions are caught so the response handler still goes
            // on to retry.
            service.delete(orderID);
            Log.d("SendNotifyUrl　Request Success , Delete Success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SendNotifyUrl　Request Success , Delete Exception");
        }
    }

    private void upOrderInfo(int number) {
        // Writes number + 1 with no selection; for example, a walk that read 2 stores 3, and once
        // the count reaches 6 no row passes the send check.
        service.update("number", (number + 1) + "", null, null);
        // 120000 ms is two minutes; the rescan runs on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("SendNotifyUrl　Request : Two Minutes , Start Retry");
                getOrderInfo(0);
            }
        }, 120000);
    }
}
