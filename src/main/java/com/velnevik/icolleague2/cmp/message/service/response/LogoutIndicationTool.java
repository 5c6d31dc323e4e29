/*
 * Ends the session when the server sends a logout indication. While the user is logged in, it
 * clears queued outgoing messages, closes the connection and clears the token. If the device has a
 * network connection, it then broadcasts a session-timeout action to the UI.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.Intent;

import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

public class LogoutIndicationTool {

    /**
     * Being static and synchronized, concurrent logout indications run one at a time on the class
     * lock.
     */
    public static synchronized void processLogoutIndication(IcolleagueProtocol.Message message) {
        LogUtil.getInstance().info(
                LogLevel.WARN,
                "processLogoutIndication :" + message.toString());
        // An indication that arrives while not logged in is only logged and has no other effect.
        if (CacheUtil.getInstance().isLogin()) {

            // 清空网络发送队列
            IColleagueClient.getInstance().clearQueueMessage();

            // 网络连接关闭
            NetWork.getInstance().disConnect();

            // 清理Token,登出系统
            CacheUtil.getInstance().clearToken();

            IcolleagueProtocol.Indication indication = message.getIndication();
            indication.getLogout();
            
            // Exceptions from the connectivity check or the broadcast are caught here. They cannot
            // escape once the session has already been torn down.
            try {
                // 网络可用时通知界面会话超时
                if (NetWorkUtil.isNetworkConnected(ICContext.getInstance().getAndroidContext())) {
                    // The timeout broadcast is sent only when a network is connected. Offline, the
                    // session is still cleared, but the UI gets no notice from this method.
                    Intent intent = new Intent(Constants.getSessionTimeOutReceiverAction(ICContext
                            .getInstance().getAndroidContext()));
                    ICContext.getInstance().getAndroidContext().sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
