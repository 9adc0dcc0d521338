package prj.iyinghun.platform.sdk.manager;

import prj.iyinghun.platform.sdk.ibn.BN_YingHunSDK;

/**
 * Wires the union (bingniao) adapter. Loaded by name from YH_Common.loadBingniaoChannel.
 */
public class Bn_Instantializer {
    /**
     * The construction installs the BN adapter into ChannelAPI's static hooks.
     */
    public static ChannelAPI instantialize(){
        // The trailing {} makes an anonymous subclass. Each call builds a new BN_YingHunSDK.
        return new Instantializer.SingleSDKInstantializer<BN_YingHunSDK>(new BN_YingHunSDK()){};
    }
}
