/*
 * Wraps loopj HTTP calls with delayed retries. retryPost and retry call each other, waiting five
 * seconds between attempts and giving the caller's handler only the final result; upload_get and
 * upload do the same for GET requests but report to no caller.
 */
package prj.iyinghun.platform.sdk.ysdk;

import android.os.CountDownTimer;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;

public class YSDK_RetryRequest {

    public static void upload_get(final String url, final RequestParams params, final int number) {
        AsyncHttpClientInstance.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("请求成功 URL : " + url);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d(throwable.getMessage());
                // Started at 1, attempts 1, 2 and 3 are made; the third failure calls upload with
                // 4, which schedules nothing, so the give-up log below runs only when number
                // starts above 3.
                if (number <= 3) {
                    Log.d("请求失败 URL : " + url);
                    upload(url, params, number + 1);
                } else {
                    Log.d("当前 已经超过 重试次数 不再重试 Url : " + url);
                }
            }
        });
    }

    public static void upload(final String url, final RequestParams params, final int number) {
        if (number <= 3) {
            // The timer is used only for its five-second delay; ticks are ignored.
            new CountDownTimer(5000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                /**
                 * 定时完成
                 */
                @Override
                public void onFinish() {
                    Log.d("正在重试访问 第 " + number + "次");
                    upload_get(url, params, number);
                }
            }.start();
        }
    }

    /**
     * number counts attempts; starting at 1, failures at 1, 2 and 3 each lead to another post
     * after five seconds, and the fourth failure goes to the callback. A success on any attempt
     * goes straight to the callback.
     */
    public static void retryPost(final String url, final RequestParams params, final int number, final TextHttpResponseHandler callback) {
        AsyncHttpClientInstance.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                callback.onSuccess(statusCode, headers, responseString);
                
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (number <= 3) {
                    retry(url, params, number + 1, callback);
                } else {
                    callback.onFailure(statusCode, headers, responseString, throwable);
                    Log.d("当前 已经超过 重试次数 不再重试 Url : " + url);
                }
            }
        });
    }

    public static void retry(final String url, final RequestParams params, final int number, final TextHttpResponseHandler callback) {
        // Always true when called from retryPost, which passes at most 4.
        if (number <= 4) {
            new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                /**
                 * 定时完成
                 */
                @Override
                public void onFinish() {
                    Log.d("正在重试访问 第 " + number + "次");
                    retryPost(url, params, number, callback);
                }
            }.start();
        }
    }
}
