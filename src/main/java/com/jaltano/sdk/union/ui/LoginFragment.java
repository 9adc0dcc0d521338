/*
 * Builds a two-page login screen: a ViewPager holding a username-login page and a phone-login
 * page, switched by two tab labels and tracked by an underline view. onCreateView runs initView,
 * initTabLineWidth and then initData in that order, because each step uses views or sizes set by
 * the one before. During a swipe the page listener slides the underline and cross-fades the two
 * labels, and once a page settles it snaps their alpha to 0 or 1. The other two labels hand
 * navigation to fragmentChange for the forgot-password or sign-up screens.
 */
package com.jaltano.sdk.union.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.ui.res.UIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录界面
 */
public class LoginFragment extends com.jaltano.sdk.union.ui.BaseFragment implements View.OnClickListener{
	
	/**
	 * The order of the adds in initView fixes the page indexes at 0 for username and 1 for phone,
	 * and onClick, onPageSelected and setTelView all rely on index 1 being the phone page.
	 */
	private List<Fragment> list_fragment = new ArrayList<Fragment>();// ViewPager数据源
	private ItemAdapter_Fragment adapter_Fragment;// ViewPager适配器
	private ViewPager viewPager;// 页面滑动控件
	// 切换界面按钮
	private TextView btn_t_user, btn_t_tel, btn_signup, btn_forgetpwd;// 用户名登录、手机登录按钮
	private View tab;// 下划线view
	/**
	 * Set in onPageSelected; onPageScrolled compares it with the scroll position to tell which way
	 * the user is dragging.
	 */
	private int currentIndex;// 当前滑动的到哪一页
	/**
	 * Pixel width of the 270dp tab area rather than of the screen; each tab, and the underline,
	 * takes half of it.
	 */
	private int screenWidth;// 标签区域总宽度
	
	/**
	 * Created together with this fragment so that setTelView can reach it directly.
	 */
	private TelLoginFragment telFragment = new TelLoginFragment();// 手机登录界面
	private UserLoginFragment userFragment = new UserLoginFragment();// 用户名登录界面
	private View view;

	
	public UserLoginFragment getUserFragment() {
		return userFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_login_activity"), container, false);
		initView();
		initTabLineWidth();
		initData();
		return view;
	}
	
	public void initView () {
		list_fragment.add(userFragment);
		list_fragment.add(telFragment);
		viewPager = view.findViewById(UIManager.getID(activity, "bn_fragment_viewPager"));
		btn_t_user = view.findViewById(UIManager.getID(activity, "bn_login_btn_user_text"));
		btn_t_tel = view.findViewById(UIManager.getID(activity, "bn_login_btn_tel_text"));
		btn_forgetpwd = view.findViewById(UIManager.getID(activity, "bn_btn_forgetpwd"));
		btn_signup = view.findViewById(UIManager.getID(activity, "bn_btn_signup"));
		tab = view.findViewById(UIManager.getID(activity, "bn_login_tab_view"));
		btn_t_user.setOnClickListener(this);
		btn_t_tel.setOnClickListener(this);
		btn_forgetpwd.setOnClickListener(this);
		btn_signup.setOnClickListener(this);

	}

	/**
	 * 设置下划线的宽度
	 */
	private void initTabLineWidth() {
		// For example, at density 2.0 this gives 540px, so the underline is 270px wide.
		screenWidth = dip2px(activity, 270);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
		lp.width = screenWidth / 2;
		tab.setLayoutParams(lp);
	}


	public void initData () {
		// The child fragment manager is used because the pages are nested inside this fragment.
		adapter_Fragment = new ItemAdapter_Fragment(getChildFragmentManager(), list_fragment);
		viewPager.setAdapter(adapter_Fragment);
		adapter_Fragment.notifyDataSetChanged();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Recorded before the alpha changes so that later onPageScrolled calls know which
				// page the drag started from.
				currentIndex = position;				
				switch (position) {
				case 0:
					btn_t_user.setAlpha(1);
					btn_t_tel.setAlpha(0);
					break;
				case 1:
					btn_t_tel.setAlpha(1);
					btn_t_user.setAlpha(0);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float percent, int positionOffsetPixels) {
				// percent runs from 0 to 1 as the view moves from page position toward position +
				// 1.
				float tagAlpha = percent;// 切换到右边
				float unTagAlpha = 1 - percent;
				float tabAlpha = percent;// 切换到左边
				float unTabAlpha = 1 - percent;
				LinearLayout.LayoutParams tablayoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
				// Dragging from page 0 toward page 1: with screenWidth 540 and percent 0.5 the
				// margin is 0.5 × 270 + 0 = 135px.
				if (currentIndex == 0 && position == 0) {
					tablayoutParams.leftMargin = (int) (percent * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
					btn_t_tel.setAlpha(tagAlpha);
					btn_t_user.setAlpha(unTagAlpha);
				} else if (currentIndex == 1 && position == 0) {
					// Dragging back from page 1 toward page 0: with percent 0.25 the margin is
					// -(0.75 × 270) + 270 = 67.5, truncated to 67px.
					tablayoutParams.leftMargin = (int) (-(1 - percent) * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
					btn_t_tel.setAlpha(tabAlpha);
					btn_t_user.setAlpha(unTabAlpha);
				} else if (currentIndex == 1 && position == 1) {
					tablayoutParams.leftMargin = (int) (percent * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
				} else if (currentIndex == 2 && position == 1) {
					tablayoutParams.leftMargin = (int) (-(1 - percent) * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
				}
				// Setting the params again is what makes the changed margin take effect on screen.
				tab.setLayoutParams(tablayoutParams);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {				
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == btn_t_user.getId()) {
			viewPager.setCurrentItem(0);
		}
		
		if (id == btn_t_tel.getId()) {
			viewPager.setCurrentItem(1);
		}
		
		if (id == btn_forgetpwd.getId()) {
			fragmentChange.onFragmentChange(FragmentID.FORGET_PWD_FRAGMENT, null);
		}
		
		if (id == btn_signup.getId()) {
			// An SDKManager flag decides whether sign-up opens the general form or the phone form.
			if (SDKManager.getIsShowSignUp()) {
				fragmentChange.onFragmentChange(FragmentID.SIGN_UP_FRAGMENT, null);
			} else {
				fragmentChange.onFragmentChange(FragmentID.TEL_SIGN_UP_FRAGMENT, null);
			}
		}

	}
	
	

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel; for example, 270dp at density 1.5
	 * gives 405.5, which becomes 405.
	 */
	public static int dip2px(Context context, float dpValue) {  
	        final float scale = context.getResources().getDisplayMetrics().density;  
	        return (int) (dpValue * scale + 0.5f);  
	} 

	public void setTelView(final String tel){
		// new Handler() binds to the calling thread's Looper; after 100 ms it switches to the
		// phone page and fills in the number.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				viewPager.setCurrentItem(1);
				telFragment.setTelText(tel);
			}
		},100);
	}
}
