/*
 * Coordinates payments through a single shared instance. The map-based invokePay checks login
 * state, records the caller's callback and order, and opens either PayActivity or WebViewActivity,
 * while the typed invokePay gets a channel object from PayFactory and runs it. The map call sets
 * isPay and PayActivity clears it once its screen is ready; the typed call will not run while
 * isPay is set. PayActivity reports results through the callback stored by the map call, and the
 * channel kept by the typed call receives onActivityResult and onResume.
 */
package com.jaltano.sdk.union.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Log;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.pay.product.IPay;
import com.jaltano.sdk.union.ui.webview.JavaInterface;
import com.jaltano.sdk.union.ui.webview.WebViewActivity;
import prj.iyinghun.platform.sdk.common.HttpParam;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
	private static PayManager instance = new PayManager();
	
	/**
	 * Replaced by each accepted map invokePay, and null before the first one.
	 */
	private ICallback payCallback;
	/**
	 * Channel from the latest typed invokePay; a later call with an unsupported type sets it to
	 * null.
	 */
	private IPay iPay;
	private HashMap<String, Object> basicParams;
	
	/**
	 * Set by the map invokePay and cleared only through setIsPay; it is separate from
	 * PayActivity's static isPay.
	 */
	private boolean isPay = false;
	
	public void setIsPay(boolean isPay) {
		this.isPay = isPay;
	}
	
	public boolean getIsPay(){
		return isPay;
	}
	

	private PayManager() {
	}

	public static PayManager getInstance() {
		return instance;
	}
	
		
	/**
	 * 启动支付, 在页面打开前 过滤用户是否登陆参数
	 * 
	 * @param context
	 * @param params
	 * @param callback
	 */
	public void invokePay(Activity context, HashMap<String, Object> params, ICallback callback) {
		// A request refused here returns without calling its callback.
		if (isPay) {
			Log.e("当前正在支付中 , 禁止多次打开支付界面");
			return;
		}
		// The callback is stored after the busy check, so a refused request cannot take the
		// running payment's result.
		payCallback = callback;
		basicParams = params;
		Log.d(params.toString());
		
		// All three values must be non-empty for the login token to be used.
		String token = UserManager.getInstance().getUserInfo().getAccessToken();
		String username = UserManager.getInstance().getUserInfo().getUserName();
		String uid = UserManager.getInstance().getUserInfo().getUid();

		// The logged-in token is preferred. Without a full login, the caller must supply a
		// non-empty "access_token" in params.
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(username) || TextUtils.isEmpty(uid)) {
			Log.d("二次验证回传的 Token为空 , 尝试使用 支付接口传进来的 Token");
			if (!params.containsKey("access_token") || TextUtils.isEmpty(params.get("access_token").toString())) {
				error(context, "用户信息异常，请重新登陆", callback);
				return;
			}
		} else {
			// Writes into the caller's map, so the caller's access_token entry is overwritten.
			params.put("access_token", token);
		}
		
		// Passes the completed params to JavaInterface as JSON before either screen opens.
		setPayParams(params);
		
		// The error path above returns before this point, so a failed login check leaves the flag
		// clear.
		isPay = true;
		
		//创建支付URL
		String url = "https://pay-host.example/index/pay?type=" + params.get("type")
		+ "&exchange_rate=" + params.get("exchange_rate")
		+ "&total_fee=" + params.get("total_fee") + "&product=" + Uri.encode(String.valueOf(params.get("product")))
		+ "&userName="+Uri.encode(UserManager.getInstance().getUserInfo().getUserName())+"&sdk_version=3.0&sdk_type=bnsdk&my_sdk_version="+SDKManager.getInstance().getMySDKVersion();

		
		// SDKManager's flag picks the screen: PayActivity receives the order JSON under
		// ORDER_INFO, and WebViewActivity receives the URL under PARAM_URL and the same JSON under
		// BASIC_PARAMS.
		if (SDKManager.getIsPayActivity()) {	
			Intent intent = new Intent(context, PayActivity.class);
			intent.putExtra(PayActivity.ORDER_INFO, HttpParam.map2JsonString(params));
			context.startActivity(intent);
		} else {
			//传统打开方式,打开新界面
			Intent intent = new Intent(context, WebViewActivity.class);
			Log.i("pay call , user info: " + UserManager.getInstance().getUserInfo());
			Log.i("pay url: " + url);
			Log.i("启动WebViewActivity..................................................");
			// The URL escapes product and user name with Uri.encode but appends type,
			// exchange_rate and total_fee as they are, so total_fee 600 becomes total_fee=600.
			intent.putExtra("PARAM_URL", url);
			intent.putExtra("BASIC_PARAMS", HttpParam.map2JsonString(params));
			context.startActivity(intent);
		}
	}
	
	/**
	 * 中转支付参数
	 */
	private void setPayParams(HashMap<String, Object> params){
		Log.i("pay params: " + params);
		JavaInterface.setPayParams(HttpParam.map2JsonString(params));
	}
	
	
	
	
	
	public ICallback getPayCallback() {
		return payCallback;
	}

	/**
	 * 启动支付, 自由支付类型
	 * 
	 * @param context
	 * @param payType
	 * @param params
	 * @param callback
	 */
	public void invokePay(Activity context, PayFactory.PayType payType, JSONObject params, ICallback callback) {
		
		// Returns silently while busy; PayActivity checks this flag first and retries on its own.
		if (isPay) {
			return ;
		}
		
		Log.i(this.getClass().getSimpleName() 
				+ ", invokePay(context, payType, params)"
				+ ", payType: " + payType
				+ ", params: " + params);
		iPay = PayFactory.getInstance().getPay(payType);
		if (iPay != null) {
			
			// In PayActivity mode the JSON argument is converted back to a map; otherwise the
			// context must be a WebViewActivity, and that activity's stored params are used
			// instead of the argument.
			if(SDKManager.getIsPayActivity()){
				//请求支付接口参数
				Log.d(params.toString());
				iPay.invokePay(context, HttpParam.jsonToMap(params), callback);
			}else{
				//请求老界面参数
				WebViewActivity webViewActivity = (WebViewActivity) context;
				Log.d(webViewActivity.getPayParams().toString());
				iPay.invokePay(context, webViewActivity.getPayParams(), callback);
			}
					
		} else {
			// iPay is null at this point, so later onActivityResult and onResume calls do nothing.
			Toast.makeText(context, "不支持的支付类型", Toast.LENGTH_SHORT).show();
			Log.e("invalid pay type");
		}
	}

	
	public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
		if (iPay != null) {
			iPay.onActivityResult(context, requestCode, resultCode, data);
		}
	}
	
	
	public void onResume(Context context){
		if(iPay != null){
			iPay.onResume(context);
		}
	}
	
	/**
	 * Shows msg and reports it as 33 with {"msg": msg}; callback must be non-null.
	 */
	public void error(Activity context, String msg, ICallback callback) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		JSONObject data = new JSONObject();
		try {
			data.put("msg", msg);
			callback.onFinished(33, data);
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onFinished(33, MyCommon.jsonMsg("支付失败"));
			Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}
}
