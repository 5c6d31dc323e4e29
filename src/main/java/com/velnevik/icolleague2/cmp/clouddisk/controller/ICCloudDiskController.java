/*
 * Single-method contract for logging in to the cloud disk from an activity.
 */
package com.velnevik.icolleague2.cmp.clouddisk.controller;

import android.app.Activity;

/**
 * 类描述：云盘组件控制器（未接入云盘组件时为空）<br>
 */
public interface ICCloudDiskController {

    void loginCloudDisk(Activity activity);
}
