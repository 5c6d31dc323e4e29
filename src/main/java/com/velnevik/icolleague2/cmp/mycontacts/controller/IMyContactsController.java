/*
 * Contract for the contacts module's navigation and search hooks: each get method builds an Intent
 * for one screen from a caller activity, and the others take a chat room list or an intent.
 */
package com.velnevik.icolleague2.cmp.mycontacts.controller;

import android.app.Activity;
import android.content.Intent;

import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;

import java.util.List;

public interface IMyContactsController {
    void updateNetSearchResp(List<ChatRoomVo> chatRoomVoList);
    Intent getChoiceContactsActivity(Activity mActivity);
    Intent getTransmitActivity(Activity mActivity);
    Intent getContactActivity(Activity mActivity);
    Intent getAddFriendActivity(Activity mActivity);

    void openDepartmentActivity(Intent intent);
}
