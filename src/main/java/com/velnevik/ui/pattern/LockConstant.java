/*
 * String constants shared by the lock feature: two broadcast action names, the password-type codes
 * "0", "1" and "2" for gesture, number and dynamic passwords, and a bundle key.
 * LockCache.getLockPwdType returns the first two codes.
 */
package com.velnevik.ui.pattern;

public class LockConstant {

    /**
     * 设置手势密码广播action
     */
    public static final String SET_LOCK_ACTION = "com.velnevik.icolleague2.pattern.SET_LOCK_ACTION";

    /**
     * 验证是否是同一个人
     */
    public static final String UN_LOCK_ACTION = "com.velnevik.icolleague2.pattern.UNLOCK_VERIFY_ACTION";
    /**
     * 手势密码
     */
    public static final String LOCK_CACHE_JQ_GESTURES = "0";
    /**
     * 数字密码
     */
    public static final String LOCK_CACHE_JQ_NUM = "1";
    /**
     * 动态密码
     */
    public static final String LOCK_CACHE_JQ_DYNAMIC = "2";

    public static final String BUNDLE_IS_RESET_LOCK = "BUNDLE_IS_RESET_LOCK";

}
