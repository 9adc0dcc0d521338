package prj.iyinghun.platform.sdk.ui;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
	private UpdateDialog owner;
	ConfirmClickListener(UpdateDialog m) {
		this.owner = m;
	}
	
	public void onClick(View v)
	{
		//下载APK文件
		owner.downloadApk();
		
	}
}
