/*
 * Holds process-wide SDK state in one eagerly built singleton: the Activity stored by init, a
 * DeviceInfo, and strings and flags that channel adapters set and read. init must run before any
 * getter that uses context or deviceInfo. Identity and device getters delegate to SdkInfo,
 * ApkInfo, DeviceInfo and AndroidOSInfo with the stored context. getChannelConfig and getSDKConfig
 * load a JSON config string once, cache it and look up one key. isPurePlatform, isFxGame and
 * isChannelB parse SDK config keys, and isRequestYh combines them into one decision.
 */
package prj.iyinghun.platform.sdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.AndroidOSInfo;
import prj.iyinghun.platform.sdk.common.ApkInfo;
import prj.iyinghun.platform.sdk.common.DeviceInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;

/**
 * Suppresses the lint warning about the static Activity field below, which stays referenced for
 * the life of the process.
 */
@SuppressLint("StaticFieldLeak")
public class ChannelManager {
    private String sdkConfig;
	private String config;  // 渠道参数
	private String gameSpiritUrl; 				// 礼包界面url
	private String h5GameUrl;					// 游戏内H5 url
	private String gameVersion;					// 游戏版本
	/**
	 * Read by channel adapters during their init to pass the buy-activity flag on to their SDK.
	 */
	private boolean isBuyActivity = false;      // 是否从购买界面进来
	/**
	 * When true, getChannelID always returns "2" and isRequestYh can become false.
	 */
	private boolean isSwChannel = false;
	private static Activity context;
	private static DeviceInfo deviceInfo;
	private static final ChannelManager instance = new ChannelManager();
	private static final String MY_SDK_VERSION = "2.1.4";
	private String platform;
	private JSONObject initData;
	private String toBnAppKey;
	private HashMap<String, Object> role_info;
	
	public static ChannelManager getInstance(){
		return instance;
	}
	
	/** 初始化，调用后勿动 */
	public void init(Activity context){
		// Stores only the first non-null Activity. Later calls are logged and ignored; a call with
		// null leaves context unset, so the next call still initializes.
		if(ChannelManager.context == null){
			Log.i("YINGHUN SDK INIT");
			Log.i("YINGHUN SDK Version: " + MY_SDK_VERSION);
			ChannelManager.context = context;
			deviceInfo = DeviceInfo.getInstance(context);
			// Fetches the ADID early, so later getADID calls only read it through getAD_ID.
			deviceInfo.getADID(); // 提前获取ADID 
		}else{
			Log.d("ChannelManager init 不重复初始化");
		}
	}
	/** 获取游戏标识 */
	public String getGameID() {
		return SdkInfo.getInstance().getGameID(context);
	}
	/** 获取渠道标识 */
	public String getChannelID() {
		String ret;
		// The switch flag overrides SdkInfo entirely and returns the fixed ID "2".
		if(isSwChannel){
			ret = "2";
			Log.i("SwitchChannel , ChannelID : " + ret);
		}else{
			ret = SdkInfo.getInstance().getChannelId(context);
		}
		return ret;
	}
	/** 获取游戏支付标识 */
	public String getPaySign() {
		return SdkInfo.getInstance().getPaySign(context);
	}
	/** 获取渠道appId */
	public String getAppID(){
		return SdkInfo.getInstance().getAppID(context);
	}
	public String getBnAppKey() {
		return SdkInfo.getInstance().getBnAppKey(context);
	}
	public String getBnAppID() {
		return SdkInfo.getInstance().getBnAppID(context);
	}
	public String getJHChannel(){
		return SdkInfo.getInstance().getJHChannel(context);
	}
	/** 获取设备的UUID */
	public String getDeviceId(){
		// deviceInfo is null until init has run, so every device getter requires init first.
		return deviceInfo.getDeviceUUID();
	}
	/** 获取ADID */
	public String getADID(){
		return deviceInfo.getAD_ID();
	}
	/** 获取ANDROIDID */
	public String getAndroidID(){
		return deviceInfo.getAndroidID();
	}
	/** 获取IMEI */
	public String getIMEI(){
		return deviceInfo.getIMEI();
	}
	/** 获取包名 */
	public String getApkPackageName(){
		return ApkInfo.getApkPackageName(context);
	}
	/** 获取版本名称 */
	public String getApkVersion(){
		return ApkInfo.getApkVersion(context);
	}
	/** 获取版本号 */
	public int getApkVersionCode(){
		return ApkInfo.getVersionCode(context);
	}
	/** 获取设备名称 */
	public String getDeviceName(){
		return deviceInfo.getDeviceName();
	}
	/** 获取本机IP地址 */
	public String getLocalIpAddress(){
		return deviceInfo.getLocalIpAddress();
	}
	/** 获取Mac地址*/
	public String getMACAddress(){
		return deviceInfo.getMACAddress();
	}
	/** 获取Android系统版本号 */
	public String getAndroidVersion(){
		return AndroidOSInfo.getAndroidVersion();
	}
	/** 获取Android SDK版本号 */
	public String getAndroidSDKLevel(){
		// The integer SDK level is turned into a string by concatenating it with "".
		return AndroidOSInfo.getAndroidSDKInt() + "";
	}
	public static boolean isDebugEnble(Context context){
		return SdkInfo.isDebugEnable(context);
	}
	/** 获取我们SDK的版本号 */
	public String getMySDKVersion(){
		return MY_SDK_VERSION;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	/**
	 * @param gameVersion the gameVersion to set
	 */
	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}
	/**
	 * @return the gameVersion
	 */
	public String getGameVersion() {
		return gameVersion;
	}
	public String getH5GameUrl() {
		return h5GameUrl;
	}
	public void setH5GameUrl(String h5GameUrl) {
		this.h5GameUrl = h5GameUrl;
	}
	/**
	 * @return the gameSpiritUrl
	 */
	public String getGameSpiritUrl() {
		return gameSpiritUrl;
	}	
	/**
	 * @param gameSpiritUrl the gameSpiritUrl to set
	 */
	public void setGameSpiritUrl(String gameSpiritUrl) {
		this.gameSpiritUrl = gameSpiritUrl;
	}
	public String getToBnAppKey() {
		return toBnAppKey;
	}
	public void setToBnAppKey(String toBnAppKey) {
		this.toBnAppKey = toBnAppKey;
	}
	/**
	 * @return the isSwChannel
	 */
	public boolean getSwitchChannel() {
		return isSwChannel;
	}
	/**
	 * @param isSwChannel the isSwChannel to set
	 */
	public void setSwitchChannel(boolean isSwChannel) {
		this.isSwChannel = isSwChannel;
	}
	/**
	 * @return the initData
	 */
	public JSONObject getInitData() {
		return initData;
	}
	/**
	 * @param initData the initData to set
	 */
	public void setInitData(JSONObject initData) {
		this.initData = initData;
	}
	/**
	 * @param role_info the role_info to set
	 */
	public void setRole_info(HashMap<String, Object> role_info) {
		this.role_info = role_info;
	}
	/**
	 * @return the role_info
	 */
	public HashMap<String, Object> getRole_info() {
		return role_info;
	}
	/**
	 * @return the isBuyActivity
	 */
	public boolean isBuyActivity() {
		return isBuyActivity;
	}
	/**
	 * @param isBuyActivity the isBuyActivity to set
	 */
	public void setBuyActivity(boolean isBuyActivity) {
		this.isBuyActivity = isBuyActivity;
	}
	/**
	 * 获取渠道自身平台的配置参数
	 */
	public String getChannelConfig(Context context , String key){
		// The cache is filled only while empty. A null or empty result from SdkInfo is fetched
		// again on the next call; a non-empty one is kept for the rest of the process.
		if(TextUtils.isEmpty(config)){
			this.config = SdkInfo.getInstance().getConfig(context);
		}
		String result = MyCommon.getJsonDataValue(config, key);
		Log.i("Get Channel Config Info : " + key + " ===> " + result);
		return result;
	}
	/**
	 * 获取游戏配置在manifest给SDK的参数信息
	 */
	public String getSDKConfig(Context context , String key){
		// Same caching rule as getChannelConfig, but the looked-up value is not logged.
		if(TextUtils.isEmpty(this.sdkConfig)){
			this.sdkConfig = SdkInfo.getInstance().getSDKConfig(context);
		}
		String result = MyCommon.getJsonDataValue(this.sdkConfig, key);
		return result;
	}
	/**
	 * 获取渠道的配置参数
	 */
	public String getChannelXml(Context context , String key){
		// Not cached, so every call reads the channel XML through SdkInfo.
		String result = SdkInfo.getInstance().getChannelXml(context, key);
		Log.i("Get Channel XML , Config Info : " + key + " ===> " + result);
		return result;
	}

