/*
 * Adapts the ChannelAPI channel interface onto UnionSDK: each overridden call forwards to UnionSDK
 * and turns its integer result codes into Constants codes sent through the caller's ICallback. The
 * callbacks given to init, login, buy and exit are stored in fields, so a later UnionSDK reply
 * reaches the most recent caller. Login has two steps. login, or a switch-account event, yields an
 * authorize code that onLoginSuccess hands to loginCallback. onLoginRsp later sends the first part
 * of the UserInfo token back to UnionSDK and keeps it in token. buy sends that token field, so it
 * is null until onLoginRsp has run.
 */
package prj.iyinghun.platform.sdk.ibn;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.UserLoginFragment;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.ChannelAPI;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;

public class BN_YingHunSDK extends ChannelAPI {
	
	/**
	 * Runtime simple class name, used only as the "class" tag in jsonData payloads, e.g.
	 * "BN_YingHunSDK,buy()".
	 */
	private String className = getClass().getSimpleName();
	private prj.iyinghun.platform.sdk.iapi.ICallback initCallback;
	private prj.iyinghun.platform.sdk.iapi.ICallback loginCallback;
	private prj.iyinghun.platform.sdk.iapi.ICallback payCallback;
	private prj.iyinghun.platform.sdk.iapi.ICallback exitCallback;
	/**
	 * First comma-separated part of the UserInfo token. It is set by onLoginRsp and reused by buy
	 * as access_token.
	 */
	private String token;
	private String notifyUrl;  //回调地址
	/**
	 * Activity from the latest login call. onLoginRsp posts its UnionSDK call onto this activity's
	 * UI thread, so login must run first.
	 */
	private Activity loginActivity;
	/**
	 * Order number of the payment in progress. It goes into cancel and fail payloads and is reset
	 * to "" once the pay result arrives.
	 */
	private String orderID;
	
	/**
	 * 
	 * 初始化渠道SDK
	 * 
	 * **/
	@Override
	public void init(Activity activity, int orientation, boolean isDebug,
                     String gameVersion, prj.iyinghun.platform.sdk.iapi.ICallback initCallback) {
		super.init(activity, orientation, isDebug, gameVersion, initCallback);
		this.initCallback = initCallback;
		Log.d("Platform init ,  gameVersion : " + gameVersion);
		// Records the platform name on the shared ChannelManager singleton, where getPlatform
		// returns it to any other reader.
		ChannelManager.getInstance().setPlatform("bingniao");
		// Set during init, so switch events raised by UnionSDK at any later time go to
		// switchAccountCallback, which reports through loginCallback.
		UnionSDK.getInstance().setSwitchingAccountCallBack(switchAccountCallback);
		// The orientation passed to UnionSDK is sensor landscape only when orientation is sensor
		// landscape; any other orientation value maps to sensor portrait.
		int unionOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		if(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE != orientation){
			unionOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		}
		// A null or empty BN_CUSTOMER_SERVICE value from the channel XML falls back to the
		// built-in value below.
		String customerService = ChannelManager.getInstance().getChannelXml(activity, "BN_CUSTOMER_SERVICE");
		if (!TextUtils.isEmpty(customerService)) {
			SDKManager.getInstance().setQQCustomerService(customerService);
		}else{
			SDKManager.getInstance().setQQCustomerService("1,800180310");
		}
		// Copies ChannelManager's buy-activity flag, default false, into SDKManager before
		// UnionSDK.init runs.
		if(ChannelManager.getInstance().isBuyActivity()){
			SDKManager.setIsPayActivity(true);
		}else{
			SDKManager.setIsPayActivity(false);
		}
		UnionSDK.getInstance().init(activity, unionOrientation, new com.jaltano.sdk.union.iapi.ICallback() {
			public void onFinished(int code, JSONObject result) {
				// Only code 64 counts as success. Any other code reports INIT_FAIL with a null
				// payload and leaves the init status untouched.
				if(64 == code){
					Log.d("Platform Init Success");
					YH_Common.getInstance().setInitStatus(true);
					String url = SDKManager.getInstance().getH5Url();
					// A non-empty H5 URL is wrapped by MyCommon.jsonMsg as the success payload;
					// otherwise the payload is null.
					if (!TextUtils.isEmpty(url)) {
						BN_YingHunSDK.this.initCallback.onFinished(Constants.Init.INIT_OK, MyCommon.jsonMsg(SDKManager.getInstance().getH5Url()));
					}else{
						BN_YingHunSDK.this.initCallback.onFinished(Constants.Init.INIT_OK, null);
					}
				}else{
					Log.d("Platform Init Fail");
					BN_YingHunSDK.this.initCallback.onFinished(Constants.Init.INIT_FAIL, null);
				}
			}
		});
	}


