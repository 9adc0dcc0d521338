/*
 * Runs an order payment through one of two paths once the server has created the order. When
 * SDKManager.getIsOpenASdk() is false, it opens PayWebViewActivity on the order's URL and reads
 * the outcome later in onResume from the static buyResult. Otherwise it hands the order string to
 * the Alipay PayTask on a worker thread and translates the returned status in payHandler.
 * invokePay must run first, because it stores the activity and the callback that both paths report
 * to. Results reach payCallback as codes 32, 33, 34, 36 or 37.
 */
package com.jaltano.sdk.union.pay.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.common.Log;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.webview.PayWebViewActivity;
import com.jaltano.sdk.union.util.alipay.PayResult;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 支付宝支付，网页方式或SDK方式
 *
 */
public class AliPay extends IPay {
	private Activity mActivity;
	/**
	 * Public and static, so code outside this instance can set it. -1 means no result yet, and
	 * onResume puts it back to -1 after acting, so each result is reported once.
	 */
	public static int buyResult = -1;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs AliPay, so results
	 * posted from the pay thread are handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SDK_PAY_FLAG:

				// msg.obj is the raw string returned by PayTask.pay, which PayResult splits into
				// status, memo and result.
				PayResult payResult = new PayResult((String) msg.obj);
				Log.d("alipay payResult: " + payResult);

				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				String memo = payResult.getMemo();
				payResult.getResult();

				// For example, status "9000" reports onFinished(32, null) with no body. Every
				// other status, null included, gets a body whose msg is the memo, or an empty
				// string when there is no memo.
				if (TextUtils.equals(resultStatus, "9000")) {
					Log.d("alipay success");
					payCallback.onFinished(32, null);
				} else {
					JSONObject responseObj = new JSONObject();
					try {
						if (!TextUtils.isEmpty(memo)) {
							responseObj.put("msg", memo);
						} else {
							responseObj.put("msg", "");
						}
					} catch (Exception e) {
					}
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Log.d("alipay in process");
						payCallback.onFinished(37, responseObj);

					} else if (TextUtils.equals(resultStatus, "6001")) {
						Log.d("alipay fail");
						payCallback.onFinished(34, responseObj);
					} else {
						Log.d("alipay fail");
						payCallback.onFinished(33, responseObj);
					}
				}
				break;
			case SDK_CHECK_FLAG:

				Log.d("alipay, check result");
				break;
			default:

				Log.d("alipay fail.");

				break;
			}
		}
	};
	/**
	 * Set only on the web path, so onResume acts only after that flow was started.
	 */
	private boolean isWeb = false;

	@Override
	public void invokePay(final Activity activity, HashMap<String, Object> params, ICallback callback) {
		Log.i(this.getClass().getSimpleName() + ", invokePay, params: " + params);
		mActivity = activity;
		this.payCallback = callback;
		// 获取订单信息
		PayAction.getInstance().requestOrder(activity, 1, params, new ICallback() {
			@Override
			public void onFinished(int retCode, JSONObject response) {
				Log.i(AliPay.class.getSimpleName() + ", requestOrder, retCode: " + retCode + ", data: " + response);
				switch (retCode) {

					case 38 :
						if(!SDKManager.getIsOpenASdk()) {
							// order_info is the server's whole reply as wrapped by requestOrder,
							// and its url field is the page to show.
							String url = response.optJSONObject("order_info").optString("url");
							Intent intent = new Intent(activity, PayWebViewActivity.class);
							intent.putExtra("PARAM_URL", url);
							activity.startActivity(intent);
							isWeb = true;
						}else {
							try {
								// "order" holds the reply's content field, copied there by
								// requestOrder.
								String orderInfo = response.optString("order");
								invokeAlipay(activity, orderInfo);
							} catch (Exception e) {
								e.printStackTrace();
								payCallback.onFinished(33, MyCommon.jsonMsg("\u652f\u4ed8\u5b9d , \u652f\u4ed8\u5f02\u5e38~"));
							}
						}
						break;
					case 39 :
						payCallback.onFinished(33, response);
						break;
					default :
						payCallback.onFinished(36, MyCommon.jsonMsg("\u7f51\u7edc\u5f02\u5e38~"));
						break;
				}
			}
		});
	}

	private void invokeAlipay(final Activity activity, final String orderInfo) {

		Log.i(this.getClass().getSimpleName() + ", invokeAlipay, payInfo: " + orderInfo);

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment UI returns, which is why it runs on a new
				// thread and posts its result back to payHandler.
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(orderInfo, false);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}


	@Override
	public void onResume(Context context) {
		super.onResume(context);
		// For example, buyResult 1 gives 32, 0 gives 33 and 2 gives 34. Any value other than -1,
		// 0, 1 or 2 gives 37. With -1 nothing is reported, but the flags are still reset and the
		// activity is still finished.
		if (isWeb){
			switch (buyResult) {
				case -1:
					break;
				case 0:
					payCallback.onFinished(33, MyCommon.jsonMsg("\u652f\u4ed8\u5931\u8d25"));
					break;
				case 1:
					payCallback.onFinished(32, MyCommon.jsonMsg("\u652f\u4ed8\u6210\u529f"));
					break;
				case 2:
					payCallback.onFinished(34, MyCommon.jsonMsg("\u652f\u4ed8\u53d6\u6d88"));
					break;
				default:
					payCallback.onFinished(37, MyCommon.jsonMsg("\u652f\u4ed8\u5173\u95ed,\u7ed3\u679c\u4ee5\u6e38\u620f\u5e01\u5230\u8d26\u4e3a\u51c6"));
					break;
			}
			buyResult = -1;
			isWeb = false;
			// This closes the activity that was passed to invokePay.
			mActivity.finish();
		}
	}

}
