/*
 * Base implementation of IAppStatus, IAppStatus.Update and IAppStatus.YH_Update in which every
 * declared method has an empty body. A channel subclass overrides only what it needs and can call
 * super with no effect. Three static fields hold the active implementation of each interface; the
 * getters return whatever was last stored there, which is null until something stores it.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;

public class ChannelAPI implements IAppStatus, IAppStatus.Update, IAppStatus.YH_Update {

	/**
	 * Eagerly built plain ChannelAPI. Calls made on it do nothing because no method here has a
	 * body.
	 */
	private static final ChannelAPI instance = new ChannelAPI();
	/**
	 * Static, so they are shared by every instance. SingleSDKInstantializer's constructor stores
	 * its implementation in all three.
	 */
	protected static IAppStatus iAppStatus;
	protected static Update iUpdate;
	protected static YH_Update iYH_Update;
	
	/**
	 * Returns the plain base instance, not the implementation kept in the static fields.
	 */
	public static ChannelAPI getInstance(){
		return instance;
	}
	
	/**
	 * Returns the implementation, not this object. Callers use it to reach channel behaviour.
	 */
	public IAppStatus getIAppStatus(){
		return iAppStatus;
	}
	
	public Update getIAppsUpdate(){
		return iUpdate;
	}
	public YH_Update getIAppsYH_Update(){
		return iYH_Update;
	}
	
	/** 初始化 */
	@Override
	public void init(Activity activity, int orientation, boolean isDebug,
                     String gameVersion, ICallback initCallback) {
		
	}
	
	/** 登录 */
	@Override
	public void login(Activity activity, ICallback callback) {
		
	}
	
	/** 登录回调 */
	@Override
	public void onLoginRsp(String result, ICallback callback) {
		
	}
	/** 注销 */
	@Override
	public void logout(Activity activity, ICallback callback) {
		
	}
	
	/** 购买 */
	@Override
	public void buy(final Activity activity, HashMap<String, Object> info,
			ICallback callback) {
		
	}
	/** 展示游戏礼包入口 */
	@Override
	public void showGameSpirit(final Activity activity) {
		
	}
	/** 游戏退出 */
	@Override
	public void exit(final Activity activity, ICallback callback) {
		
	}
	
	/** 生命周期 */
	@Override
	public void onCreate(Activity activity) {
		
	}
	@Override
	public void onStart(Activity activity) {
		
	}
	@Override
	public void onRestart(Activity activity) {
		
	}
	@Override
	public void onPause(Activity activity) {
		
	}
	@Override
	public void onResume(Activity activity) {
		
	}
	@Override
	public void onStop(Activity activity) {
		
	}
	@Override
	public void onDestroy(Activity activity) {
		
	}
	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		
	}
	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		
	}
	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		
	}
	
	/** 上传角色信息，登录上传账号回调上传 */
	@Override
	public void onUploadLoginRsp(Activity activity,
			HashMap<String, Object> userInfo) {
		
	}
	@Override
	public void onUploadCreateRole(Activity activity,
			HashMap<String, Object> userInfo) {
		
	}
	@Override
	public void onLoginRoleInfo(Activity activity,
			HashMap<String, Object> info) {
		
	}
	@Override
	public void onUpdateRoleInfo(Activity activity,
			HashMap<String, Object> info) {
		
	}
	@Override
	public void onUploadGameStart(Activity activity,
			HashMap<String, Object> info) {
		
	}
	/** 传递计费点给渠道用于计费统计 */
	@Override
	public void onBuyItem(Activity activity, HashMap<String, Object> userInfo,
			HashMap<String, Object> orderInfo) {
		
	}
	
	/** 支付失败回调 */
	@Override
	public void onPayFail(Activity activity, HashMap<String, Object> info) {
		
	}
}
