/*
 * Shows a pay screen for an order that arrives as a JSON string in the launching intent's
 * "order_info" extra. The user picks one of two pay channels, and the order is then handed to
 * BuyManager.invokePay. loadOrder parses the order and fills the views that initViews looked up,
 * so initViews must run first. The chosen channel lives in payType. The static paying flag and
 * progressDialog are shared with dismissProgress, which the pay callback runs after passOnResult
 * so a new attempt can start. Close, back, bad order data and every pay result are all reported to
 * the callback that BuyManager.pay stored.
 */
package prj.iyinghun.platform.sdk.buy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import com.jaltano.sdk.union.ui.res.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;

public class BuyActivity extends Activity implements View.OnClickListener {

    /**
     * Must match the extra key that BuyManager.pay uses when it starts this screen.
     */
    private static String orderInfoKey = "order_info";
    private ImageView aliIcon;
    private ImageView wxIcon;
    private ImageView aliSelect;
    private ImageView wxSelect;
    private TextView aliText;
    private TextView wxText;
    private Button okButton;
    private TextView productNameView;
    private TextView amountView;
    /**
     * Starts on the first channel, which matches the selection mark drawn at the end of loadOrder.
     */
    private int payType = PayChannel.aliCode;
    private RelativeLayout aliLayout;
    private RelativeLayout wxLayout;
    private TextView titleView;
    private Button closeButton;
    private HashMap<String, Object> orderParams;
    /**
     * Holds the order amount in hundredths of the displayed value. It stays -1 if the order never
     * loaded.
     */
    private int amount = -1;
    Activity activity;
    /**
     * Static, so it is shared by every instance of this screen. While it is true, OK presses are
     * ignored until dismissProgress clears it.
     */
    private static boolean paying = false;
    private String className = getClass().getSimpleName();
    /**
     * Holds the two channel codes that payType takes. mapPayType turns them into the values
     * JavaInterface receives.
     */
    static final class PayChannel {
        private BuyActivity activity;
        private static int aliCode = 1;
        private static int wxCode = 20;

        private PayChannel() {
        }
    }

