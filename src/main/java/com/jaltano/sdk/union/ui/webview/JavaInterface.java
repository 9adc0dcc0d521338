/*
 * Exposes a bridge to WebView JavaScript under the name INTERFACE_NAME. Page scripts call the
 * annotated methods to read pay parameters, user info, the app key and the pay sign. They can also
 * start SMS, phone-binding and password-change requests through UserAction, which report their
 * outcome as toasts, and send payment requests on to a WebPayInterface. Navigation calls are
 * forwarded to a QuitInterface. Most state is static and shared by every instance, so the last
 * setter wins. setQuitInterface and setWebPayInterface must be called before the page uses the
 * methods that forward to them.
 */
package com.jaltano.sdk.union.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.pay.PayActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * javascript interface
 */
public class JavaInterface {

	/**
	 * PayWebViewActivity registers PayJSInterface under this same name, so a page sees "android"
	 * in both screens but gets different methods.
	 */
	public static final String INTERFACE_NAME = "android";
	private QuitInterface quitInterface;
	private static int type;
	private static String payType;
	private static String startUrl;
	private static int action;
	/**
	 * Static, so setWebPayInterface on any instance replaces the handler for all instances.
	 */
	private static WebPayInterface webPayInterface;
	private String payInfo;
	private String userInfo;
	/**
	 * Set from Java through setPayParams and read by the page through getPayParams, which returns
	 * null until it is set.
	 */
	private static String payParams;	// 支付参数
	private static Activity activity;	// 游戏页面所在的Activity
	private static WebView webView;	// 游戏页面

	public static void setActivity(Activity activity) {
		JavaInterface.activity = activity;
	}

	public static void setWebView(WebView webView) {
		JavaInterface.webView = webView;
	}

	@JavascriptInterface
	public  String getPayParams() {
		return payParams;
	}

	public static void setPayParams(String payParams) {
		JavaInterface.payParams = payParams;
	}

	/**
	 * 请求支付结果
	 * @param result
	 */
	@JavascriptInterface
	public void onPayResult(int result){
		// Passes the page's result code straight to the handler registered with
		// setWebPayInterface.
		webPayInterface.onPayResult(result);
	}

	/**
	 * Callback that receives the return code of a union password change.
	 */
	public interface CallBackInterface {
		void onUnionChangePasswordFinished(int retCode);
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}


	@JavascriptInterface
	public  String getUserInfo(){

		if(TextUtils.isEmpty(userInfo)) {
			userInfo = UserManager.getInstance().getUserInfo().getUserName();
		}
		return  userInfo;
	}

	@JavascriptInterface
	public String getPayInfo(){
		return payInfo;
	}

	@JavascriptInterface
	public void backPress() {
		// Behaves the same as onQuit: both call quitInterface.onQuit.
		quitInterface.onQuit();
	}

	/**
	 * 设置退出接口
	 * 
	 * @param quitInterface
	 */
	public void setQuitInterface(QuitInterface quitInterface) {
		this.quitInterface = quitInterface;
	}
	
	/**
	 * 退出整个界面
	 */
	@JavascriptInterface
	public void onQuit() {
		quitInterface.onQuit();
	}

	/**
	 * 返回上级界面
	 */
	@JavascriptInterface
	public void back2LastPage() {
		quitInterface.back2LastPage();
	}

	/**
	 * 获取游戏appID
	 */
	@JavascriptInterface
	public String getAppID() {
		Log.i("JavaInterface, getAppID");
		return SDKManager.getInstance().getAppKey();
	}

	@JavascriptInterface
	public String getJHSign() {
		Log.i("JavaInterface, getJHSign");
		return SDKManager.getInstance().getPaySign();
	}

	/**
	 * 显示支付提示框
	 */
	@JavascriptInterface
	public void showPayQuitDialog() {
		Log.i("webview call showPayQuitDialog");
		webPayInterface.showPayQuitDialog();
	}

	/**
	 * Declares the same three methods as WebPayInterface, but setWebPayInterface accepts only
	 * WebPayInterface.
	 */
	public interface PayWebPayInterface {

		void showPayQuitDialog();

		void invokePay(int type, String params);

		void onPayResult(int result);

	}

	public interface WebPayInterface {

		void showPayQuitDialog();

		void invokePay(int type, String params);

		void onPayResult(int result);

	}

