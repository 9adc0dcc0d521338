/*
 * Shows an in-app checkout screen for one order, lets the user pick one of two payment channels,
 * and hands the order to PayManager for the chosen channel. PayManager starts it with the order as
 * a JSON string under ORDER_INFO; after a one-second delay the views are bound and the product
 * name and price are filled in from that JSON. Pressing OK maps the local channel code to a
 * PayFactory.PayType and calls PayManager, and each result code is forwarded to the callback
 * PayManager stored, after which the screen usually closes. A static busy flag and a static
 * progress dialog are shared by all instances, and closeDialog resets both.
 */
package com.jaltano.sdk.union.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltano.sdk.union.common.Log;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;
import prj.iyinghun.platform.sdk.common.HttpParam;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements View.OnClickListener{

	/**
	 * Static guard against a second payment from this screen; it is set just before PayManager is
	 * called and cleared only by closeDialog.
	 */
	private static boolean isPay = false;
	
	private TextView productName,productAmount;
	private ImageView alipay_payment_select,wx_payment_select;
	private RelativeLayout alipay_view,wxpay_view;
	private Button btn_close,btn_ok;

	
	private Activity mActivity;
	private HashMap<String, Object> orderParams;
	
	/**
	 * Defaults to AliPay, so pressing OK without tapping a channel row pays through ALIPAY.
	 */
	private int payType = PayType.AliPay;
	/**
	 * Order total in the smallest unit, parsed from total_fee; stays -1 until initData runs.
	 */
	private int amount = -1;
	
	
	/**
	 * Intent extra key under which the order map arrives as a JSON string.
	 */
	public static final String ORDER_INFO = "order_info";

	/**
	 * Static so that the static closeDialog can dismiss it; onCreate and invokePay only create a
	 * dialog when none is held.
	 */
	private static ProgressDialog pay_dialog;// 进度条
	
	/**
	 * Local channel codes; they are only compared inside this class and are converted by
	 * mapPayType.
	 */
	class PayType{
		public final static int AliPay = 1;
		public final static int WXPay = 20;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		
		setContentView(UIManager.getLayout(mActivity, "bn_activity_pay"));
		if(pay_dialog == null){
			pay_dialog = ProgressDialog.show(mActivity, null, "努力加载中，请稍候……", true, false);
		}
		Handler mHandler = new Handler();
		// Binding and data loading wait one second behind the loading dialog, and no click can
		// reach onClick before then because initView attaches the listeners. The reset clears the
		// busy flag PayManager set before launching this screen, so PayManager's typed invokePay
		// is not refused.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				PayManager.getInstance().setIsPay(false);
				initView();
				initData();
				PayActivity.closeDialog();
				Log.d("加载支付界面成功 , 把支付按钮 开启");
			}
		}, 1000);
	}

	/**
	 * Looks up each view by resource name through UIManager and registers this activity as the
	 * listener for both channel rows and both buttons; initData and updateView depend on these
	 * fields.
	 */
	public void initView(){
		productName=findViewById(UIManager.getID(mActivity, "bn_tv_product_name"));
		productAmount=findViewById(UIManager.getID(mActivity, "bn_tv_product_amount"));
		alipay_payment_select=findViewById(UIManager.getID(mActivity, "bn_iv_alipay_payment_select"));
		wx_payment_select=findViewById(UIManager.getID(mActivity, "bn_iv_wx_payment_select"));
		alipay_view=findViewById(UIManager.getID(mActivity, "bn_alipay_view"));
		wxpay_view=findViewById(UIManager.getID(mActivity, "bn_wxpay_view"));
		btn_close=findViewById(UIManager.getID(mActivity, "bn_btn_pay_close"));
		btn_ok=findViewById(UIManager.getID(mActivity, "bn_btn_ok"));
		
		alipay_view.setOnClickListener(PayActivity.this);
		wxpay_view.setOnClickListener(PayActivity.this);
		btn_close.setOnClickListener(PayActivity.this);
		btn_ok.setOnClickListener(PayActivity.this);
		
	}
	

	
	 /**
	  * Turns ORDER_INFO back into orderParams; a parse error is only printed, leaving orderParams
	  * unchanged.
	  */
	 public void initData() {
			Bundle bundle = getIntent().getExtras();
			
			if (bundle != null) {
				try {
					String orderJson = bundle.getString(ORDER_INFO);
					orderParams = HttpParam.jsonToMap(new JSONObject(orderJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			// Requires "product" and an integer "total_fee" in fen.
			String product = orderParams.get("product").toString();
			amount = Integer.valueOf(orderParams.get("total_fee").toString());
			productName.setText(product);
			// Shows the main unit: total_fee 600 gives 600/100.0 = 6.0, shown as "6.0", and 1
			// gives "0.01".
			productAmount.setText(String.valueOf(amount/100.0));
	}
	
	
	@Override
	public void onClick(View v) {
		
		int id_view = v.getId();
		
		
		//切换支付类型-- 支付宝
		if (id_view == alipay_view.getId()) {			
			this.payType = PayType.AliPay;
			updateView(payType);
		}
		//切换支付类型-- 微信
		if (id_view == wxpay_view.getId()) {
			this.payType = PayType.WXPay;
			updateView(payType);
		}
		
		
		// 取消支付
		if(id_view == btn_close.getId()){
			//关闭界面
			PayActivity.this.finish();
			
			//返回界面,并告知用户支付取消
			PayManager.getInstance().getPayCallback().onFinished(34, jsonData("支付取消"));
		}
		
		// 支付按钮
		if(id_view == btn_ok.getId()){
			// Sends the stored order map, serialized back to JSON, together with the selected
			// channel.
			invokePay(payType,HttpParam.map2JsonString(orderParams));
		}
	}
	
	
	/**
	 * Resets both indicators to the unselected drawable, then marks the one matching payType; any
	 * other value leaves both unselected.
	 */
	public void updateView(int payType) {
		this.alipay_payment_select.setBackgroundResource(UIManager.getDrawable(mActivity, "bn_payment_unselect"));
		this.wx_payment_select.setBackgroundResource(UIManager.getDrawable(mActivity, "bn_payment_unselect"));
		
		if (payType == PayType.AliPay) {
			this.alipay_payment_select.setBackgroundResource(UIManager.getDrawable(mActivity, "bn_payment_select"));
		} else if(payType == PayType.WXPay){			
			this.wx_payment_select.setBackgroundResource(UIManager.getDrawable(mActivity, "bn_payment_select"));
		}
	}
	
	
	/**
	 * 支付
	 */
	public void invokePay(final int payType , final String params) {
		// While a payment is running, further calls are dropped without feedback.
		if (!isPay) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d("WebViewActivity, invokePay");
					try {
						// Recreates the dialog, because the one from onCreate has already been
						// closed by this point.
						if (pay_dialog == null) {
							pay_dialog = ProgressDialog.show(mActivity, null, "努力加载中，请稍候……", true, false);
						}
						
						// While PayManager still reports busy, warns the user and retries the same
						// call every 500 ms; the static guard is not set yet, so the retry passes
						// the outer check.
						if (PayManager.getInstance().getIsPay()) {
							MyCommon.showText(mActivity, "请不要过快点击");
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									invokePay(payType, params);
								}
							}, 500);
							return;
						}		
						
						isPay = true;
						//解析订单信息 , 转JSONObject
						PayFactory.PayType pay = mapPayType(PayActivity.this.payType);
						// A malformed params string throws here and is handled by the catch below.
						final JSONObject jsonObj = new JSONObject(params);
						PayManager.getInstance().invokePay(mActivity, pay, jsonObj, new ICallback() {
							@Override
							public void onFinished(int resultCode, JSONObject data) {
								Log.i("WebViewActivity, pay finished. retCode: " + resultCode + ", data: " + data);
								
								// Codes 32 (success toast), 33 (the channel's data, or a failure
								// message when data is null), 34 (cancel) and 35 (pending) are
								// forwarded unchanged and close the screen.
								switch (resultCode) {
								case 32:
									Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
									PayManager.getInstance().getPayCallback().onFinished(32, jsonData("支付成功"));
									mActivity.finish();
									break;
								case 33:
									if(data != null){
										try {
											Toast.makeText(mActivity, data.getString("msg"), Toast.LENGTH_SHORT).show();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}else{
										Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
									}
									PayManager.getInstance().getPayCallback().onFinished(33, data == null?jsonData("支付失败"):data);
									mActivity.finish();
									break;
								case 34:
									PayManager.getInstance().getPayCallback().onFinished(34, jsonData("支付取消"));
									mActivity.finish();
									break;
								case 35:
									Toast.makeText(mActivity, "支付中..", Toast.LENGTH_SHORT).show();
									PayManager.getInstance().getPayCallback().onFinished(35, jsonData("支付中"));
									mActivity.finish();
									break;
								// Shows the channel's message and reports it as 33 with the same
								// data, but keeps the screen open.
								case 36:
									Toast.makeText(mActivity,data.optString("msg"),Toast.LENGTH_LONG).show();
									PayManager.getInstance().getPayCallback().onFinished(33, data);
									break;
								case 37:
									Toast.makeText(mActivity,"支付关闭,结果请以游戏币到账为准",Toast.LENGTH_LONG).show();
									mActivity.finish();
								// Any other code is reported to the stored callback as 33 with a
								// failure message.
								default :
									PayManager.getInstance().getPayCallback().onFinished(33, jsonData("支付失败"));
									mActivity.finish();
									break;
								}
								
								// Runs after every branch and clears the static guard and the
								// dialog, so another attempt can start.
								PayActivity.closeDialog();
							}
						});
					} catch (Exception e) {
						// Any exception in the block lands here; the user sees an order-parameter
						// error and the stored callback is not called.
						Toast.makeText(mActivity, "获取订单参数出错", Toast.LENGTH_LONG).show();
						e.printStackTrace();
						Log.e("WebViewActivity, invokePay error: " + e.getMessage());
						PayActivity.closeDialog();
					}
				}
			});
		}
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// PayManager passes this on to the channel object chosen by the last typed invokePay, if
		// there is one.
		PayManager.getInstance().onResume(mActivity);
	}
	
	
	
	/**
	 * AliPay becomes ALIPAY and WXPay becomes ZWX_PAY; any other code becomes UNKNOWN, which
	 * PayFactory serves with CommonH5Pay.
	 */
	private PayFactory.PayType mapPayType(int payType) {
		PayFactory.PayType retType;
		switch (payType) {
		case PayType.AliPay:
			retType = PayFactory.PayType.ALIPAY;
			break;
		case PayType.WXPay:
			retType = PayFactory.PayType.ZWX_PAY;
			break;
	
		default:
			retType = PayFactory.PayType.UNKNOWN;
			break;
		}
		
		return retType;
	}
	
	
	
	/**
	 * Clears isPay and drops the dialog, dismissing it when it is still showing.
	 */
	public static void closeDialog(){
		// isPay is cleared before the dialog is touched, so it is reset even if dismissing throws;
		// such exceptions are printed and not passed on.
		try {				
			isPay = false;
			if(pay_dialog != null && pay_dialog.isShowing()){
				pay_dialog.dismiss();
			}
			pay_dialog = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 @Override
	    public void onBackPressed() {
	        super.onBackPressed();
	        // After closing, reports cancel (34), the same as the close button.
	        PayManager.getInstance().getPayCallback().onFinished(34,jsonData("支付取消"));
	    }
	
	/**
	 * The result always has a "msg" key: the given text, or "" when msg is null or empty.
	 */
	public JSONObject jsonData(String msg) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("msg", "");
			if(!TextUtils.isEmpty(msg)){
				jsonObj.put("msg", msg);
			}
		} catch (Exception e) {
			
		}
		return jsonObj;
	}
	
	
}
