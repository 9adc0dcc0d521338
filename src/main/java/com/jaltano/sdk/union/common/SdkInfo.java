/*
 * Reads app settings from the manifest meta-data through the PackageManager, using a Context that
 * initSdk stores once in a static field. The app key, app ID, pay sign and channel are cached in
 * static fields after a lookup that yields a value, so later calls skip the PackageManager. The
 * boolean flags are read again on every call and fall back to per-flag defaults when the key is
 * absent. initSdk has to run before the instance getters, since they all read that shared static
 * context. All state is static, so the singleton instance holds none of its own.
 */
package com.jaltano.sdk.union.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * The suppression covers the Context held in a static field, which lives as long as the class
 * stays loaded.
 */
@SuppressLint("StaticFieldLeak")
public class SdkInfo {
	/**
	 * Values accepted by setOrientation; LANDSCAPE is the default.
	 */
	public static final  int LANDSCAPE = 6;
	public static final  int PORTRAIT = 7;
	public static final  int SENSOR = 4;

	public static final String SDK_VERSION = "sdk_version";
	public static final String MY_SDK_VERSION = "my_sdk_version";
	public static final String SDK_TYPE = "sdk_type";

	/**
	 * Set only by initSdk and read by every instance getter; isDebugEnable and getChannelXml use
	 * the Context passed to them instead.
	 */
	private static Context context;
	
	/**
	 * Caches where null means not read yet; getAppKey and getAppID store an empty string for a
	 * missing key, so that case is not looked up again.
	 */
	private static String appKey;
	private static String appId;
	private static String paySign;
	private static String xmlChannel;

	/**
	 * Each flag getter overwrites its field on every call, so these initial values are returned
	 * only if the read throws before the assignment.
	 */
	private static boolean IS_SHOW_SIGN_UP = true;
	private static boolean IS_REAL_NAME = false;
	private static boolean IS_REAL_NAME_TIME = false;
	private static boolean SHOW_BN_INFO = true;
	private static boolean IS_TOU_TIAO_SDK = false;
	private static boolean IS_OPEN_A_S = true;

	private static final String XML_BN_APP_KEY = "BN_APPKEY";
	private static final String XML_BN_APP_ID = "BN_APPID";
	private static final String XML_BN_DEBUG = "BN_DEBUG";
	private static final String XML_BN_PAY_SIGN = "BN_PAYSIGN";
	private static final String XML_BN_CHANNEL = "JUNHAI Channel";
	private static int SCREEN_ORIENTATION = SdkInfo.LANDSCAPE;

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static SdkInfo instance = new SdkInfo();

	private SdkInfo() {}
	
	public static SdkInfo getInstance() {
		return instance;
	}

	/**
	 * Only the first non-null Context is kept: a null argument is logged and ignored, and later
	 * calls do not replace the stored one.
	 */
	public void initSdk(Context ctx) {
		if(null == ctx) {
			Log.e(getClass().getSimpleName() + ", context is null");
			return;
		} else if(null == context) {
			Log.d(getClass().getSimpleName() + ", init common sdk info");
			context = ctx;
		} else {
			Log.d("SdkInfo 只初始化一次, 忽略重复调用");
		}
	}

