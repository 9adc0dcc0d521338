/*
 * Declares an app-side SDK contract in which init, login, the login response, logout, pay and exit
 * each report their outcome through an ICallback. Two nested interfaces cover pushing role info on
 * login or update, and reading the app key, pay sign and channel values.
 */
package com.jaltano.h5sdk.iapi;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.iapi.ICallback;

public interface IAppStatus {

	public void init(int orientation, boolean isDebug, ICallback callback);
	public void login(ICallback callback);
	public void onLoginRsp(String userInfo, ICallback callback);
	public void logout(ICallback callback);
	public void pay(HashMap<String, Object> params, ICallback callback);
	public void exit(ICallback callback);

	public interface Update {
		public void onLoginRoleInfo(HashMap<String, Object> params);
		public void onUpdateRoleInfo(HashMap<String, Object> params);
	}

	public interface GameInfo {
		public String getAppKey();
		public String getPaySign();
		public String getJHChannel();
	}
}
