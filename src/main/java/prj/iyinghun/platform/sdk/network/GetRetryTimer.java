/*
 * Waits 5 seconds, then resends a GET through RetryRequest.getWithRetry with the stored url,
 * params and attempt number.
 */
package prj.iyinghun.platform.sdk.network;

import android.os.CountDownTimer;

import com.loopj.android.http.RequestParams;

import prj.iyinghun.platform.sdk.common.Log;

/**
 * 延迟后重新发起 Get 请求
 */
final class GetRetryTimer extends CountDownTimer {

	private int attempt;
	private String url;
	private RequestParams params;

	GetRetryTimer(long millisInFuture, long countDownInterval, int attempt,
			String url, RequestParams params) {
		// The super call sets 5000 ms with 1000 ms ticks, whatever the first two arguments are.
		super(5000, 1000);
		this.attempt = attempt;
		this.url = url;
		this.params = params;
	}

	@Override
	public void onFinish() {
		Log.d("正在重试访问 第 " + attempt + "次");
		RetryRequest.getWithRetry(url, params, attempt);
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}
}