	@Override
	public void login(Activity activity, prj.iyinghun.platform.sdk.iapi.ICallback callback) {
		super.login(activity, callback);
		this.loginCallback = callback;
		this.loginActivity = activity;
		// Action 33 starts the UnionSDK login. Code 0 is success, 1 is failure and 2 is cancel;
		// any other code sends nothing to loginCallback.
		UnionSDK.getInstance().invokeAction(activity, 33, null, new com.jaltano.sdk.union.iapi.ICallback() {
			@Override
			public void onFinished(int code, JSONObject result) {
				if(code == 0){
					onLoginSuccess(Constants.User.LOGIN_SUCCESS, result);
				}else if (code == 1){
					Log.d("Platform Login Fail");
					loginCallback.onFinished(Constants.User.LOGIN_FAIL,MyCommon.jsonMsg("登录失败"));
				}else if (code == 2) {
					Log.d("Platform Login Cancel");
					loginCallback.onFinished(Constants.User.LOGIN_CANCEL, MyCommon.jsonMsg("登录取消"));
				}
			}
		});
	}
	
	@Override
	public void logout(Activity activity, prj.iyinghun.platform.sdk.iapi.ICallback callback) {
		super.logout(activity, callback);
		Log.d("Platform Logout Success");
		// Logout is handled on this side: the user is cleared, the float widget is closed,
		// UserLoginFragment is marked as switching accounts, and success is always reported.
		UserInfo.getInstance().Logout();
		UnionSDK.getInstance().onCloseFloatWidget();
		UserLoginFragment.setSwitchingAccounts(true);
		callback.onFinished(Constants.User.LOGOUT_SUCCESS, MyCommon.jsonMsg("注销成功"));
	}
	
