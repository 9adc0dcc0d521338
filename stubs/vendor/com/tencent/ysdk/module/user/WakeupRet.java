// Stand-in for the Tencent YSDK used in builds and tests: the wake-up result; not shipped with the product.
package com.tencent.ysdk.module.user;

/**
 * Wake-up result (no fields are read).
 */
public class WakeupRet {
}
