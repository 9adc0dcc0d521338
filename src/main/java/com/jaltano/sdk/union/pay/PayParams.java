/*
 * Holds the key names used in order maps given to PayManager and in the JSON built from them; code
 * in this package reads the values for total_fee, product, type, exchange_rate and access_token.
 */
package com.jaltano.sdk.union.pay;

/**
 * 支付相关参数.
 *
 */

public class PayParams {
	/**订单号*/
	public static final String ORDER_ID = "cp_trade_no";
	/**产品描述*/
	public static final String PAY_INFO = "body";
	/**大区ID*/
	public static final String SERVER_ID = "server_id";
	/**角色ID*/
	public static final String ROLE_ID = "app_role_id";
	/**角色名称*/
	public static final String ROLE_NAME = "app_role_name";
	/**产品金额, 1元请传值100, 其余类推*/
	public static final String AMOUNT = "total_fee";
	/**回调地址*/
	public static final String NOTIFY_URL = "notify_url";
	/**汇率*/
	public static final String RATE = "exchange_rate";
	/**签名*/
	public static final String SIGN = "sign";
	/**产品名称*/
	public static final String PRODUCT_NAME = "product";
	/**时间戳*/
	public static final String TIME = "time";
	/**有效期*/
	public static final String EXPIRE_IN = "it_b_pay";
	/**应用id*/
	public static final String APP_ID = "jh_app_id";
	/**用户access_token凭据*/
	public static final String ACCESS_TOKEN = "access_token";
	
	/**
	 * 扩展参数
	 */
	public static final String EXTRA_DATA = "extra_data";
	public static final String EXTRA = "extra";
	public static final String ORDER_DATA = "order_data";
	
	public static final String PRODUCT_ID = "product_id";

	/**
	 * Same key that PayManager reads, as a literal, into the pay URL's type parameter.
	 */
	public static final String TYPE = "type";
	public static final String YH = "yh";
	
	/**
	 * Key names for device and environment values, reached as PayParams.EXTRA_PARAM.ANDROID_ID and
	 * so on; the static constants can be used without any instance of the inner class.
	 */
	public final class EXTRA_PARAM {
		public static final String ANDROID_ID = "and_id";
		public static final String ANDROID_VERSION = "android_version";
		public static final String ANDROID_SDK_LEVEL = "android_sdk_level";
		public static final String CHANNEL_ID = "jh_channel";
		public static final String IMEI = "imei";
		public static final String IP_ADDRESS = "ip_addr";
		public static final String DEVICE_ID = "device_id";
		public static final String SDK_VERSION = "sdk_version";
		public static final String OS = "os";
		public static final String AD_ID = "ad_id";
	}
}
