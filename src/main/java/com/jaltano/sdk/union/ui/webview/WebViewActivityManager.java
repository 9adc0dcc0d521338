/*
 * Builds the addresses for the SDK's user center, phone binding, forum and gift pages and opens
 * WebViewActivity on them. Both public entry points store the application context in a static
 * field, then call the private startWebViewActivity(String), which launches the activity as a new
 * task with only the address as an extra. Query strings combine the app key, the URL-encoded user
 * name and the device UUID.
 */
package com.jaltano.sdk.union.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.DeviceInfo;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.ActionType;

public class WebViewActivityManager {
	private static  final  String TAG ="JUNHAI";
	private static final WebViewActivityManager  instance=new WebViewActivityManager();

	/**
	 * Application context from the latest public call; the private launcher needs it to be set
	 * first.
	 */
	private static Context context;
	
	private static ICallback homePageCallback;
	
	private static ICallback activityCallback;
	
	private static ICallback accountCallback;

	private static ICallback giftCallback;

	private static ICallback payCallback;
	
	private WebViewActivityManager() {
		
	}
	
	public static WebViewActivityManager getInstance() {
		return instance;
	}
	
	/**
	 * 启动websdk接口
	 * @param context
	 * @param type
	 * @param params
	 * @param callback
	 */
	public void startWebViewActivity(Context context, int type, Bundle params, ICallback callback) {
		// The application context is stored so the static field holds no Activity.
		this.context = context.getApplicationContext();
		
		String url = "";
		// Placeholder query used when the lookup below throws, for example when getUserInfo
		// returns null.
		String accountParams = "unknow";
		try {
			UserManager userManager = UserManager.getInstance();
			UserInfo userInfo = userManager.getUserInfo();
			
			// Example: app key K and user name "a b" give appid=K&uid=a%20b.
			accountParams= "appid="+SDKManager.getInstance().getAppKey()+"&uid="+Uri.encode(userInfo.getUserName());
			
		}catch (Exception e) {
			e.printStackTrace();
			accountParams = "unknow";
			Log.w("startWebViewActivity exception: "+e.getMessage());
		}
		DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
		String uuid = "uuid="+deviceInfo.getDeviceUUID();
		
		switch (type) {
		//实际上是个人中心
		case ActionType.USER_CENTER:
			url = "https://lianyun.union.example/index/index?"+accountParams+"&"+uuid;
			Log.i("user center url: " + url);
			startWebViewActivity(url);
			break;
		case ActionType.BIND_TEL:
			// params must carry user_name, which is URL-encoded into the query.
			url = "https://lianyun.union.example/index/bindTel?bind_type=1" +"&user_name="+Uri.encode(params.getString("user_name"));
			startWebViewActivity(url);
			break;
		case ActionType.ACTIVITY_CENTER:
			// The activity center and the home page open the same address with account data only,
			// while the gift page also adds the device UUID.
			url = "https://bbs.union.example/" +"?"+accountParams;
			startWebViewActivity(url);
			break;
		//论坛
		case ActionType.HOME_PAGE:
			url = "https://bbs.union.example/" +"?"+accountParams;
			startWebViewActivity(url);
			break;
		case ActionType.GIFT:
			url = "https://bbs.union.example/" +"?"+accountParams+"&"+uuid;
			startWebViewActivity(url);
			break;
		// Unknown types open nothing.
		default:
			break;
		}
	}

	/**
	 * 打开指定url页面
	 * @param context
	 * @param url
	 * @param callback
	 */
	public void startWebViewActivity(Context context, String url, ICallback callback) {
		this.context = context.getApplicationContext();
		this.startWebViewActivity(url);
	}
	
	/**
	 * 启动WebViewActivity加载url
	 * @param url
	 */
	private void startWebViewActivity(String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		// Needed because the stored context is the application context, not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.putExtra(WebViewActivity.PARAM_URL, url);
	    context.startActivity(intent);
	}
}
