/*
 * Shows a customer service list in a fragment, where each row pairs a title, a contact number, an
 * icon and an action button, above a line with the SDK version. onCreateView inflates the layout
 * once. For SDK type 3 it first posts a signed request, and the JSON reply fills the QQ, group,
 * WeChat and link fields before initData and initOnClick run in the callback; other types call
 * both straight away. initData patches the shared name, number and button arrays for the current
 * mode and copies them into a list of maps that CSItemAdapter renders. The adapter buttons and the
 * long-click handler read those arrays by row position, so rows and array indexes must stay
 * aligned.
 */
package com.jaltano.sdk.union.ui.floatbutton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.SDKManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.ui.res.UIManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/*
 * 客服中心
 */

@SuppressLint("NewApi")
public class CustomerServiceFragment extends Fragment {

	/**
	 * Set in onCreate and used for resource lookups, the clipboard and toasts by both the fragment
	 * and the adapter.
	 */
	private Activity mActivity;
	/** 当前view */
	private View view;
	
	/** 客服信息列表 */
	private ListView listView;
	/**
	 * Row maps keyed name, number, image and btn; filled by initData and shared by reference with
	 * the adapter, and initData appends to it without clearing.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	
	/** ListView每一项的图标 */
	private int[] image_item;
	/** ListView每一项的标题 */
	private String[] name_item = { "客服QQ", "客服热线", "微信公众号" };
	/** ListView每一项的按钮名称 */
	private String[] btn_item = { "QQ交谈", "拨打电话", "复制号码" };
	/** ListView每一项的号码 */
	private String[] number_item = { "800100200", "020-12345678", "示例手游 ( demo_service )" };
	
	/** SDK版本 */
	private TextView tv_version;
	
	/**
	 * Created by initData, so it stays null until the row data exists.
	 */
	private CSItemAdapter adapter;
	
	/**
	 * Prefix joined with the SDK version string in initView.
	 */
	private String version = "SDK 版本：";
	/**
	 * 自定义slwy的客服qq
	 */
	private String qq_num;
	/**
	 * Server values, set only in getCSInfo's success callback; they stay null for SDK types other
	 * than 3.
	 */
	private String qq_group;
	private String wx_num;
	private String wx_name;
	/** qq_type: QQ链接类型; qq_open_link: 加入QQ群的链接 */
	private String qq_type, qq_open_link;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept across onCreateView calls, so a recreated fragment view
		// returns the existing layout without inflating or loading again.
		if (view == null) {
			view = inflater.inflate(UIManager.getLayout(mActivity, "bn_activity_customer_service"), null);

			initView();

			// SDK类型 3 需要先从服务器获取客服信息
			if(SDKManager.getMySdkType() == 3) {
				// initData and initOnClick run later from the HTTP callback; until then the list
				// has no adapter.
				getCSInfo();
			} else {
				initData();
				initOnClick();
			}

		}
		
