package com.jaltano.sdk.union.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.database.PersonService;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.ActionType;
import com.jaltano.sdk.union.ui.ActivityContainer;
import com.jaltano.sdk.union.ui.BindPhoneFragment;
import com.jaltano.sdk.union.ui.BulletinFragment;
import prj.iyinghun.platform.sdk.common.Cryptography;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.manager.ChannelManager;

/**
 * 本地用户管理类，负责用户信息的存储和读取
 */
public class UserManager {

	private static UserManager instance = new UserManager();
	private static UserInfo userInfo;

	private String tel = "" ;

	/**
	 * 用户迁移数据状态
	 */
	public static boolean isMove = false ;

	/**
	 * 单例模式
	 */
	public static UserManager getInstance() {
		return instance;
	}

	private UserManager() {}

	/**
	 * 获取UserInfo
	 */
	public UserInfo getUserInfo() {
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return userInfo;
	}

	/**
	 * 存储用户信息
	 */
	public void storeUserInfo(Context mContext, UserInfo userInfo, String normalPass) {
		UserManager.userInfo = userInfo;
		PersonService service = new PersonService(mContext);
		List<Map<String, Object>> lists = service.checkUserInfo("user", "name", userInfo.getUserName());

		if (lists.size() > 0) {
			service.delete(userInfo.getUserName());
		}
		if (TextUtils.isEmpty(normalPass)){
			normalPass = "";
		}
		service.save(userInfo.getUserName(), userInfo.getPassword(),userInfo.getStatus(), System.currentTimeMillis(), normalPass);
	}

	public void updateUserName(Context mContext, String newName){
		PersonService service = new PersonService(mContext);
		List<Map<String, Object>> lists = service.checkUserInfo("user", "name", userInfo.getUserName());
		if (lists.size() > 0) {
			service.update("name", newName, "name",userInfo.getUserName());
		}
	}

	/**
	 * 获取本地存储的用户信息
	 */
	public Bundle getStoredUserInfo(Context mContext) {
		PersonService service = new PersonService(mContext);
		List<Map<String, Object>> lists = service.checkUserInfo("user", null, null);

		String user_name, password, pass;
		int status;
		if (lists.size() > 0) {
			@SuppressWarnings("unused")
			String id = lists.get(0).get("id").toString();
			user_name = lists.get(0).get("name").toString();
			password = lists.get(0).get("pass").toString();
			pass = lists.get(0).get("normalPass").toString();
			status = Integer.valueOf(lists.get(0).get("status").toString());
			@SuppressWarnings("unused")
			String time = lists.get(0).get("time").toString();

			if (TextUtils.isEmpty(password)) {
				password = null;
			}
			if(status == 0){
				status = Constants.User.STATUS_LOGOUT;
			}
		} else {
			return null;
		}
		
		Bundle bundle = new Bundle();
		bundle.putString("user_name", user_name);
		bundle.putString("password", password);
		bundle.putString("normalPass", pass);
		bundle.putInt("status", status);
		return bundle;
	}

	/**
	 * 检查用户信息
	 */
	private List<Map<String, Object>> checkUserInfo(Context mContext, String user_name) {
		PersonService service = new PersonService(mContext);
		return service.checkUserInfo("user", "name", user_name);
	}

	/**
	 * 删除用户信息
	 */
	public void deleteUserInfo(Activity mActivity, String name) {
		PersonService service = new PersonService(mActivity);
		service.delete(name);	
	}

	/**
	 * 存储login token
	 */
	public void saveLoginToken(Activity mActivity, String name, String token) {
		SharedPreferences.Editor preference = mActivity.getSharedPreferences("loginToken", Context.MODE_PRIVATE).edit();
		preference.putString("name", name);
		preference.putString("token", token);
		preference.putLong("time", System.currentTimeMillis() / 1000);
		preference.apply();
	}

