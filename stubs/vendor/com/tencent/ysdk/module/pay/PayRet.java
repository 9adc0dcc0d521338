// Stand-in for the Tencent YSDK used in builds and tests: the recharge result; not shipped with the product.
package com.tencent.ysdk.module.pay;

/**
 * Result of a recharge. With {@code ret} 0, {@code payState} says the outcome (0 paid, 1 not paid);
 * otherwise {@code flag} gives the error.
 */
public class PayRet {
    public int ret;
    public int payState;
    public int flag;
}