	/**
	 * 得到AppKey
	 * @return 定义在Manifest中的AppKey
	 */
	public String getAppKey() {
		try {
			// A cached value, including an empty string, is returned at once; a null return from
			// the branches below is not cached, so the next call tries again.
			if(null != appKey)
				return appKey;
			
			if(null == context) {
				Log.e("context is null");
				return null;
			}
			
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing bundle and a missing key both become an empty string; String.valueOf turns
			// a non-string value into text, e.g. an integer 123 becomes "123".
			Object v = appInfo.metaData == null ? null : appInfo.metaData.get(XML_BN_APP_KEY);
			appKey = v == null ? "" : String.valueOf(v);
			return appKey;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 得到App ID
	 * @return 定义在Manifest中的AppID
	 */
	public String getAppID() {
		// Same lookup and caching as getAppKey, using the app ID key.
		try {
			if(null != appId)
				return appId;

			if(null == context) {
				Log.e("context is null");
				return null;
			}

			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object v = appInfo.metaData == null ? null : appInfo.metaData.get(XML_BN_APP_ID);
			appId = v == null ? "" : String.valueOf(v);
			return appId;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取支付签名
	 * @return 支付签名
	 */
	public String getPaySign() {
		try {
			if(null != paySign)
				return paySign;

			// getString returns null for a missing key or a value that is not a string, so paySign
			// stays null and the lookup repeats on the next call.
			paySign = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA)
					.metaData.getString(XML_BN_PAY_SIGN);
			return paySign;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取ChannelId
	 * @return 定义在Manifest中的ChannelId
	 */
	public String getChannelId() {
		try {
			if(null != xmlChannel)
				return xmlChannel;

			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// toString turns a numeric value into text; a missing key or bundle throws here, and
			// the broad catch returns null, leaving the cache empty so the next call retries.
			xmlChannel = appInfo.metaData.get(XML_BN_CHANNEL).toString();
			return xmlChannel;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("new version getChannelFromXML, NameNotFoundException. " + e.getMessage());
			return null;
		}
	}

//	get是否显示注册
	public boolean getIsShowSignUp() {
		try {
			String isShow = getChannelXml(context, "BN_IS_SHOW_SIGN_UP");
			// An empty or missing value gives true; any other text goes through Boolean.valueOf,
			// which is true only for "true" in any case, so "yes" or "1" give false.
			IS_SHOW_SIGN_UP = TextUtils.isEmpty(isShow) ? true : Boolean.valueOf(isShow);
			Log.d("getIsShowSignUp : " + IS_SHOW_SIGN_UP);
		} catch (Exception e) {
			Log.d("Read ShowSignUp Failed");
			e.printStackTrace();
		}
		return IS_SHOW_SIGN_UP;
	}

//	get是否穿透实名
	public boolean getIsRealNameTime() {
		try {
			String isTime = getChannelXml(context, "BN_IS_REAL_NAME_TIME");
			// An empty or missing value gives false here.
			IS_REAL_NAME_TIME = TextUtils.isEmpty(isTime) ? false : Boolean.valueOf(isTime);
			Log.d("getIsRealNameTime : " + IS_REAL_NAME_TIME);
		} catch (Exception e) {
			Log.d("Read RealNameTime Failed");
			e.printStackTrace();
		}
		return IS_REAL_NAME_TIME;
	}

//	get是否实名
	public boolean getIsRealName() {
		try {
			String isReal = getChannelXml(context, "BN_IS_REAL_NAME");
			// An empty or missing value gives false.
			IS_REAL_NAME = TextUtils.isEmpty(isReal) ? false : Boolean.valueOf(isReal);
			Log.d("getIsRealName : " + IS_REAL_NAME);
		} catch (Exception e) {
			Log.d("Read RealName Failed");
			e.printStackTrace();
		}
		return IS_REAL_NAME;
	}

//	get是否显示BN信息
	public boolean getShowBnInfo() {
		try {
			String showBnInfo = getChannelXml(context, "BN_SHOW_BN_INFO");
			// An absent key gives false, unlike the field's initial value of true.
			SHOW_BN_INFO = TextUtils.isEmpty(showBnInfo) ? false : Boolean.valueOf(showBnInfo);
			Log.d("getIsShowBnInfo : " + SHOW_BN_INFO);
		} catch (Exception e) {
			Log.d("Read ShowBnInfo Failed");
			e.printStackTrace();
		}
		return SHOW_BN_INFO;
	}

//	get是否开启头条SDK
	public boolean getIsTouTiaoSdk() {
		try {
			String isTouTiaoSdk = getChannelXml(context, "BN_IS_TOU_TIAO_SDK");
			// An empty or missing value gives true.
			IS_TOU_TIAO_SDK = TextUtils.isEmpty(isTouTiaoSdk) ? true : Boolean.valueOf(isTouTiaoSdk);
			Log.d("getIsTouTiaoSdk : " + IS_TOU_TIAO_SDK);
		} catch (Exception e) {
			Log.d("Read TouTiaoSdk Failed");
			e.printStackTrace();
		}
		return IS_TOU_TIAO_SDK;
	}

//	get是否开启A_S SDK
	public boolean getIsOpenASdk() {
		try {
			String isOpenA = getChannelXml(context, "BN_IS_OPEN_A_S");
			// An empty or missing value gives true.
			IS_OPEN_A_S = TextUtils.isEmpty(isOpenA) ? true : Boolean.valueOf(isOpenA);
			Log.d("getIsTouTiaoSdk : " + IS_OPEN_A_S);
		} catch (Exception e) {
			Log.d("Read TouTiaoSdk Failed");
			e.printStackTrace();
		}
		return IS_OPEN_A_S;
	}

	/**
	 * Any failure, including a null context, a missing bundle or a missing key, is caught and
	 * returned as an empty string, which the flag getters treat as "use the default".
	 */
	public String getChannelXml(Context context, String xmlName) {
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Log.d("getChannelXml , Key : " + xmlName);
			return appInfo.metaData.get(xmlName).toString();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("getChannelFromXML, NameNotFoundException");
			return "";
		}
	}

	/**
	 * Static and independent of initSdk; getBoolean gives false when the key is absent or does not
	 * hold a boolean.
	 */
	public static boolean isDebugEnable(Context ctx) {
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			return appInfo.metaData.getBoolean(XML_BN_DEBUG);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 设置界面方向
	 *
	 * @param screen_Orientation 横竖屏，取值为SdkInfo.LANDSCAPE, SdkInfo.PORTRAIT,
	 *                           SdkInfo.SENSOR
	 */
	public void setOrientation(int screen_Orientation) {
		// Stored as given, with no check that it is one of the three constants.
		SCREEN_ORIENTATION = screen_Orientation;
	}

	/**
	 * 获取界面方向
	 *
	 * @return 横竖屏
	 */
	public int getOrientation() {
		return SCREEN_ORIENTATION;
	}
}