		return view;
	}

	/**
	 * 初始化布局的控件
	 */
	public void initView() {
		
		listView = view.findViewById(UIManager.getID(mActivity, "bn_float_btn_cs_listview"));

		tv_version = view.findViewById(UIManager.getID(mActivity, "bn_float_btn_tv_version"));
		tv_version.setText(version + SDKManager.getInstance().getMySDKVersion());
	}
	
	/**
	 * 填充数据
	 */
	public void initData() {
		
		// Icons in row order: QQ, phone, WeChat; for SDK type 3, row 1's icon is swapped to the QQ
		// one below.
		image_item = new int[]{ UIManager.getDrawable(mActivity, "bn_float_btn_cs_qq"), UIManager.getDrawable(mActivity, "bn_float_btn_cs_phone"), UIManager.getDrawable(mActivity, "bn_pay_type_weixin_icon")};

		if(SDKManager.getShowBnInfo() == false) {

			// In this mode the QQ row gets a default link type and number, replaced when
			// getQQCustomerService returns an array read as [link type, number].
			qq_type = "1";
			number_item[0] = "1000000001";

			String[] arr = SDKManager.getInstance().getQQCustomerService();
			if(arr != null) {
				qq_type = arr[0];
				number_item[0] = arr[1];
			}

		}


		if(SDKManager.getMySdkType() == 3) {
			// Type 3 puts the server values in place: the QQ number in row 0, the QQ group in row
			// 1 (whose button then opens qq_open_link), and in row 2 the WeChat name with its id,
			// e.g. name X and id y gives "X ( y )".
			number_item[0] = qq_num; // qq
			
			image_item[1] = UIManager.getDrawable(mActivity, "bn_float_btn_cs_qq");
			name_item[1] = "游戏QQ群";
			btn_item[1] = "加入QQ群";
			number_item[1] = qq_group;
			
			number_item[2] = wx_name + " ( " + wx_num + " )";
		}
		
		Map<String, Object> map = null;
		for(int i = 0; i < name_item.length; i ++) {
			map = new HashMap<String, Object>();
			map.put("name", name_item[i]);
			map.put("number", number_item[i]);
			map.put("image", image_item[i]);
			map.put("btn", btn_item[i]);
			list.add(map);
		}

		if(SDKManager.getShowBnInfo() == false) {
			// Drops the last two rows and leaves only the QQ row; with three items this removes
			// index 2 and then index 1, and removing the higher index first keeps the second index
			// valid.
			list.remove(name_item.length - 1);
			list.remove(name_item.length - 2);
		}
		
		adapter = new CSItemAdapter(mActivity, list);
		listView.setFocusable(false); 
		listView.setAdapter(adapter);
		
	}
	
	/**
	 * 点击事件
	 */
	public void initOnClick() {
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies the number of the pressed row; returning false leaves the long press
				// unconsumed.
				ClipboardManager cmb = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(number_item[position]);
				Toast.makeText(mActivity, "已复制 " + name_item[position], Toast.LENGTH_SHORT).show();
				return false;
			}
		});
		
	}
	
	/**
	 * 获取slwy  qq(qq群 qq_group)/微信 信息
	 * 只读取android参数
	 */

	public void getCSInfo() {

		// Both values come from the channel configuration; paySign is used only as the signing key
		// and is not sent itself.
		String gameId = SDKManager.getInstance().getChannelXml(mActivity, "YH_GAME_ID");
		String paySign = SDKManager.getInstance().getChannelXml(mActivity, "YH_PAY_SIGN");

		// A missing parameter only shows a message; no request is sent.
		if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(paySign)) {
			MyCommon.showText(mActivity, "加载失败, 参数缺失");
			return;
		}

		// 签名 由gameid 和 sign 组成
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameId", gameId);

		// The sign is computed before "sign" is put into the map, so it covers gameId only.
		String retSign = MyCommon.getSign(params, paySign);
		params.put("sign", retSign);
		// 获取地址
		String urls = "https://oauth.sdk-service.example/app/qqinfo";

		RequestParams rp = new RequestParams(params);
		AsyncHttpClientInstance.post(urls, rp, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				try {
					// If the reply has no "content" object, optJSONObject returns null and the
					// reads below throw; the catch then shows the failure message and no rows are
					// built.
					JSONObject jsonobj = new JSONObject(responseString);

					jsonobj.optInt("ret", 1);
					// 与苹果不同 , 此处读取 android

					qq_num = jsonobj.optJSONObject("content").optString("qq", "");
					qq_group = jsonobj.optJSONObject("content").optString("qq_group", "");
					wx_name = jsonobj.optJSONObject("content").optString("wx_name", "");
					wx_num = jsonobj.optJSONObject("content").optString("wx_no", "");

					// "1" selects the plain chat link in the row 0 button; any other value,
					// including the empty default, selects the business chat link.
					qq_type = jsonobj.optJSONObject("content").optString("qq_type", "");
					qq_open_link = jsonobj.optJSONObject("content").optString("and_open_link", "");

					// Rows are built only after every field is set, which is what lets initData
					// use the server values.
					initData();
					initOnClick();

				} catch (Exception e) {
					e.printStackTrace();
					MyCommon.showText(mActivity, "加载失败");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				MyCommon.showText(mActivity, "加载失败");
			}
		});


	}
	
	
	
	/**
	 * 用于启动客服中心界面的adapter
	 */
	public class CSItemAdapter extends BaseAdapter {

		/** 当前Activity */
		private Activity mActivity;
		/** 用于显示的数据 */
		private List<Map<String, Object>> list;

		/**
		 * Holds the fragment's list by reference, so getCount follows its current size.
		 */
		public CSItemAdapter(Activity a, List<Map<String, Object>> l) {
			this.mActivity = a;
			this.list = l;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row map; row data is read from the list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A row is inflated and its child views cached in the tag only for a new view;
			// recycled views reuse the cached holder.
			if(convertView == null) {

				convertView = LayoutInflater.from(mActivity).inflate(UIManager.getLayout(mActivity, "bn_lv_customer_service_item"), parent, false);
				holder = new ViewHolder();
				holder.name = convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_cs_item_name"));
				holder.number = convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_cs_item_number"));
				holder.time = convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_cs_item_time"));
				holder.icon = convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_cs_item_icon"));
				holder.btn = convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_cs_item_btn"));

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.name.setText(list.get(position).get("name").toString());
			holder.number.setText(list.get(position).get("number").toString());
			holder.btn.setText(list.get(position).get("btn").toString());
			// The image value is an Integer resource id, so its text form parses back to the same
			// id.
			holder.icon.setImageResource(Integer.valueOf(list.get(position).get("image").toString()));
			
			// Recycled rows may still carry another row's hint, so every branch sets the hint's
			// visibility again.
			if(position == 0) {
				
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText("(优先推荐:请谨记QQ,提防受骗)");
				holder.time.setTextColor(Color.RED);
				
			} else if(position == 1) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText("(10:00 - 21:00 周一～周五)");

				if(SDKManager.getMySdkType() == 3) {
					// Type 3 turns row 1 into the QQ group row, so the service hours are blanked
					// but the view stays visible.
					holder.time.setText("");
				}

				holder.time.setTextColor(Color.GRAY);
			} else {
				holder.time.setVisibility(View.GONE);
			}
			
			// position is final, so the listener acts on the row it was bound to; each bind
			// replaces the previous listener.
			holder.btn.setOnClickListener(new View.OnClickListener() {

				// chat_type=wpa: 普通QQ聊天; chat_type=crm: 企业QQ聊天

				@Override
				public void onClick(View v) {

					switch (position) {
					case 0: {
						try {

							String url = "";
							// Only the type 3 and show-false paths read qq_type, and those paths
							// set it: "1" gives the plain chat link and anything else the business
							// link.
							if(SDKManager.getMySdkType() == 3) {

								if(qq_type.equals("1")) {
									url = "mqqwpa://im/chat?chat_type=wpa&uin=" + number_item[position];
								} else {
									url = "mqqwpa://im/chat?chat_type=crm&uin=" + number_item[position] + "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
								}

							} else {

								if(SDKManager.getShowBnInfo() == false) {
									if(qq_type.equals("1")) {
										url = "mqqwpa://im/chat?chat_type=wpa&uin=" + number_item[position];
									} else {
										url = "mqqwpa://im/chat?chat_type=crm&uin=" + number_item[position] + "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
									}
								} else {
									url = "mqqwpa://im/chat?chat_type=crm&uin=" + number_item[position] + "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
								}

							}

							// Starting the intent throws when no app handles the QQ chat link, and
							// the catch reports that QQ is missing or outdated.
							startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
							
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(mActivity, "请确认已安装QQ 或 升级到最新版本的QQ", Toast.LENGTH_SHORT).show();
						}
						break;
					}
					case 1: {

						if(SDKManager.getMySdkType() == 3) {
							try {

								/**
								 * 网页打开qq, ?url= 之后的部分需要编码
								 */
								String send_key_str = "?url=";
								String open_link_temp = qq_open_link;
								// Everything after the first "?url=" is encoded so the nested link
								// stays one parameter, e.g. "h?url=a b&c" becomes "h?url=" plus
								// "a+b%26c". A marker that is missing (-1) or at index 0 skips
								// encoding, and the link opens as is.
								int fist_key = open_link_temp.indexOf(send_key_str);
								if(fist_key > 0) {

									String key_str = open_link_temp.substring(0, fist_key + send_key_str.length());
									String url = open_link_temp.substring(open_link_temp.indexOf(send_key_str) + send_key_str.length(), open_link_temp.length());

									open_link_temp = key_str + URLEncoder.encode(url);
									startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(open_link_temp)));

								} else {
									startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(open_link_temp)));
								}

							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(mActivity, "请确认已安装QQ 或 升级到最新版本的QQ", Toast.LENGTH_SHORT).show();
							}

							// Ends the click for type 3, so the dial code below runs only for
							// other types.
							return;
						}


						// ACTION_DIAL opens the dialer with the number filled in but does not
						// place the call.
						Intent intent1=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + number_item[position]));
						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent1);
						break;
					}
					case 2: {
						
						ClipboardManager cmb = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);

						if(SDKManager.getMySdkType() == 3) {
							// Type 3 copies the server WeChat id; other types copy the fixed id
							// shown in row 2.
							cmb.setText(wx_num);
						} else {
							cmb.setText("demo_service");
						}
						
						if(isWeixinAvilible(mActivity)){
							Toast.makeText(mActivity, "复制成功 , 自动打开微信", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							// Opens WeChat's launcher activity by explicit component, and only
							// after the package check has passed.
							ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
							intent.setAction(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setComponent(cmp);
							startActivity(intent);
						}else{
						    Toast.makeText(mActivity, "复制成功 , 打开微信失败 , 请确认是否已安装微信", Toast.LENGTH_SHORT).show();
						}
						
						break;
					}
					}

				}
			});
			
			return convertView;
		}
		
		
		/**
		 * Walks the installed package list and returns true at the first package named
		 * com.tencent.mm; a null list or no match gives false.
		 */
		public boolean isWeixinAvilible(Context context) {
			final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
			List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
			if(pinfo != null){
				for(int i = 0; i < pinfo.size(); i++){
					String pn = pinfo.get(i).packageName;
					if(pn.equals("com.tencent.mm")){
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * ListView中每一项的数据模板
		 */
		private class ViewHolder {
			public TextView name;
			public TextView number;
			public TextView time;
			
			public ImageView icon;
			
			public Button btn;
			
		}
	}

	
}
