/*
 * Runs each group job through the request tools the group screens use. The owner sends with
 * ChatTestServer.request, which returns a reply of the given MSG type; chat.server.act sends the
 * same kind of message as another user and returns that user's replies. Results are checked in
 * three places: the reply flag; the app's databases, polled with waitFor because pushes are
 * processed asynchronously; and the notices the server queued for a user, read back with last. The
 * level, bean and discussion helpers turn database rows and notice JSON into values a test can
 * compare.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.cmp.message.controller.impl.ICMessageController;
import com.velnevik.icolleague2.cmp.message.model.CommandType;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer;
import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.impl.DiscussControlNetService;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MessageRecord;
import com.velnevik.icolleague2.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer.request;
import static com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The group jobs as the group screens send them, logged in as the owner of 研发群 (c2001: Zhang San
 * owner; Li Si, 陈静, 王芳 members); the other users act through the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatRequestsTest {

    private ChatTestServer chat;

    @Before
    public void logIn() throws Exception {
        chat = new ChatTestServer(ChatTestServer.freePort()).startServer().startClient();
        chat.waitForInit();
        // The message controller is set on ICContext before login, so it is in place when pushes
        // start arriving.
        ICContext.getInstance().setMessageController(ICMessageController.getInstance(RuntimeEnvironment.getApplication()));
        chat.login("ZHANGSAN", "123456");
    }

    @After
    public void tearDown() throws Exception {
        chat.stop();
    }

    @Test
    public void aRenameReachesEveryMemberAnEmptyNameIsRefusedAndPinningIsOwn() throws Exception {
        // titleBuilder wraps the new name into a modify request for c2001.
        Message answer = request(ChatRoomDetailRequestTool.buildModifyReqMessage("c2001", ChatRoomDetailRequestTool.titleBuilder("研发一群")), MSG.ModifyChat_Response);
        assertTrue(answer.getResponse().getResultFlag());
        // The reply comes first. The local title changes only when the resulting push is
        // processed, hence the wait.
        waitFor(() -> "研发一群".equals(ChatDBUtil.getInstance().queryChatRoomById("c2001").getTitle()), 10000);
        // The other members get a ChangeTitle notice whose content is the chat id and the new
        // title as JSON; u1002 is checked for them.
        assertEquals("{\"chatId\":\"c2001\",\"value\":\"研发一群\"}", last("u1002", MessageRecord.Type.ChangeTitle).getContent());

        // The server refuses a blank name " " with a false flag.
        assertFalse(request(ChatRoomDetailRequestTool.buildModifyReqMessage("c2001", ChatRoomDetailRequestTool.titleBuilder(" ")), MSG.ModifyChat_Response)
                .getResponse().getResultFlag());
        // a member may not rename a group
        assertFalse(chat.server.act("u1004", ChatRoomDetailRequestTool.buildModifyReqMessage("c2001", ChatRoomDetailRequestTool.titleBuilder("x")))
                .get(0).getResponse().getResultFlag());

        // Pinning with topBuilder(1) affects only the owner's own view. The local isTop becomes 1,
        // no ChangeTop notice goes to u1002, and the title is untouched.
        request(ChatRoomDetailRequestTool.buildModifyReqMessage("c2001", ChatRoomDetailRequestTool.topBuilder(1)), MSG.ModifyChat_Response);
        waitFor(() -> ChatDBUtil.getInstance().queryChatRoomById("c2001").isTop() == 1, 10000);
        assertEquals(null, last("u1002", MessageRecord.Type.ChangeTop));
        assertEquals("研发一群", ChatDBUtil.getInstance().queryChatRoomById("c2001").getTitle());
    }

    @Test
    public void theOwnerMakesAnAdminAndRemovesAMember() throws Exception {
        // The sequence comes from SequenceContext and is handed to the tool. The reply carries one
        // more, so a request with seq 7 is answered with 8.
        int seq = SequenceContext.getInstance().getNextRequestSequence();
        Message answer = request(ManageChatMemberRequestTool.buildRequestBuild(ManageChatMemberType.SetAdmin, "u1002", "c2001", seq), MSG.ManageChatMember_Response);
        assertEquals(seq + 1, answer.getSequence());
        // Level 2 means admin, per the scale that level reads.
        waitFor(() -> level("c2001", "u1002") == 2, 10000);

        request(ManageChatMemberRequestTool.buildRequestBuild(ManageChatMemberType.KickMember, "u1005", "c2001",
                SequenceContext.getInstance().getNextRequestSequence()), MSG.ManageChatMember_Response);
        // Level 0 means the member row is gone from the app's database.
        waitFor(() -> level("c2001", "u1005") == 0, 10000);
        // The removed member's KickChat notice names only the chat.
        assertEquals("{\"chatId\":\"c2001\"}", last("u1005", MessageRecord.Type.KickChat).getContent());
        // an admin may not remove the owner
        assertFalse(chat.server.act("u1002", ManageChatMemberRequestTool.buildRequestBuild(ManageChatMemberType.KickMember, "u1001", "c2001", 3))
                .get(0).getResponse().getResultFlag());
    }

    @Test
    public void ownershipPassesWhenTheNewOwnerAccepts() throws Exception {
        // Transfer only sends a request. The reply's info is a notice text, and the owner keeps
        // level 1 until the new owner accepts.
        Message answer = request(TransferChatRequestTool.buildTransferChatRequest("c2001", "u1002"), MSG.TransferChat_Response);
        assertEquals("已发送转让请求", answer.getResponse().getTransferChat().getInfo());
        assertEquals(1, level("c2001", "u1001"));

        // The request reaches u1002 as a Transfer_Chat notice. Its JSON content parses into a
        // MessageIndicationBean, and the accept must name that bean's id.
        MessageIndicationBean notice = bean(last("u1002", MessageRecord.Type.Transfer_Chat).getContent());
        assertEquals("Zhang San请你成为群「研发群」的群主", notice.getDisp());
        assertTrue(chat.server.act("u1002", InterActiveRequestTool.buildRequestMessage(notice.getId(), MessageRecord.MessageStatus.Accept))
                .get(0).getResponse().getResultFlag());
        // After acceptance the levels swap: u1002 becomes owner (1) and the old owner drops to
        // member (3), not admin.
        waitFor(() -> level("c2001", "u1002") == 1 && level("c2001", "u1001") == 3, 10000);
        // the old owner is told among his system notices
        waitFor(() -> MessageDBUtil.getInstance().querySysMessageList().size() == 1, 10000);
        assertEquals("Li Si已同意群「研发群」的转让", bean(MessageDBUtil.getInstance().querySysMessageList().get(0).getContent()).getDisp());
    }

    @Test
    public void aMemberQuitsTheOwnerMayNotAndDissolvesIt() throws Exception {
        // The owner's own quit is refused; the owner has to dissolve the group instead.
        assertFalse(request(QuitChatRequestTool.BuildQuitChatRequest("c2001"), MSG.QuitChat_Response).getResponse().getResultFlag());
        chat.server.act("u1004", QuitChatRequestTool.BuildQuitChatRequest("c2001"));
        // A member's quit, sent through the server, removes that member's row from the owner's
        // member list.
        waitFor(() -> level("c2001", "u1004") == 0, 10000);

        // Dissolving sends members a Dissolve_Chat notice, and the server then reports the chat's
        // status as 0 when u1002 fetches it.
        assertTrue(request(DissolveChatRequestTool.buildDissolveChatRequestMessage("c2001"), MSG.DissolveChat_Response).getResponse().getResultFlag());
        assertEquals(MessageRecord.Type.Dissolve_Chat, last("u1002", MessageRecord.Type.Dissolve_Chat).getType());
        assertEquals(0, chat.server.act("u1002", GetChatRequestTool.buildGetChatRequestMessage("c2001", 0)).get(0)
                .getResponse().getGetChat().getChat().getStatus());
    }

    @Test
    public void aJoinRequestReachesTheOwnerWhoAcceptsItOnce() throws Exception {
        // u1006 applies with a greeting. The owner receives it as a system message, not inside the
        // chat.
        assertTrue(chat.server.act("u1006", AddGroupRequstTool.addGroup("c2001", "我是赵磊")).get(0).getResponse().getResultFlag());
        waitFor(() -> MessageDBUtil.getInstance().querySysMessageList().size() == 1, 10000);
        MessageUiVo notice = MessageDBUtil.getInstance().querySysMessageList().get(0);
        // CommandType.APPLY marks the system message as a join application. Its JSON content
        // carries the id that the answer must name.
        assertEquals(CommandType.APPLY, notice.getCommandType());
        MessageIndicationBean apply = bean(notice.getContent());
        assertEquals("赵磊申请加入群「研发群」：我是赵磊", apply.getDisp());

        // Accepting makes u1006 a member (3) and sends him both a JoinChat notice and a Notify
        // text.
        Message answer = request(InterActiveRequestTool.buildRequestMessage(apply.getId(), MessageRecord.MessageStatus.Accept), MSG.InterActive_Response);
        assertEquals("已同意", answer.getResponse().getInterActive().getInfo());
        waitFor(() -> level("c2001", "u1006") == 3, 10000);
        assertEquals("c2001", bean(last("u1006", MessageRecord.Type.JoinChat).getContent()).getChatId());
        assertEquals("Zhang San已同意你加入群「研发群」的申请", bean(last("u1006", MessageRecord.Type.Notify).getContent()).getDisp());
        // A second answer to the same application, even a refusal, gets a false flag, so each
        // application is settled once.
        assertFalse(request(InterActiveRequestTool.buildRequestMessage(apply.getId(), MessageRecord.MessageStatus.Refused), MSG.InterActive_Response)
                .getResponse().getResultFlag());
    }

    @Test
    public void aGroupInvitesByNoticeADiscussionAddsAtOnce() throws Exception {
        ContactVo zhao = new ContactVo();
        zhao.setContactId("u1006");
        // In a group, adding a contact only sends an invitation. The level stays 0 until the
        // invitee accepts his Invit notice.
        assertTrue(request(AddMemberRequestTool.buildRequestBuild("c2001", new ArrayList<ContactVo>(Arrays.asList(zhao))), MSG.AddMember_Response)
                .getResponse().getResultFlag());
        assertEquals(0, level("c2001", "u1006"));
        chat.server.act("u1006", InterActiveRequestTool.buildRequestMessage(bean(last("u1006", MessageRecord.Type.Invit).getContent()).getId(),
                MessageRecord.MessageStatus.Accept));
        waitFor(() -> level("c2001", "u1006") == 3, 10000);

        // Creates a discussion with u1002. Its id is read from the first local room of chat type 4
        // once that room exists.
        new DiscussControlNetService().sendDiscussChatRequest(Arrays.asList("u1002"));
        waitFor(() -> discussion() != null, 10000);
        String discussion = discussion();
        ContactVo liu = new ContactVo();
        liu.setContactId("u1007");
        // In a discussion the same add request makes the contact a member (3) at once, with no
        // invitation.
        request(AddMemberRequestTool.buildRequestBuild(discussion, new ArrayList<ContactVo>(Arrays.asList(liu))), MSG.AddMember_Response);
        waitFor(() -> level(discussion, "u1007") == 3, 10000);
    }

    @Test
    public void aMessageDeletedOnTheServerLeavesTheApp() throws Exception {
        // post returns the new message's id. waitFor takes the boolean from queryMessageById
        // directly.
        String msgId = chat.server.post("u1002", "c2001", "发错了");
        waitFor(() -> MessageDBUtil.getInstance().queryMessageById(msgId), 10000);
        // only its sender or a manager may delete it
        assertFalse(chat.server.act("u1004", DeleteMessageRequestTool.buildDeleteMessageRequestMessage("c2001", Arrays.asList(msgId)))
                .get(0).getResponse().getResultFlag());
        // The sender rescinds the message, and the removal is then pushed to the app.
        assertTrue(chat.server.act("u1002", RescindMessageRequestTool.buildRescindMessageRequestMessage("c2001", msgId))
                .get(0).getResponse().getResultFlag());
        // deleted, then announced to the screens (from the connection's thread)
        String action = Constants.getClearMessageAction(RuntimeEnvironment.getApplication());
        // The broadcast list is copied before streaming because the connection's thread can add
        // intents while the test iterates.
        waitFor(() -> new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()).stream()
                .anyMatch(i -> action.equals(i.getAction()) && i.getStringArrayListExtra("msgIds").contains(msgId)), 10000);
        // Once the clear broadcast has gone out, the message row is gone from the database.
        assertFalse(MessageDBUtil.getInstance().queryMessageById(msgId));
    }

    @Test
    public void aMeetingNoticeReachesTheMeetingController() throws Exception {
        // A started activity gives the meeting controller a screen to show its dialog on.
        Robolectric.buildActivity(Activity.class).setup();
        // a rich-text message (text with an attachment) of the meeting service
        chat.server.act("u1002", ChatSayRequestTool.buildRequestMessage(
                "{\"type\":\"xiaoyu\",\"title\":\"周会\",\"content\":\"会议号 9001\"}", "t1", "c2001", "a1"));
        // The dialog's title and message come from the title and content fields of the rich-text
        // JSON.
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("周会", ((TextView) dialog.findViewById(R.id.custom_dialog_title)).getText().toString());
        assertEquals("会议号 9001", ((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString());
    }

    /**
     * The loop returns on its first element, so this yields the chat id of the first room of chat
     * type 4, or null while there is none.
     */
    private String discussion() {
        for (com.velnevik.icolleague2.cmp.message.model.ChatRoomVo room : ChatDBUtil.getInstance().queryListByChatType(4)) {
            return room.getChatId();
        }
        return null;
    }

    /**
     * Scans every notice the server queued for userId and keeps the last one of the given type, or
     * null if there is none.
     */
    private MessageRecord last(String userId, MessageRecord.Type type) {
        MessageRecord found = null;
        for (MessageRecord r : chat.server.notices(userId)) {
            if (r.getType() == type) {
                found = r;
            }
        }
        return found;
    }

    /**
     * Parses a notice's JSON content into a MessageIndicationBean, with a new Gson on each call.
     */
    private static MessageIndicationBean bean(String content) {
        return new Gson().fromJson(content, MessageIndicationBean.class);
    }

    /** The member level the app keeps (1 owner, 2 admin, 3 member), 0 when he is not a member. */
    private static int level(String chatId, String userId) {
        // This is a linear scan over the chat's member rows in the app's database, matching
        // contact ids with equals.
        for (ChatMemberEntity m : ChatMemberDBUtil.getInstance().queryChatMemberList(chatId)) {
            if (m.getContactId().equals(userId)) {
                return m.getLevel().getValue();
            }
        }
        return 0;
    }
}
