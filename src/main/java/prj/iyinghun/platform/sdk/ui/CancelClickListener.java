/*
 * Closes the owner UpdateDialog first. For type 1 it then finishes the init activity and kills
 * this process; for any other type it reports Constants.Server.ENTER_GAME through the owner's
 * callback.
 */
package prj.iyinghun.platform.sdk.ui;

import android.view.View;

import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.manager.YH_Common;

final class CancelClickListener implements View.OnClickListener {
	private UpdateDialog owner;
	CancelClickListener(UpdateDialog owner) {
		this.owner = owner;
	}
	
	public void onClick(View v)
	{
		owner.dismissDialog();
		
		if(owner.type == 1)
		{
			YH_Common.getInitActivity().finish();
			// finish() alone leaves the process running, so the process is also killed to end the
			// app.
			final int pid = android.os.Process.myPid();
			if(pid != 0)
			android.os.Process.killProcess(pid);
		}
		else 
		{
			owner.callback.onFinished(Constants.Server.ENTER_GAME,null);
		}
	}
}
