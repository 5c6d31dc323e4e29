/*
 * Implements the message module's controller as a lazily created singleton that other modules
 * reach through IMessageController. Screen operations build intents for ChatActivity and for the
 * video, search and big-image screens, and list refreshes go out as a broadcast on the chat-list
 * update action. Queries and deletes go to the chat, message and member database utilities, whose
 * per-user database dbInit opens on first creation and again after each successful login. Login
 * registers a one-shot observer on MessageSubject before sending the request; the logout variants
 * clear observers, cached credentials and the connection.
 */
package com.velnevik.icolleague2.cmp.message.controller.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;

import com.velnevik.icolleague2.cmp.message.activity.BigImageActivity;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.ScreenPalyAcitivity;
import com.velnevik.icolleague2.cmp.message.activity.SearchColleagueListActivity;
import com.velnevik.icolleague2.cmp.message.activity.VideoActivity;
import com.velnevik.icolleague2.cmp.message.controller.ICLoginCallback;
import com.velnevik.icolleague2.cmp.message.controller.IMessageController;
import com.velnevik.icolleague2.cmp.message.model.ChatMemberVo;
import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;
import com.velnevik.icolleague2.cmp.message.notification.MessageNotificationManager;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.HeartBeatService;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.request.LoginRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.LogoutRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.SynSysMessageRequestTool;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBManager;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.BaseDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBManager;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBManager;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBManager;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBOpenHelper;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageSendUtil;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.GetSsoRequst;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;

import java.util.ArrayList;
import java.util.List;

public class ICMessageController implements IMessageController {

    /**
     * Single shared instance, created under the class lock by getInstance.
     */
    private static ICMessageController instance;
    /**
     * Observer for the pending login response. Each loginIC call with a non-empty user name and
     * password replaces it, and it is nulled after a failed response.
     */
    private IMessageObserver mIMessageObserver;
    /**
     * Builder for the password-changed dialog shown by logoutIC_SSO; it is rebuilt on each call.
     */
    private CustomDialog.Builder customBuilder;

    /**
     * Private, so instances come only from getInstance.
     */
    private ICMessageController() {
    }

    /**
     * Creates the instance on the first call and opens the per-user databases using that call's
     * context. Later calls return the same instance and ignore their context. If no user id is
     * cached at first creation, the databases stay unopened until a login runs dbInit again.
     */
    public static synchronized ICMessageController getInstance(Context context) {
        if (instance == null) {
            instance = new ICMessageController();
            instance.dbInit(context);
        }
        return instance;
    }

    /**
     * Points each of the four database managers at the current user's message database, giving
     * each its own helper. The shared file name is set before any helper is built; for example,
     * user id u42 gives u42_message_cmp_sqlite.db. With an empty cached user id, nothing is
     * initialised.
     */
    private void dbInit(Context context) {
        String userid = CacheUtil.getInstance().getUserId();
        if (!TextUtils.isEmpty(userid)) {
            MessageDBOpenHelper.MESSAGE_DB_NAME = userid + "_" + "message_cmp_sqlite.db";
            ChatDBManager.initializeInstance(new MessageDBOpenHelper(context));
            MessageDBManager.initializeInstance(new MessageDBOpenHelper(context));
            ChatMemberDBManager.initializeInstance(new MessageDBOpenHelper(context));
            AttachDBManager.initializeInstance(new MessageDBOpenHelper(context));
        }
    }

    /**
     * Resets only the chat utility's state. It is called at the end of logoutIC(Context), after
     * the cached user has been cleared.
     */
    private void clearDbInstance() {
        ChatDBUtil.getInstance().reset();
    }

    @Override
    public Intent getVideoIntent(Context context) {
        // Returned unstarted, so the caller can add extras and choose how to start it.
        return new Intent(context, VideoActivity.class);
    }

    @Override
    public Intent getPlayVideoIntent(Context context) {
        return new Intent(context, ScreenPalyAcitivity.class);
    }

    @Override
    public void openGroupChatActivity(Context context, String chatId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("isChatRoomExist", true);
        intent.putExtra("chatId", chatId);
        context.startActivity(intent);
    }

    @Override
    public ArrayList<ChatMemberVo> queryChatMemberVoList(String chatId) {
        return ChatMemberDBUtil.getInstance().queryChatMemberVoList(chatId);
    }

    @Override
    public ArrayList<ChatRoomVo> getChatListByType(int chattype) {
        return ChatDBUtil.getInstance().queryListByChatType(chattype);
    }

