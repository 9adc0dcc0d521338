// Stand-in for the Tencent YSDK used in builds and tests: a user's profile; not shipped with the product.
package com.tencent.ysdk.module.user;

/**
 * Profile of one user, as listed in {@link UserRelationRet#persons}.
 */
public class PersonInfo {
    public String nickName;
    public String openId;
    public String userId;
    public String gender;
    public String pictureSmall;
    public String pictureMiddle;
    public String pictureLarge;
    public String province;
    public String city;
    public String country;
}
