// Stand-in for the Tencent YSDK used in builds and tests: the sign-in platforms; not shipped with the product.
package com.tencent.ysdk.framework.common;

/**
 * Sign-in platforms. {@code ordinal()} is the platform number carried in {@code UserLoginRet.platform}.
 */
public enum ePlatform {
    None, WX, QQ, Guest
}
