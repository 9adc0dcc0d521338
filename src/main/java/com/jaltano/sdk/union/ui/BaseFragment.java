/*
 * Common base for the SDK's fragments. onAttach stores the host activity and casts it to the three
 * host interfaces. Static fields hold one callback, one extra bundle and an account-switching
 * flag, which all subclasses and ActivityContainer share.
 */
package com.jaltano.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.iapi.IBackPress;
import com.jaltano.sdk.union.ui.iapi.IFragmentChange;
import com.jaltano.sdk.union.ui.iapi.IShowFloatWidget;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment {

    protected Activity activity;
    protected IFragmentChange fragmentChange;
    protected IBackPress backPress;
    protected IShowFloatWidget floatWidget;
    protected static final String TAG="BINGNIAO";
    /**
     * Static, so every subclass shares one callback, and each setCallback replaces it for all of
     * them.
     */
    protected static ICallback callback;
    private static Bundle extra ;
    /**
     * Set to true by AutoLoginFragment when switching accounts, and reset to false by
     * ActivityContainer on back and destroy.
     */
    protected static boolean isSwitchingAccounts;

    protected String packageName;

    /**
     * The host must implement IFragmentChange, IBackPress and IShowFloatWidget; any failed cast is
     * rethrown as a ClassCastException. activity is assigned before the casts, so it is set even
     * when the attach fails.
     */
    @SuppressLint("NewApi")
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);

        try{
            this.activity = act;
            fragmentChange = (IFragmentChange) act;
            backPress = (IBackPress) act;
            packageName = act.getPackageName();
            floatWidget = (IShowFloatWidget) act;
        }catch (ClassCastException e) {
            throw new ClassCastException(act.toString() + " must implement IFragmentChange and IBackPress");
        }

    }

    public static void setCallback(ICallback callback) {
        BaseFragment.callback = callback;
    }

    public static Bundle getExtra() {
        return extra;
    }

    public static void setExtra(Bundle extra) {
        BaseFragment.extra = extra;
    }

    public static void setSwitchingAccounts(boolean switchingAccounts) {
        isSwitchingAccounts = switchingAccounts;
    }
}
