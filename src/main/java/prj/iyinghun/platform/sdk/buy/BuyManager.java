/*
 * A singleton that starts a purchase and sends it on to a payer. pay stores the game's callback,
 * which BuyActivity later reads through getCallback. It also copies the order into JavaInterface
 * and opens either BuyActivity or WebViewActivity, depending on a ChannelManager flag. invokePay,
 * called from those screens, gets a BaseBuy from BuyRouter and asks it to request the order.
 * notifyResume later lets that same payer check its result. getCallback returns null until pay has
 * run once.
 */
package prj.iyinghun.platform.sdk.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.buy.product.BaseBuy;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;
import prj.iyinghun.platform.sdk.ui.webview.WebViewActivity;

public final class BuyManager {
    private boolean initialized = false;
    private ICallback callback;

    private BaseBuy productPayer;

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static BuyManager instance = new BuyManager();

    private BuyManager() {
    }

    public static BuyManager getInstance() {
        return instance;
    }

    /**
     * @param params   订单参数
     */
    public void pay(final Activity context, HashMap<String, Object> params, ICallback buyCallBack) {
        // Replaces any earlier callback, so every later result goes to the callback of the most
        // recent pay call.
        callback = buyCallBack;
        Log.i("buy params: " + params);

        // Copies the order into JavaInterface before either screen starts.
        setPayParams(params);

        // Built from the order's amount and product_name. It is only used on the web view path.
        String uri = "https://pay.vendor.example/pay/center?total_fee="+params.get("amount")+"&product="+params.get("product_name");

        // The same flag is checked again in invokePay, which picks the matching source for the
        // order.
        if (ChannelManager.getInstance().isBuyActivity()) {
            Intent intent = new Intent(context, BuyActivity.class);
            intent.putExtra("order_info", HttpParam.map2JsonString(params));
            context.startActivity(intent);
        } else {

            Intent intent = new Intent(context, WebViewActivity.class);
            Log.i("buy url: " + uri);
            Log.i("启动 WebViewActivity..................................................");
            intent.putExtra("PARAM_URL", uri);
            intent.putExtra("BASIC_PARAMS", HttpParam.map2JsonString(params));

            context.startActivity(intent);

        }
    }

    private static void setPayParams(HashMap<String, Object> params) {
        Log.i("buy params: " + params);
        JavaInterface.setPayParams(HttpParam.map2JsonString(params));
    }

    private void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
    }

    public ICallback getCallback() {
        return callback;
    }

    public void invokePay(Activity context, BuyRouter.BuyType buyType, JSONObject params, ICallback callback) {
        Log.i(getClass().getSimpleName() + ", invokePay(context, buyType, params), buyType: " + buyType + ", params: " + params);
        // The router is initialized again before each create.
        BuyRouter.init();
        // Kept in a field so that notifyResume can reach the same payer later.
        productPayer = BuyRouter.create(buyType);
        if (productPayer != null) {
            if(ChannelManager.getInstance().isBuyActivity()){
                Log.d(params.toString());
                // On the BuyActivity path, the order comes from the JSON passed in, turned back
                // into a map.
                productPayer.requestOrder(context, HttpParam.jsonToMap(params), callback);
            }else {
                // On this path, context must be a WebViewActivity, because the order is read from
                // its basic params and not from params.
                productPayer.requestOrder(context, ((WebViewActivity)context).getBasicParams(), callback);
            }

        } else {
            // Reached when the router has no payer for buyType. No callback is called on this
            // path.
            Toast.makeText(context, "不支持的支付类型", Toast.LENGTH_SHORT).show();
            Log.e("invalid buy type");
        }
    }

    /**
     * Does nothing before the first invokePay call, or when create returned null.
     */
    public void notifyResume(Context context) {
        if (productPayer != null) {
            productPayer.checkBuyResult();
        }
    }
}
