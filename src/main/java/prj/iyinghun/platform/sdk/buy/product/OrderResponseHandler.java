/*
 * Turns the order-creation HTTP reply into ICallback codes. ret 0 gives 38 with the content
 * object. Any other ret gives 39 with the server's msg. A body that fails to parse, or that lacks
 * msg, gives 39 with null data. A transport failure gives 36 with null data, followed by a toast
 * showing the status code and error message.
 */
package prj.iyinghun.platform.sdk.buy.product;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;

final class OrderResponseHandler extends TextHttpResponseHandler {
	private ICallback callback;
	private Activity activity;
	private BaseBuy.OrderRequester requester;

	/**
	 * The given requester is not stored; the field stays null.
	 */
	OrderResponseHandler(final BaseBuy.OrderRequester orderRequester, final ICallback cb,
			final Activity ac) {
		super();
		callback = cb;
		activity = ac;
	}

	@Override
	public final void onSuccess(final int statusCode, final Header[] headers, final String responseBody) {

		Log.i("requestOrder, server response: " + responseBody);
		
		try {	
			JSONObject info = new JSONObject(responseBody);

			// A missing ret defaults to 1 and is treated as a rejection.
			int retCode = info.optInt("ret", 1);
			if (retCode == 0) {//支付返回参数

				// optJSONObject returns null when content is absent, and that null is passed on
				// with code 38. H5Buy reads url and bnOrderId from this object.
				JSONObject dataJson = info.optJSONObject("content");//包括payURL和OrderID
				callback.onFinished(38, dataJson);
				return;
			} else {
				// getString throws when msg is missing, which sends control to the catch and
				// yields 39 with null data.
				String msg = info.getString("msg");//解析返回msg
				JSONObject buyResultJson = new JSONObject();
				buyResultJson.put("msg", msg);

				callback.onFinished(39, buyResultJson);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFinished(39, null);
		}
	}

	
	@Override
	public final void onFailure(final int statusCode, final Header[] headers,
			final String errorBody, final Throwable error) {
		
		error.printStackTrace();
		Log.e("connect to server fail, header: " + Arrays.toString(headers) + "\n, errorBody: " + errorBody + ", exception: "+error.getMessage());
		
		// The callback runs before the toast, so the caller is notified even if showing the toast
		// fails.
		callback.onFinished(36, null);
		
		Toast.makeText(activity, "状态码:" + statusCode + "\n信息:"+error.getMessage(), Toast.LENGTH_SHORT).show();
	}
}
