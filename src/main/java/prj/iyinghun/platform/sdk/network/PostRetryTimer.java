/*
 * Waits 5 seconds, then resends a POST through RetryRequest.postWithRetry and passes along the
 * caller's handler, so the final outcome still reaches it.
 */
package prj.iyinghun.platform.sdk.network;

import android.os.CountDownTimer;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import prj.iyinghun.platform.sdk.common.Log;

/**
 * 延迟后重新发起 Post 请求
 */
final class PostRetryTimer extends CountDownTimer {

	private int attempt;
	private String url;
	private RequestParams params;
	private TextHttpResponseHandler handler;

	PostRetryTimer(long millisInFuture, long countDownInterval, int attempt,
			String url, RequestParams params, TextHttpResponseHandler handler) {
		// The timing comes from this super call, not from the first two arguments.
		super(5000, 1000);
		this.attempt = attempt;
		this.url = url;
		this.params = params;
		this.handler = handler;
	}

	@Override
	public void onFinish() {
		Log.d("正在重试访问 第 " + attempt + "次");
		RetryRequest.postWithRetry(url, params, attempt, handler);
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}
}
