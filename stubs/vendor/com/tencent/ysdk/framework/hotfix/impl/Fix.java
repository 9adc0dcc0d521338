// Stand-in for the Tencent YSDK used in builds and tests: the hotfix marker class; not shipped with the product.
package com.tencent.ysdk.framework.hotfix.impl;

/**
 * Marker class; only its class literal is used.
 */
public class Fix {
}
