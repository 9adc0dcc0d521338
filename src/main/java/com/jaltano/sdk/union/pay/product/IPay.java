/*
 * Base type for payment methods, plus the shared order request. Subclasses override invokePay,
 * onActivityResult and onResume, which do nothing here, and report outcomes through payCallback.
 * PayAction, a singleton, builds a signed form from the order parameters and device details and
 * posts it to the pay URL for the given type code. It calls back with 38 when the reply has ret 1
 * and passes any type-specific check, 39 when the order is refused or the reply is unreadable, and
 * 36 when the request itself fails.
 */
package com.jaltano.sdk.union.pay.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.common.Log;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.pay.PayFactory;
import com.jaltano.sdk.union.ui.webview.COMMON_URL;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.HttpParam;
import com.jaltano.sdk.union.util.Time;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 负责调用对应的支付方式，做简单的参数封装
 *
 */
public class IPay {
	public static final String TAG = "YOUYUN";
	/**
	 * Subclasses set this in invokePay, and every result they report goes through it.
	 */
	protected ICallback payCallback = null;

	/**
	 * 统一action，接受callback，去调用具体的pay
	 */
	public void invokePay(final Activity activity, HashMap<String, Object> params, ICallback callback) {

	}

	public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data){

	}

	/**
	 * 从第三方拉起app处理回调
	 */
	public void onResume(Context context) {

	}

	/**
	 * 向服务端下单
	 *
	 */
	public static class PayAction {
		/**
		 * Created eagerly when the class loads; the private constructor keeps it the only
		 * instance.
		 */
		private static PayAction instance = new PayAction();

		public static PayAction getInstance() {
			return instance;
		}

		private PayAction() {

		}

		/*
		 * 向服务端发请求获取订单信息
		 */
		public void requestOrder(final Activity activity, final int payCode, HashMap<String, Object> orderParams,
								 final ICallback callback) {

			Log.i("IPay, requestOrder, params from web: " + orderParams);

			// The same time value goes into both the signed message and the time field, so the two
			// match.
			String time = Time.unixTime();
			String jhAppId = SDKManager.getInstance().getAppKey();

			// 获取公有参数
			HashMap<String, Object> extraParams = getExtraParam();
			// These encoded strings are used both in the signed message and as the form fields.
			String extraParamsPostStr = HttpParam.map2JsonURLEncodeString(extraParams);
			String orderParamsPostStr = HttpParam.map2JsonURLEncodeString(orderParams);

			String message = null;
			try {
				// The message joins order data, extra data, app id, the pay sign from SDKManager
				// and the time in a fixed order. Its md5 is sent as sign, while the pay sign
				// itself is never sent as a field.
				message = "order_data="+ orderParamsPostStr + "&extra_data=" + extraParamsPostStr
						+ "&jh_app_id=" +  jhAppId
						+ "&jh_sign=" + SDKManager.getInstance().getPaySign() + "&time=" + time ;

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("requestOrder error: " + e.getMessage());
				// Returning here means the callback never fires, so the caller gets no result.
				return;
			}
			String sign = Cryptography.md5(message);

			// 设置网络请求
			RequestParams requestParams = new RequestParams();
			requestParams.put("extra_data",  extraParamsPostStr);
			requestParams.put("order_data", orderParamsPostStr);
			requestParams.put("sign", sign);
			requestParams.put("type", payCode);
			requestParams.put("jh_app_id", jhAppId);
			requestParams.put("time", time);
			// as_type is added only for code 1 when getIsOpenASdk() is false, the case in which
			// AliPay takes its web path.
			if (payCode == 1 && !SDKManager.getIsOpenASdk()) {
				requestParams.put("as_type", "1");
			}
			if (SDKManager.getInstance().getIsBnGame()){
				requestParams.put("yh", 1);
			}

			Log.i("orderParams: " + orderParams);
			Log.i("extraParams: " + extraParams);
			Log.i("requestParams: " + requestParams);
			Log.i("sign: " + sign);

			// 真正发请求
			String mUrl = COMMON_URL.getPayUrl("PAY_URL") + payCode;
			AsyncHttpClientInstance.post(mUrl, requestParams, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {

					Log.i("requestOrder, server response: " + responseString);
					try {
						JSONObject data = new JSONObject(responseString);
						// A missing ret counts as 0 and goes to the refusal branch. There, a
						// missing msg makes getString throw, which ends in the catch's 39 message.
						int ret = data.optInt("ret", 0);
						if (ret == 1) {
							// Three reply shapes are possible. Type 20 passes the raw reply if
							// package com.tencent.mm is installed and reports 39 otherwise.
							// Unmapped codes pass the raw reply. Every other mapped code wraps
							// content as order and the full reply as order_info.
							if(mapPayType(payCode) == PayFactory.PayType.ZWX_PAY){
								if (isWeixinAvilible(activity)){
									callback.onFinished(38, data);
								}else {
									JSONObject json = new JSONObject();
									json.put("msg","\u8bf7\u786e\u8ba4 \u662f\u5426\u5df2\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
									callback.onFinished(39, json);
								}
							}else if(mapPayType(payCode) == PayFactory.PayType.UNKNOWN) {
								// 其他支付方式
								callback.onFinished(38, data);
							}else {
								JSONObject json = new JSONObject();
								json.put("order",data.optString("content"));
								json.put("order_info",data);
								callback.onFinished(38, json);
							}
						} else {
							JSONObject json = new JSONObject();
							json.put("msg", data.getString("msg"));
							callback.onFinished(39, json);


						}

					} catch (Exception e) {
						callback.onFinished(39, MyCommon.jsonMsg("\u4e0b\u5355\u5931\u8d25,\u8ba2\u5355\u5f02\u5e38"));
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String errorBody, Throwable e) {
					e.printStackTrace();
					Log.e("connect to server fail, header: " + Arrays.toString(headers) + "\n, errorBody: "
							+ errorBody + ", exception: " + e.getMessage());
					callback.onFinished(36, MyCommon.jsonMsg("\u7f51\u7edc\u5f02\u5e38~"));
				}
			});
		}

		/**
		 *
		 * 一些公共参数
		 */
		private HashMap<String, Object> getExtraParam() {
			// Device and SDK fields sent as extra_data and included in the signed message.
			HashMap<String, Object> extraParams = new HashMap<String, Object>();
			extraParams.put("jh_channel", SDKManager.getInstance().getChannelId());
			extraParams.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
			extraParams.put("imei", SDKManager.getInstance().getIMEI());
			extraParams.put("os", "Android");
			extraParams.put("device_id", SDKManager.getInstance().getDeviceId());
			extraParams.put("ad_id", SDKManager.getInstance().getADID());
			extraParams.put("and_id", SDKManager.getInstance().getAndroidID());
			extraParams.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
			extraParams.put("android_version", SDKManager.getInstance().getAndroidVersion());
			Log.d("==== IPay getExtraParam: " + extraParams);
			return extraParams;
		}

		/**
		 * Any code not listed, for example 4, maps to UNKNOWN, which requestOrder passes through
		 * unwrapped.
		 */
		private PayFactory.PayType mapPayType(int payCode) {
			// 把服务端的支付类型编号映射为 PayType
			switch (payCode) {
				case 0:
					return PayFactory.PayType.ALIPAY;
				case 1:
					return PayFactory.PayType.TEN_PAY;
				case 2:
					return PayFactory.PayType.UNION_PAY;
				case 20:
					return PayFactory.PayType.ZWX_PAY;
				case 3:
					return PayFactory.PayType.WANYIN_PAY;
				case 6:
					return PayFactory.PayType.WEIXIN_PAY;
				case 5:
					return PayFactory.PayType.YIBAO_PAY;
				case 7:
					return PayFactory.PayType.LIAOLIAO_PAY;
				default:
					return PayFactory.PayType.UNKNOWN;
			}
		}

		/**
		 * Scans the installed packages one by one and returns true at the first exact name match;
		 * a null list gives false.
		 */
		private static boolean isWeixinAvilible(Context context) {
			final PackageManager packageManager = context.getPackageManager();
			List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
			if (pinfo != null) {
				for (int i = 0; i < pinfo.size(); i++) {
					String pn = pinfo.get(i).packageName;
					if (pn.equals("com.tencent.mm")) {
						return true;
					}
				}
			}
			return false;
		}


		/**
		 * Returns extra unchanged; activity is not used.
		 */
		public Bundle getOrderParam(Activity activity, Bundle extra) {
			return extra;
		}
	}

}
