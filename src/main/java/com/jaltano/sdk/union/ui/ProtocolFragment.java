/*
 * Shows the user service agreement, read from an app asset text file, inside a panel sized to the
 * screen. onCreateView first resizes the activity's container, then inflates the view and chooses
 * one of two agreement files based on SDKManager.getShowBnInfo(). The back button closes the whole
 * hosting activity.
 */
package com.jaltano.sdk.union.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.sdk.union.SDKManager;
import prj.iyinghun.platform.sdk.common.ScreenUtils;
import com.jaltano.sdk.union.ui.res.UIManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * 用户服务协议
 */
public class ProtocolFragment extends BaseFragment implements View.OnClickListener{
	
	private Button mBack;
	private TextView tv_protocol;
	
	/**
	 * 加载服务协议，修改界面大小
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// activity is set here because the resizing below uses it before anything is inflated.
		activity = getActivity();
		
		/* 修改显示界面大小 */
		int min_width = UIManager.dip2px(activity, 310);
		// For example, a 1080px-wide screen at density 3 gives a minimum of 930px and 70% of
		// 756px, so 930px is used.
		int windwidth = ScreenUtils.getScreenWidth(activity);
		int left_width = (int)(windwidth * 0.7);
		if (left_width < min_width) {
			left_width = min_width;
		}
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(left_width, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The width is applied to a container looked up in the activity, not in this fragment's
		// view, while the height wraps the content.
		LinearLayout frame = activity.findViewById(UIManager.getID(activity, "bn_container_view"));
		frame.setLayoutParams(layoutParams);
		/* 修改界面大小 End */
		
		View view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_protocol"), container, false);
		mBack = view.findViewById(UIManager.getID(activity, "bn_protocol_btn_back"));
		mBack.setOnClickListener(this);
		tv_protocol = view.findViewById(UIManager.getID(activity, "bn_tv_protocol"));
		if (SDKManager.getShowBnInfo()) {
			tv_protocol.setText(readAssetsTxt(activity, "bnsdk/config/bn_protocol.txt"));
		} else {
			tv_protocol.setText(readAssetsTxt(activity, "bnsdk/config/bn_h5_protocol.txt"));
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == mBack.getId()) {
			// This finishes the activity itself rather than going back to a previous fragment.
			activity.finish();
		}
	}

	
	/**
	 * 读取Assets文件下txt文件，返回utf-8 String
	 * @param context 上下文对象
	 * @param fileName 文件路径
	 * @return 读取失败返回为空
	 */
	public static String readAssetsTxt(Context context, String fileName) {
		// Any IOException, such as a missing asset, is printed and turned into an empty string, so
		// the TextView shows nothing instead of crashing.
		try {
			InputStream is = context.getAssets().open(fileName);
			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[is.available()];
			// The buffer is sized from available(), filled by a single read call and then decoded
			// as UTF-8.
			is.read(buffer);
			is.close();
			return new String(buffer, "utf-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return "";
		}
	}

}