	/**
	 * An instance method that writes the shared static handler.
	 */
	public void setWebPayInterface(WebPayInterface webPayInterface) {
		JavaInterface.webPayInterface = webPayInterface;
	}

	public interface QuitInterface {

		void onQuit();

		void back2LastPage();

		void back2Game();

	}

	/**
	 * 退出至游戏界面
	 */
	@JavascriptInterface
	public void back2Game() {
		quitInterface.back2Game();
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param telNumber
	 */
	@JavascriptInterface
	public void sendSMSCode(String telNumber) {
		Log.i("javascript interface, sendSMSCode: " + telNumber);
		// Requests a code for the "bind" purpose. The callback shows the server's "msg" when there
		// is one, otherwise a default text chosen by whether retCode equals SEND_SMS_CODE_SUCCESS.
		UserAction.getInstance().requestSMSCode(telNumber, "bind", new ICallback() {

			@Override
			public void onFinished(final int retCode, final JSONObject data) {
				Log.i("bind tel, retCode: " + retCode + ", data: " + data);
				try {
					String msg;
					if (retCode == Constants.User.SEND_SMS_CODE_SUCCESS) {
						Log.i("send sms code success");
						msg = data.optString("msg", "发送成功");
					} else {
						msg = data.optString("msg", "获取验证码失败");
						Log.i("send sms code fail");
					}
					Toast.makeText(UnionSDK.getInstance().getInitContext(), msg, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("javascript interface, sendSMSCode error: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * 绑定手机号
	 * 
	 * @param telNumber
	 * @param smsCode
	 */
	@JavascriptInterface
	public void bindTel(String telNumber, String smsCode) {
		Log.i("bind tel, telNumber: " + telNumber);
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		Log.i("userInfo: " + userInfo);
		// Binds the phone number to the current user's name. Return codes other than the four
		// handled below produce no toast.
		UserAction.getInstance().bindTel(userInfo.getUserName(), telNumber, smsCode, new ICallback() {

			@Override
			public void onFinished(final int retCode, final JSONObject data) {
				Log.i("bindTel, retCode: " + retCode + ", data: " + data);
				switch (retCode) {
				case Constants.User.BIND_TEL_SUCCESS:
					Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "绑定手机成功"), Toast.LENGTH_LONG).show();
					// Calls this bridge's back2LastPage, which hands the navigation to
					// quitInterface.
					back2LastPage();
					break;
				case Constants.User.BIND_TEL_FAIL:
					Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "绑定手机失败"), Toast.LENGTH_LONG).show();
					break;
				case Constants.User.NET_WORK_REQUEST_FAIL:
					Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "网络出错了啊.."), Toast.LENGTH_LONG).show();
					break;
				case Constants.INTERNAL_ERROR:
					Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "粗错啦~"), Toast.LENGTH_LONG).show();
					break;
				}
			}
		});
	}

