// Stand-in for the Tencent YSDK used in builds and tests: the sign-in listener; not shipped with the product.
package com.tencent.ysdk.module.user;

/**
 * Receives sign-in, wake-up and relation results on the main thread.
 */
public interface UserListener {

    void OnLoginNotify(UserLoginRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(UserRelationRet ret);
}
