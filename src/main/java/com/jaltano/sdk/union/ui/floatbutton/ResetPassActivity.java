/*
 * Hosts one of several account screens, chosen by the "type" string extra, which also becomes the
 * title. onCreate sets the layout and orientation and wires the back and send buttons. Only when a
 * user name is present does it swap the matching fragment into the container; otherwise it hides
 * the send button and shows a toast. The shared send button forwards to the current fragment's
 * send(), and it is hidden for the customer service screen, which the send handler has no branch
 * for.
 */
package com.jaltano.sdk.union.ui.floatbutton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.SdkInfo;
import com.jaltano.sdk.union.ui.res.UIManager;

@SuppressLint("NewApi")
public class ResetPassActivity extends Activity {
	/** 当前界面 */
	private Activity mActivity;
	/** 用于判断显示哪个Fragment */
	private String type;

	/** 返回 */
	private Button btn_back;
	/** 发送 */
	private Button btn_send;
	/** 标题 */
	private TextView title;

	/** 修改密码Fragment */
	private ResetPassFragment resetPass;
	/** 绑定手机Fragment */
	private BindPhoneFragment2 bindPhone;
	/** 解绑手机Fragment */
	private UnBindTelFragment unbindTel;
	/** 实名认证Fragment */
	private RnCertificationFragment realName;
	/** 客服中心Fragment */
	private CustomerServiceFragment customer;
	
	/** 切换界面 */
	private FragmentManager fragmentManager; 
	/**
	 * Begun in initView and committed in initData; a transaction can be committed only once, so
	 * initData must run at most once per instance.
	 */
	private FragmentTransaction fragmentTransaction; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getLayout(this, "bn_activity_account_container"));
		
		mActivity = ResetPassActivity.this;
		
		// 设置屏幕方向
		this.setRequestedOrientation(SdkInfo.getInstance().getOrientation());
		
		initView();
		initOnClick();
		
		// Without a logged-in user name, no fragment is added and the container stays empty.
		if(!TextUtils.isEmpty(UserManager.getInstance().getUserInfo().getUserName())) {
			initData();
		} else {
			Toast.makeText(mActivity, "请确认当前已登录账号 或 尝试重新登陆", Toast.LENGTH_SHORT).show();
			btn_send.setVisibility(View.GONE);
		}
		
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		
		btn_back = findViewById(UIManager.getID(mActivity, "bn_float_btn_account_back"));
		btn_send = findViewById(UIManager.getID(mActivity, "bn_float_btn_account_bind_phone_send"));
		title = findViewById(UIManager.getID(mActivity, "bn_float_btn_account_title"));
		
		Bundle ex = getIntent().getExtras();
		if(ex != null) {
			// type is set only here, and both initData and the send handler depend on it.
			type = ex.get("type").toString();
			title.setText(type);
			if(type.equals("客服中心")) {
				btn_send.setVisibility(View.GONE);
			}
		}
		
		// All five fragments are created up front, but only the one matching type is added; the
		// others stay unattached.
		resetPass = new ResetPassFragment();
		bindPhone = new BindPhoneFragment2();
		unbindTel = new UnBindTelFragment();
		realName = new RnCertificationFragment();
		customer = new CustomerServiceFragment();
		// 切换界面
		fragmentManager = getFragmentManager(); 
		fragmentTransaction = fragmentManager.beginTransaction();
		
	}
	
	/**
	 * 初始化控件事件
	 */
	public void initOnClick() {
		
		btn_back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_send.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				
				// Each type string must match the one initData used to add the fragment, so send()
				// reaches the fragment on screen.
				if(type.equals("修改密码")) {
					resetPass.send();
				} else if(type.equals("绑定手机")) {
					bindPhone.send();
				} else if(type.equals("解绑手机")) {
					unbindTel.send();
				} else if(type.equals("实名认证")) {
					realName.send();
				}
				
			}
		});
		
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		
		// 替换掉后台显示的Fragment界面
		if(type.equals("修改密码"))  {
			fragmentTransaction.replace(UIManager.getID(mActivity, "bn_container_layout_main_frame"), resetPass);
		} else if(type.equals("绑定手机")) {
			fragmentTransaction.replace(UIManager.getID(mActivity, "bn_container_layout_main_frame"), bindPhone);
		} else if(type.equals("解绑手机")) {
			fragmentTransaction.replace(UIManager.getID(mActivity, "bn_container_layout_main_frame"), unbindTel);
		} else if(type.equals("实名认证")) {
			fragmentTransaction.replace(UIManager.getID(mActivity, "bn_container_layout_main_frame"), realName);
		} else if(type.equals("客服中心")) {
			fragmentTransaction.replace(UIManager.getID(mActivity, "bn_container_layout_main_frame"), customer);
		}
		
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		
	}
	
	@Override
	public void onBackPressed() {
		// Finishes the whole activity on Back rather than only undoing the fragment replace that
		// initData put on the back stack.
		finish();
		super.onBackPressed();
	}
}