	/**
	 * 是否只是平台的包（不在渠道列表内）
	 */
	public boolean isPurePlatform(){
		boolean yh = false;
		try {
			// Boolean.valueOf gives true only for "true" in any letter case; other non-empty text
			// gives false. An absent or empty value, or an exception, keeps the default false.
			String result = ChannelManager.getInstance().getSDKConfig(ChannelManager.getInstance().context, "IS_PURE_BN");
			if(!TextUtils.isEmpty(result)){
				yh = Boolean.valueOf(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return yh;
	}
	/**
	 * 进入渠道，调用渠道方法
	 */
	public boolean isFxGame(){
		// Unlike the other switches, this one defaults to true, so an absent IS_FX_GAME key counts
		// as an fx game.
		boolean yh = true;
		try {
			String result = ChannelManager.getInstance().getSDKConfig(ChannelManager.getInstance().context, "IS_FX_GAME");
			if(!TextUtils.isEmpty(result)){
				yh = Boolean.valueOf(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return yh;
	}
	/**
	 * 是否拆包的分折包
	 */
	public boolean isChannelB(){
		boolean yh = false;
		try {
			// Parsed the same way as IS_PURE_BN, with default false.
			String result = ChannelManager.getInstance().getSDKConfig(ChannelManager.getInstance().context, "IS_CHANNEL_B");
			if(!TextUtils.isEmpty(result)){
				yh = Boolean.valueOf(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return yh;
	}
	/**
	 * 是否请求平台的服务器
	 */
	public boolean isRequestYh(){
		boolean yh = false;
		// true whenever isFxGame is true. Otherwise it is true only if the build is neither pure
		// platform nor switch channel. Example: IS_FX_GAME "false", IS_PURE_BN absent and switch
		// flag false gives true; IS_PURE_BN "true" gives false.
		if(ChannelManager.getInstance().isFxGame()){
			yh = true;
		}else{
			if(!ChannelManager.getInstance().isPurePlatform()){
				if(!ChannelManager.getInstance().getSwitchChannel()){
					yh = true;
				}
			}
		}
		return yh;
	}
	
}
