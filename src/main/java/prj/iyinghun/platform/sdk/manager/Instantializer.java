/*
 * Builds the runtime ChannelAPI. instantialize wraps a new YSDK_YingHunSDK in ChannelAPIImp, whose
 * base constructor stores it in ChannelAPI's three static fields. The wrapper overrides no
 * ChannelAPI method, so calls reach the implementation only through those fields' getters or
 * mChannelImp.
 */
package prj.iyinghun.platform.sdk.manager;

import prj.iyinghun.platform.sdk.ysdk.YSDK_YingHunSDK;

public class Instantializer {
	public static ChannelAPI instantialize(){
		return new ChannelAPIImp(new YSDK_YingHunSDK());
	}
	
	public static abstract class SingleSDKInstantializer<T extends ChannelAPI> extends ChannelAPI{
		protected  T mChannelImp;
		
		public SingleSDKInstantializer(T t){
			mChannelImp = t;
			// The fields are static, so each new wrapper replaces the implementation that every
			// ChannelAPI getter returns.
			iAppStatus = mChannelImp;
			iUpdate = mChannelImp;
			iYH_Update = mChannelImp;
		}
	}

	public static class ChannelAPIImp extends SingleSDKInstantializer<YSDK_YingHunSDK>{
		public ChannelAPIImp(YSDK_YingHunSDK ysdkYingHunSDK) {
			super(ysdkYingHunSDK);
		}
	}

}
