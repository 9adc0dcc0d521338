/*
 * A Runnable that H5Buy.scheduleOrderCheck posts with a 2 second delay. It sends a signed
 * order-info query for H5Buy's static orderId and turns the reply into a callback: 32 when the
 * order status is above 1, otherwise 37, whose message says game-currency arrival decides the
 * outcome. Every path, including parse errors and network failure, clears both H5Buy flags.
 */
package prj.iyinghun.platform.sdk.buy.product;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;

final class OrderCheckTask implements Runnable {
	final H5Buy h5Buy;

	OrderCheckTask(H5Buy checkingOrder) {
		h5Buy = checkingOrder;
	}

	public final void run() {
		HashMap<String, Object> para = new HashMap<String, Object>();
		// orderId is static in H5Buy, so the value read here is the one current when run executes,
		// not when the task was scheduled.
		para.put("orderId", h5Buy.orderId);
		para.put("gameId", ChannelManager.getInstance().getGameID());
		para.put("channelId", ChannelManager.getInstance().getChannelID());
		para.put("appId", ChannelManager.getInstance().getAppID());
        String sign = MyCommon.getSign(para);
        para.put("sign", sign);
		
		final String base_url = "https://pay.gamepay.example/api/getOrderInfo";
		AsyncHttpClientInstance.post(base_url, new RequestParams(MyCommon.getMapString(para)), new TextHttpResponseHandler()
        {
    		@Override
    		public void onSuccess(int statusCode, Header[] headers, String responseString)
    		{
    			try
    			{
    				JSONObject json = new JSONObject(responseString);
    				// A reply without ret defaults to 1 and takes the error branch.
    				int ret = json.optInt("ret", 1);
    				if (ret == 0)
    				{
    					// status above 1 counts as paid: 2 gives 32, while 0, 1 or a missing
    					// status (optInt gives 0) gives 37. A missing content object throws and
    					// lands in the catch, which also reports 37.
    					int status = json.optJSONObject("content").optInt("status");
    					if (status > 1)
    					{// 充值成功
    						h5Buy.callback.onFinished(32, null);
    						
    					}else{
    						JSONObject msgJson = MyCommon.jsonData("支付关闭,结果以游戏币到账为准",h5Buy.orderId, 37,
    								h5Buy.logTag + ",checkingOrder()");
    						h5Buy.callback.onFinished(37,msgJson);
    					}
    				}else
    				{
    					JSONObject msgJson = MyCommon.jsonData("查询订单异常,结果以游戏币到账为准", h5Buy.orderId, 37, h5Buy.logTag + ",checkingOrder()");
    					h5Buy.callback.onFinished(37,msgJson);
    				}

    				// Clearing both flags stops a later checkBuyResult from scheduling another
    				// check for this order.
    				h5Buy.launchedExternal = false;
    				h5Buy.webBuyOpened = false;
    			} catch (Exception e)
    			{
    				e.printStackTrace();
    				h5Buy.launchedExternal = false;
					h5Buy.webBuyOpened = false;
    				JSONObject msgJson = MyCommon.jsonData("查询订单异常,结果以游戏币到账为准",h5Buy.orderId, 37,
    						h5Buy.logTag + ",checkingOrder()");
    				h5Buy.callback.onFinished(37,msgJson);
    			}
    		}

    		@Override
    		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
    		{
    			// 网络请求失败
    			h5Buy.launchedExternal = false;
				h5Buy.webBuyOpened = false;
				// A network failure is reported as 37 (unknown), not as a failure code.
				JSONObject msgJson = MyCommon.jsonData("查询订单失败,网络异常~",h5Buy.orderId, 37,
						h5Buy.logTag + ",checkingOrder()");
				h5Buy.callback.onFinished(37,msgJson);
    		}

        });
	}
}