	/**
	 * 获取login token
	 */
	public String getLoginToken(Activity mActivity, String name) {
		SharedPreferences preference = mActivity.getSharedPreferences("loginToken", Context.MODE_PRIVATE);
		long time = preference.getLong("time", 0);
		if ((System.currentTimeMillis() / 1000) >= time + (24 * 60 * 60 * 2)) {
			return "";
		} else {
			return preference.getString(name,"");
		}
	}

	/**
	 * 迁移盈航sdk用户信息
	 */
	public void moveYhGameInfo(Context context, JSONArray jsonArray){
		for(int i = 0; i < jsonArray.length(); i++){
			try{
				JSONObject tmpObject = jsonArray.getJSONObject(i);
				String appId = tmpObject.optString("app_id");
				String pkgName = tmpObject.optString("package");

				Log.i("Start Move YH UserInfo , AppID : " + appId + ", Package : " + pkgName);
				startMoveData(context, appId, pkgName);
				Log.i("Move End , AppID : " + appId + ", Package : " + pkgName);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 迁移冰鸟合服的盈航账号数据
	 */
	public void moveBnMergeYhUserInfo(Context context){
		try{
			String appId = ChannelManager.getInstance().getAppID();
			String pkgName = SDKManager.getInstance().getPackageName();

			Log.i("BnMerge : Start Move YH UserInfo , AppID : " + appId + ", Package : " + pkgName);
			startMoveData(context, appId, pkgName);
			Log.i("BnMerge : Move End , AppID : " + appId + ", Package : " + pkgName);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Name : startMoveData
	 * Describe : 迁移开始工作
	 * 1. 从盈航SDK内置的偏好中取数据
	 * 2. 从sd卡保存的盈航绑定数据中取数据
	 */
	@SuppressLint("WrongConstant")
	private void startMoveData(Context context, String appId, String pkgName){
		/*
		1.盈航绑定数据的偏好是一个应用一个偏好 , 偏好名: 盈航AppID , 偏好key: 盈航Uid , value: BindInfo
		2.获取对应应用的盈航绑定数据
			A. 直接通过包名获取上下文
			B. 通过上下文信息获取key为盈航AppID的盈航绑定数据的内置偏好信息
			C. 遍历偏好信息 , 并保存至bn绑定信息中
			D. 获取盈航在SD卡中保存的绑定信息
		 */
		try{
			Context yhContext = context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences yhSp = yhContext.getSharedPreferences(appId, Context.MODE_WORLD_READABLE | Context.MODE_APPEND);

			//获取该偏好存储的所有数据
			Map<String, ?> spMap = yhSp.getAll();
			for (Object yhUid : spMap.keySet()) {
				getYhGameInfo(context, spMap, yhUid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		//循环遍历结束 同步盈航SD卡里的数据
		moveSDCardYhGameInfo(context, appId);
	}

	/**
	 * Name : getYhGameInfo
	 * Describe : 迁移盈航SDK内偏好文件中的绑定信息
	 * key : Uid
	 * SPvalue : GameInfo或BindInfo
	 */
	@SuppressLint("WrongConstant")
	private void getYhGameInfo(Context context, Map<String, ?> spMap, Object yhUid){

		try{
			JSONObject jsonObject = new JSONObject(spMap.get(yhUid.toString()).toString());
			boolean isBind = jsonObject.optBoolean("isBind");
			if(isBind){
				String userName = jsonObject.optString("user_name");
				String pass = jsonObject.optString("pass");
				String gameName = jsonObject.optString("game_name");
				String roleName = jsonObject.optString("role_name");
				String serverName = jsonObject.optString("server_name", "");

				UserInfo mUserInfo = new UserInfo();
				mUserInfo.setUserName(userName);
				mUserInfo.setStatus(Constants.User.STATUS_LOGINED);
				String newPass = UserAction.getInstance().generatePassword(pass);
				mUserInfo.setPassword(newPass);
				storeUserInfo(context, mUserInfo, pass);

				SharedPreferences preference = context.getSharedPreferences("isMoveYhInfo", Context.MODE_APPEND);
				SharedPreferences.Editor editor = preference.edit();
				editor.putString(userName, gameName + " | " + roleName + " | " + serverName);
				editor.apply();

				isMove = true ;

				Log.d("Move Success App yhUid : " + yhUid + ", userName : " + userName);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Name : moveSDCardYhGameInfo
	 * Describe : 迁移 SD卡 jaltano 目录下 以 bnBindInfo 的md5值命名的目录中 当前appId的数据文件内容
	 * 文件结构 : 一个appId一个文件(key:Uid value:BindInfo)
	 * 判断和手机中的Name是否同名 不是同名的则添加进去
	 */
	private void moveSDCardYhGameInfo(Context context, Object appId){
		try{
			StringBuffer jsonStr = new StringBuffer();
			String directoryName = "bnBindInfo";
			String filePathName = Environment.getExternalStorageDirectory() + "/jaltano/"  + Cryptography.md5(directoryName);
			File file = new File(filePathName + "/" + appId);
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String temp;
			while ((temp = reader.readLine()) != null) {
				jsonStr.append(temp);
			}
			reader.close();
			JSONObject jsonObject = new JSONObject(jsonStr.toString());
			Iterator<String> sIterator = jsonObject.keys();
			while (sIterator.hasNext()) {
				// 获得key, 直接通过key获取value
				Object spKey = sIterator.next();
				getSDCardYhGameInfo(context, jsonObject, spKey.toString());
			}

		}catch (Exception e){
			e.printStackTrace();
			Log.d("Get SD Card BnBindInfo Fail , Data Exception");
		}
	}

	/**
	 * Name : getSDCardYhGameInfo
	 * Describe : 迁移盈航SD卡中保存的绑定信息
	 * key : UID
	 * SPvalue : GameInfo或BindInfo
	 */
	@SuppressLint("WrongConstant")
	private void getSDCardYhGameInfo(Context context, JSONObject jsonObject, String spKey) {
		try{
			JSONObject bindInfoObject = new JSONObject(jsonObject.optString(spKey));
			boolean isBind = bindInfoObject.optBoolean("isBind");
			if(isBind){
				String userName = bindInfoObject.optString("user_name");
				String pass = bindInfoObject.optString("pass");
				String gameName = bindInfoObject.optString("game_name");
				String roleName = bindInfoObject.optString("role_name");

				List<Map<String, Object>> lists = checkUserInfo(context, userName);
				if(lists.size() > 0){
					return;
				}

				UserInfo mUserInfo = new UserInfo();
				mUserInfo.setUserName(userName);
				mUserInfo.setStatus(Constants.User.STATUS_LOGINED);
				String newPass = UserAction.getInstance().generatePassword(pass);
				mUserInfo.setPassword(newPass);
				storeUserInfo(context, mUserInfo, pass);

				SharedPreferences preference = context.getSharedPreferences("isMoveYhInfo", Context.MODE_APPEND);
				SharedPreferences.Editor editor = preference.edit();
				editor.putString(userName, gameName + " | " + roleName);
				editor.apply();

				isMove = true ;

				Log.d("Move Success SD_Card yhUid : " + spKey + ", userName : " + userName);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	@Deprecated
	public void clearPassword(Activity mActivity) {
	}

	/**
	 * Name : checkUserInfo
	 * Describe : 查询当前用户的实名认证信息 并决定显示实名认证或绑定手机
	 */
	public void checkUserInfo(final Activity mActivity){
		UserAction.getInstance().checkRealName(getInstance().getUserInfo().getUserName(), new ICallback() {
			@Override
			public void onFinished(int resultCode, JSONObject resultData) {

				if(resultCode == Constants.User.REAL_NAME){

					try{
						String user_name = resultData.getString("user_name");
						String name = resultData.getString("name");
						String id = resultData.getString("id");
						tel = resultData.getString("tel");
						boolean isOpen = resultData.getBoolean("isOpen");

						//实名认证状态
						if(resultData.optInt("is_must_au") == 1){
							SDKManager.setIsRealName(true);
						}

						if(resultData.optInt("au5hour") == 1){
							SDKManager.setIsRealNameTime(true);
						}

						if (!SDKManager.getIsRealName()){
							//非实名认证模式 直接显示绑定手机页面
							isShowBindPhone(mActivity);
						}else{
							//实名认证模式 走实名认证流程
							isShowRealName(mActivity, isOpen, user_name, name, id);
						}

					}catch (Exception e){
						Log.d("RealName Analysis Fail");
						BulletinFragment.showBulletin(mActivity);
					}

				}else{
					Log.d("Request RealName API Fail");
					BulletinFragment.showBulletin(mActivity);
				}
			}
		});
	}

	/**
	 * Name : isShowRealName
	 * Describe : 是否显示 实名认证
	 */
	private void isShowRealName(Activity mActivity, boolean isOpen, String user_name, String name, String id){
		//执行实名认证
		if(isOpen){
			if(TextUtils.isEmpty(name) && TextUtils.isEmpty(id)){
				//未实名认证

				if(SDKManager.getIsRealNameTime()){
					savaUserGameTime(mActivity, "显示", user_name,0);
				}else{
					ActivityContainer.invokeAction(mActivity, ActionType.REAL_NAME, null, null);
				}
			}else{
				//已实名认证
				Log.d("Current Account is RealName");
				isShowBindPhone(mActivity);
			}
		}else{
			//不执行实名认证
			Log.d("RealName Closed");
			isShowBindPhone(mActivity);
		}
	}

	/**
	 * Name : isShowBindPhone
	 * Describe : 是否显示 绑定手机
	 */
	public void isShowBindPhone(Activity mActivity){

		if(BindPhoneFragment.readBindPhone(mActivity) == 1){
			Log.i("绑定手机提示 已点击过 不再提示");
			BulletinFragment.showBulletin(mActivity);
		}else{
			if (TextUtils.isEmpty(tel)){
				ActivityContainer.invokeAction(mActivity, ActionType.BIND_PHONE, null, null);
				Log.i("需要绑定手机");
				BindPhoneFragment.saveBindPhone(0, mActivity);
			}else{
				Log.i("已绑定了手机");
				BindPhoneFragment.saveBindPhone(1, mActivity);
				BulletinFragment.showBulletin(mActivity);
			}
		}
	}

	// One play-time count per process: a new real-name check stops the earlier one.
	private static final Handler gameTimeHandler = new Handler(Looper.getMainLooper());

	/**
	 * Name : savaUserGameTime
	 * Describe : 记录当前用户 游戏时间  当天游戏时间超5个小时且未实名认证 则退出游戏
	 */
	private static void savaUserGameTime(final Activity mActivity, String action, final String userNeme, final int c_time) {
		final String date = UserAction.getInstance().realNameTime;
		Log.d("当前游戏内 游玩时间 : " + c_time + "毫秒");
		try {
			JSONObject listObject = readGameTime();
					if (listObject != null) {
						if (listObject.has(userNeme)) {
							String[] s = listObject.getString(userNeme).split(",");
							if (s[0].equals(date)) {
								if ( Integer.valueOf(s[1]) + 60000 >= 18000000) {
									Log.e("已超过 5 个小时 , 退出游戏");
									showDialog();
									return;
								} else if (Integer.valueOf(s[1]) + 60000 >= 17400000) {
									Toast.makeText(mActivity, "当前账号未实名认证,还有10分钟即将到达每天游玩时间", Toast.LENGTH_LONG).show();
								}
							}
						}
					}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (action.equals("显示")){
			gameTimeHandler.removeCallbacksAndMessages(null);
			ActivityContainer.invokeAction(mActivity, 49, null, null);
		}

		gameTimeHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					Log.d("当前账号 : " + userNeme);
					JSONObject listObject = readGameTime();
					if (listObject != null) {//文件里有内容
						if (listObject.has(userNeme)){//文件里有当前保存用户的信息
							String[] s = listObject.getString(userNeme).split(",");
							if (s[0].equals(date)) {//判断当前日期是否为同一天
								if ( Integer.valueOf(s[1]) + 60000 >= 18000000) {//已经超过5小时
									Log.e("已超过 5 个小时 , 退出游戏");
									return;
								}
								Log.d("保存日期: " + s[0] + " , 游戏时间 : " + (Integer.valueOf(s[1]) + 60000) + "毫秒");
								listObject.put(userNeme, date + "," + (Integer.valueOf(s[1]) + 60000));//如果为同一天则保存
							} else {
								Log.d("当前保存的日期 不是今天 所以需要重新计算之前的日期 : " + s[0] + "现在的日期: " + date);
								Log.d("日期: " + Arrays.toString(s) + " , 游戏时间 : " + "60000" + "毫秒");
								listObject.put(userNeme, date + "," + "60000");
							}
						}else {//文件里没有当前保存用户的信息
							Log.d("当前日期: " + date + " , 游戏时间 : " + "60000" + "毫秒");
							listObject.put(userNeme, date + "," + "60000");//当前没有这个用户 将这个用户信息保存
						}
					}else{//如果文件里没有内容
						listObject = new JSONObject();
						Log.d("当前日期: " + date + " , 游戏时间 : " + "60000" + "毫秒");
						listObject.put(userNeme, date + "," + "60000");
					}

					String filePathName = Environment.getExternalStorageDirectory().getPath();
					File file = new File(filePathName + "/jaltano");
					if (!file.exists()) {
						file.mkdirs();
					}
					FileWriter f = new FileWriter(filePathName + "/jaltano/bn_info");
					f.flush();
					f.write(listObject.toString());
					f.close();
					Log.e("保存游戏时间成功");
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("游戏时间保存失败 , 具体原因请查看Log");
				}
				savaUserGameTime(mActivity,"",userNeme, c_time+60000);
			}
		}, 60 * 1000);
	}

	/**
	 * Name : showDialog
	 * Describe : 实名认证弹框
	 */
	private static void showDialog(){
		try{
			new AlertDialog.Builder(UnionSDK.getInstance().getLoginContext(), AlertDialog.THEME_HOLO_LIGHT)
					.setTitle("重要提示")//标题
					.setMessage("当前账号 未实名认证 且当天已游玩超过5个小时, 请进行实名认证 否则将不能继续游戏")//内容
					.setCancelable(false)//点击外部不消失
					.setPositiveButton("实名认证", new DialogInterface.OnClickListener() {//确定按钮
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Bundle bundle = new Bundle();
							bundle.putString("type", "quit");
							ActivityContainer.invokeAction(UnionSDK.getInstance().getLoginContext(), 49, bundle, null);
						}
					}).setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {//取消
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UnionSDK.getInstance().getLoginContext().finish();
							int myPid = android.os.Process.myPid();
							if (myPid != 0) {
								android.os.Process.killProcess(myPid);
							}
						}
					}).show();//显示
		}catch (Exception e){
			e.printStackTrace();
		}

	}


	/**
	 * Name : readGameTime
	 * Describe : 读取游戏时间文件的信息
	 */
	private static JSONObject readGameTime(){
		try {
			String jsonData;
			StringBuilder jsonStr = new StringBuilder();
			String filePathName = Environment.getExternalStorageDirectory().getPath() + "/jaltano/bn_info";
			File file = new File(filePathName);
			BufferedReader reader = new BufferedReader(new FileReader(file));
			while ((jsonData = reader.readLine()) != null) {
				jsonStr.append(jsonData);
			}
			reader.close();
            return new JSONObject(jsonStr.toString());
		}catch (Exception e){
			return null;
		}
	}



}
