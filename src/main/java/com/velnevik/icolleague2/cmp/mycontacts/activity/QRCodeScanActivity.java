package com.velnevik.icolleague2.cmp.mycontacts.activity;

import com.velnevik.icolleague2.base.BaseActivity;

/** 扫描二维码 */
public class QRCodeScanActivity extends BaseActivity {
}
