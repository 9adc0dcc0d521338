package com.jaltano.sdk.union.network;

import android.os.Handler;
import android.os.Looper;

import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.ui.webview.COMMON_URL;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;

/**
 * 自动重试的 Get 请求：失败 5s 后重试，第 3 次重试仍失败时把失败交给调用方
 */
public class RetryRequest {

    /**
     * Delay between a failed attempt and the next one, in milliseconds (5 s).
     */
    private static final long RETRY_DELAY = 5000;

    /**
     * Eager singleton; retryGet is static and does not use it.
     */
    private static RetryRequest instance = new RetryRequest();

    private RetryRequest() {
    }

    public static RetryRequest getInstance() {
        return instance;
    }

    /**
     * 快速注册信息的请求地址
     */
    public String getSign_Up_Info_Url() {
        return COMMON_URL.URL.GET_QUICK_SIGN_UP_INFO;
    }

    /**
     * Get请求, 成功或最后一次失败只回调 handler 一次
     *
     * @param url     请求的地址
     * @param params  请求的参数
     * @param attempt 当前的请求次数, 从 1 开始
     * @param handler 请求的回调接口
     */
    public static void retryGet(final String url, final RequestParams params, final int attempt,
                                final TextHttpResponseHandler handler) {
        // Every attempt wraps the caller's handler, so failures before the last attempt never
        // reach it.
        AsyncHttpClientInstance.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                handler.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Attempts 1, 2 and 3 each schedule another request. The caller sees a failure
                // only when the 4th request fails, after three 5 s delays (15 s) plus request
                // time.
                if (attempt <= 3) {
                    Log.d("请求失败 URL : " + url + " , 5s 后重试");
                    // The retry is scheduled on the main looper, whatever thread delivered the
                    // failure.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("正在重试访问 第 " + attempt + "次");
                            retryGet(url, params, attempt + 1, handler);
                        }
                    }, RETRY_DELAY);
                } else {
                    Log.d("当前 已经超过 重试次数 不再重试 Url : " + url);
                    // Only the last attempt's status, headers and body reach the caller.
                    handler.onFailure(statusCode, headers, responseString, throwable);
                }
            }
        });
    }
}
