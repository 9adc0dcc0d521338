/*
 * Holds the endpoint URLs for the SDK's account, login, SMS, payment, ad and forum requests, in
 * two host groups: URL_2 uses the hosts ending in "2", and URL uses the primary hosts and adds
 * user-center, ad, gift, forum and config addresses. getPayUrl resolves one of three payment URLs
 * from a string key, using the second host group whenever WebViewActivity.getUrlType() returns
 * more than 1. PAY stores those three resolved URLs as constants, so their values depend on the
 * URL type at the moment PAY is first initialized.
 */
package com.jaltano.sdk.union.ui.webview;

public final class COMMON_URL {

	/**
	 * Mirrors the account and payment endpoints of URL on the second host group; it has no
	 * TOKEN_LOGIN and none of the user-center, ad, forum or config entries.
	 */
	public static final class URL_2 {

		public static final String UNION_REST_PASSWORD = "https://oauth2.sdk-union.example/user/userChangePwd";// 修改密码
		public static final String RESET_PWD = "https://oauth2.sdk-union.example/user/changeUserInfo";// 重置密码
		public static final String REAL_NAME = "https://oauth2.sdk-union.example/user/bindReal";// 实名认证
		public static final String CHECK_REAL_NAME = "https://oauth2.sdk-union.example/user/info";// 检查实名认证
		public static final String BIND_TEL = "https://oauth2.sdk-union.example/user/bindTel";// 绑定手机号
		public static final String VALIDATE_SMS_CODE="https://oauth2.sdk-union.example/user/checkCode";// 验证短信验证码
		public static final String GET_QUICK_SIGN_UP_INFO = "https://oauth2.sdk-union.example/user/quickRegV3";
		public static final String CHECK_BOUND_PHONE = "https://oauth2.sdk-union.example/user/checkBindTel";
		public static final String CHECKING_ORDER_URL = "https://union2.sdk-union.example/api/backState";// 检查支付结果URL
		public static final String URL_PAY="https://lianyun2.sdk-union.example/index/pay";// 请求支付URL
		public static final String PAY_URL = "https://pay2.sdk-union.example/api/request/";//订单请求
		public static final String LOGIN = "https://oauth2.sdk-union.example/oauth/authorize";//登录
		public static final String TEL_LOGIN = "https://oauth2.sdk-union.example/oauth/smsAuthorize";// 通过验证码进行登录
		public static final String BN_YH_SEND_CODE = "https://oauth2.sdk-union.example/user/yhSendCode";// 发送验证码
		public static final String UNBIND_TEL = "https://oauth2.sdk-union.example/user/unbindTel";// 解绑
		/**
		 * Unlike URL.SIGN_UP, this path has an extra "/slave" segment.
		 */
		public static final String SIGN_UP = "https://oauth2.sdk-union.example/user/userRegV3/slave";
		public static final String SEND_CODE = "https://oauth2.sdk-union.example/user/sendCode";//发送验证码
		public static final String TEL_REG = "https://oauth2.sdk-union.example/user/smsReg";//手机号注册
	}

	public static final class URL {

		public static final String UNION_REST_PASSWORD = "https://oauth.sdk-union.example/user/userChangePwd";// 修改密码
		public static final String RESET_PWD = "https://oauth.sdk-union.example/user/changeUserInfo";// 重置密码
		public static final String REAL_NAME = "https://oauth.sdk-union.example/user/bindReal";// 实名认证
		public static final String CHECK_REAL_NAME = "https://oauth.sdk-union.example/user/info";// 检查实名认证
		public static final String BIND_TEL = "https://oauth.sdk-union.example/user/bindTel";// 绑定手机号
		public static final String VALIDATE_SMS_CODE="https://oauth.sdk-union.example/user/checkCode";// 验证短信验证码
		public static final String GET_QUICK_SIGN_UP_INFO = "https://oauth.sdk-union.example/user/quickRegV3";
		public static final String CHECK_BOUND_PHONE = "https://oauth.sdk-union.example/user/checkBindTel";