	/**
	 * 修改密码
	 * 
	 * @param currentPassword
	 * @param newPassword
	 */
	@JavascriptInterface
	public void unionChangePassword(String currentPassword, final String newPassword) {
		Log.i("unionChangePassword");
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		Log.i("userInfo: " + userInfo);

		// Both passwords go through generatePassword before they are sent, so the server only ever
		// receives the generated forms.
		final String md5CurrentPassword = UserAction.getInstance().generatePassword(currentPassword);
		final String md5NewPassword = UserAction.getInstance().generatePassword(newPassword);

		UserAction.getInstance().unionResetPassword(userInfo.getUserName(), md5CurrentPassword, md5NewPassword, new ICallback() {

			@Override
			public void onFinished(final int retCode, final JSONObject data) {
				Log.i("unionChangePassword, retCode: " + retCode + ", data: " + data);
				switch (retCode) {
				case Constants.User.RESET_PASSWORD_SUCCESS:
					Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "修改密码成功"), Toast.LENGTH_LONG).show();
					// Re-reads the current user instead of reusing the outer userInfo. The
					// generated new password goes into the record, and storeUserInfo also receives
					// the plain text.
					UserInfo userInfo = UserManager.getInstance().getUserInfo();
					userInfo.setPassword(md5NewPassword);
					UserManager.getInstance().storeUserInfo(UnionSDK.getInstance().getInitContext(), userInfo, newPassword); // use plain text
					back2LastPage();
					break;
				case Constants.User.RESET_PASSWORD_FAIL:
					Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "修改密码失败"), Toast.LENGTH_LONG).show();
					break;
				case Constants.User.NET_WORK_REQUEST_FAIL:
					Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "网络出错了啊.."), Toast.LENGTH_LONG).show();
					break;
				case Constants.INTERNAL_ERROR:
					Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "粗错鸟~"), Toast.LENGTH_LONG).show();
					break;
				}
			}
		});
	}
	
	@JavascriptInterface
	public void invokePay(final int type,String params){
		Log.i(getClass().getSimpleName() + ", webview call invokePay( type: " + type + ", params: " + params + ")");
		webPayInterface.invokePay(type, params);
	}

	/**
	 * 请求支付
	 * 
	 * @param params 支付参数
	 */
	@JavascriptInterface
	public void requestPayOrder(int type,String params,String payType) {
		Log.i(getClass().getSimpleName() + ", webview call requestPayOrder(type: " + type + "," +
				"params: "+params+","+"payType: "+payType+",action: "+action+")");
		// The static fields are written before invokePay, so the pay handler can read the new
		// values through getType and getPayType while it runs.
		JavaInterface.type=type;
		JavaInterface.payType=payType;
		JavaInterface.action=action;
		webPayInterface.invokePay(type,params);
	}

	@JavascriptInterface
	public void requestPayOrder2(int type,String params,String payType,String startUrl) {
		Log.i(getClass().getSimpleName() + ", webview call requestPayOrder(type: " + type + "," +
				"params: "+params+","+"payType: "+payType+",action: "+action+")");
		JavaInterface.type=type;
		JavaInterface.payType=payType;
		JavaInterface.action=action;
		JavaInterface.startUrl=startUrl;
		webPayInterface.invokePay(type,params);
	}

	/**
	 * 调起到网址
	 * 
	 * @param url
	 */
	@JavascriptInterface
	public void openWebUrl(String url){
		
		// Uses WebViewActivity's static context, so a WebViewActivity must already have set it.
		// The target URL travels in the "PARAM_URL" extra.
		Intent intent = new Intent(WebViewActivity.getContext(), WebViewActivity.class);
		intent.putExtra("PARAM_URL", url);
		WebViewActivity.getContext().startActivity(intent);
	}

	@JavascriptInterface
	public void openWebUrl2(String url){

		// Opens PayWebViewActivity, which reads the "PARAM_URL" extra in onCreate and exposes
		// PayJSInterface instead of this bridge.
		Intent intent = new Intent(WebViewActivity.getContext(), PayWebViewActivity.class);
		intent.putExtra("PARAM_URL", url);
		WebViewActivity.getContext().startActivity(intent);
	}
	
	/**
	 * 跳转至其它APP
	 * 
	 * @param url
	 */
	@JavascriptInterface
	public void openUrl(String url) {
		// A VIEW intent lets the system pick the app for the URL; startActivity throws
		// ActivityNotFoundException when no app can handle it.
		Intent intent = new Intent();        
        intent.setAction("android.intent.action.VIEW");    
        Uri content_url = Uri.parse(url);   
        intent.setData(content_url);  
        WebViewActivity.getContext().startActivity(intent);
	}
	@JavascriptInterface
	public void startOpenUrl(String json) {
		Intent intent =null;
		try {
			// Takes the "shareUrl" field of the JSON. Malformed JSON or a missing key raises
			// JSONException, which is caught and logged, and nothing is opened.
			JSONObject jos = new JSONObject(json);
			String str = jos.get("shareUrl").toString();
			intent = new Intent();        
	        intent.setAction("android.intent.action.VIEW");    
	        Uri content_url = Uri.parse(str);   
	        intent.setData(content_url);
	        UnionSDK.getInstance().getInitContext().startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
	}

	public static int getType() {
		return type;
	}

	public static String getPayType() {
		return payType;
	}

	public static int getAction() {
		return action;
	}

	public static String getStartUrl() {
		// A null or empty startUrl is replaced by the literal string "null" and stored, so this
		// getter never returns null; before requestPayOrder2 has run, it returns "null".
		if(TextUtils.isEmpty(startUrl)){
			startUrl="null";
		}
		return startUrl;
	}

	public void closeDialog() {
		try {
			if(SDKManager.getIsPayActivity()){
				PayActivity.closeDialog();
			}else{
				WebViewActivity.closeDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
