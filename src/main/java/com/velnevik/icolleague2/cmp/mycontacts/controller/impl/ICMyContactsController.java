/*
 * Lazily created singleton implementing the contacts controller; each get method returns an
 * explicit Intent for one activity class without starting it, leaving extras and the startActivity
 * call to the caller. convertDataByChatVo turns a chat room into a search row.
 */
package com.velnevik.icolleague2.cmp.mycontacts.controller.impl;

import android.app.Activity;
import android.content.Intent;

import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;
import com.velnevik.icolleague2.cmp.mycontacts.activity.AddFriendActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ChoseMemberActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactsDetailActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.TransmitContactsActivity;
import com.velnevik.icolleague2.cmp.mycontacts.bean.SearchBean;
import com.velnevik.icolleague2.cmp.mycontacts.controller.IMyContactsController;

import java.util.List;

public class ICMyContactsController implements IMyContactsController {
    private static ICMyContactsController instance;

    private ICMyContactsController() {
    }

    /**
     * synchronized keeps two threads from each building an instance on the first call.
     */
    public static synchronized ICMyContactsController getInstance() {
        if (instance == null) {
            instance = new ICMyContactsController();
        }
        return instance;
    }

    @Override
    public void openDepartmentActivity(Intent intent) {
    }

    @Override
    public Intent getChoiceContactsActivity(Activity mActivity) {
        return  new Intent(mActivity,ChoseMemberActivity.class);
    }

    @Override
    public Intent getTransmitActivity(Activity mActivity) {
        return  new Intent(mActivity,TransmitContactsActivity.class);
    }

    @Override
    public Intent getContactActivity(Activity mActivity) {
        return new Intent(mActivity,ContactsDetailActivity.class);
    }

    @Override
    public Intent getAddFriendActivity(Activity mActivity) {
        return new Intent(mActivity,AddFriendActivity.class);
    }

    /**
     * Builds a search row of source type 3 whose userId carries the chat id and whose phone,
     * department and department id are empty, so SearchPersonAdapter hides its call button and
     * loads the chat head image; frist decides whether the row shows its section heading.
     */
    private SearchBean convertDataByChatVo(ChatRoomVo obj, Boolean frist) {
        SearchBean data = new SearchBean();
        data.userId = obj.getChatId();
        data.cellphone = "";
        data.userName = obj.getTitle();
        data.deptName = "";
        data.deptId = "";
        data.searchType = 3;
        data.isfrist = frist;

        return data;
    }
    @Override
    public void updateNetSearchResp(List<ChatRoomVo> chatRoomVoList) {


    }

}