	@Override
	public void onLoginRsp(String response, prj.iyinghun.platform.sdk.iapi.ICallback callback) {
		super.onLoginRsp(response, callback);
		// The stored token may hold several comma-separated parts and only the first is sent, e.g.
		// "abc,123" becomes "abc". A token without a comma is kept as is.
		token = UserInfo.getInstance().getToken();
		if(token.contains(",")){
			token = token.split(",")[0];
		}
		final HashMap map = new HashMap<>();
		map.put("uid", UserInfo.getInstance().getcUid());
		map.put("access_token", token);
		// Runs on loginActivity's UI thread. Code 5 is only logged. Any other code logs the user
		// out and reports status 6 through loginCallback, not through the callback passed here.
		loginActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UnionSDK.getInstance().onLoginRsp(map, new com.jaltano.sdk.union.iapi.ICallback() {
					@Override
					public void onFinished(int code, JSONObject result) {
						if(code == 5){
							Log.d("Platform onLoginRsp Success");
						}else{
							Log.d("Platform onLoginRsp Fail");
							UserInfo.getInstance().Logout();
							loginCallback.onFinished(6, MyCommon.jsonMsg("渠道回传账号验证参数有误~"));
						}
					}
				});
			}
		});
	}
	
	@Override
	public void buy(Activity activity, HashMap<String, Object> info, prj.iyinghun.platform.sdk.iapi.ICallback callback) {
		super.buy(activity, info, callback);
		payCallback = callback;
		Log.d("Platform buy : " + info.toString());
		// yh_order_id and yh_notify_url are taken when present. When isFxGame is false they are
		// overwritten by cp_order_id and notify_url, which must then be present. Without
		// yh_order_id in the fx case, orderID keeps its previous value.
		if(info.containsKey("yh_order_id")){
			orderID = info.get("yh_order_id").toString();
		}
		if(info.containsKey("yh_notify_url")){
			notifyUrl = info.get("yh_notify_url").toString();
		}
		// 获取游戏方传来的游戏订单号
		if(!ChannelManager.getInstance().isFxGame()){
			orderID = info.get("cp_order_id").toString();
			notifyUrl = info.get("notify_url").toString();
		}
		// Renames the game's keys for UnionSDK: role_id to app_role_id, amount to total_fee, rate
		// to exchange_rate, desc to body, product_name to product. An absent key is put as null.
		final HashMap map = new HashMap<>();
		map.put("cp_trade_no", orderID);
		map.put("server_id", info.get("server_id"));
		map.put("app_role_id", info.get("role_id"));
		map.put("app_role_name", info.get("role_name"));
		map.put("access_token", token);
		map.put("total_fee", info.get("amount"));
		map.put("exchange_rate", info.get("rate"));
		map.put("body", info.get("desc"));
		map.put("product_id",info.get("product_id"));
		map.put("product", info.get("product_name"));
		map.put("notify_url", notifyUrl);
		UnionSDK.getInstance().onPay(activity, map, new com.jaltano.sdk.union.iapi.ICallback() {

			@Override
			public void onFinished(int code, JSONObject result) {
				// The message comes from the result's "msg" entry when there is one, and otherwise
				// stays "".
				String msg = "";
				if(result != null && result.has("msg")){
					msg = result.optString("msg", "");
				}
				// 32 means success and 34 means cancel; every other code is reported as failure.
				// Cancel and fail payloads carry the message, orderID, the status and the class
				// tag.
				if (code == 32) {
					Log.d("Platform Buy Success");
					payCallback.onFinished(Constants.Buy.BUY_SUCCESS, MyCommon.jsonMsg("支付成功"));
				} else if (code == 34){
					Log.d("Platform Buy Cancel");
					payCallback.onFinished(Constants.Buy.BUY_CANCEL, jsonData(msg, orderID, Constants.Buy.BUY_CANCEL, className+",buy()"));
				}else{
					Log.d("Platform Buy Fail");
					payCallback.onFinished(Constants.Buy.BUY_FAIL, jsonData(msg, orderID, Constants.Buy.BUY_FAIL, className+",buy()"));
				}
				// Runs after every branch, so each pay result clears orderID after it is reported.
				orderID = "";
			}});
	}
	/**
	 * 发起游戏退出请求
	 * **/
	@Override
	public void exit(final Activity activity, prj.iyinghun.platform.sdk.iapi.ICallback callback) {
		super.exit(activity, callback);
		exitCallback = callback;
		// Action 35 asks UnionSDK to exit. Only code 27 reaches exitCallback, as QUIT_GAME; other
		// codes send nothing.
		UnionSDK.getInstance().invokeAction(activity, 35, null, new com.jaltano.sdk.union.iapi.ICallback() {
			@Override
			public void onFinished(int code, JSONObject result) {
				if (code == 27) {
					Log.d("Platform Exit Game");
					exitCallback.onFinished(Constants.User.QUIT_GAME, null);
				}
			}
		});
	}
	/**
	 * 切换账号回调
	 * **/
	private ICallback switchAccountCallback = new ICallback() {
		
		@Override
		public void onFinished(int code, JSONObject result) {
			// Uses the same codes as login. Only 0 reports anything, as SWITCH_ACCOUNT through the
			// loginCallback stored by the latest login call.
			if(code == 0){
				Log.d("Platform SwitchAccount Success");
				onLoginSuccess(Constants.User.SWITCH_ACCOUNT, result);
			}else if(code == 1){
				Log.d("Platform SwitchAccount Fail");
			}else if (code == 2) {
				Log.d("Platform SwitchAccount Cancel");
			}
		}
	};
	 
	/**
	 * Builds {sid: authorize_code, uid: "", msg} from a non-null result. An absent authorize_code
	 * becomes "" through optString. The session ID is stored before the callback fires, so
	 * listeners can already read it.
	 */
	private void onLoginSuccess(int status, JSONObject result){
		JSONObject sidJsonObject = new JSONObject();
		String authorizeCode = result.optString("authorize_code");
		Log.i("authorize_code: "+authorizeCode);
		// An exception from put is printed and the object goes out with whatever entries were
		// added before it.
		try {
			sidJsonObject.put("sid", authorizeCode);
			sidJsonObject.put("uid", "");
			sidJsonObject.put("msg", "登录成功");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("Platform Login Success");
		UserInfo.getInstance().setSessionID(authorizeCode);
		loginCallback.onFinished(status, sidJsonObject);
	}
	
	@Override
	public void onUploadCreateRole(Activity activity,
			HashMap<String, Object> info) {
		// Create-role and buy-item events are only logged here, after the base no-op.
		super.onUploadCreateRole(activity, info);
		Log.d("Platform onUploadCreateRole : " + info.toString());
	}

	@Override
	public void onBuyItem(Activity activity, HashMap<String, Object> info,
			HashMap<String, Object> item) {
		super.onBuyItem(activity, info, item);
		Log.d("Platform onBuyItem , userInfo : " + info.toString());
		Log.d("Platform onBuyItem , orderInfo : " + item.toString());
	}
	
	@Override
	public void onLoginRoleInfo(Activity activity, HashMap<String, Object> info) {
		super.onLoginRoleInfo(activity, info);
		Log.d("Platform onLoginRoleInfo : " + info.toString());
		/***
		 * 上传角色信息(进入游戏)
		 */
		HashMap<String, Object> role = new HashMap<>();
		// Maps rid to roleid, rn to rolename, sid to serverid and rl to level, with uid taken from
		// UserInfo, for UnionSDK.initRoleInfo.
		role.put("uid", UserInfo.getInstance().getcUid());
		role.put("roleid", info.get("rid"));
		role.put("rolename", info.get("rn"));
		role.put("serverid", info.get("sid"));
		role.put("level", info.get("rl"));
		UnionSDK.getInstance().initRoleInfo(role);
	}
	
	@Override
	public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> info) {
		super.onUpdateRoleInfo(activity, info);
		Log.d("Platform onUpdateRoleInfo : " + info.toString());
		/***
		 * 上传角色信息(更新角色信息)
		 */
		HashMap<String, Object> role = new HashMap<>();
		// Same mapping as onLoginRoleInfo, but sent to updateRoleInfo for role changes after
		// entry.
		role.put("uid", UserInfo.getInstance().getcUid());
		role.put("roleid", info.get("rid"));
		role.put("rolename", info.get("rn"));
		role.put("serverid", info.get("sid"));
		role.put("level", info.get("rl"));
		UnionSDK.getInstance().updateRoleInfo(role);
	}
	
	/**
	 * 
	 * activity 生命周期回调
	 * 
	 * **/
	@Override
	public void onResume(Activity activity) {
		// Each lifecycle hook calls the no-op base first, then forwards the same activity to
		// UnionSDK.
		super.onResume(activity);
		Log.d("Platform onResume Start");
		UnionSDK.getInstance().onResume(activity);
	}
	
	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
		Log.d("Platform onStop Start");
		UnionSDK.getInstance().onStop(activity);
	}
	
	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		Log.d("Platform onPause Start");
		UnionSDK.getInstance().onPause(activity);
	}
	
	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		Log.d("Platform onDestroy Start");
		UnionSDK.getInstance().onDestroy(activity);
	}
	
	/**
	 * Builds the cancel or fail payload. If put throws, the partly filled object is still
	 * returned.
	 */
	private JSONObject jsonData(String msg, String order_id, int code, String class_name){
		JSONObject object = new JSONObject();
		try {
			object.put("msg", msg);
			object.put("yh_order_id", order_id);
			object.put("code", code);
			object.put("class", class_name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
}
