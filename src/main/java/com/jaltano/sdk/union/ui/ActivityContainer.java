/*
 * Hosts the SDK's dialog-style screens in one FragmentActivity. A caller runs invokeAction, which
 * stores a per-action callback in a static field and starts this activity with an action code.
 * onCreate maps that code to a fragment id, and onFragmentChange replaces the main frame with a
 * newly built fragment and pushes it on the back stack. Fragments reach back through the
 * IFragmentChange and IBackPress interfaces implemented here. Callbacks and fragment references
 * are static, so they outlive each activity instance and are overwritten by the next invocation.
 * onBackPressed reads them to decide whether leaving means a cancelled login.
 */
package com.jaltano.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.SdkInfo;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.iapi.IBackPress;
import com.jaltano.sdk.union.ui.iapi.IFragmentChange;
import com.jaltano.sdk.union.ui.iapi.IShowFloatWidget;
import com.jaltano.sdk.union.ui.res.UIManager;

public class ActivityContainer extends FragmentActivity implements IFragmentChange, IBackPress, IShowFloatWidget {
    /**
     * Set to this in onCreate and used as the context for resource-id lookups in showView.
     */
    private Activity mActivity;

    /**
     * Intent key under which invokeAction stores the caller's params bundle; onCreate reads it
     * back only for REAL_NAME.
     */
    private static final String ACTION_PARAMS = "ACTION_PARAMS";

    /**
     * Holds the most recently built login fragment. It is null until LOGIN_FRAGMENT has been shown
     * once in the process; AutoLoginFragment relies on it being set.
     */
    private static LoginFragment loginFragment ;
    public static LoginFragment getLoginFragment(){ return loginFragment ;}
    private static SignUpFragment signUpFragment;
    private static ForgetPwdFragment forgetFragment;
    private static QuitFragment quitFragment;
    private static ProtocolFragment protocolFragment;
    /**
     * Each reference is replaced whenever its screen is opened again. onBackPressed checks
     * isVisible on them, so a stale fragment from an earlier instance simply reads as not visible.
     */
    private static AutoLoginFragment autoLoginFragment;
    private static RealNameFragment realNameFragment;
    private static BindPhoneFragment bindPhoneFragment;
    private static SignUpPromptFragment screenShotsFragment;
    private static TelSignUpFragment telSignUpFragment;
    private static BulletinFragment bulletinFragment;

    /**
     * Re-fetched on every onFragmentChange call, so each screen switch uses its own transaction.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    /**
     * Filled only by invokeAction for LOGIN, QUIT and SCREEN_SHOTS; other action types leave the
     * earlier values in place.
     */
    private static ICallback loginCallback;
    private static ICallback quitCallback;
    private static ICallback signUpPromptCallback;


