package com.jaltano.sdk.union.pay.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.common.Log;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.ui.webview.COMMON_URL;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ZwxPay extends IPay {

    /**
     * Created for each order from the paying activity and destroyed once the pay URL is reached or
     * a load error occurs.
     */
    private WebView web;
    private Activity mActivity;
    /**
     * Set only when the pay URL is opened and cleared after the order query finishes, so onResume
     * queries at most once per handoff.
     */
    private boolean isPaying = false;
    private static String prepay_url;
    private static String trade_no;

    @Override
    public void invokePay(final Activity context, HashMap<String, Object> payParams, ICallback iCallback) {
        super.invokePay(context, payParams, iCallback);
        payCallback = iCallback;
        mActivity = context;
        // Only state 38 goes on to the WebView; 39 is forwarded as 33 with the server response,
        // and any other state reports 36 with a network-error message.
        PayAction.getInstance().requestOrder(context, 20, payParams, new ICallback() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void onFinished(int stateCode, JSONObject response) {
                Log.i(ZwxPay.class.getSimpleName() + ", requestOrder, retCode: " + stateCode + ", data: " + response);
                switch (stateCode) {
                    case 38:

                        // optString yields an empty string for a missing key, so a response
                        // without "url" or "jh_trade_no" leaves empty values rather than null.
                        prepay_url = response.optString("url");
                        trade_no = response.optString("jh_trade_no");
                        // The WebView is never added to a layout here; it only drives navigation
                        // so MyWebViewClient can catch the pay URL.
                        web = new WebView(context);
                        web.loadUrl(prepay_url);
                        web.getSettings().setJavaScriptEnabled(true);
                        web.setWebViewClient(new MyWebViewClient());
                        break;
                    case 39:
                        payCallback.onFinished(33, response);
                        break;
                    default:
                        payCallback.onFinished(36, MyCommon.jsonMsg("网络异常~"));
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onResume(Context context) {
        // A resume for any other reason, or before the pay app was launched, does nothing.
        if (isPaying){
            // new Handler() binds to the calling thread's looper, so onResume must be called on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("order_sn",trade_no);//传入查询的订单号
                    AsyncHttpClientInstance.get(COMMON_URL.getPayUrl("CHECKING_ORDER_URL"),requestParams,new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            try {
                                JSONObject response = new JSONObject(responseString);
                                // The value is discarded, but get throws JSONException when "ret"
                                // is absent, which sends the reply to the catch path.
                                response.get("ret").toString();
                                // "2", "3" and "4" report 32; "1" and any other value report 34.
                                // isPaying is cleared on each path so a later resume does not
                                // query again.
                                switch (response.get("content").toString()){
                                    case "2":
                                    case "3":
                                    case "4":
                                        payCallback.onFinished(32,getJsonData("支付成功"));
                                        break;
                                    case "1":
                                        payCallback.onFinished(34, getJsonData("支付关闭,结果以游戏币到账为准"));
                                        break;
                                    default:
                                        payCallback.onFinished(34,getJsonData("查询订单异常,结果以游戏币到账为准"));
                                }
                                isPaying = false;
                            }catch (JSONException e){
                                e.printStackTrace();
                                isPaying = false;
                                payCallback.onFinished(34,getJsonData("查询订单异常,结果以游戏币到账为准"));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            isPaying = false;
                            payCallback.onFinished(34, MyCommon.jsonMsg("查询订单失败 , 网络错误~"));
                        }
                    });
                }
            }, 1000);
        }
    }

    /**
     * Wraps a message under "msg"; if put fails, the exception is swallowed and an empty object is
     * returned.
     */
    private JSONObject getJsonData(String content) {
        JSONObject res = new JSONObject();
        try{
            res.put("msg",content);
        }catch (Exception e) {}
        return res;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Only a URL with this prefix triggers the handoff; other pages keep loading in the
            // WebView.
            if (url.startsWith("weixin://wap/pay?")) {//调取微信支付
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                mActivity.startActivity(intent);
                isPaying = true;
                // isPaying is set before the WebView is destroyed, so the pending check survives
                // even though no further page events arrive.
                web.destroy();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Any load error destroys the WebView and reports 36 with a load-failure message; isPaying
         * stays false, so onResume will not query.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            web.destroy();
            payCallback.onFinished(36, getJsonData("加载失败"));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load, and nothing is reported to payCallback from here.
            handler.cancel();
        }
    }
}
