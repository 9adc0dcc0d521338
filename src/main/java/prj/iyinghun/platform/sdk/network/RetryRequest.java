/*
 * Sends GET and POST requests through AsyncHttpClientInstance. On failure it starts a count-down
 * timer that calls the same method again with the attempt number raised by one. GET outcomes are
 * only logged; POST success goes to the caller's handler at once, and POST failure only after the
 * last attempt.
 */
package prj.iyinghun.platform.sdk.network;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import prj.iyinghun.platform.sdk.common.Log;

/**
 * 自动重试工具
 *
 */
public final class RetryRequest {

	/**
	 * Get请求(最多重试至第3次, 每次失败5s后重试)
	 *
	 * @param url
	 * @param params
	 * @param attempt
	 */
	public static void getWithRetry(final String url,
			final RequestParams params, final int attempt) {
		AsyncHttpClientInstance.get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d("请求成功 URL : " + url);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.d(throwable.getMessage());
				// Starting from attempt 1, failures at 1, 2 and 3 each schedule the next attempt,
				// but scheduleGetRetry refuses 4, so at most three requests go out.
				if (attempt <= 3) {
					Log.d("请求失败 URL : " + url);
					scheduleGetRetry(url, params, attempt + 1);
				} else {
					Log.d("当前 已经超过 重试次数 不再重试 Url : " + url);
				}
			}
		});
	}

	/**
	 * @param url  请求的地址
	 * @param params  请求的参数
	 * @param attempt  当前的重试次数
	 */
	private static void scheduleGetRetry(final String url,
			final RequestParams params, final int attempt) {
		if (attempt <= 3) {
			new GetRetryTimer(5000, 1000, attempt, url, params).start();
		}
	}

	/**
	 * Post请求(最多重试至第3次, 每次失败5s后重试)
	 *
	 * @param url
	 * @param params
	 * @param attempt
	 * @param handler
	 */
	public static void postWithRetry(final String url,
			final RequestParams params, final int attempt,
			final TextHttpResponseHandler handler) {
		AsyncHttpClientInstance.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				handler.onSuccess(statusCode, headers, responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Starting from 1, requests 1, 2 and 3 go out; earlier failures are not reported,
				// and only the failure of attempt 3 reaches handler.onFailure.
				if (attempt < 3) {
					schedulePostRetry(url, params, attempt + 1, handler);
				} else {
					handler.onFailure(statusCode, headers, responseString,
							throwable);
					Log.d("当前 已经超过 重试次数 不再重试 Url : " + url);
				}

			}
		});
	}

	/**
	 * @param url  请求的地址
	 * @param params  请求的参数
	 * @param attempt  当前的重试次数
	 * @param handler  请求的回调接口
	 */
	private static void schedulePostRetry(final String url,
			final RequestParams params, final int attempt,
			final TextHttpResponseHandler handler) {
		if (attempt <= 3) {
			new PostRetryTimer(5000, 1000, attempt, url, params, handler)
					.start();
		}
	}
}
