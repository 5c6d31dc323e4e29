/*
 * Seeds the chat server as u1002 and then checks, as u1001, the search screen, the "more" list,
 * the per-chat hit list and the chat screen opened at one hit. setUp creates three groups that
 * include u1001 and posts one keyword message in each. It also posts two keyword messages and one
 * other message in c2001, then creates a private chat and posts one keyword message there. It logs
 * in and waits until c2001's two hits are stored locally. Every activity is built through open,
 * which records its controller so tearDown can close them all before stopping the server.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer;
import com.velnevik.icolleague2.cmp.message.service.request.CreateGroupChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.mycontacts.ContactsServer;
import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.cmp.message.controller.impl.ICMessageController;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Searching the local messages from the chat list's search box down to the chat that holds a hit. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private ChatTestServer chat;
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        // The server is started before the client so the message service finds something to
        // connect to; waitForInit blocks until the init reply is handled.
        chat = new ChatTestServer(ChatTestServer.freePort()).startServer().startClient();
        chat.waitForInit();
        ICContext.getInstance().setMessageController(ICMessageController.getInstance(RuntimeEnvironment.getApplication()));
        // Li Si's groups with Zhang San, each with messages about the weekly report
        ContactVo zhang = new ContactVo();
        zhang.setContactId("u1001");
        // Creates groups 项目群1 to 项目群3, each request carrying u1001 as its only listed contact.
        for (int i = 1; i <= 3; i++) {
            chat.server.act("u1002", CreateGroupChatRequestTool.buildCreateGroupChatRequestMessage("项目群" + i, 1, false, "", "t" + i,
                    Collections.singletonList(zhang)));
        }
        chat.server.post("u1002", "c2001", "周报今天交");
        chat.server.post("u1002", "c2001", "午饭吃什么");
        chat.server.post("u1002", "c2001", "周报模板在群文件");
        // Every "createchat u1002 …" line in the log so far gets one keyword post to the chat
        // named by its third token. The private chat is created after this loop, so it is not
        // among these lines.
        for (String line : chat.server.store().log()) {
            if (line.startsWith("createchat u1002 ")) {
                chat.server.post("u1002", line.split(" ")[2], "本周周报");
            }
        }
        chat.server.act("u1002", com.velnevik.icolleague2.cmp.message.service.request.CreatePrivateChatRequestTool
                .buildCreatePrivateChatRequestMessage("t9", "u1001"));
        // The private chat request was the last action, so the last log line is taken as its
        // creation and its third token as its id.
        List<String> log = chat.server.store().log();
        chat.server.post("u1002", log.get(log.size() - 1).split(" ")[2], "周报写完了吗");
        chat.login("ZHANGSAN", "123456");
        // Only c2001 is waited on. Two of its three posts contain 周报.
        ChatTestServer.waitFor(() -> MessageDBUtil.getInstance().queryMessagesByKeyWord("周报", "c2001").size() == 2, 10000);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        chat.stop();
    }

    /**
     * Every screen goes through here so tearDown can pause, stop and destroy it.
     */
    private <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Group titles and child rows of the result list, as shown. */
    private static List<String> shown(ExpandableListView list) {
        // Idles first so a search started by a text change has filled the adapter before rows are
        // read.
        ShadowLooper.idleMainLooper();
        List<String> rows = new ArrayList<String>();
        // Walks the flattened adapter positions. A row with a group title is a section header and
        // gets a "#" prefix, so 私聊 becomes "#私聊". Otherwise the row shows title and content when
        // the title is visible, and the tips text when it is not.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView group = (TextView) row.findViewById(R.id.search_group_title);
            if (group != null) {
                rows.add("#" + group.getText());
                continue;
            }
            TextView title = (TextView) row.findViewById(R.id.search_title);
            TextView tips = (TextView) row.findViewById(R.id.search_item_tips);
            rows.add(title.getVisibility() == View.VISIBLE
                    ? title.getText() + " " + ((TextView) row.findViewById(R.id.search_content)).getText()
                    : tips.getText().toString());
        }
        return rows;
    }

    @Test
    public void aKeywordFindsTheChatsAndOpensTheMessage() {
        SearchActivity search = open(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        EditText keyword = (EditText) search.findViewById(R.id.search_et);
        ExpandableListView results = (ExpandableListView) search.findViewById(R.id.group_log_lv);
        keyword.setText("周报");
        // private chats and discussions are searched unless unticked
        assertEquals("[#私聊, Li Si 【1】条相关聊天记录]", shown(results).toString());
        ((android.widget.CheckBox) search.findViewById(R.id.search_group_cb)).setChecked(true);
        // The same keyword is set again after ticking the box. The rows then hold the group header
        // at 0, group rows at 1 to 3, the "more" row at 4 and the private section at 5 and 6.
        keyword.setText("周报");
        List<String> rows = shown(results);
        assertEquals("#同事群", rows.get(0));
        assertEquals("更多相关同事群", rows.get(4));
        assertEquals("[#私聊, Li Si 【1】条相关聊天记录]", rows.subList(5, 7).toString());
        // the fourth chat sits under "more"; the three shown open their own chat
        String first = rows.get(1);
        // Tapping position 1 must start the detail screen, titled with the row's text before its
        // first space; "研发群 【2】条相关聊天记录" gives "研发群".
        ContactsServer.tap(results, 1);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchListDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.split(" ")[0], detail.getStringExtra("title"));

        ContactsServer.tap(results, 4);
        Intent more = shadowOf(search).getNextStartedActivity();
        // The "more" intent is opened as a real screen. Its five rows must include c2001's row
        // with its two hits.
        SearchListMoreActivity all = open(SearchListMoreActivity.class, more);
        List<String> allRows = shown((ExpandableListView) all.findViewById(R.id.group_log_lv));
        assertEquals(5, allRows.size());
        assertEquals(true, allRows.contains("研发群 【2】条相关聊天记录"));

        // the group chat's hits, then the chat opened at the hit
        Intent rd = new Intent(RuntimeEnvironment.getApplication(), SearchListDetailActivity.class);
        rd.putExtra("chatId", "c2001");
        rd.putExtra("title", "研发群");
        rd.putExtra("keyWord", "周报");
        SearchListDetailActivity hits = open(SearchListDetailActivity.class, rd);
        ListView hitList = (ListView) hits.findViewById(R.id.msg_lv);
        assertEquals(2, hitList.getAdapter().getCount());
        ContactsServer.tap(hitList, 0);
        Intent chatIntent = shadowOf(hits).getNextStartedActivity();
        ChatActivity chatScreen = open(ChatActivity.class, chatIntent);
        ListView bubbles = (ListView) chatScreen.findViewById(R.id.msg_listView);
        String wanted = chatIntent.getStringExtra("messageId");
        boolean shown = false;
        // Only the visible positions are scanned, so the check passes only if the chat screen
        // shows the hit's message, not merely holds it.
        for (int i = bubbles.getFirstVisiblePosition(); i <= bubbles.getLastVisiblePosition(); i++) {
            Object item = bubbles.getItemAtPosition(i);
            if (item instanceof com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo
                    && wanted.equals(((com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo) item).getMessageId())) {
                shown = true;
            }
        }
        assertEquals(true, shown);

        // an empty keyword shows nothing
        keyword.setText("");
        // Clearing the keyword must hide both the result list and the warning text.
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.message_search_warning_tv).getVisibility());
    }
}
