/*
 * Finishes connection setup from the server's init response. It stores the server number in the
 * shared ALGPojo, picks from ALGContext's map the algorithm named first in the offered list, and
 * derives a long-connection password. The password is built from the client and server numbers,
 * digested by ALGContext's getShaImpl and Base64-encoded. After the password is set, a logged-in
 * client sends a system-message sync request.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.request.SynSysMessageRequestTool;
import com.velnevik.icolleague2.cmp.message.service.util.alg.ALGBase;
import com.velnevik.icolleague2.cmp.message.service.util.alg.ALGContext;
import com.velnevik.icolleague2.cmp.message.service.util.alg.pojo.ALGPojo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class InitResponseTool {
	/**
	 * 
	 * 处理INIT响应（ALG）
	 * 
	 */
	public static void processInitResponse(IcolleagueProtocol.Message message) {
		IcolleagueProtocol.Response response = message.getResponse();
		IcolleagueProtocol.InitResponse initResponse = response.getAlgInit();

		// 将服务端返回的num保存在ALGContext的ALGPojo里
		int server = initResponse.getNum();

		// 客户端准备ALG的选择
		List<String> algList = initResponse.getAlgList();
		// 将筛选出的算法映射到ALGContext中的ALGPojo中
		ALGPojo algPojo = ALGContext.getInstance().getAlgPojo();

		// Without a shared pojo nothing is stored, not even the server number.
		if (algPojo == null) {
			return;
		}

		algPojo.setServer(server);
		// Only the first offered name is looked up. An unknown name leaves the new server number
		// in place but sets no algorithm and no password.
		ALGBase algBase = ALGContext.getInstance().getALGMap().get(algList.get(0));

		if (algBase == null) {
			return;
		}

		algPojo.setAlgBase(algBase);

		// 设置长连接密码
		int and = algPojo.getClient() & algPojo.getServer();
		int or = algPojo.getClient() | algPojo.getServer();
		long l = ((and << 32) | or);
		try {
			// The packed value is digested as 8 big-endian bytes from toBytes. Any exception here
			// is printed, the password stays unset, and the sync request is not sent.
			byte[] encrypt = ALGContext.getInstance().getShaImpl().encrypt(toBytes(l), null);
			// 进行Base64运算限制不可见字符
			algPojo.setPassword(Base64.encodeBase64(encrypt));

			// The sync request is sent only after the password has been stored, and only while the
			// user is logged in.
			if(CacheUtil.getInstance().isLogin()){
                // 同步系统消息
                IcolleagueProtocol.Message synSysMessage = SynSysMessageRequestTool.bulidSynSysMessageRequest();
                NetWork.getInstance().sendMessage(synSysMessage);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * long强制转byte数组
	 */
	public static byte[] toBytes(long val) {
		byte[] b = new byte[8];
		// Fills the array big-endian: the lowest byte goes into b[7], and each unsigned shift
		// brings the next byte down. For example, 0x0102 yields 00 00 00 00 00 00 01 02.
		for (int i = 7; i > 0; i--) {
			b[i] = (byte) val;
			val >>>= 8;
		}
		// After seven shifts only the original top byte remains, and it fills b[0].
		b[0] = (byte) val;
		return b;
	}
}
