/*
 * Holds the endpoint that login tokens are posted to.
 */
package prj.iyinghun.platform.sdk.ysdk;

public class YSDK_COMMON_URL {

    public static final String UP_TOKEN = "https://oauth.gamesdk.example/account/uptoken";
}