		public static final String USER_CENTER="http://lianyun.sdk-union.example/index/index";// 用户中心的地址
		/**
		 * The query string already holds bind_type=1, so any further parameters must be joined
		 * with "&" rather than "?".
		 */
		public static final String BIND_PHONE ="http://lianyun.sdk-union.example/index/bindTel?bind_type=1";// 绑定手机号的地址
		public static final String CHECKING_ORDER_URL = "https://union.sdk-union.example/api/backState";// 检查支付结果URL
		public static final String URL_PAY="https://lianyun.sdk-union.example/index/pay";// 请求支付URL
		/**
		 * Ends with "/", so a segment appended directly lands under api/request/.
		 */
		public static final String PAY_URL = "https://pay.sdk-union.example/api/request/";//订单请求

		public static final String LOGIN = "https://oauth.sdk-union.example/oauth/authorize";// 登录
		public static final String TOKEN_LOGIN = "https://oauth.sdk-union.example/oauth/tokenAuthorize";// 通过TOKEN登录
		public static final String TEL_LOGIN = "https://oauth.sdk-union.example/oauth/smsAuthorize";// 通过验证码进行登录
		public static final String BN_YH_SEND_CODE = "https://oauth.sdk-union.example/user/yhSendCode";// 发送验证码
		public static final String UNBIND_TEL = "https://oauth.sdk-union.example/user/unbindTel";// 解绑
		public static final String SIGN_UP = "https://oauth.sdk-union.example/user/userRegV3";
		public static final String SEND_CODE = "https://oauth.sdk-union.example/user/sendCode";//发送验证码
		public static final String TEL_REG = "https://oauth.sdk-union.example/user/smsReg";//手机号注册
		public static final String GET_AD_URL = "http://sdk.sdk-union.example/?method=ad.load";//获取广告
		/**
		 * GIFT, URL_ACTIVITY and HOME_PAGE all hold the same forum address.
		 */
		public static final String GIFT="http://bbs.sdk-union.example/";//领取礼包
		public static final String GDT_URL = "http://ad.sdk-union.example/?ct=reportPlatform";
		public static final String FLOAT_WIDGET_SETTING="http://lianyun.sdk-union.example/index/floatSetting";//获取浮动球相关参数
		public static final String URL_ACTIVITY="http://bbs.sdk-union.example/";//最新活动
		public static final String HOME_PAGE="http://bbs.sdk-union.example/";//论坛首页
		public static final String GET_CONFIG = "https://union.sdk-union.example/api/getConfig"; //获取配置

	}

	public static String getPayUrl(String str) {
		String URL_PAY2="https://lianyun.sdk-union.example/index/pay";// 请求支付URL
		String PAY_URL2= "https://pay.sdk-union.example/api/request/";//订单请求
		String CHECKING_ORDER_URL2 = "https://union.sdk-union.example/api/backState";// 检查支付结果URL

		int i= WebViewActivity.getUrlType();
		if(i>1){
			// URL类型大于1时使用第二组域名
			URL_PAY2="https://lianyun2.sdk-union.example/index/pay";// 请求支付URL
			PAY_URL2= "https://pay2.sdk-union.example/api/request/";//订单请求
			CHECKING_ORDER_URL2 = "https://union2.sdk-union.example/api/backState";// 检查支付结果URL
		}

		String url="";

		// A switch on a String compares keys with equals, and a null key throws
		// NullPointerException here.
		switch (str){
			case "URL_PAY":
				url=URL_PAY2;
				break;
			case "PAY_URL":
				url=PAY_URL2;
				break;
			case "CHECKING_ORDER_URL":
				url=CHECKING_ORDER_URL2;
				break;
			// Unknown keys fall through and the method returns an empty string, not null.
			default:
				break;
		}

		return url;
	}

	/**
	 * These static finals are computed once, when PAY is first initialized. A later change to the
	 * URL type does not update them, so code that needs the current type must call getPayUrl
	 * directly.
	 */
	public static final class PAY {
		public static final String URL_PAY = getPayUrl("URL_PAY");// 请求支付URL
		public static final String PAY_URL = getPayUrl("PAY_URL");//订单请求
		public static final String CHECKING_ORDER_URL = getPayUrl("CHECKING_ORDER_URL");// 检查支付结果URL
	}

}
