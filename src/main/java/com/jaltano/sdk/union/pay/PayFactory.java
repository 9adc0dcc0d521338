/*
 * Maps a PayType to a payment channel object, creating a new instance on every getPay call; only
 * ALIPAY, ZWX_PAY and UNKNOWN yield an object.
 */
package com.jaltano.sdk.union.pay;

import com.jaltano.sdk.union.pay.product.AliPay;
import com.jaltano.sdk.union.pay.product.CommonH5Pay;
import com.jaltano.sdk.union.pay.product.IPay;
import com.jaltano.sdk.union.pay.product.ZwxPay;

public class PayFactory {

	private static PayFactory instance = new PayFactory();

	public static PayFactory getInstance() {
		return instance;
	}

	public enum PayType {
		ALIPAY
		,WEIXIN_PAY
		,ZWX_PAY
		,TEN_PAY
		,YEE_PAY
		,WANYIN_PAY
		,UNION_PAY
		,YIBAO_PAY
		,LIAOLIAO_PAY
		,JUNKA_PAY
		,PHONE_PAY
		,UNKNOWN,
	}
	
	/**
	 * Every other type, including those without a case, returns null, which PayManager reports as
	 * unsupported; a null type throws NullPointerException in the enum switch.
	 */
	public IPay getPay(PayType type) {
		switch (type) {
		case ALIPAY: // 支付宝
			return new AliPay();
		case WEIXIN_PAY: // 微信
			return null;
		case ZWX_PAY: // 微信支付
			return new ZwxPay();
		case TEN_PAY: // 财付通
			return null;
		case WANYIN_PAY:
			return null;
		case YIBAO_PAY: // 易宝
			return null;
		case LIAOLIAO_PAY: // 聊聊币支付
			return null;
		case UNKNOWN: 
			return new CommonH5Pay();
		default:
			break;
		}
		return null;
	}
}
