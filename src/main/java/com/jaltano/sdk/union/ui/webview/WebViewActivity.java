/*
 * Hosts a full-screen web page for the SDK's account and pay flows. onCreate builds a WebViewBase,
 * loads the launch address and arms a 10-second timeout. The view then reports back through
 * IPageLoader (progress, page finished, load error) and through the shared JavaInterface (quit,
 * back, pay). Load errors on addresses containing lianyun are retried and may switch to the
 * lianyun2 host, with the retries sharing static state (handler, run, isFail, num, urlType). Pay
 * requests from the page pass through invokePay to PayManager, and most results are forwarded to
 * PayManager's pay callback before the activity finishes.
 */
package com.jaltano.sdk.union.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import com.jaltano.sdk.union.common.SdkInfo;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.pay.PayFactory;
import com.jaltano.sdk.union.pay.PayManager;
import com.jaltano.sdk.union.ui.iapi.IPageLoader;
import com.jaltano.sdk.union.ui.res.UIManager;
import prj.iyinghun.platform.sdk.common.HttpParam;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity implements JavaInterface.QuitInterface, IPageLoader,
		JavaInterface.WebPayInterface {
	/**
	 * Intent extra key for a JSON object string that onCreate converts into basicParams.
	 */
	public static final String BASIC_PARAMS = "BASIC_PARAMS";

	/**
	 * Intent extra key for the address that onCreate loads first.
	 */
	public static final String PARAM_URL = "PARAM_URL";

	/**
	 * Static, so the timeout task and the page callbacks reach the view of the most recently
	 * created activity.
	 */
	private static WebViewBase webViewBase;

	/**
	 * Timeout task that reports a load error 10 s after a load starts, unless onPageFinished or
	 * onReceivedError removes it first.
	 */
	private static Runnable run;

	private static Handler handler;

	private static boolean isFail = false; // 状态，是否加载失败
	
	private static Context mContext;

    private static ProgressDialog pay_dialog; // 支付进度对话框
    
    private HashMap<String, Object> basicParams;

    /**
     * Reset to 1 on each create and each successful load; onReceivedError gives up once it goes
     * past 4.
     */
    private static int num = 1; // url不存在尝试次数

    /**
     * Set after each successful load to 2 when the address contains lianyun2, otherwise 1; other
     * classes read it through getUrlType.
     */
    private static int urlType = 1; // 域名类型，默认1

    private String url; // 加载url

    /**
     * Static guard against re-entering invokePay; only closeDialog clears it, and only while
     * pay_dialog is showing.
     */
    private static boolean isPay = false; // 是否正在支付
    
    // 退出dialog
    private Dialog dialog;

    /**
     * Returns null when the BASIC_PARAMS extra was missing or was not valid JSON.
     */
    public HashMap<String, Object> getPayParams() {
    	return basicParams;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // 设置横竖屏
        setRequestedOrientation(SdkInfo.getInstance().getOrientation());
		
		// num is static, so each new activity must restart its retry count here.
		num = 1;

        //针对一次支付结束1s后，才允许支付
        Handler payHandler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                PayManager.getInstance().setIsPay(false); // 设置可进行支付
            }
        };
        payHandler.postDelayed(r, 1000);

		webViewBase = new WebViewBase(this);
		webViewBase.setPageLoader(this);
		
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras; when PARAM_URL is absent, url stays null.
		url = bundle.getString(PARAM_URL);
		
		// Any failure here, such as a missing extra or bad JSON, is swallowed and leaves
		// basicParams null.
		try {
			String strParams = bundle.getString(BASIC_PARAMS);
	        JSONObject jsonObject = new JSONObject(strParams);
			basicParams = HttpParam.jsonToMap(jsonObject);
		}catch (Exception e) {
		}

        // setPageLoader above must come first so that the finish and error callbacks of this load
        // reach the activity.
        webViewBase.loadUrl(url);
		setContentView(webViewBase);

		// Both handlers go into the JavaInterface shared by every WebViewBase, so this activity
		// replaces any handlers an earlier one set.
		webViewBase.setQuitInterface(this);
        webViewBase.setWebPayInterface(this);

        // Dismissed by onPageFinished on success, or by onReceivedError after the last retry.
        progressDialog = new ProgressDialog(this, 0);
        progressDialog.setMessage("努力加载中...");  
        progressDialog.show();  

		// Kept statically for getContext, the failure Toast and the pay dialog.
		mContext = this;
		handler = new Handler();
        run = new Runnable() {
            public void run() {
            	Log.d("访问超时");
            	// Feeds the current address into the retry path as though the page had failed with
            	// code -1.
            	onReceivedError(webViewBase, -1, "访问超时", webViewBase.getUrl());
            	isFail = false; // 超时的加载之后不会回调onPageFinished
            }
        };
        // A 10 000 ms budget for this first load; each retry in onReceivedError posts the same
        // budget again.
        handler.postDelayed(run, 10000L);
	}

	@SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        Log.i(this.getClass().getSimpleName()+", onBackPressed");
        // Length of the pay page prefix, used to test that the launch address starts with the
        // prefix and has more after it.
        int len = "https://pay-host.example/index/pay".length();
        // History inside the web view is used up first; the pay-quit dialog or a normal finish
        // happens only when there is nothing to go back to.
        if (webViewBase.canGoBack()) {
        	webViewBase.goBack();
        } else if(url != null && url.length() > len && url.substring(0,len).equals("https://pay-host.example/index/pay")) {
            // 获取到支付页面处理点击后退逻辑
            Log.i(this.getClass().getSimpleName()+", on pay webview, back press");
            // The test uses the launch address, not the current page, so any pay launch with no
            // history left shows the confirm dialog.
            showPayQuitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showPayQuitDialog() {
        Log.i(getClass().getSimpleName()+", pay quit dialog call");
        // Posted to the UI thread so that callers on any thread can open the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Dialog object is reused across calls and gets a freshly inflated layout each
                // time; only the cancelling button drops it.
                if (dialog == null) {
                    dialog = new Dialog(WebViewActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                }

                LayoutInflater inflater = LayoutInflater.from(WebViewActivity.this);
                View view = inflater.inflate(UIManager.getLayout(mContext, "bn_dialog_pay_quit"), null);
                dialog.setContentView(view);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.setCancelable(true);

                // quitBtn (id ending _continue) only closes the dialog and leaves the page open,
                // while continueBtn (id ending _close) reports the cancel.
                Button quitBtn = view.findViewById(UIManager.getID(mContext, "bn_dialog_pay_quit_btn_continue"));
                Button continueBtn = view.findViewById(UIManager.getID(mContext, "bn_dialog_pay_quit_btn_close"));

                quitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                continueBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        dialog = null;
                        // Reports PAY_CANCEL to the game's pay callback before the activity
                        // closes.
                        PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_CANCEL, MyCommon.jsonMsg("支付取消"));
                        WebViewActivity.this.finish();
                    }
                });

                dialog.show();
            }
        });
    }
	
	@Override
	public void onQuit() {
		this.finish();
	}
	
    @Override
    public void back2Game() {
        Log.i("back2Game");
        finish();
    }
    
    @Override
    public void back2LastPage() {
        // Goes back one page when there is history; otherwise it does nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("back2LastPage");
                if (webViewBase.canGoBack()) {
                    webViewBase.goBack();
                }
            }
        });
    }

	@Override
	public void onProgressChanged(int newProgress) {
		Log.d("当前加载进度 : " + newProgress);
	}

	/**
	 * Created in onCreate; onPageFinished and onReceivedError both use it without a null check.
	 */
	ProgressDialog progressDialog;

	@Override
	public void onPageFinished(final String url) {
		Log.i("onPageFinished");
		/**
		 * 加载失败时onReceivedError之后仍会回调onPageFinished，
		 * 此时跳过加载成功的处理
		 */
		if(!isFail){
			Log.d("加载成功");
			// A success resets the retry count, so a later failure starts again from the first
			// retry.
			num  = 1;

			// Records which host served the page: an address containing lianyun2 gives 2, one
			// containing only lianyun gives 1.
			if (url.indexOf("lianyun2") != -1) {
				urlType = 2;
			} else {
				urlType = 1;
			}

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Cancels the pending timeout, which would otherwise fire 10 s after the load and
			// start the retry path.
			handler.removeCallbacks(run);
		} else{
			// Clears the failure flag so that the next finished page counts as a success.
			isFail  = false;
		}
	}
	
    @Override
    public void onReceivedError(WebView webView, int errorCode, String msg, String url) {
    	// Removes the pending timeout first so that the same failure is not reported twice.
    	handler.removeCallbacks(run);
    	
        // Only addresses containing lianyun are retried; any other failure leaves the dialog and
        // the activity as they are.
        if (url.indexOf("lianyun") != -1) {
            isFail = true ; // 状态值，设置为加载失败
            num++; // 失败尝试加载次数累加
            // Trace: the first failure makes num 2 and reloads the same address, the second (3)
            // switches to the lianyun2 host, the third (4) reloads that host, and the fourth (5)
            // falls into the give-up branch.
            if(num <= 4){// 尝试3次超时
                // 第一次失败后再次尝试加载前个url
                if (num == 1 || num == 2) {
                    webView.loadUrl(url);

                } else {
                    if (url.indexOf("lianyun2") != -1) {
                        webView.loadUrl(url);
                    } else {
                        // 替换url
                        url = url.replace("lianyun", "lianyun2");
                        webView.loadUrl(url);
                    }
                }
				// Each retry gets its own 10 s timeout.
				handler.postDelayed(run, 10000L);
                Log.d("访问失败 正在重试访问 第 " + num + " 次\n" + url);

            }else{ // 尝试超过3次后 失败
                num = 1;

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The Toast below uses mContext, which still refers to this activity after finish
                // is requested.
                finish();

                Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 调起支付
     */
	@Override
	public void invokePay(final int type, final String str) {
        // isPay is static, so a pay from any instance blocks further requests until closeDialog
        // clears it.
        if (isPay) {
        	return ;
        }
        isPay = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("WebViewActivity, invokePay");
                try {
                    // A non-cancelable dialog; closeDialog dismisses it and lets invokePay run
                    // again.
                    pay_dialog = ProgressDialog.show(mContext, null, "努力加载中，请稍候……", true, false);
                    // type and str come from the page; str must be a JSON object, otherwise the
                    // catch below shows an error and closes the dialog.
                    PayFactory.PayType payType = mapPayType(type);
                    JSONObject jsonObject = new JSONObject(str);
                    PayManager.getInstance().invokePay(WebViewActivity.this, payType, jsonObject, new ICallback() {
                        @Override
                        public void onFinished(int retCode, JSONObject data) {
                            Log.i("WebViewActivity, pay finished. retCode: " + retCode + ", data: " + data);
                            // Most results go to PayManager's pay callback and finish the
                            // activity; GET_ORDER_SUCCESS and PAY_NET_WORK_ERROR keep the page
                            // open.
                            switch (retCode) {
                                case Constants.Pay.PAY_SUCCESS:
                                	Toast.makeText(WebViewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                    PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_SUCCESS, jsonData("支付成功"));
                                    WebViewActivity.this.finish();
                                    break;
                                case Constants.Pay.PAY_INPROGRESS:
                                	Toast.makeText(WebViewActivity.this, "支付中..", Toast.LENGTH_SHORT).show();
                                    PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_INPROGRESS, jsonData("支付中"));
                                    WebViewActivity.this.finish();
                                    break;
                                case Constants.Pay.PAY_FAIL:
                                	// The toast shows the result's msg when data is present, and
                                	// data itself is forwarded; otherwise a generic failure JSON
                                	// is built.
                                	if (data != null) {
                                		try {
                                			Toast.makeText(WebViewActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                                		} catch (JSONException e) {
                                			e.printStackTrace();
                                		}
                                	} else {
                                		Toast.makeText(WebViewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                                	}
                                    PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_FAIL,
                                            data == null ? jsonData("支付失败") : data);
                                    WebViewActivity.this.finish();
                                    break;
                                // The address in data's order key is loaded in this same web view,
                                // so the load goes through the usual finish, error and retry
                                // handling.
                                case Constants.Pay.GET_ORDER_SUCCESS:
                                	try {
                                		String url = data.getString("order");
                                		webViewBase.loadUrl(url);
                                	} catch (JSONException e) {
                                		e.printStackTrace();
                                	}
                                    break;
                                case Constants.Pay.PAY_CANCEL: // 支付取消
                                	Toast.makeText(mContext, data.optString("msg"), Toast.LENGTH_LONG).show();
                                    PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_CANCEL, jsonData(data.optString("msg")));
                                    WebViewActivity.this.finish();
                                    break;
                                case Constants.Pay.PAY_NET_WORK_ERROR:
                                	Toast.makeText(WebViewActivity.this, data.optString("msg"), Toast.LENGTH_LONG).show();
                                	// Reported upstream as PAY_FAIL with the original data, but
                                	// the activity is not finished.
                                	PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_FAIL, data);
                                	break;
                                // An unknown outcome is passed on as PAY_INPROGRESS with a message
                                // to check the game currency actually received.
                                case Constants.Pay.PAY_UNKNOWN:
                                    Toast.makeText(mContext, "支付关闭,结果请以游戏币到账为准", Toast.LENGTH_LONG).show();
                                    PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_INPROGRESS, jsonData("支付关闭,结果请以游戏币到账为准"));
                                	WebViewActivity.this.finish();
                                	break;
                                // Any other code is reported as a failure and closes the page.
                                default:
                                    PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_FAIL, jsonData("支付失败"));
                                    WebViewActivity.this.finish();
                                    break;
                            }
                            // Runs for every result code and also clears isPay for the next pay
                            // request.
                            closeDialog();
                        }
                    });
                } catch (Exception e) {
                    // Reached when str is not valid JSON or when anything throws while the pay is
                    // being started.
                    Toast.makeText(WebViewActivity.this, "获取订单参数出错", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    Log.e("WebViewActivity, invokePay error: " + e.getMessage());
                    closeDialog();
                }
            }
        });
	}
	
	@Override
	public void onPayResult(final int result) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Only 1 counts as success, and any other value reports failure; in both cases the
				// dialog closes and the activity finishes.
				if (result == 1) {
					Toast.makeText(WebViewActivity.this, "支付成功", Toast.LENGTH_LONG).show();
					PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_SUCCESS, MyCommon.jsonMsg("支付成功"));
				} else {
					Toast.makeText(WebViewActivity.this, "支付失败", Toast.LENGTH_LONG).show();
					PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_FAIL, MyCommon.jsonMsg("支付失败"));
				}
				closeDialog();
				WebViewActivity.this.finish();
			}
		});
	      
	}
	
    /**
     * Maps the page's numeric channel code to a PayType; codes not listed here, such as 4, give
     * UNKNOWN.
     */
    private PayFactory.PayType mapPayType(int type) {
        switch (type) {
            case 0:
                return PayFactory.PayType.ALIPAY;
            case 2:
                return PayFactory.PayType.UNION_PAY;
            case 1:
                return PayFactory.PayType.TEN_PAY;
            case 3:
                return PayFactory.PayType.WANYIN_PAY;
            case 6:
                return PayFactory.PayType.WEIXIN_PAY;
            case 7:
                return PayFactory.PayType.LIAOLIAO_PAY;
            case 5:
                return PayFactory.PayType.YIBAO_PAY;
            case 20:
            	return PayFactory.PayType.ZWX_PAY;
            default:
                return PayFactory.PayType.UNKNOWN;
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded on every resume, including returns from other activities opened during a pay.
		PayManager.getInstance().onResume(mContext);
	}

    @Override
    protected void onDestroy() {
        Log.d("WebViewActivity onDestroy......");
        // run and handler are static, so this removes whatever timeout the latest onCreate or
        // retry posted.
        handler.removeCallbacks(run);
        super.onDestroy();
    }
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results from activities started during a pay on to PayManager.
		PayManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
	
	/**
	 * 关闭拉起支付等待dialog
	 */
    public static void closeDialog(){
        // Static so that code outside the activity can close the dialog; isPay is cleared only
        // when a dialog is actually showing.
        try {
            if(pay_dialog!= null && pay_dialog.isShowing()){
                isPay = false;
                pay_dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public JSONObject jsonData(String msg) {
    	// The msg key is always present and holds the given text only when that text is non-empty,
    	// so jsonData(null) still yields a msg key.
    	JSONObject json = new JSONObject();
    	try {
    		json.put("msg", "");
    		if (!TextUtils.isEmpty(msg)) {
    			json.put("msg", msg);
    		}
    	}catch (Exception e) {
    	}
    	return json;
    }

    /**
     * Returns the most recently created WebViewActivity, or null before any has been created.
     */
    public static Context getContext(){
        return mContext;
    }

    /**
     * Host type from the last successful load (1 or 2), unless setUrlType has changed it since.
     */
    public static int getUrlType(){
        return urlType;
    }

    public static void setUrlType(int url_type){
        urlType = url_type;
    }
}