    @Override
    public ArrayList<ChatRoomVo> queryListByChatTypeLikeManager(int chattype, String userId) {
        return ChatDBUtil.getInstance().queryListByChatTypeLikeManager(chattype, userId);
    }

    @Override
    public ArrayList<ChatRoomVo> likeQueryByType(int type, String key) {
        return ChatDBUtil.getInstance().likeQueryListByChatType(type, key);
    }

    @Override
    public ArrayList<ChatRoomVo> notLikeQueryByType(int type, String key) {
        return ChatDBUtil.getInstance().notLikeQueryListByChatType(type, key);
    }

    @Override
    public void dismissChatRoom(String chatRoomId) {
        try{
            ChatDBUtil.getInstance().deleteChatRoom(chatRoomId);
            MessageDBUtil.getInstance().deleteMessageByChatRoom(chatRoomId);
            ChatMemberDBUtil.getInstance().deleteAllChatMember(chatRoomId);
        }catch(Exception e){
        }

    }

    @Override
    public Intent getChatIntent(Context context) {
        return new Intent(context, ChatActivity.class);
    }

    @Override
    public Intent getOfficeAccountChatInfoIntent(Context context) {
        // Gives a ChatActivity intent marked as an existing room but carrying no chatId extra.
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("isChatRoomExist", true);
        return intent;
    }

    @Override
    public Intent getColleagueSearchActivity(Context context) {
        return new Intent(context, SearchColleagueListActivity.class);
    }

    @Override
    public void notifiedToRefresh(Activity activity) {
        Intent intent = new Intent(Constants.getUpdateChatlistReceiverAction(activity));
        activity.sendBroadcast(intent);
    }

    @Override
    public void refreshMessageList() {
        Intent intent = new Intent(Constants.getUpdateChatlistReceiverAction(ICContext.getInstance().getAndroidContext()));
        ICContext.getInstance().getAndroidContext().sendBroadcast(intent);
    }

