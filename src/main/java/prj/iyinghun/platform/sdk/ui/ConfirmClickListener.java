/*
 * Hands the confirm-button click to the owner's downloadApk, which chooses between an in-app
 * download and opening a browser.
 */
package prj.iyinghun.platform.sdk.ui;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
	private UpdateDialog owner;
	ConfirmClickListener(UpdateDialog owner) {
		this.owner = owner;
	}
	
	public void onClick(View v)
	{
		//下载APK文件
		owner.downloadApk();
		
	}
}
