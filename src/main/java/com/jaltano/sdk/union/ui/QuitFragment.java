/*
 * Shows the exit dialog with continue and quit buttons and an optional advertising image. The
 * image URL and link live in static fields shared by all instances, filled either by setImageUrl
 * or by the server fetch in getImageUrl. When onCreateView finds no image URL, it shows the
 * fallback text and starts a fetch. That fetch only fills the statics, so the image appears the
 * next time this fragment is created. The image-loading listener decides whether the image or the
 * text is shown, and quitting closes the floating widget, finishes the activity and reports
 * QUIT_GAME through callback.
 */
package com.jaltano.sdk.union.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.common.Constants;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.ui.res.SDKImageLoader;
import com.jaltano.sdk.union.ui.res.UIManager;
import prj.iyinghun.platform.sdk.common.Cryptography;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出界面
 */
public class QuitFragment extends BaseFragment implements View.OnClickListener{
	
	private ImageView iv_AD_Image;// 广告图
	private TextView tv_Quit_Text;// 广告图不存在时显示的文字
	/**
	 * Static, so these hold the buttons of the most recently created instance, and onClick
	 * compares ids against them.
	 */
	private static Button btnContinueGame, btnQuitGame;
	private static String webUrl;// 广告链接
	private static String imageUrl;// 图片地址

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_quit"), container, false);
		
		btnContinueGame = view.findViewById(UIManager.getID(activity, "bn_quit_btn_continue"));
		btnQuitGame = view.findViewById(UIManager.getID(activity, "bn_quit_btn_quit"));
		tv_Quit_Text = view.findViewById(UIManager.getID(activity, "bn_quit_prompt_text"));
		iv_AD_Image = view.findViewById(UIManager.getID(activity, "bn_quit_ad_image"));
		
		btnContinueGame.setOnClickListener(this);
		btnQuitGame.setOnClickListener(this);
		iv_AD_Image.setOnClickListener(this);
		
		
		// Both views start hidden while the image loads, and the listener reveals one of them when
		// loading ends.
		if(!TextUtils.isEmpty(imageUrl)){
			tv_Quit_Text.setVisibility(View.GONE);
			iv_AD_Image.setVisibility(View.GONE);
			SDKImageLoader.show(iv_AD_Image, imageUrl, activity ,listener);
		}else{
			tv_Quit_Text.setVisibility(View.VISIBLE);
			iv_AD_Image.setVisibility(View.GONE);
			// The fetch result is not applied to this view, so the text stays visible until a
			// later instance is created.
			getImageUrl(null);// 获取图片地址
		}
		
		return view;
	}
	
	/**
	 * Only loading failure and completion change visibility; a completed load with a null bitmap
	 * is handled the same as a failure.
	 */
	ImageLoadingListener listener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {			
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			tv_Quit_Text.setVisibility(View.VISIBLE);
			iv_AD_Image.setVisibility(View.GONE);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				tv_Quit_Text.setVisibility(View.GONE);
				iv_AD_Image.setVisibility(View.VISIBLE);
			} else {
				tv_Quit_Text.setVisibility(View.VISIBLE);
				iv_AD_Image.setVisibility(View.GONE);
			}
			
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {			
		}
	};
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == btnContinueGame.getId()) {
			activity.finish();
		} else if (id == btnQuitGame.getId()) {
			// The floating widget is closed and the activity finished before the callback runs,
			// and any exception from the callback is caught so it does not escape the click
			// handler.
			UnionSDK.getInstance().onCloseFloatWidget();
			activity.finish();
			try {
				if (callback != null) {
					callback.onFinished(Constants.User.QUIT_GAME, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(id == iv_AD_Image.getId()) {
			// Tapping the image does nothing without a link, and webUrl is only set by a
			// successful default fetch, never by setImageUrl.
			if (!TextUtils.isEmpty(webUrl)) {
				Uri uri = Uri.parse(webUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
		}
	}


	/**
	 * 设置广告图地址
	 * @param imgUrl
	 */
	public static void setImageUrl(String imgUrl) {
		// Only read in onCreateView, so it affects instances created after this call.
		imageUrl = imgUrl;
		
	}
	
	
	/**
	 * 下载退出广告图
	 */
	public static void getImageUrl(TextHttpResponseHandler textHttpResponseHandler){
		// A handler passed in by the caller replaces the default one completely, so the static
		// URLs are stored only when null is passed.
		TextHttpResponseHandler responseHandler = textHttpResponseHandler;
		if (textHttpResponseHandler == null) {
			responseHandler = new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						JSONObject jA = new JSONObject(responseString);
						// Both state 1 and code 200 are required, or the stored URLs stay as they
						// were. Because pic is read before link, a response with pic but no link
						// updates imageUrl and then throws, and the exception is caught below.
						if (jA.getInt("state") == 1 && jA.getInt("code") == 200) {
							JSONObject jo = jA.getJSONObject("data");
							imageUrl = jo.getString("pic");
							webUrl = jo.getString("link");
							Log.v("访问退出接口广告图", "图片地址:"+imageUrl+"\n链接:"+webUrl);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Log.v("访问退出接口广告图", "无网络");
				}
			};
		}
		
		String game = SDKManager.getInstance().getAppKey();
		String time = TimeUtil.unixTimeString();
		// The signed string joins game, platform, tag and time in a fixed order, followed by a
		// fixed suffix, and is MD5-hashed; the same values are then sent as separate parameters
		// along with the hash.
		String app_sc = "game=" + game + "&platform=default&tag=加群&time=" + time + "YOUR_SIGN_SECRET";
		String md5_sign = Cryptography.md5(app_sc);
		RequestParams params = new RequestParams();
		params.put("game", game);
		params.put("tag", "加群");
		params.put("platform", "default");
		params.put("time", time);
		params.put("sign", md5_sign);
		String url = "http://sdk.example/?method=ad.load";
		// The request is asynchronous, so this method returns before any response arrives.
		AsyncHttpClientInstance.get(url, params, responseHandler);
	}

}
