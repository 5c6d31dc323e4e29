/*
 * Holds the intent extra keys and the image-picker request code that the browser plugins use, such
 * as OA_URL and SELECT_PIC.
 */
package com.velnevik.icolleague2.browser.constant;

public class BundleConstant {
    public static final String OA_URL = "OA_URL";
    public static final String OA_NAME = "OA_NAME";
    /**Intent startActivityForResult requestCode*/
    public static final int SELECT_PIC = 1010;
    /**Intent传值APPID*/
    public static final String OA_APPID = "OA_APPID";
    public static final String OA_INSTALL_URL = "OA_INSTALL_URL";
}
