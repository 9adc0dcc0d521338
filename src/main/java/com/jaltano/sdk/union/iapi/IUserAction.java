package com.jaltano.sdk.union.iapi;

/**
 * 账号操作接口：登录、注册、短信验证码、密码与手机绑定
 */
public interface IUserAction {

    /**
     * 用户名密码登录
     */
    void login(String userName, String password, ICallback callback);

    /**
     * 切换账号
     */
    void switchAccount();

    /**
     * 登出
     */
    void logout();

    /**
     * 注册
     */
    void signUp(String userName, String password, boolean isQuickSignUp, ICallback callback);

    /**
     * 退出注册
     */
    void quitSignUp(ICallback callback);

    /**
     * 获取快速注册的用户名与密码
     */
    void getQuickSignUpInfo(ICallback callback);

    /**
     * 获取短信验证码
     * @param phone 手机号
     * @param type 验证码用途
     */
    void requestSMSCode(String phone, String type, ICallback callback);

    /**
     * 短信验证
     */
    void validateSMSCode(String phone, String smsCode, ICallback callback);

    /**
     * 重置密码
     */
    void resetPassword(String phone, String smsCode, String newPassword, ICallback callback);

    /**
     * 手机号登录
     */
    void telNumLogin(String phone, String smsCode, ICallback callback);

    /**
     * 手机号注册
     */
    void telNumReg(String phone, String smsCode, ICallback callback);

    /**
     * 绑定手机
     * @param user 用户名
     * @param phone 手机号
     * @param code 短信验证码
     */
    void bindTel(String user, String phone, String code, ICallback callback);
}
