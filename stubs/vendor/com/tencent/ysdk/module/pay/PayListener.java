// Stand-in for the Tencent YSDK used in builds and tests: the recharge listener; not shipped with the product.
package com.tencent.ysdk.module.pay;

/**
 * Receives the result of a recharge on the main thread.
 */
public interface PayListener {

    void OnPayNotify(PayRet ret);
}
