/*
 * Gives the payment page a narrow bridge to return to the game or report a buy result; both calls
 * are forwarded to the PayQuitInterface set beforehand.
 */
package com.jaltano.sdk.union.ui.webview;

import android.webkit.JavascriptInterface;

public class PayJSInterface {

	private PayQuitInterface quitInterface;

	/**
	 * 设置退出接口
	 * 
	 * @param quitInterface
	 */
	public void setQuitInterface(PayQuitInterface quitInterface) {
		this.quitInterface = quitInterface;
	}

	/**
	 * 退出至游戏界面
	 */
	@JavascriptInterface
	public void back2Game() {
		quitInterface.back2Game();
	}
	
	/**
	 * 购买结果回调
	 */
	@JavascriptInterface
	public void onBuyResult(int result) {
		quitInterface.onBuyResult(result);
	}
	
	public interface PayQuitInterface {

		void onQuit();

		void back2LastPage();

		void back2Game();
		
		void onBuyResult(int result);

	}
}