    @Override
    public void openBigImage(Context context, String url) {
        Intent intent = new Intent(context, BigImageActivity.class);
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(url);
        intent.putStringArrayListExtra("image_urls", urls);
        intent.putExtra("image_index", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public synchronized int queryTotalChatNoticeCount() {
        int queryTotalChatAndSysNoticeCount = ChatDBUtil.getInstance()
                .queryTotalChatAndSysNoticeCount();
        boolean appMsgChatRoomRedDot = CacheUtil.getInstance().getAppMsgChatRoomRedDot();
        queryTotalChatAndSysNoticeCount += (appMsgChatRoomRedDot ? 1 : 0);
        return queryTotalChatAndSysNoticeCount;
    }

    @Override
    public void logoutIC_SSO(final Activity context) {
        customBuilder = new CustomDialog.Builder(context);
        customBuilder.setTitle("温馨提示").setMessage("您的账户密码已修改，请重新登录").setGravity(Gravity.CENTER)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The logout request is sent before the disConnect call below, while the
                // connection is still open.
                IcolleagueProtocol.Message message = LogoutRequestTool.buildRequestMessage();
                NetWork.getInstance().sendMessage(message);
                CacheUtil.getInstance().clearToken();
                CacheUtil.getInstance().setUserId("");
                CacheUtil.getInstance().setChineseName("");
                CacheUtil.getInstance().setNetWorkAvailable(false);
                LockCache.saveLockUserId("", context);
                ICContext.getInstance().getAppStoreController().closeDB();
                NetWork.getInstance().disConnect();
                ConfigUtil.getInst().exit();
                Intent intent = new Intent();
                // LoginActivity is named by string within this app's own package, and the current
                // activity is finished after it is started.
                intent.setClassName(context.getPackageName(), "com.velnevik.icolleague2.icinit.activity.LoginActivity");
                context.startActivity(intent);
                context.finish();
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public void logoutIC(Context context, int type) {
        try {
            MessageSubject.getInstance().clearAllObserver();
            ResourceMessageSubject.getInstance().clearAllObserver();
            NetWorkObserver.getInstance().clearAllObserver();
            disConnection();
            // Reads the cached user id, so it relies on that id still being set.
            LockCache.resetPassWord(context, CacheUtil.getInstance().getUserId());
            LockCache.saveLockLauncher(context, false);
            CacheUtil.getInstance().clearToken();
            LockCache.saveLockUserId("", context);
            CacheUtil.getInstance().setNetWorkAvailable(false);
            ICContext.getInstance().getAppStoreController().closeDB();
            ConfigUtil.getInst().exit();
            Intent intent = new Intent();
            intent.putExtra("sessionTimeOut", true);
            intent.putExtra("type", type);
            intent.setClassName(context.getPackageName(), "com.velnevik.icolleague2.icinit.activity.LoginActivity");
            context.startActivity(intent);
            ((Activity) context).finish();
        } catch (Exception e) {
        }

    }

    @Override
    public void logoutIC(Context context) {
        try {
            MessageSubject.getInstance().clearAllObserver();
            ResourceMessageSubject.getInstance().clearAllObserver();
            NetWorkObserver.getInstance().clearAllObserver();
            ICHttpClient.getInstance().cancelAllRequest();
            ICContext.getInstance().getAppStoreController().closeDB();
            IcolleagueProtocol.Message message = LogoutRequestTool.buildRequestMessage();
            NetWork.getInstance().sendMessage(message);
            disConnection();
            IColleagueClient.getInstance().clearQueueMessage();
            // Runs before setUserId("") below, because it reads the cached user id.
            LockCache.resetPassWord(context, CacheUtil.getInstance().getUserId());
            LockCache.saveLockLauncher(context, false);

            CacheUtil.getInstance().setUserId("");
            CacheUtil.getInstance().setPwd("");
            CacheUtil.getInstance().setChineseName("");
            CacheUtil.getInstance().clearToken();
            CacheUtil.getInstance().setNetWorkAvailable(false);
            clearDbInstance();
        } catch (Exception e) {
        }
    }

    @Override
    public List<ChatRoomVo> getCharRoomList() {
        return null;
    }

    @Override
    public ChatRoomVo getCharRoomByCreateId(String id, int chatType) {
        // Looks up a room by its creator id, restricted to chatType; getChatRoomVo below uses the
        // overload that takes no type.
        return ChatDBUtil.getInstance().queryChatRoomByCreaterId(id, chatType);
    }

    @Override
    public void clearChatRoomBadgeNum(String chatId) {
        // Delegates to the chat-room local service, reached through MessageBizControl's UI control
        // context.
        MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().clearChatRoomBadgeNum(chatId);
    }

    @Override
    public ChatRoomVo getChatRoomVo(String createId) {
        return ChatDBUtil.getInstance().queryChatRoomByCreaterId(createId);
    }

    @Override
    public void sendPrivateChat(String contactId, String contactName, Activity context) {
        if (!TextUtils.isEmpty(contactId) && !TextUtils.isEmpty(contactName)) {
            ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomByCreaterId(contactId);
            Intent intent = new Intent(context, ChatActivity.class);
            if (!TextUtils.isEmpty(chatRoomVo.getChatId())) {
                intent.putExtra("isChatRoomExist", true);
                intent.putExtra("chatId", chatRoomVo.getChatId());
            } else {
                intent.putExtra("contactId", contactId);
                intent.putExtra("contactName", contactName);
            }
            context.startActivity(intent);
        } else {
            DialogUtil.showToast(context, "无法获取该好友ID，请联系管理员");
        }
    }

    @Override
    public void sendExpandMsg(int type, String chatId, String content, String warnText, Activity activity) {
        if (TextUtils.isEmpty(chatId)) {
            DialogUtil.showToast(activity, "无法获取该好友ID，请联系管理员");
        } else {
            MessageSendUtil.getInstance().sendExpandMessage(type, chatId, content, activity, warnText, "");
        }
    }

    @Override
    public void sendExpandAttach(String chatId, String content, String warnText, Activity activity) {
        if (TextUtils.isEmpty(chatId)) {
            DialogUtil.showToast(activity, "无法获取该好友ID，请联系管理员");
        } else {
            String tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
            MessageSendUtil.getInstance().sendExpandAttach(activity, chatId, tempMessageId, content, warnText, "");
        }
    }

    @Override
    public void loginIC(ICLoginCallback listener) {

    }

    @Override
    public void loginIC(final String userName, final String pwd,final Context context, final ICLoginCallback listener) {
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
            // Clears observers left from any earlier session before the new login observer is
            // added.
            MessageSubject.getInstance().clearAllObserver();
            // the heartbeat and the notifications observe for the whole session
            HeartBeatService.getInstance().init();
            MessageNotificationManager.getInstance().init(ICContext.getInstance().getAndroidContext());
            ResourceMessageSubject.getInstance().clearAllObserver();
            NetWorkObserver.getInstance().clearAllObserver();
            mIMessageObserver = new IMessageObserver() {
                @Override
                public void receive(IcolleagueProtocol.Message message) {
                    // The observer removes itself first, so it handles at most one response.
                    MessageSubject.getInstance().removeObserver(mIMessageObserver, IcolleagueProtocol.MSG.Login_Response);
                    IcolleagueProtocol.Response response = message.getResponse();
                    // Only type number 6 is handled; any other type ends after the removal above.
                    switch (message.getType().getNumber()) {
                        // login response
                        case 6:
                            // A false result flag or a null login body falls through to loginFail
                            // below.
                            if (response.getResultFlag()) {
                                IcolleagueProtocol.LoginResponse loginResponse = response.getLogin();
                                if (loginResponse != null) {
                                    LogUtil.getInstance().info(LogLevel.INFO, " ic login response received");
                                    // Resets the database utilities before the new user's id is
                                    // cached and the databases are reopened.
                                    BaseDBUtil.reset();
                                    String token = loginResponse.getToken();
                                    String userid = loginResponse.getUserId();
                                    CacheUtil.getInstance().setUserName(userName);
                                    CacheUtil.getInstance().setPwd(pwd);
                                    CacheUtil.getInstance().setChineseName("");
                                    CacheUtil.getInstance().setUserId(userid);
                                    // the app store's databases are named by the user id just set
                                    if (!TextUtils.isEmpty(userName)) {
                                        if (ICContext.getInstance().getAppMsgController() != null) {
                                            ICContext.getInstance().getAppMsgController().initDatabase(context);
                                        }
                                    }
                                    CacheUtil.getInstance().setToken(context, token);
                                    // Stores the last login time as a string of epoch
                                    // milliseconds.
                                    CacheUtil.getInstance().saveAppData("ic_last_login_time", "" + System.currentTimeMillis());
                                    CacheUtil.getInstance().setSession(loginResponse.getSessionId());
                                    // Whenever the cached user id set above is non-empty, dbInit
                                    // below rebuilds this name from that id, so the name based on
                                    // the user id is the one opened in that case.
                                    MessageDBOpenHelper.MESSAGE_DB_NAME = userName + "_" + "message_cmp_sqlite.db";

                                    dbInit(ICContext.getInstance().getAndroidContext());
                                    // These follow-up requests run after the databases are
                                    // reopened: a system-message sync on the message connection
                                    // and an SSO request on the separate utils.net.NetWork client.
                                    IcolleagueProtocol.Message synSysMessageRequest = SynSysMessageRequestTool.bulidSynSysMessageRequest();
                                    NetWork.getInstance().sendMessage(synSysMessageRequest);
                                    com.velnevik.icolleague2.utils.net.NetWork.getInstance().sendSSORequest(new GetSsoRequst(userName, pwd), null);

                                    // Optional controllers are skipped when they are not
                                    // registered in ICContext.
                                    if (ICContext.getInstance().getMineController() != null) {
                                        ICContext.getInstance().getMineController().getUserInfo();
                                    }

                                    if (ICContext.getInstance().getAppStoreController() != null) {
                                        ICContext.getInstance().getAppStoreController().initAppStoreDisplay();
                                    }
                                    // On success with a listener, loginSuccess is called and break
                                    // skips the failure path. With a null listener, the code falls
                                    // through, does nothing more and clears the observer field.
                                    if (listener != null) {
                                        listener.loginSuccess();
                                        break;
                                    }
                                }
                            }
                            if (listener != null) {
                                listener.loginFail();
                            }
                            // Cleared only on the failure path, or on success without a listener.
                            mIMessageObserver = null;
                            break;
                    }
                }
            };
            // Subscribed only to Login_Response messages.
            MessageSubject.getInstance().addObserver(mIMessageObserver, IcolleagueProtocol.MSG.Login_Response);
            IcolleagueProtocol.Message message = LoginRequestTool.buildLoginRequestMessage(userName, pwd);
            NetWork.getInstance().sendMessage(message);
        }
    }

    @Override
    public void disConnection() {
        // Disconnects only when a connection is open, so calling it while disconnected does
        // nothing.
        if (NetWork.getInstance().isConnected()) {
            NetWork.getInstance().disConnect();
        }
    }
}
