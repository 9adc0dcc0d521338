/*
 * Callback that a screen implements to handle the back key itself.
 */
package com.jaltano.sdk.union.ui.iapi;

public interface IBackPress {
    /**
     * 返回键的响应
     */
    void onBackPress();
}