    private int myType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity=this;
        // The layout must exist before showView runs, because showView looks up its header views
        // with findViewById.
        setContentView(UIManager.getLayout(mActivity,"bn_activity_container"));
        setRequestedOrientation(SdkInfo.getInstance().getOrientation());
        Window window=getWindow();
        window.setGravity(Gravity.CENTER);
        Bundle bundle = getIntent().getExtras();
        // Without extras no fragment is added and only the bare container layout shows.
        if (bundle == null) {
            return;
        }
        // A missing TYPE falls back to INVALID_TYPE, which matches the first case and opens
        // nothing.
        int type = bundle.getInt(ActionType.TYPE,ActionType.INVALID_TYPE);
        switch (type) {
            case ActionType.INVALID_TYPE:
                // the action is invalid
                break;

            case ActionType.LOGIN:
                onFragmentChange(FragmentID.LOGIN_FRAGMENT,getLoginExtra());
                break;

            // SIGN_UP, DESTROY and PAY are accepted but open no screen.
            case ActionType.SIGN_UP:
                break;

            case ActionType.QUIT:
                onFragmentChange(FragmentID.QUIT_FRAGMENT, null);
                break;

            case ActionType.DESTROY:
            case ActionType.PAY:
                break;

            case ActionType.BIND_PHONE:
                onFragmentChange(FragmentID.BIND_PHONE_FRAGMENT, null);
                break;

            case ActionType.SCREEN_SHOTS:
                onFragmentChange(FragmentID.SCREEN_SHOTS_FRAGMENT, null);
                break;
            case ActionType.BULLETIN:
                onFragmentChange(FragmentID.BULLETIN_FRAGMENT,null);
                break;
            case ActionType.PROTOCOL:
                onFragmentChange(FragmentID.PROTOCOL_FRAGMENT,null);
                break;

            case ActionType.REAL_NAME:
                // Forwards the nested bundle invokeAction stored under ACTION_PARAMS; it is null
                // when the caller passed no params.
                onFragmentChange(FragmentID.REAL_NAME_FRAGMENT, bundle.getBundle(ACTION_PARAMS));
                break;
        }
    }

    /**
     * Saved account info from UserManager, passed along as the login extra.
     */
    private Bundle getLoginExtra() {
        return UserManager.getInstance().getStoredUserInfo(this);
    }


    /**
     * Only LOGIN, QUIT and SCREEN_SHOTS keep the callback; for other types the argument is
     * dropped. Because the callbacks are static, a second call replaces the first before its
     * screen closes. params may be null, in which case REAL_NAME receives a null bundle.
     */
    public static void invokeAction(Activity activity, int type, Bundle params, ICallback callback) {
        switch (type) {
            case ActionType.LOGIN:
                // the callback is only for login action
                loginCallback = callback;
                break;

            case ActionType.QUIT:
                quitCallback=callback;
                break;

            case ActionType.SCREEN_SHOTS:
                signUpPromptCallback = callback;
                break;
        }
        Intent intent = new Intent();
        intent.setClass(activity, ActivityContainer.class);
        intent.putExtra(ActionType.TYPE, type);
        intent.putExtra(ACTION_PARAMS, params);
        activity.startActivity(intent);
    }

    /**
     * Runs showView first so the header matches the target screen, then builds a fresh fragment.
     * Each case replaces the main frame, adds the change to the back stack and commits. Back-stack
     * names are set only for sign-up, phone sign-up, forget-password and quit; the others are
     * pushed unnamed. extra is used only by the real-name case.
     */
    @SuppressLint("NewApi")
    @Override
    public void onFragmentChange(int toId,Bundle extra) {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        showView(toId);

        int id= UIManager.getID(this,"bn_container_layout_main_frame");
        switch (toId) {
            case FragmentID.LOGIN_FRAGMENT:
                Log.d("change to LoginFragment");
                loginFragment =new LoginFragment();
                // The callback is set through a static method on the class, so it is not tied to
                // this fragment instance.
                LoginFragment.setCallback(loginCallback);
                fragmentTransaction.replace(id,  loginFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;

            case FragmentID.SIGN_UP_FRAGMENT:
                Log.d("change to SignUpFragment");
                signUpFragment=new SignUpFragment();
                fragmentTransaction.replace(id, signUpFragment);
                fragmentTransaction.addToBackStack("sign_up");
                fragmentTransaction.commit();
                break;
            case FragmentID.TEL_SIGN_UP_FRAGMENT:
                Log.d("change to SignUpFragment");
                telSignUpFragment=new TelSignUpFragment();
                fragmentTransaction.replace(id, telSignUpFragment);
                fragmentTransaction.addToBackStack("tel_sign_up");
                fragmentTransaction.commit();
                break;

            case FragmentID.FORGET_PWD_FRAGMENT:
                Log.d("change to ForgetPwdFragment");
                forgetFragment =new ForgetPwdFragment();
                fragmentTransaction.replace(id, forgetFragment);
                fragmentTransaction.addToBackStack("forget");
                fragmentTransaction.commit();
                break;
            case FragmentID.QUIT_FRAGMENT:
                Log.d("change to QuitFragment");
                quitFragment=new QuitFragment();
                QuitFragment.setCallback(quitCallback);
                fragmentTransaction.replace(id, quitFragment);
                fragmentTransaction.addToBackStack("quit");
                fragmentTransaction.commit();
                break;
            case FragmentID.PROTOCOL_FRAGMENT:
                Log.d("change to ProtocolFragment");
                protocolFragment=new ProtocolFragment();
                fragmentTransaction.replace(id, protocolFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case FragmentID.AUTOLOGIN_FRAGMENT:
                Log.d("change to AutoLoginFragment");
                autoLoginFragment = new AutoLoginFragment();
                fragmentTransaction.replace(id, autoLoginFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                break;

            case FragmentID.REAL_NAME_FRAGMENT:
                Log.d("change to RealNameFragment");
                realNameFragment = new RealNameFragment();
                // The real-name data is handed to the fragment before the transaction attaches it.
                realNameFragment.setRealNameInfo(extra);
                fragmentTransaction.replace(id, realNameFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;

            case FragmentID.BIND_PHONE_FRAGMENT:
                Log.d("change to BindPhoneFragment");
                bindPhoneFragment = new BindPhoneFragment();
                fragmentTransaction.replace(id, bindPhoneFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;

            case FragmentID.SCREEN_SHOTS_FRAGMENT:
                Log.d("change to ScreenShotsFragment");
                screenShotsFragment = new SignUpPromptFragment();
                fragmentTransaction.replace(id, screenShotsFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;

            case FragmentID.BULLETIN_FRAGMENT:
                Log.d("change to BindPhoneFragment");
                bulletinFragment = new BulletinFragment();
                fragmentTransaction.replace(id, bulletinFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;

            // An unknown id still updates the header in showView but adds no fragment.
            default:
                break;
        }
    }


    /**
     * The bulletin screen shows the close button and a text title and hides the logo; every other
     * id hides the button and title and shows the logo. If SDKManager.getShowBnInfo() is false,
     * the logo is hidden in both cases and the header is resized to wrap width and 40dp height.
     * The LinearLayout params mean the header's parent must be a LinearLayout.
     */
    private void showView(int id) {
        final Button btn_close=findViewById(UIManager.getID(mActivity,"bn_btn_container_close"));
        final TextView tv_title = findViewById(UIManager.getID(mActivity,"bn_tv_container_title"));
        ImageView iv = findViewById(UIManager.getID(mActivity,"bn_iv_container_logo"));
        switch (id) {
            case FragmentID.BULLETIN_FRAGMENT:
                btn_close.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.VISIBLE);
                iv.setVisibility(View.GONE);
                tv_title.setText("公告");
                break;
            default:
                btn_close.setVisibility(View.GONE);
                tv_title.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
                break;
        }

        RelativeLayout layout = findViewById(UIManager.getID(mActivity,"bn_view_container_layout"));
        if(!SDKManager.getShowBnInfo()) {
            iv.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, UIManager.dip2px(mActivity,40));
            layout.setLayoutParams(params);
        }


        // The close button finishes without calling any callback. Unlike back, it never reports a
        // login cancel.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    /**
     * A touch at or beyond the decor view's edges returns true, which skips Activity.onTouchEvent.
     * That method can otherwise finish a dialog-style activity on an outside touch. For example,
     * in a 600x400 window a touch at (600, 100) has x >= width and is consumed, while (300, 200)
     * goes to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //获取窗口的宽度
        int width = getWindow().getDecorView().getWidth();
        //获取窗口的高度
        int height = getWindow().getDecorView().getHeight();

        //获取点击的位置距离左上坐标的距离
        int x = (int) event.getX();
        int y = (int) event.getY();
        //点击在窗口外部时直接消费事件
        if(x <= 0 || y <= 0 || x >= width || y>= height){
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The first visible screen in this chain decides what happens, so order matters. On the
     * auto-login and real-name screens back is ignored and the activity stays open. On the
     * protocol, quit and bulletin screens the activity just finishes. On the bind-phone screen the
     * bulletin is shown first. Any other case counts as leaving login: it reports LOGIN_CANCEL and
     * clears the account-switching flag.
     */
    @Override
    public void onBackPressed() {
        if (autoLoginFragment != null && autoLoginFragment.isVisible()) {
            return;
        } else if (realNameFragment != null && realNameFragment.isVisible()) {
            return;
        } else if(protocolFragment != null && protocolFragment.isVisible()) {
        } else if(quitFragment != null && quitFragment.isVisible()) {
        } else if(bulletinFragment != null && bulletinFragment.isVisible()) {
        } else if(bindPhoneFragment != null && bindPhoneFragment.isVisible()) {
            BulletinFragment.showBulletin(mActivity);
        }else {
            // Runs only if a login callback was ever stored; the callback is not cleared
            // afterwards.
            if (loginCallback != null) {
                UserLoginFragment.isShowSignUp = false;
                loginCallback.onFinished(Constants.User.LOGIN_CANCEL, null);
            }
            BaseFragment.setSwitchingAccounts(false);
        }
        finish();
    }

    /**
     * If no protocol fragment was ever created, the account-switching flag is reset. Otherwise
     * only the static protocol reference is cleared, so the next destroy resets the flag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(protocolFragment == null){
            BaseFragment.setSwitchingAccounts(false);
        }else{
            ActivityContainer.protocolFragment = null;
        }
    }

    /**
     * Lets fragments trigger the same handling as the system back key.
     */
    @Override
    public void onBackPress() {
        onBackPressed();
    }

    public static ICallback getLoginCallback() {
        return loginCallback;
    }

    public static ICallback getSignUpPromptCallback() {
        return signUpPromptCallback;
    }

    @Override
    public void onShowFloatWidget() {
    }
}