    /**
     * Static so that the static dismissProgress, run from the pay callback, can reach the dialog
     * shown in invokePay.
     */
    static ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The layout and view IDs are looked up by name through UIManager, not through generated
        // resource constants.
        setContentView(UIManager.getLayout(activity, "iyh_activity_buy"));
        initViews();
        // Must follow initViews, because loadOrder writes into the views found there.
        loadOrder();
    }

    private void initViews() {
        titleView = findViewById(UIManager.getID(activity, "iyh_tv_buy_head_title"));
        aliText = findViewById(UIManager.getID(activity, "iyh_tv_ali_text"));
        wxText = findViewById(UIManager.getID(activity, "iyh_tv_wx_text"));
        productNameView = findViewById(UIManager.getID(activity, "iyh_tv_product_name"));
        amountView = findViewById(UIManager.getID(activity, "iyh_tv_product_amount"));
        aliIcon = (ImageView)
                findViewById(UIManager.getID(activity, "iyh_iv_ali_icon"));
        wxIcon = (ImageView)
                findViewById(UIManager.getID(activity, "iyh_iv_wx_icon"));
        aliSelect = (ImageView)
                findViewById(UIManager.getID(activity, "iyh_iv_ali_buyment_select"));
        wxSelect = (ImageView)
                findViewById(UIManager.getID(activity, "iyh_iv_wx_buyment_select"));
        aliLayout = findViewById(UIManager.getID(activity, "iyh_ali_view"));
        wxLayout = findViewById(UIManager.getID(activity, "iyh_wx_view"));
        okButton = findViewById(UIManager.getID(activity, "iyh_btn_ok"));
        closeButton = findViewById(UIManager.getID(activity, "iyh_btn_close"));
        // All four clickable views share this one listener; onClick tells them apart by comparing
        // view IDs.
        aliLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void loadOrder() {
        Bundle extras = this.getIntent().getExtras();
        try {
            // A missing extras bundle or order string throws and ends in the catch below, where it
            // is reported as bad order data with code 33.
            String orderInfo = extras.getString(orderInfoKey);
            orderParams = HttpParam.jsonToMap(new JSONObject(orderInfo));

            // An order that parses to null is reported with the same code 33 as a parse failure,
            // but with its own message.
            if (orderParams == null) {
                finish();
                MyCommon.showText(activity, "订单数据为空");
                JSONObject json = MyCommon.jsonData("创建订单失败,订单数据为空", "", 33,
                        className + ",onBackPressed()");
                BuyManager.getInstance().getCallback().onFinished(33, json);
            } else {
                // If either key is missing, the toString call throws and the order is handled like
                // any other bad order in the catch.
                String productName = orderParams.get("product_name").toString();
                String amountStr = orderParams.get("amount").toString();
                // Example: "600" gives amount 600, which is shown as "6.0" by dividing by 100.0. A
                // non-numeric string throws NumberFormatException and goes to the catch.
                amount = Integer.valueOf(amountStr);

                productNameView.setText(productName);
                amountView.setText(String.valueOf(amount / 100.0));
                // The title, channel labels and button text are kept URL-encoded and decoded
                // before display, using the platform default charset of the one-argument decode.
                String title = "%E5%85%85%E5%80%BC%E4%B8%AD%E5%BF%83";
                title = URLDecoder.decode(title);
                titleView.setText(title);

                aliText.setText(URLDecoder.decode("%E6%94%AF%E4%BB%98%E5%AE%9D"));
                wxText.setText(URLDecoder.decode("%E5%BE%AE%E4%BF%A1%E6%94%AF%E4%BB%98"));

                okButton.setText(URLDecoder.decode("%E7%A1%AE%E5%AE%9A%E5%85%85%E5%80%BC"));

                aliIcon.setImageDrawable(UIManager.getDrawableImg(activity, "iyh_buy_type_icon_01.png"));
                wxIcon.setImageDrawable(UIManager.getDrawableImg(activity, "iyh_buy_type_icon_02.png"));

                closeButton.setBackgroundDrawable(UIManager.getDrawableImg(activity, "iyh_btn_close.png"));

                // Draws the initial mark so that it agrees with the default payType.
                updatePaySelection(PayChannel.aliCode);

            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            MyCommon.showText(activity, "订单数据异常");
            JSONObject json = MyCommon.jsonData("创建订单失败,订单数据异常", "", 33,
                    className + ",onBackPressed()");
            BuyManager.getInstance().getCallback().onFinished(33, json);
        }
    }

    @Override
    public void onClick(View view) {
        int buttonId = view.getId();

        // Picking a channel only changes payType and the marks. Nothing is sent until OK is
        // pressed.
        if (buttonId == aliLayout.getId()) {
            payType = PayChannel.aliCode;
            updatePaySelection(payType);
        }

        if (buttonId == wxLayout.getId()) {
            payType = PayChannel.wxCode;
            updatePaySelection(payType);
        }

        if (buttonId == okButton.getId()) {
            // The whole parsed order is turned back into a JSON string and sent along with the
            // chosen channel code.
            invokePay(payType, HttpParam.map2JsonString(orderParams));
        }

        if (buttonId == closeButton.getId()) {
            finish();
            // Close reports code 34 with a freshly built message, the same code that a back press
            // uses.
            BuyManager.getInstance().getCallback().onFinished(34, buildResult("支付取消"));

        }
    }


    /**
     * Clears both marks first, then marks the chosen channel. A code that matches neither channel
     * leaves both marks cleared.
     */
    private void updatePaySelection(int selectPayType) {

        aliSelect.setBackgroundDrawable(UIManager.getDrawableImg(activity, "iyh_buyment_unselect.png"));
        wxSelect.setBackgroundDrawable(UIManager.getDrawableImg(activity, "iyh_buyment_unselect.png"));

        if (selectPayType == PayChannel.aliCode) {
            aliSelect.setBackgroundDrawable(UIManager.getDrawableImg(activity, "iyh_buyment_select.png"));

        } else if (selectPayType == PayChannel.wxCode) {
            wxSelect.setBackgroundDrawable(UIManager.getDrawableImg(activity, "iyh_buyment_select.png"));
        }
    }


    private void invokePay(final int payType, final String payParams) {
        // A second OK press while a payment is in progress does nothing until dismissProgress
        // resets the flag.
        if (!paying) {
            paying = true;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("BuyActivity, invokePay");
                    try {
                        // The dialog is indeterminate and cannot be cancelled by the user (last
                        // argument false), so it stays until dismissProgress closes it.
                        progressDialog = ProgressDialog.show(activity, null, "努力加载中，请稍候……", true, false);

                        // Besides returning the router type, mapPayType records the chosen channel
                        // on JavaInterface.
                        BuyRouter.BuyType myPayType = mapPayType(payType);
                        JSONObject payParamJson = new JSONObject(payParams);
                        BuyManager.getInstance().invokePay(activity, myPayType, payParamJson, new ICallback() {
                            @Override
                            public void onFinished(final int retCode, JSONObject data) {

                                Log.i("BuyActivity, buy finished. retCode: " + retCode + ", data: " + data);
                                // passOnResult reports the result and, for most codes, closes the
                                // screen. dismissProgress then clears paying.
                                passOnResult(activity, retCode, data);
                                dismissProgress();
                            }
                        });
                    } catch (Exception e) {
                        MyCommon.showText(activity, "获取订单参数出错");
                        e.printStackTrace();
                        Log.e("WebViewActivity, invokePay error: " + e.getMessage());
                        // Clearing paying here lets the user press OK again after a failure to
                        // build the pay request.
                        dismissProgress();
                    }
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes to the front, so the current payer can check for a
        // result.
        BuyManager.getInstance().notifyResume(activity);
    }

    // The selected channel is handed over through JavaInterface; the router always gets UNKNOWN.
    private static BuyRouter.BuyType mapPayType(int payType) {
        // Example: aliCode 1 sets type 1000 and wxCode 20 sets type 2000. Any other code leaves
        // the type unchanged.
        if (payType == PayChannel.aliCode) {
            JavaInterface.setType(1000);
        } else if (payType == PayChannel.wxCode) {
            JavaInterface.setType(2000);
        }
        return BuyRouter.BuyType.UNKNOWN;
    }

    /**
     * paying is reset on every call, also when the dialog is no longer showing (its screen was
     * recreated or never showed it).
     */
    public static void dismissProgress() {
        // Cleared before the dismiss attempt, so a dismiss that throws still leaves OK usable.
        paying = false;
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the screen, and the cancel is then reported with code
        // 34.
        super.onBackPressed();
        JSONObject json = MyCommon.jsonData("支付取消", "", 34,
                className + ",onBackPressed()");
        BuyManager.getInstance().getCallback().onFinished(34, json);

    }

    /**
     * Passes a pay result on to the game's callback. Every code except 36 closes the screen after
     * reporting; a code this switch does not list is reported to the caller as 33.
     */
    public static void passOnResult(Activity activity, int retCode, JSONObject data) {
        switch (retCode) {
            case 34:
                MyCommon.showText(activity, "支付取消");
                BuyManager.getInstance().getCallback().onFinished(34, data);
                activity.finish();
                break;
            case 33:
                // Shows the payer's own message when it has a non-empty "msg", and otherwise a
                // generic failure text.
                if (data.has("msg") && !TextUtils.isEmpty(data.optString("msg"))) {
                    MyCommon.showText(activity, data.optString("msg"));
                } else {
                    MyCommon.showText(activity, "支付失败");
                }
                BuyManager.getInstance().getCallback().onFinished(33, data);
                activity.finish();
                break;

            case 32:
                MyCommon.showText(activity, "支付成功");
                // Success reports a newly built result, not the data the payer passed in.
                BuyManager.getInstance().getCallback().onFinished(32, buildResult("支付成功"));
                activity.finish();
                break;
            case 37:
                MyCommon.showText(activity, "支付关闭,结果请以游戏币到账为准");
                BuyManager.getInstance().getCallback().onFinished(37, data);
                activity.finish();
                break;
            case 36:
                // network error: report a failure but keep the page open
                MyCommon.showText(activity, "网络异常~");
                BuyManager.getInstance().getCallback().onFinished(33, data);
                break;
            default:
                BuyManager.getInstance().getCallback().onFinished(33, data);
                activity.finish();
                break;
        }
    }

    public static JSONObject buildResult(String msg) {
        // Returns {"msg": msg}, or {"msg": ""} when msg is null or empty. For example,
        // buildResult(null) still has the key.
        JSONObject data = new JSONObject();
        try {
            // Written first so that the "msg" key is always present, even when the non-empty put
            // is skipped.
            data.put("msg", "");
            if (!TextUtils.isEmpty(msg)) {
                data.put("msg", msg);
            }
        } catch (Exception e) {

        }
        return data;
    }
}
