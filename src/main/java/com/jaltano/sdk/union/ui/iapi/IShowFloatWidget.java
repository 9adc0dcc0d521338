/*
 * Callback through which the implementer is asked to show the widget.
 */
package com.jaltano.sdk.union.ui.iapi;

public interface IShowFloatWidget {

    /**
     * 显示悬浮球
     */
    void onShowFloatWidget();
}
