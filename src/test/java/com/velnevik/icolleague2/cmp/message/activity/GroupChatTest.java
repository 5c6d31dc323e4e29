/*
 * Robolectric tests that drive the group and discussion screens end to end against ChatTestServer.
 * Each test logs a user in, opens activities through tracked controllers, taps views, and then
 * waits on either the server's request log or the local SQLite tables. Users are switched by
 * logout then login, and logout destroys every tracked screen first. A started activity is never
 * launched by Robolectric itself, so the tests pop each started intent with next, open it
 * explicitly, and feed results back with receiveResult. Server effects are checked by counting
 * logged request lines such as "modifychat u1001 <chatId>".
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.request.QuitChatRequestTool;
import org.robolectric.shadows.ShadowDialog;
import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;
import com.velnevik.icolleague2.common.MainActivity;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.message.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Groups and discussions managed from their screens, against the replacement chat server. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /**
     * Replaced by a fresh server in each setUp. Its login and logout switch the current user, and
     * its server field exposes the request log and act(...), which sends a request as another
     * user.
     */
    private ChatTestServer chat;
    /**
     * Controllers of the activities opened through open, in opening order. tearDown, logout and
     * close take them through pause, stop and destroy, so no screen outlives the user or test that
     * opened it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        chat = ChatTestServer.startForScreens();
    }

    @After
    public void tearDown() throws Exception {
        // Screens are destroyed before the server stops, while they can still reach it.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        chat.stop();
    }

    /**
     * Destroys and forgets every open screen, then logs out, so the next login starts with none of
     * the previous user's activities. tearDown does not clear the list because JUnit discards the
     * test instance after each test.
     */
    private void logout() throws Exception {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        opened.clear();
        chat.logout();
    }

    private <T extends Activity> T open(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<T> cls;
        try {
            // Unchecked cast: the caller's expected type must match the intent's component class,
            // or a ClassCastException surfaces at the call site. An intent without an explicit
            // component fails here with a NullPointerException.
            cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // setup() runs create, start, postCreate, resume and visible, so the returned activity has
        // laid-out views that can be tapped.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The message tab's header button opens the slide menu, as a finger does. */
    private static void openMenu(MainActivity main) {
        // The button is looked up inside main_frame_content, so the message tab's header is hit
        // rather than another view with the same id elsewhere in the main layout.
        Touches.tap(main.findViewById(R.id.main_frame_content).findViewById(R.id.header_bar_btn_more));
        // Advances the main looper 500 ms of fake time so the menu's opening work has run before
        // the caller taps an item.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The view scrolled into its screen, as a finger scrolls to it. */
    private static View scrolledTo(View v) {
        // Runs pending layout first so getWidth and getHeight are real. It then asks the parents
        // to scroll the whole view into sight at once, without animation.
        ShadowLooper.idleMainLooper();
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        return v;
    }

    /**
     * Runs queued main-thread work so a startActivity posted by a click handler has happened, then
     * pops one recorded intent. Each call consumes one intent, so calls must follow the order in
     * which screens were started.
     */
    private static Intent next(Activity from) {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("nothing started from " + from);
        }
        return next;
    }

    /**
     * Fails with ClassCastException if the id is not a TextView, and with NullPointerException if
     * the view is absent.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The id of the last chat the server created. */
    private String lastCreated() {
        // Scans the whole log and keeps the third space-separated token of the last "createchat "
        // line; for example, "createchat a b" yields "b". It returns null when no chat has been
        // created yet, which createGroup's wait tolerates.
        String id = null;
        for (String line : chat.server.store().log()) {
            if (line.startsWith("createchat ")) {
                id = line.split(" ")[2];
            }
        }
        return id;
    }

    private static ContactVo contact(String id, String name) {
        // Only the id and name are set, which is all the chooser's NAME_LIST results carry in
        // these tests.
        ContactVo vo = new ContactVo();
        vo.setContactId(id);
        vo.setContactName(name);
        return vo;
    }

    /** Types into the name/introduction editor started from a screen and hands its result back. */
    private void edit(Activity from, int requestCode, String value, boolean waitForServer) throws Exception {
        // The editor must already have been started by the caller's preceding tap on from.
        // requestCode is not read, and the result is delivered against the editor's own start
        // intent.
        Intent editIntent = next(from);
        EditGroupNameIntroduceActivity editor = open(editIntent);
        ((EditText) editor.findViewById(R.id.group_name_et)).setText(value);
        Touches.tap(editor.findViewById(R.id.save_group_name_btn));
        // With waitForServer, the editor finishes only after the server replies, so the method
        // polls for up to 10 s. When naming a group that does not exist yet, saving finishes at
        // once.
        if (waitForServer) {
            ChatTestServer.waitFor(editor::isFinishing, 10000);
        }
        assertTrue(editor.isFinishing());
        // Hands the editor's result code and intent back to from, as the framework does on return.
        shadowOf(from).receiveResult(editIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void aGroupIsCreatedFromTheSlideMenuAndRenamedForEveryone() throws Exception {
        // Zhang San appears as u1001 in the server log lines asserted below.
        chat.login("ZHANGSAN", "123456");
        MainActivity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        openMenu(main);
        Touches.tap(main.findViewById(R.id.create_group));
        // the menu closes a moment later
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent createIntent = next(main);
        // IS_CREATE true selects the creation flow of the create screen.
        assertTrue(createIntent.getBooleanExtra("IS_CREATE", false));
        CreateGroupChatActivity create = open(createIntent);

        Touches.tap(create.findViewById(R.id.group_name_ll));
        // Named before the group exists, so no server wait is needed.
        edit(create, 0, "项目攻关群", false);
        assertEquals("项目攻关群", text(create, R.id.group_name_tv));
        Touches.tap(create.findViewById(R.id.group_invite_ll));
        Intent chooser = next(create);
        ArrayList<ContactVo> picked = new ArrayList<ContactVo>();
        picked.add(contact("u1002", "Li Si"));
        picked.add(contact("u1004", "陈静"));
        // Two chosen contacts show as "2人", which excludes the creator. The created group's info
        // later shows "3人", which includes the owner.
        shadowOf(create).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("NAME_LIST", picked));
        assertEquals("2人", text(create, R.id.group_member_num));
        Touches.tap(create.findViewById(R.id.create_group_btn));
        ChatTestServer.waitFor(create::isFinishing, 10000);
        assertEquals("同事群创建成功。", ShadowToast.getTextOfLatestToast());
        // The id comes from the server log and must match the chatId extra of the chat screen
        // opened after creation.
        String chatId = lastCreated();
        Intent chatIntent = next(create);
        assertEquals(chatId, chatIntent.getStringExtra("chatId"));

        // the chat's header opens the group's info, where the owner renames it
        ChatActivity chatScreen = open(chatIntent);
        Touches.tap(chatScreen.findViewById(R.id.header_bar_btn_more));
        GroupChatInfoActivity info = open(next(chatScreen));
        assertEquals("项目攻关群", text(info, R.id.group_name_tv));
        assertEquals("3人", text(info, R.id.group_member_total_tv));
        Touches.tap(info.findViewById(R.id.group_name_ll));
        edit(info, 0, "攻关群", true);
        assertEquals("攻关群", text(info, R.id.group_name_tv));
        // The rename must produce exactly one modifychat request from u1001 for this chat.
        assertEquals(1, chat.count("modifychat u1001 " + chatId));
        // pin it to the top of the chat list
        Touches.tap(info.findViewById(R.id.set_top_togglebtn));
        // Pinning sends a second modifychat for the same chat. The wait also requires the local
        // chat row to store isTop 1.
        ChatTestServer.waitFor(() -> chat.count("modifychat u1001 " + chatId) == 2
                && ChatDBUtil.getInstance().queryChatRoomById(chatId).isTop() == 1, 10000);
        close(info);
        // another group's screen shows that group's own pin state, also after a change
        GroupChatInfoActivity other = info("c2001");
        Touches.tap(other.findViewById(R.id.group_introduce_ll));
        // Request code 1 distinguishes the introduction editor from the name editor; edit passes
        // it through unread.
        edit(other, 1, "研发部的工作群", true);
        assertEquals("研发部的工作群", text(other, R.id.group_introduce_tv));
        assertEquals(false, ((android.widget.CheckBox) other.findViewById(R.id.set_top_togglebtn)).isChecked());

        // Li Si sees the new name
        logout();
        chat.login("LISI", "123456");
        ChatTestServer.waitFor(() -> "攻关群".equals(ChatDBUtil.getInstance().queryChatRoomById(chatId).getTitle()), 10000);
        GroupChatInfoActivity hisInfo = info(chatId);
        assertEquals("攻关群", text(hisInfo, R.id.group_name_tv));
    }

    @Test
    public void anOutsiderFindsASearchableGroupAsksToJoinAndTheOwnerAccepts() throws Exception {
        chat.login("ZHANGSAN", "123456");
        // Created with searchable 2, unlike the value 1 in the other tests, and the keyword search
        // below must find exactly this group.
        String chatId = createGroup("开放交流群", 2);
        logout();

        chat.login("WANGWU", "abc123");
        SearchColleagueListActivity search = open(ICContext.getInstance().getMessageController()
                .getColleagueSearchActivity(RuntimeEnvironment.getApplication()));
        EditText keyword = (EditText) search.findViewById(R.id.search_et);
        keyword.setText("交流");
        // Fires the keyboard's search action, as pressing search on the keyboard does.
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        android.widget.ListView found = (android.widget.ListView) search.findViewById(R.id.msg_lv);
        // Results arrive asynchronously. The poll waits for any row, and the assert then requires
        // exactly one.
        ChatTestServer.waitFor(() -> found.getAdapter().getCount() > 0, 10000);
        assertEquals(1, found.getAdapter().getCount());
        // Lays out the list so row 0 exists as a child view before it is tapped.
        ShadowLooper.idleMainLooper();
        Touches.tap(found, found.getChildAt(0));
        AddGroupChatInfoActivity card = open(next(search));
        assertEquals("开放交流群", text(card, R.id.group_name_tv));
        // This card prints the count with a space, "3 人", unlike the info screen's "3人".
        assertEquals("3 人", text(card, R.id.group_member_total_tv));
        Touches.tap(card.findViewById(R.id.add_group_btn));
        VerifyMsgActivity verify = open(next(card));
        ((EditText) verify.findViewById(R.id.verify_et)).setText("我是销售部的王五");
        // The header's right-hand text sends the join request, seen as one "apply u1003" line for
        // this chat.
        Touches.tap(verify.findViewById(R.id.header_bar_tv_more));
        ChatTestServer.waitFor(() -> chat.count("apply u1003 " + chatId) == 1, 10000);
        logout();

        // the owner accepts from the system notices
        chat.login("ZHANGSAN", "123456");
        android.widget.ListView noticeList = notices();
        assertTrue(((TextView) noticeList.getChildAt(0).findViewById(R.id.sysmsg_tv_message)).getText().toString().contains("Wang Wu"));
        // The status control of the newest notice accepts the request. The local member list then
        // grows to 4: the owner, the two invitees and Wang Wu.
        Touches.tap(noticeList.getChildAt(0).findViewById(R.id.sysmsg_tv_status));
        ChatTestServer.waitFor(() -> chat.count("interactive u1001 Apply accept") == 1, 10000);
        ChatTestServer.waitFor(() -> ChatMemberDBUtil.getInstance().queryChatMemberList(chatId).size() == 4, 10000);
        logout();

        // the requester is a member now and has been told
        chat.login("WANGWU", "abc123");
        // Wang Wu's local chat table receives the group through his login sync.
        ChatTestServer.waitFor(() -> "开放交流群".equals(ChatDBUtil.getInstance().queryChatRoomById(chatId).getTitle()), 10000);
    }

    @Test
    public void aPrivateChatGrowsIntoADiscussionAndTheSlideMenuStartsChats() throws Exception {
        chat.login("ZHANGSAN", "123456");
        // Li Si opened a private chat with Zhang San
        chat.server.act("u1002", com.velnevik.icolleague2.cmp.message.service.request.CreatePrivateChatRequestTool
                .buildCreatePrivateChatRequestMessage("t1", "u1001"));
        // act makes the server handle Li Si's request directly, so the new private chat is the
        // last one created.
        String privateId = lastCreated();
        // Waits until the sync has stored the chat locally with u1002 as its creator.
        ChatTestServer.waitFor(() -> "u1002".equals(ChatDBUtil.getInstance().queryChatRoomById(privateId).getCreaterId()), 10000);
        PrivateChatInfoActivity info = open(new Intent(RuntimeEnvironment.getApplication(), PrivateChatInfoActivity.class).putExtra("chatId", privateId));
        assertEquals("Li Si", text(info, R.id.item_contact_name));
        // pin it, then unpin it again
        android.widget.CheckBox top = (android.widget.CheckBox) info.findViewById(R.id.set_top_togglebtn);
        // Each tap sends one modifychat. The wait also requires the box to be enabled again before
        // the next tap, and two taps leave it unchecked.
        Touches.tap(top);
        ChatTestServer.waitFor(() -> chat.count("modifychat u1001 " + privateId) == 1 && top.isEnabled(), 10000);
        Touches.tap(top);
        ChatTestServer.waitFor(() -> chat.count("modifychat u1001 " + privateId) == 2 && top.isEnabled(), 10000);
        assertEquals(false, top.isChecked());

        // Adding a person from a private chat creates a new discussion of three and finishes this
        // info screen.
        Touches.tap(info.findViewById(R.id.private_info_head_add));
        Intent chooser = next(info);
        ArrayList<ContactVo> picked = new ArrayList<ContactVo>();
        picked.add(contact("u1004", "陈静"));
        shadowOf(info).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("NAME_LIST", picked));
        ChatTestServer.waitFor(info::isFinishing, 10000);
        assertEquals("讨论组创建成功", ShadowToast.getTextOfLatestToast());
        String discussId = lastCreated();
        ChatTestServer.waitFor(() -> ChatMemberDBUtil.getInstance().queryChatMemberList(discussId).size() == 3, 10000);
        // The new chat's stored type must be DISCUSS, not a group.
        assertEquals(com.velnevik.icolleague2.cmp.message.model.ChatType.DISCUSS, ChatDBUtil.getInstance().queryChatRoomById(discussId).getChatType());

        // the slide menu: one contact opens the private chat, two start a discussion
        MainActivity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        openMenu(main);
        Touches.tap(main.findViewById(R.id.create_discuss_group));
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The menu fragment handles the chooser's result itself, so the test calls its
        // onActivityResult directly with request code 20.
        com.velnevik.icolleague2.cmp.message.fragment.SlideMenuFragment menu = (com.velnevik.icolleague2.cmp.message.fragment.SlideMenuFragment)
                main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_right);
        // Consumes the chooser intent the menu started; its result is fed to the fragment below,
        // not through the activity.
        Intent pick = next(main);
        picked.clear();
        picked.add(contact("u1002", "Li Si"));
        // A single contact opens the existing private chat with Li Si instead of creating a chat.
        menu.onActivityResult(20, Activity.RESULT_OK, new Intent().putExtra("NAME_LIST", picked));
        Intent privateChat = next(main);
        assertEquals(ChatActivity.class.getName(), privateChat.getComponent().getClassName());
        assertEquals(privateId, privateChat.getStringExtra("chatId"));
        // With two contacts a new discussion is created. The test waits for lastCreated to move
        // past discussId, then for its 3 members: Zhang San plus the two contacts.
        picked.add(contact("u1005", "王芳"));
        menu.onActivityResult(20, Activity.RESULT_OK, new Intent().putExtra("NAME_LIST", picked));
        ChatTestServer.waitFor(() -> !discussId.equals(lastCreated()), 10000);
        ChatTestServer.waitFor(() -> ChatMemberDBUtil.getInstance().queryChatMemberList(lastCreated()).size() == 3, 10000);
    }

    @Test
    public void anInviteeAcceptsIsRemovedAndAPhoneThatSyncsLaterListsTheRest() throws Exception {
        chat.login("ZHANGSAN", "123456");
        String chatId = createGroup("邀请群", 1);
        GroupChatInfoActivity info = info(chatId);
        Touches.tap(info.findViewById(R.id.group_invite_ll));
        Intent chooser = next(info);
        ArrayList<ContactVo> picked = new ArrayList<ContactVo>();
        picked.add(contact("u1005", "王芳"));
        shadowOf(info).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("NAME_LIST", picked));
        // The server logs the added members as a bracketed list, so one invitee gives "[u1005]".
        ChatTestServer.waitFor(() -> chat.count("addmember u1001 " + chatId + " [u1005]") == 1, 10000);
        logout();

        chat.login("WANGFANG", "123456");
        android.widget.ListView noticeList = notices();
        Touches.tap(noticeList.getChildAt(0).findViewById(R.id.sysmsg_tv_status));
        // Wang Fang's acceptance is logged as "Invit accept".
        ChatTestServer.waitFor(() -> chat.count("interactive u1005 Invit accept") == 1, 10000);
        logout();

        // the inviter's chat list tells him in words, then he removes her
        chat.login("ZHANGSAN", "123456");
        MainActivity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        android.widget.ListView rooms = (android.widget.ListView) main.findViewById(R.id.fragment_message_swipe_listview);
        // Each poll first runs the looper so the chat list can rebind, then looks for the notice
        // text in any visible row.
        ChatTestServer.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < rooms.getChildCount(); i++) {
                if ("王芳已同意你的邀请，加入群「邀请群」".equals(((TextView) rooms.getChildAt(i)
                        .findViewById(R.id.message_fragment_content_tv)).getText().toString())) {
                    return true;
                }
            }
            return false;
        }, 10000);
        ChatTestServer.waitFor(() -> ChatMemberDBUtil.getInstance().queryChatMemberList(chatId).size() == 4, 10000);
        GroupChatInfoActivity ownInfo = info(chatId);
        Touches.tap(ownInfo.findViewById(R.id.group_all_member_ll));
        GroupMemberActivity membersScreen = open(next(ownInfo));
        // The header opens the management dialog, and its delete item puts the list into removal
        // mode.
        Touches.tap(membersScreen.findViewById(R.id.header_bar_tv_more));
        Touches.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_group));
        android.widget.ListView list = (android.widget.ListView) membersScreen.findViewById(R.id.member_list);
        ShadowLooper.idleMainLooper();
        // Row 3 is the fourth listed member; the kick line for u1005 confirms it is Wang Fang.
        Touches.tap(list.getChildAt(3).findViewById(R.id.delete_member_btn));
        ChatTestServer.waitFor(() -> chat.count("kick u1001 " + chatId + " u1005") == 1, 10000);
        logout();

        // Li Si's phone hears of her joining and leaving only now; she is not listed
        chat.login("LISI", "123456");
        // Li Si's phone stores four rows, one for the departed Wang Fang, while his screens show
        // only three members.
        ChatTestServer.waitFor(() -> storedMembers(chatId) == 4, 10000);
        GroupChatInfoActivity hisInfo = info(chatId);
        assertEquals("3人", text(hisInfo, R.id.group_member_total_tv));
        Touches.tap(hisInfo.findViewById(R.id.group_all_member_ll));
        assertEquals("[Zhang San(群主), Li Si, 陈静]", members(open(next(hisInfo))).toString());
    }

    /** Rows stored for a chat, members who left included. */
    private static int storedMembers(String chatId) {
        // Counts raw rows in chatmembertbl for the chat, without whatever filtering
        // queryChatMemberList applies. try-with-resources closes the cursor before the finally
        // closes the database.
        android.database.sqlite.SQLiteDatabase db = com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBManager.getInstance().openDatabase();
        try (android.database.Cursor c = db.rawQuery("select count(*) from chatmembertbl where chat_id = ?", new String[] { chatId })) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBManager.getInstance().closeDatabase();
        }
    }

    /** A group's info screen, opened for its chat. */
    private GroupChatInfoActivity info(String chatId) {
        return open(new Intent(RuntimeEnvironment.getApplication(), GroupChatInfoActivity.class).putExtra("chatId", chatId));
    }

    /** The system notices' list on its screen, once the login's sync brought one. */
    private android.widget.ListView notices() throws Exception {
        // Polls until the login sync has stored a system message. The screen is then opened and
        // laid out, so callers can use child 0.
        ChatTestServer.waitFor(() -> !MessageDBUtil.getInstance().querySysMessageList().isEmpty(), 10000);
        SysInfoListActivity notices = open(new Intent(RuntimeEnvironment.getApplication(), SysInfoListActivity.class));
        ShadowLooper.idleMainLooper();
        return (android.widget.ListView) notices.findViewById(R.id.list);
    }

    /** A's colleague group with Li Si and Chen Jing, made as the create screen makes it. */
    private String createGroup(String title, int searchable) throws Exception {
        // Calls the group net service directly with the member list the create screen would send,
        // skipping the UI.
        ArrayList<ContactVo> members = new ArrayList<ContactVo>();
        members.add(contact("u1002", "Li Si"));
        members.add(contact("u1004", "陈静"));
        MessageBizControl.getInstance().getUiControlBizServiceContext().getGroupControlBizService().getGroupControlNetService()
                .sendGroupChatRequest(title, searchable, false, "一起做项目", "tmp-" + title, members);
        // lastCreated is re-evaluated on each poll. The wait needs both a created chat and its 3
        // stored members: the owner and the two contacts.
        ChatTestServer.waitFor(() -> lastCreated() != null && ChatMemberDBUtil.getInstance().queryChatMemberList(lastCreated()).size() == 3, 10000);
        return lastCreated();
    }

    private static List<String> members(GroupMemberActivity screen) {
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.member_list);
        List<String> names = new ArrayList<String>();
        // Builds every row through the adapter with no recycled view, so rows off screen are
        // included. A visible level is appended in parentheses, as in "Zhang San(群主)".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            TextView level = (TextView) row.findViewById(R.id.member_level);
            names.add(((TextView) row.findViewById(R.id.member_list_name)).getText()
                    + (level.getVisibility() == android.view.View.VISIBLE ? "(" + level.getText() + ")" : ""));
        }
        return names;
    }

    @Test
    public void theOwnerSetsAnAdminAndHandsTheGroupOverThenAMemberQuitsAndTheNewOwnerDissolvesIt() throws Exception {
        chat.login("ZHANGSAN", "123456");
        String chatId = createGroup("交接群", 1);
        GroupChatInfoActivity info = info(chatId);
        Touches.tap(info.findViewById(R.id.group_all_member_ll));
        GroupMemberActivity membersScreen = open(next(info));
        assertEquals("[Zhang San(群主), Li Si, 陈静]", members(membersScreen).toString());
        // manage -> set admin -> tick Li Si
        Touches.tap(membersScreen.findViewById(R.id.header_bar_tv_more));
        // The set-admin item switches the list into selection mode; ticking row 1 (Li Si) sends a
        // level request.
        Touches.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_set_group));
        android.widget.ListView list = (android.widget.ListView) membersScreen.findViewById(R.id.member_list);
        ShadowLooper.idleMainLooper();
        Touches.tap(list.getChildAt(1).findViewById(R.id.choice_member));
        ChatTestServer.waitFor(() -> chat.count("level u1001 " + chatId + " u1002 2") == 1, 10000);
        // Member index 1 must be stored locally with level value 2, matching the logged "u1002 2".
        ChatTestServer.waitFor(() -> ChatMemberDBUtil.getInstance().queryChatMemberList(chatId).get(1).getLevel().getValue() == 2, 10000);
        close(membersScreen);

        // hand the group over to Li Si
        Touches.tap(scrolledTo(info.findViewById(R.id.transfer_group_btn)));
        // The transfer button, scrolled into view, started a member picker.
        GroupMemberActivity pick = open(next(info));
        ShadowLooper.idleMainLooper();
        android.widget.ListView pickList = (android.widget.ListView) pick.findViewById(R.id.member_list);
        // Tapping Li Si's row and confirming sends the transfer. It takes effect only when Li Si
        // accepts, as the toast says.
        Touches.tap(pickList, pickList.getChildAt(1));
        Touches.tap(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive));
        ChatTestServer.waitFor(() -> chat.count("transfer u1001 " + chatId + " u1002") == 1, 10000);
        assertEquals("请等待Li Si接受群转让申请", ShadowToast.getTextOfLatestToast());
        logout();

        // Li Si accepts from the system notices and becomes the owner
        chat.login("LISI", "123456");
        android.widget.ListView noticeList = notices();
        Touches.tap(noticeList.getChildAt(0).findViewById(R.id.sysmsg_tv_status));
        ChatTestServer.waitFor(() -> chat.count("interactive u1002 Transfer_Chat accept") == 1, 10000);
        // After Li Si accepts, the member count stays 3 and his stored level becomes OWNER.
        ChatTestServer.waitFor(() -> ChatMemberDBUtil.getInstance().queryChatMemberList(chatId).size() == 3
                && "OWNER".equals(levelOf(chatId, "u1002")), 10000);
        // The notice list's context is its activity, which is closed before the member leaves.
        close((Activity) noticeList.getContext());

        // Chen Jing leaves from another device: Li Si sees two members
        chat.server.act("u1004", QuitChatRequestTool.BuildQuitChatRequest(chatId));
        // Chen Jing's quit was sent as her through the server; Li Si's local list drops to two.
        ChatTestServer.waitFor(() -> ChatMemberDBUtil.getInstance().queryChatMemberList(chatId).size() == 2, 10000);
        GroupChatInfoActivity hisInfo = info(chatId);
        assertEquals("2人", text(hisInfo, R.id.group_member_total_tv));
        // The dissolve button is shown to the new owner.
        assertEquals(android.view.View.VISIBLE, hisInfo.findViewById(R.id.dissolution_group_btn).getVisibility());
        Touches.tap(scrolledTo(hisInfo.findViewById(R.id.dissolution_group_btn)));
        Touches.tap(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive));
        ChatTestServer.waitFor(hisInfo::isFinishing, 10000);
        assertEquals(1, chat.count("dissolve u1002 " + chatId));
        // The assertion expects the local lookup to yield a room with no chat id once the group is
        // dissolved.
        assertEquals(null, ChatDBUtil.getInstance().queryChatRoomById(chatId).getChatId());
    }

    private static String levelOf(String chatId, String userId) {
        // Returns the member's level name, such as "OWNER", or null when the user is not in the
        // chat.
        for (com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity m : ChatMemberDBUtil.getInstance().queryChatMemberList(chatId)) {
            if (m.getContactId().equals(userId)) {
                return m.getLevel().toString();
            }
        }
        return null;
    }

    private void close(Activity activity) {
        // Iterates over a copy so removing from opened does not throw
        // ConcurrentModificationException. Activities are matched by identity.
        for (ActivityController<?> c : new ArrayList<ActivityController<?>>(opened)) {
            if (c.get() == activity) {
                c.pause().stop().destroy();
                opened.remove(c);
            }
        }
    }
}
