// Stand-in for the Tencent YSDK used in builds and tests: the relation query result; not shipped with the product.
package com.tencent.ysdk.module.user;

import java.util.Vector;

/**
 * Result of a relation query: status, message, platform number and the persons found.
 */
public class UserRelationRet {
    public int flag;
    public String msg;
    public int platform;
    public Vector<PersonInfo> persons;
}
