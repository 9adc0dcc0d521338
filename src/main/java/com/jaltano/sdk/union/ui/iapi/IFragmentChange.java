package com.jaltano.sdk.union.ui.iapi;

import android.os.Bundle;

/**
 * Callback for switching the fragment shown in a given container.
 */
public interface IFragmentChange {
    /**
     * 切换Fragment
     * @param fragmentId 要显示的 Fragment 的 id (FragmentID)
     * @param bundle 传给下一个的数据
     */
    void onFragmentChange(int fragmentId, Bundle bundle);
}
