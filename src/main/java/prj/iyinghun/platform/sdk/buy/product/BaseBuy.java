/*
 * Gives purchase classes empty hooks to override (requestOrder, onActivityResult, checkBuyResult)
 * and a shared callback field for delivering results. The nested OrderRequester singleton builds
 * the order request. It takes the caller's map, channel configuration, the user uid and device and
 * channel statistics, signs the result and posts it to the order endpoint. OrderResponseHandler
 * then turns the reply into callback codes. isAlipayInstalled checks whether any installed
 * activity handles the alipays scheme.
 */
package prj.iyinghun.platform.sdk.buy.product;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;
import prj.iyinghun.platform.sdk.statistics.Statistics;

public class BaseBuy {

	/**
	 * 业务对外标识
	 */
	private static String channelName = "GAMEPAY";
	/**
	 * Subclasses assign this when an order starts, and every later result for that order is
	 * delivered through it. In H5Buy it is read by handleBuyCode, PayWebViewClient and
	 * OrderCheckTask.
	 */
	protected ICallback callback = null;
	
	/**
	 * Empty default, so calling it on a plain BaseBuy does nothing and never invokes cb.
	 */
	public void requestOrder(Activity act, HashMap<String, Object> params, ICallback cb)
	{
	}
	
	public void onActivityResult(Activity act, int reqCode, int resultCode, Intent data)
	{
	}
	
	public void checkBuyResult()
	{
	}
	
	/**
	 * 向服务器请求下单
	 */
	public final static class OrderRequester {
		/**
		 * Created eagerly when the class loads, so getInstance never returns null and needs no
		 * locking.
		 */
		private static OrderRequester instance = new OrderRequester();

		private OrderRequester()
		{
		}

		public static OrderRequester getInstance()
		{
			return instance;
		}

		/**
		 * Builds the same signed order request as H5Buy.requestOrder. "aliAppPay" is set only
		 * when an app handles the alipays scheme.
		 */
		public final void requestOrder(final Activity act, final int payType, final HashMap<String, Object> params, final ICallback cb)
		{
			Log.i("IPay, requestOrder, params from web: "  + params);
			//设备信息
			String deviceInfoStr = HttpParam.map2JsonURLEncodeString(Statistics.getInfoParams());
			
			// Caller keys are snake_case (role_id, cp_order_id) and are copied under the server's
			// camelCase names. A key absent from params is stored as a null value rather than
			// skipped.
			Map<String, Object> para = new HashMap<String, Object>();
			para.put("gameId", ChannelManager.getInstance().getGameID());
			para.put("channelId", ChannelManager.getInstance().getChannelID());
			para.put("appId", ChannelManager.getInstance().getAppID());
			para.put("roleUid", params.get("role_id"));
			para.put("roleName", params.get("role_name"));
			para.put("serverId",params.get("server_id"));
	
			para.put("payType", payType);
			para.put("productId", params.get("product_id"));
			para.put("productName", params.get("product_name"));
			para.put("productCount", params.get("product_count"));
			
			para.put("amount", params.get("amount"));
	
			para.put("notifyUrl",  params.get("notify_url"));
			para.put("cpOrderId",  params.get("cp_order_id"));
			para.put("userId", UserInfo.getInstance().getUid());
			
			// 渠道信息
			String channelInfoStr = HttpParam.map2JsonURLEncodeString(Statistics.getChannelParams());
			para.put("channel", channelInfoStr);
			
			para.put("info", deviceInfoStr);
			Uri uri = Uri.parse("alipays://platformapi/startApp");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// resolveActivity returns null when nothing installed can open the alipays URI, so
			// "aliAppPay" is added only when such a handler exists.
			ComponentName componentName = intent.resolveActivity(act.getPackageManager());
			boolean isInstalled =  componentName != null;
			if(isInstalled == true){
                        	para.put("aliAppPay", "Y");
                    }
			
		    // The sign is computed after every other field, including aliAppPay, and is put in
		    // last so it is not part of its own input.
		    String sign = MyCommon.getSign(para);
	        para.put("sign", sign);
		    
		    // An empty or missing config value falls back to the integer 2. Either value is
		    // written into the caller's params map after para has been signed.
		    String sandbox = ChannelManager.getInstance().getChannelXml(act,"YH_IS_SANDBOX");
		    if(!TextUtils.isEmpty(sandbox)){
		    	params.put("sandbox", sandbox);
		    }else{
		    	params.put("sandbox", 2);
		    }
		    
		    final String base_url = "https://pay.gamepay.example/pay/request";
		    // getMapString flattens para into the string map RequestParams takes. The reply
		    // reaches cb through OrderResponseHandler as 38, 39 or 36.
		    AsyncHttpClientInstance.post(base_url, new RequestParams(MyCommon.getMapString(para)), new OrderResponseHandler(this, cb, act));
		}
		
		/**
		 * Same resolve check as in requestOrder, exposed so H5Buy can run it without an
		 * OrderRequester.
		 */
		public static boolean isAlipayInstalled(Context ctx){
			Uri uri = Uri.parse("alipays://platformapi/startApp");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			ComponentName componentName = intent.resolveActivity(ctx.getPackageManager());
			boolean isInstalled = componentName != null;
			return isInstalled;
		}
		
	}
}
