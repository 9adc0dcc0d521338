/*
 * Adapts the Tencent YSDK to the ChannelAPI contract: it turns QQ or WeChat login results into a
 * session id and login callback, runs a YSDK recharge for each purchase, and forwards Android
 * lifecycle and intent events to YSDKApi. The listener that onCreate installs only records
 * credentials and sets isLogin. init later registers userCallBack, which routes results through
 * loginCallBack. login() then either reuses those stored credentials or shows a QQ/WeChat chooser.
 * The static openID, token, pf and order fields are filled by these login paths and by buy, and
 * are read by onLoginRsp and the pay listener.
 */
package prj.iyinghun.platform.sdk.ysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.Log;
import com.jaltano.sdk.union.ui.res.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelAPI;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;

public class YSDK_YingHunSDK extends ChannelAPI {
	/**
	 * Kept so that YSDK callbacks, which arrive after these methods return, can still reach the
	 * activity and callback of the call that started them.
	 */
	private Activity initActivity , loginActivity , payActivity;
	private ICallback initCallback, loginCallback , payCallback , logoutCallback , exitCallback;
	/**
	 * Static so that getOrientation() can be read without an instance of this adapter.
	 */
	private static int orientation;
	/**
	 * Set by setWxIntent and replayed by onNewIntent(Activity).
	 */
	public static Intent intent;
	private YSDK_LoginDialog loginDialog;
	/**
	 * True when YSDK reported a successful login that the user did not start, so the next login()
	 * reuses those credentials instead of showing the chooser; it is cleared when it is used and
	 * on logout.
	 */
	public static boolean isLogin = false;
	/**
	 * Marks a login the user started; loginCallBack delivers success only while this is true and
	 * otherwise stores the result as an auto-login.
	 */
	private boolean isClickLogin = false;
	/**
	 * Filled from the last successful UserLoginRet; for WeChat, openKey_Pay holds the access token
	 * because no separate pay token is read.
	 */
	public static String openID , openKey_Access , openKey_Pay,  pf , pf_key , orderID , notify_url;
	public static String loginPlatForm;
	private String className = this.getClass().getSimpleName();
	/**
	 * Registered in init; exceptions thrown while handling a login result are printed instead of
	 * propagating back into YSDK.
	 */
	public UserListener  userCallBack = new UserListener()
	{

		@Override
		public void OnLoginNotify(UserLoginRet ret) {
			try{
				loginCallBack(ret);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void OnWakeupNotify(WakeupRet ret) {
			
		}

		@Override
		public void OnRelationNotify(UserRelationRet ret) {
			// Relation results are only logged, with the first person's profile fields appended
			// when the list is non-empty.
			String content = "flag:" + ret.flag + "\n";
	        content += "msg:" + ret.msg + "\n";
	        content += "platform:" + ret.platform + "\n";
	        if (ret.persons != null && ret.persons.size() > 0) {
	            PersonInfo info = ret.persons.firstElement();
	            String infoStr = "nick_name: " + info.nickName + "\n";
	            infoStr += "open_id: " + info.openId + "\n";
	            infoStr += "userId: " + info.userId + "\n";
	            infoStr += "gender: " + info.gender + "\n";
	            infoStr += "picture_small: " + info.pictureSmall + "\n";
	            infoStr += "picture_middle: " + info.pictureMiddle + "\n";
	            infoStr += "picture_large: " + info.pictureLarge + "\n";
	            infoStr += "provice: " + info.province + "\n";
	            infoStr += "city: " + info.city + "\n";
	            infoStr += "country: " + info.country + "\n";
	            content += "UserInfoResponse json: \n" + infoStr;
	        } else {
	            content += "relationRet.persons is bad";
	        }
	        Log.d("YSDK OnRelationNotify" + content);
		}
	
	};
	/**
	 * Both hooks return null, so no extra data is attached to crash reports.
	 */
	public BuglyListener buglyCallBack = new BuglyListener() {

		@Override
		public byte[] OnCrashExtDataNotify() {
			return null;
		}

		@Override
		public String OnCrashExtMessageNotify() {
			return null;
		}
	};

	@Override
	public void init(Activity activity, int orientation, boolean isDebug,
					 String gameVersion, ICallback callback) {
		super.init(activity, orientation, isDebug, gameVersion, callback);
		initActivity = activity;
		initCallback = callback;
        ChannelManager.getInstance().setPlatform("ysdk");
		YSDK_YingHunSDK.orientation = orientation;
		YSDKApi.setUserListener(userCallBack);
		YSDKApi.setBuglyListener(buglyCallBack);
		YH_Common.getInstance().setInitStatus(true);
		// INIT_OK is reported before YSDK_Request is initialised, so the callback cannot depend on
		// that request helper being ready.
		callback.onFinished(Constants.Init.INIT_OK, null);
		YSDK_Request.getInstance().init(activity);
	}
	
	public static int getOrientation() {
		return orientation;
	}

	@Override
	public void login(Activity activity, ICallback callback) {
		super.login(activity, callback);
		loginActivity = activity;
		loginCallback = callback;
		isClickLogin =true;
        // The app key is blanked for the whole login and restored only in onLoginRsp.
        ChannelManager.getInstance().setToBnAppKey("");
        Log.d("是否有自动登录 : "+isLogin);
		if(isLogin){
			Log.d("当前为自动登录 不显示登录界面");
			try {
				String autoLogin = ChannelManager.getInstance().getChannelXml(activity, "IS_AUTO_LOGIN");
				// An empty or "false" IS_AUTO_LOGIN value skips the confirmation dialog and
				// reports success at once; any other value, such as "true", shows the 2.5 second
				// dialog first.
				if (!TextUtils.isEmpty(autoLogin) && !autoLogin.equals("false")) {
					showDialog(activity, new ICallback() {
						@Override
						public void onFinished(int status, JSONObject jsonObject) {
							// Status 1 comes from the dialog timer expiring; status 0 comes after
							// "switch account" has logged out, which cleared isLogin, so the
							// recursive login() shows the chooser.
							if (status == 1) {
								Log.d("未点击切换账号 , 开始进入游戏");
								isLogin = false;
								isClickLogin = false;
								int chargeType = MyCommon.getYsdkSandBox(activity);
								// The session id is access token, platform, sandbox charge type
								// and IMEI joined by commas, for example "tok,wx,1," when the IMEI
								// is unavailable.
								String sid = openKey_Access + "," + loginPlatForm+ "," + chargeType+","+getYSDKIMEI(initActivity);
								onLoginSuccess(sid, openID);
							} else {
								Log.d("点击了切换账号");
								if (loginCallback != null) {
									login(activity, loginCallback);
								}
							}
						}
					});
				}else{
					isLogin = false;
					isClickLogin = false;
					int chargeType = MyCommon.getYsdkSandBox(activity);
					String sid = openKey_Access + "," + loginPlatForm+ "," + chargeType+","+getYSDKIMEI(initActivity);
					onLoginSuccess(sid, openID);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Each button dismisses the dialog before starting its login, and the isShowing check
			// keeps a second click from starting another one.
			loginDialog = new YSDK_LoginDialog.Builder(activity).setQqLoginListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(loginDialog != null && loginDialog.isShowing())
					{
						loginDialog.dismiss();
						onQQLogin();
					}
				}
			}).setWxLoginListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(loginDialog != null && loginDialog.isShowing())
					{
						loginDialog.dismiss();
						onWXLogin();
					}
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(loginDialog!=null && loginDialog.isShowing())
					{
						loginDialog.dismiss();
					}
					show("登录取消");
					isClickLogin = false;
					// Cancelling the chooser reports LOGIN_CANCEL directly, without any YSDK call.
					loginCallback.onFinished(Constants.User.LOGIN_CANCEL, null);
				}
			}).setCancelable(true).create();
			loginDialog.show();
		}
	}

	/**
	 * QQ登录方法
	 */
	public void onQQLogin()
	{
		YSDKApi.login(ePlatform.QQ);
	}
	/**
	 * 微信登录方法
	 */
	public void onWXLogin()
	{
		YSDKApi.login(ePlatform.WX);
	}

	private void loginCallBack(UserLoginRet ret)
	{
		int code = ret.flag;
		// The login record is compared with the QQ ordinal; any other value is treated as WeChat.
		int loginType = YSDKApi.getLoginRecord(ret);
		Log.d("进入登录回调 "+" , code : " +code);
		switch (code)
		{
		case 0:
			Log.i(ret.toString());
			if(loginType==ePlatform.QQ.ordinal()){
				loginPlatForm = "qq";
				openKey_Access = ret.getAccessToken();
				openKey_Pay = ret.getPayToken();
			}else{
				loginPlatForm = "wx";
				openKey_Access = ret.getAccessToken();
				openKey_Pay = ret.getAccessToken();
			}
            Log.d("当前登录渠道 : "+loginType+"\nQQ : "+ePlatform.QQ.ordinal() + "\nWX : "+ePlatform.WX.ordinal());
			openID = ret.open_id;
			pf = ret.pf;
			pf_key = ret.pf_key;
			int chargeType = MyCommon.getYsdkSandBox(initActivity);
			String sid = openKey_Access + "," + loginPlatForm+ "," + chargeType+","+getYSDKIMEI(initActivity);
			// A success the user did not start, such as YSDK restoring a session, is only flagged,
			// so the next login() can finish it without a new authorisation.
			if(isClickLogin){
				onLoginSuccess(sid, openID);
			}else{
				isLogin =true;
			}
			break;
		// Each listed failure code shows a toast and reports fail or cancel; a code not listed
		// here produces no callback at all.
		case 1002:
			show("QQ 登录失败");
			loginCallback.onFinished(Constants.User.LOGIN_FAIL, null);
			break;
		case 1003:
			show("网络异常");
			loginCallback.onFinished(Constants.User.LOGIN_FAIL, null);
			break;
		case 1004:
			show("手机未安装QQ");
			loginCallback.onFinished(Constants.User.LOGIN_FAIL, null);
			break;
		case 1005:
			show("手机QQ 版本过低 请先更新 手机QQ");
			loginCallback.onFinished(Constants.User.LOGIN_FAIL, null);
			break;
		case 1001:
			show("QQ 登录取消");
			loginCallback.onFinished(Constants.User.LOGIN_CANCEL, null);
			break;
		case 2000:
			show("手机未安装微信");
			loginCallback.onFinished(Constants.User.LOGIN_FAIL, null);
			break;
		case 2001:
			show("微信版本过低 请先更新 微信");
			loginCallback.onFinished(Constants.User.LOGIN_FAIL, null);
			break;
		case 2002:
			show("微信 登录取消");
			loginCallback.onFinished(Constants.User.LOGIN_CANCEL, null);
			break;
		case 2003:
			show("微信 拒绝授权");
			loginCallback.onFinished(Constants.User.LOGIN_FAIL, null);
			break;
		case 2004:
			show("微信 登录失败");
			loginCallback.onFinished(Constants.User.LOGIN_FAIL, null);
			break;
		}
		// Reset so that any later unsolicited login notification is treated as an auto-login.
		isClickLogin = false;
	}

	public void onLoginSuccess(String sid, String uid)
	{
		// JSON errors are only printed; the success callback still fires, possibly with a partial
		// object.
		JSONObject result = new JSONObject();
		try
		{
			result.put("sid", sid);
			result.put("uid", uid);
			result.put("msg","登录成功");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		UserInfo.getInstance().setSessionID(sid);
		if (loginActivity != null){
			MyCommon.showText(loginActivity,"登录成功");
		}
		// Requires a prior login() call, because loginCallback is set only there.
		loginCallback.onFinished(Constants.User.LOGIN_SUCCESS, result);
	}

	@Override
	public void onLoginRsp(String code, final ICallback loginCallback){
		super.onLoginRsp(code, loginCallback);
        // The app key is restored from the channel manager, then the server code is sent together
        // with the saved open id, pay token, pf values and platform.
        ChannelManager.getInstance().setToBnAppKey(ChannelManager.getInstance().getBnAppKey());
		YSDK_Request.getInstance().onUpToken(code,openID,openKey_Pay, pf,pf_key,loginPlatForm);
	}

    @Override
    public void logout(Activity activity, ICallback callback) {
        super.logout(activity, callback);
        this.logoutCallback = callback;
        ChannelManager.getInstance().setToBnAppKey("");
        // Clearing isLogin makes the next login() show the chooser; LOGOUT_SUCCESS is reported
        // right after the YSDK logout call returns.
        isLogin = false;
        YSDKApi.logout();
        UserInfo.getInstance().Logout();
        callback.onFinished(Constants.User.LOGOUT_SUCCESS, null);
    }

	@Override
	public void buy(Activity activity, HashMap<String, Object> map,
					final ICallback callback) {
		super.buy(activity, map, callback);
		payCallback = callback;
		payActivity = activity;
		// The amount is truncated to an int, divided by 100 and multiplied by rate, then truncated
		// again: amount "650.7" with rate 10 gives 650, then 65.0, then 65; amount "5" with rate
		// 10 gives 0.
		int price =  new Double(map.get("amount").toString()).intValue();
		int rate = Integer.valueOf(map.get("rate").toString());
		int RMB = new Double(price / 100.0 * rate).intValue();
		// Both values are static and overwritten by each buy, so the pay listener reads whatever
		// order was placed last.
		orderID = map.get("yh_order_id").toString();
		notify_url = map.get("yh_notify_url").toString();

        // The recharge uses zone "1" and the value computed above.
        YSDKApi.recharge("1", String.valueOf(RMB),false ,null,"ysdkExt", new PayListener() {
			@Override
			public void OnPayNotify(PayRet payRet) {
				// When ret is 0 the outcome is taken from payState; on success the server is
				// notified with result 1 before the game callback, and an unlisted state gives no
				// callback.
				if(payRet.ret == 0){
					int payState = payRet.payState;
					switch (payState) {
					case 0:
						MyCommon.showText(payActivity, "支付成功");
                        YSDK_Request.getInstance().onSendBuyResult(1,notify_url,openID,openKey_Pay, pf, pf_key,loginPlatForm,orderID);
						payCallback.onFinished(Constants.Buy.BUY_SUCCESS, null);
						break;
					case 1:
						MyCommon.showText(payActivity, "用户取消支付");
						payCallback.onFinished(Constants.Buy.BUY_CANCEL, jsonData("支付取消", orderID, payRet.payState,className+",buy()"));
						break;
					case -1:
						MyCommon.showText(payActivity, "支付结束，支付结果以游戏币到账为准");
						payCallback.onFinished(Constants.Buy.BUY_UNKNOWN, jsonData("支付结果未知,以游戏到账为准", orderID, payRet.payState,className+",buy()"));
						break;
					case 2:
						MyCommon.showText(payActivity, "支付异常");
						payCallback.onFinished(Constants.Buy.BUY_FAIL, jsonData("支付异常", orderID, payRet.payState,className+",buy()"));
						break;
					default:
						break;
					}

				} else {
					// Otherwise the flag decides the outcome: 4001 reports cancel, 4002, 3100 and
					// every other flag report failure, each with the order id and flag.
					switch (payRet.flag) {
						case 4002:
							MyCommon.showText(payActivity, "支付失败，参数错误");
						payCallback.onFinished(Constants.Buy.BUY_FAIL, jsonData("支付失败，参数错误", orderID, payRet.flag,className+",buy()"));
						break;
						case 4001:
							MyCommon.showText(payActivity, "用户取消支付");
							payCallback.onFinished(Constants.Buy.BUY_CANCEL, jsonData("支付取消", orderID, payRet.flag,className+",buy()"));
							break;
						case 3100:
							MyCommon.showText(payActivity, "登录状态过期，请重新登陆");
							payCallback.onFinished(Constants.Buy.BUY_FAIL, jsonData("登录状态过期，请重新登陆", orderID, payRet.flag,className+",buy()"));
							break;
						default:
							MyCommon.showText(payActivity, "支付异常");
							payCallback.onFinished(Constants.Buy.BUY_FAIL, jsonData("支付异常", orderID, payRet.flag,className+",buy()"));
							break;
					}
				}
			}
		});
	}

	@Override
	public void onLoginRoleInfo(Activity activity,
			HashMap<String, Object> map) {
		super.onLoginRoleInfo(activity, map);
		// Role info at login goes through onUploadRoleInfo, while updates only reach the
		// superclass.
		onUploadRoleInfo(activity, map);
	}

	@Override
	public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> map) {
		super.onUpdateRoleInfo(activity, map);
		
	}
	
	public void onUploadRoleInfo(Activity activity , HashMap<String, Object> map){
		Log.d("渠道 onUpdateRole");
		// Each key must be present in the map; a missing key makes toString() throw a
		// NullPointerException.
		String cUid = UserInfo.getInstance().getcUid();
		String sid= map.get("sid").toString();
		String sn = map.get("sn").toString();
		String rid = map.get("rid").toString();
		String rn = map.get("rn").toString();
		String rl= map.get("rl").toString();
		String rctime= map.get("rctime").toString();
		String vl= map.get("vl").toString();
		String rcoin = map.get("rcoin").toString();
		String party = map.get("party").toString();
	}

	@Override
	public void exit(Activity activity, ICallback callback) {
		super.exit(activity, callback);
		exitCallback = callback;
		// Reports NO_QUIT_VIEW at once, so the game has to provide its own exit confirmation.
		exitCallback.onFinished(Constants.User.NO_QUIT_VIEW, null);
	}

	public void show(final String msg)
	{
		// The Handler is bound to the calling thread's Looper, so show() must be called from a
		// thread that has one; the toast is skipped while initActivity is null.
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				if(initActivity != null)
					Toast.makeText(initActivity,msg,Toast.LENGTH_SHORT).show();
			}
		});
	}

	//-- 生命周期

	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		Log.d("YSDK onCreate");
		YSDKApi.onCreate(activity);
		// Only flag 0 is handled: the credentials are stored and isLogin is set, and no callback
		// is made, because loginCallback may not exist yet.
		YSDKApi.setUserListener(new UserListener() {
			@Override
			public void OnLoginNotify(UserLoginRet ret) {
                Log.d("进入自动登录回调");
                int code = ret.flag;
                int loginType = YSDKApi.getLoginRecord(ret);
                switch (code) {
                    case 0:
                        isLogin = true;
                        Log.i(ret.toString());
                        if(loginType==ePlatform.QQ.ordinal()){
                            loginPlatForm = "qq";
                            openKey_Access = ret.getAccessToken();
                            openKey_Pay = ret.getPayToken();
                        }else{
                            loginPlatForm = "wx";
                            openKey_Access = ret.getAccessToken();
                            openKey_Pay = ret.getAccessToken();
                        }
                        Log.d("当前登录渠道 : "+loginType+"\nQQ : "+ePlatform.QQ.ordinal() + "\nWX : "+ePlatform.WX.ordinal());
                        openID = ret.open_id;
                        pf = ret.pf;
                        pf_key = ret.pf_key;
                        Log.d("自动登录成功 : "+isLogin);
                        break;
                }
			}

			@Override
			public void OnWakeupNotify(WakeupRet ret) {

			}

			@Override
			public void OnRelationNotify(UserRelationRet ret) {

			}
		});
        // Passes the launch intent to YSDK so that a login carried by that intent can be
        // processed.
        YSDKApi.handleIntent(activity.getIntent());
	}

	@Override
	public void onRestart(Activity activity) {
		super.onRestart(activity);
		Log.d("YSDK onRestart");
		YSDKApi.onRestart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		Log.d("YSDK onResume");
		YSDKApi.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		Log.d("YSDK onPause");
		YSDKApi.onPause(activity);
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
		Log.d("YSDK onStop");
		YSDKApi.onStop(activity);
	}

	/**
	 * Replays the extras of the intent saved by setWxIntent onto the activity's own intent before
	 * YSDK handles it; nothing happens when no intent or no extras were saved.
	 */
	public void onNewIntent(Activity activity) {
		Log.d("YSDK onNewIntent No Intent");
		try{
			if(intent != null){
				if(intent.getExtras()!=null){
					Log.d("YSDK onNewIntent , Intent Not null");
					Bundle bundle = intent.getExtras();
					activity.getIntent().putExtras(bundle);
					YSDKApi.handleIntent(activity.getIntent());
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
        }
	}

	@Override
	public void onNewIntent(Activity activity,Intent intent) {
		Log.d("YSDK onNewIntent");
		// Unlike the overload above, this one passes the supplied intent to YSDK unchanged.
		YSDKApi.handleIntent(intent);
	}

	public  static void setWxIntent(Intent data){
		intent = data;

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode,Intent data) {
		super.onActivityResult(activity, requestCode, resultCode, data);
		Log.d("YSDK onActivityResult");
		YSDKApi.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		Log.d("YSDK onDestroy");
		YSDKApi.onDestroy(activity);
	}

	/**
	 * Builds the failure or cancel payload with the message, the order id, the numeric YSDK code
	 * and the caller label.
	 */
	private JSONObject jsonData(String msg ,String orderID, int code  , String className)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("msg",msg);
			jsonObject.put("yh_order_id",orderID);
			jsonObject.put("code",code);
			jsonObject.put("class",className);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return jsonObject;
	}

    public String getYSDKIMEI(Activity activity){
        String imei="";
        // Reading the device id needs the phone-state permission.
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imei =tm.getDeviceId();
        } catch (SecurityException e) {
            // Thrown without the phone-state permission; the field is then left empty.
        }
        // A null or empty device id becomes "", so the session id always ends with a
        // comma-separated field, even if it is empty.
        if(null==imei || imei.isEmpty()){
            imei = "";
        }
        return imei;
    }

	/**
	 * 弹窗小提示
	 */
	public void showDialog(final Activity activity,final ICallback callback) throws Exception{
		// The dialog is built on the UI thread, so the Handler created there posts the timeout to
		// the main looper.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Cannot be cancelled, so only the timer or the switch button can close it.
				final AlertDialog dialog = new AlertDialog.Builder(activity).setCancelable(false).create();
				dialog.show();
				final Handler handler = new Handler();
				final Runnable run = new Runnable() {
					@Override
					public void run() {
						// The isShowing check makes the timer report status 1 only if the dialog
						// is still up.
						if (dialog != null && dialog.isShowing()){
							dialog.dismiss();
							callback.onFinished(1,null);
						}
					}
				};

				LayoutInflater inflater = LayoutInflater.from(activity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				int resourceID = UIManager.getLayout(activity, "iyh_ysdk_auto_login_view");
				View view = inflater.inflate(resourceID, null);
				view.setLayoutParams(params);
				Button btn = view.findViewById(UIManager.getID(activity, "iyh_ysdk_btn_sw"));
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removing the timer first keeps status 1 from being reported after the
						// user chose to switch accounts.
						handler.removeCallbacks(run);
                        logout(activity, new ICallback() {
							@Override
							public void onFinished(int code, JSONObject jsonObject) {
								if (dialog != null && dialog.isShowing()){
									dialog.dismiss();
									callback.onFinished(0,null);
								}
							}
						});
					}
				});
				dialog.getWindow().setContentView(view);
				// After 2500 ms without a click, the login continues automatically as the stored
				// account.
				handler.postDelayed(run, 2500);
			}
		});
	}
}
