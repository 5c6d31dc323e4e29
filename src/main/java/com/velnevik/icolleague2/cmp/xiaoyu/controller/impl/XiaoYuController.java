package com.velnevik.icolleague2.cmp.xiaoyu.controller.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.velnevik.icolleague2.cmp.xiaoyu.controller.ICXiaoYuController;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.CustomDialog;

import org.json.JSONObject;

/**
 * 小鱼组件控制器。The meeting service and its SDK are outside the app: this is a plain stand-in for
 * their side (no SDK to start, no meeting to call or create, no invite screen), and shows the meeting
 * notices the chat server pushes on the screen in front.
 */
public class XiaoYuController implements ICXiaoYuController {

    @Override
    public Intent getXiaoYuInviteMmembersIntent(Context context) {
        return null;
    }

    @Override
    public void initXiaoYuSDK(Context context) {
    }

    @Override
    public void onCallMeetingByNoLogin(Context context, String number) {
    }

    /** Shows the notice ({"type":"xiaoyu", "title", "content"...}) over the screen in front, if one is open. */
    @Override
    public void onShowMeetingNoticeDialog(Context context, final String content) {
        // Posted to the main thread because the push may arrive on another thread and dialogs must
        // be shown on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity front = null;
                // The last non-finishing activity in activitySet's iteration order is used.
                for (Activity activity : ConfigUtil.getInst().activitySet) {
                    if (!activity.isFinishing()) {
                        front = activity;
                    }
                }
                // With no open activity the notice is dropped.
                if (front == null) {
                    return;
                }
                String title = "会议通知";
                String text = content;
                // Content that is not JSON is shown whole under the default title; a JSON notice
                // lacking title or content keeps those defaults.
                try {
                    JSONObject notice = new JSONObject(content);
                    title = notice.optString("title", title);
                    text = notice.optString("content", content);
                } catch (Exception e) {
                }
                new CustomDialog.Builder(front).setTitle(title).setMessage(text)
                        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
    }

    @Override
    public boolean hasConfigXiaoYuService() {
        // Always false, so callers treat the meeting service as not configured.
        return false;
    }

    @Override
    public void onCreateMeeting(Context context, String number, String description, boolean isCall) {
    }
}
