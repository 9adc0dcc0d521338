package com.jaltano.h5sdk.iapi;

import java.util.HashMap;

/**
 * Account and payment operations, each reporting its result through the given callback.
 */
public interface IAppStatus {

	public void init(int orientation, boolean isDebug, H5ICallback callback);
	public void login(H5ICallback callback);
	public void onLoginRsp(String userInfo, H5ICallback callback);
	public void logout(H5ICallback callback);
	public void pay(HashMap<String, Object> params, H5ICallback callback);
	public void exit(H5ICallback callback);

	/**
	 * Receives role data as key-value maps when a role logs in or changes.
	 */
	public interface Update {
		public void onLoginRoleInfo(HashMap<String, Object> params);
		public void onUpdateRoleInfo(HashMap<String, Object> params);
	}

	/**
	 * Read-only source of the app key, payment signature and channel identifier.
	 */
	public interface GameInfo {
		public String getAppKey();
		public String getPaySign();
		public String getJHChannel();
	}
}
