/*
 * Tests the server's non-chat pushes and the group search, with a fresh ChatTestServer for each
 * test and a login as ZHAOLEI. Pushes are injected with chat.server.thirdParty, which takes a
 * target user, a type string and a Gson JsonObject payload that may be null. Each effect is then
 * polled with waitFor in the app's databases, the cache or the image loader's memory cache. Both
 * the message controller and the app-message controller are registered before login, so either
 * kind of push has a handler.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import static com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppMsgController;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppMsgDBUtil;
import com.velnevik.icolleague2.cmp.message.controller.impl.ICMessageController;
import com.velnevik.icolleague2.cmp.message.service.core.ChatTestServer;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.request.ChatRoomDetailRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.SearchChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server's non-chat pushes and the group search, logged in as 赵磊 (u1006): no group yet, the
 * 公告 public account (c2002 of pn01), and an app message waiting for him in the data file.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPushesTest {

    private ChatTestServer chat;

    @Before
    public void logIn() throws Exception {
        chat = new ChatTestServer(ChatTestServer.freePort()).startServer().startClient();
        chat.waitForInit();
        // the chat and workbench tabs register their controllers with the main screen
        ICContext.getInstance().setMessageController(ICMessageController.getInstance(RuntimeEnvironment.getApplication()))
                .setAppMsgController(ICAppMsgController.getInstance(RuntimeEnvironment.getApplication()));
        chat.login("ZHAOLEI", "123456");
    }

    @After
    public void tearDown() throws Exception {
        chat.stop();
    }

    @Test
    public void theAppMessageOfTheDataFileReachesTheAppStoreAndTheAppRow() throws Exception {
        // The app message already waits on the server, so it is delivered after login without any
        // test action and the test only waits for it.
        waitFor(() -> AppMsgDBUtil.getInstance().queryMessage("am4001") != null, 10000);
        assertEquals("年度工作会议定于周五下午两点召开", AppMsgDBUtil.getInstance().queryMessage("am4001").getBody());
        // The app row is first in the fragment's room list. Its content is the message title and
        // its notice count is 1.
        ChatRoomUiVo appRow = ChatDBUtil.getInstance().queryFragmentChatRoomList().get(0);
        assertEquals("年度工作会议通知 1", appRow.getContent() + " " + appRow.getNoticeCount());

        // The read indication's body sets reset to false and lists ids, which marks just those
        // messages as read.
        JsonObject read = new JsonObject();
        read.addProperty("reset", false);
        JsonArray ids = new JsonArray();
        ids.add("am4001");
        read.add("messageIdList", ids);
        chat.server.thirdParty("u1006", "APP_MESSAGE_READ_INDICATION", read);
        waitFor(() -> AppMsgDBUtil.getInstance().queryMessage("am4001").isRead(), 10000);
        // The badge clear carries no payload. It turns off the red dot and zeroes the app row's
        // notice count.
        chat.server.thirdParty("u1006", "APP_BADGE_CLEAR_INDICATION", null);
        waitFor(() -> !CacheUtil.getInstance().getAppMsgChatRoomRedDot(), 10000);
        assertEquals(0, ChatDBUtil.getInstance().queryFragmentChatRoomList().get(0).getNoticeCount());
    }

    @Test
    public void publicAccountMenuAndOrderChangesUpdateItsRoom() throws Exception {
        JsonObject menu = new JsonObject();
        menu.addProperty("pnid", "pn01");
        // The menu is a JSON string, and it is stored as is on c2002, the room of public account
        // pn01.
        menu.addProperty("menu", "[{\"name\":\"最新公告\"}]");
        chat.server.thirdParty("u1006", "PN_MENU_CHANGED", menu);
        JsonObject order = new JsonObject();
        // The order change names the account by chatId "pn01", yet it is room c2002 that changes.
        order.addProperty("chatId", "pn01");
        order.addProperty("orderNumber", "3");
        chat.server.thirdParty("u1006", "PN_TOPNUM_CHANGED", order);
        // The order number arrives as the string "3" and is read back as the number 3.
        waitFor(() -> ChatDBUtil.getInstance().queryChatRoomById("c2002").getOrderNumber() == 3, 10000);
        assertEquals("[{\"name\":\"最新公告\"}]", ChatDBUtil.getInstance().queryChatRoomById("c2002").getMenu());
    }

    @Test
    public void aWorkCircleNoticeReachesTheWorkCircleAndItsRoom() throws Exception {
        JsonObject wc = new JsonObject();
        wc.addProperty("id", 7);
        wc.addProperty("wcId", 3);
        wc.addProperty("type", "comment");
        wc.addProperty("title", "Li Si评论了你的动态");
        wc.addProperty("content", "写得好");
        wc.addProperty("date", System.currentTimeMillis());
        wc.addProperty("noticeCount", 1);
        // A work-circle notice sets up a room whose chat id is "wc", and it becomes the
        // work-circle controller's latest notice.
        chat.server.thirdParty("u1006", "wc", wc);
        waitFor(() -> "wc".equals(ChatDBUtil.getInstance().queryChatRoomById("wc").getChatId()), 10000);
        assertEquals("Li Si评论了你的动态", ICContext.getInstance().getWCController().queryLatestWCNoticeMsgVo().title);
    }

    @Test
    public void aHeadPictureChangeEvictsTheCachedPicture() throws Exception {
        // The cache key is c2002's head download URL plus "_48x48". A 1x1 bitmap is put under that
        // key so that its eviction can be observed.
        String key = ConfigUtil.getInst().getDownloadChatHeadUrl("c2002") + "_48x48";
        ImageLoader.getInstance().getMemoryCache().put(key, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        chat.server.headPictureChanged("c2002", "cht");
        waitFor(() -> ImageLoader.getInstance().getMemoryCache().get(key) == null, 10000);
    }

    @Test
    public void searchFindsTheGroupsOpenToSearch() throws Exception {
        // Each hit is id, title, description and member count; 研发群 has 4 members.
        assertEquals("c2001 研发群 研发部工作群 4", search("研发").get(0));
        assertTrue(search("公告").isEmpty());  // a public account is no group
        // The owner u1001 turns searchable off for c2001, after which the same keyword finds
        // nothing.
        chat.server.act("u1001", ChatRoomDetailRequestTool.buildModifyReqMessage("c2001", ChatRoomDetailRequestTool.searchableBuilder(0)));
        assertTrue(search("研发").isEmpty());
    }

    /** Searches as the group search screen does, through the request queue. */
    private List<String> search(String keyword) throws Exception {
        final List<IcolleagueProtocol.Message> seen = new CopyOnWriteArrayList<IcolleagueProtocol.Message>();
        com.velnevik.icolleague2.cmp.message.service.IMessageObserver observer = seen::add;
        // The observer is registered before the request is sent so the response cannot be missed.
        // It is removed afterwards so later searches do not feed this list.
        MessageSubject.getInstance().addObserver(observer, IcolleagueProtocol.MSG.SearchChat_Response);
        IColleagueClient.getInstance().sendMessage(SearchChatRequestTool.searGroupReuest(keyword));
        waitFor(() -> !seen.isEmpty(), 10000);
        MessageSubject.getInstance().removeObserver(observer, IcolleagueProtocol.MSG.SearchChat_Response);
        List<String> hits = new CopyOnWriteArrayList<String>();
        // Turns the first response's chat list into space-joined strings for easy comparison.
        for (IcolleagueProtocol.ChatForSearch c : seen.get(0).getResponse().getSearchChat().getChatList()) {
            hits.add(c.getChatId() + " " + c.getTitle() + " " + c.getDesc() + " " + c.getMemberSize());
        }
        return hits;
    }
}
