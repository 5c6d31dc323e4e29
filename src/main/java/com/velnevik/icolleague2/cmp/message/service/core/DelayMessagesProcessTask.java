/*
 * Moves a temporary chat room and its stored messages to a permanent chat id in the background,
 * then resends those messages under the new id. The chat room row is updated first, pending
 * messages are read while still keyed by tempChatId, the message rows are updated next, and the
 * captured list is queued for sending.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import android.os.AsyncTask;
import android.util.Log;

import com.velnevik.icolleague2.cmp.message.model.MimeType;
import com.velnevik.icolleague2.cmp.message.service.request.ChatSayRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.ArrayList;

public class DelayMessagesProcessTask extends AsyncTask<String, Integer, Boolean> {

	private String tempChatId;
	private String chatId;

	public DelayMessagesProcessTask(String tempChatId, String chatId) {
		this.tempChatId = tempChatId;
		this.chatId = chatId;
	}

	@Override
	protected Boolean doInBackground(String... params) {

		long result = ChatDBUtil.getInstance().updateChatRoom(tempChatId,
				chatId);
		Log.i("icolleague2.TAG", "更新临时聊天室的结果:" + result);

		// Read before updateMessage runs, using tempChatId, so the resend list is captured under
		// the old id.
		ArrayList<MessageUiVo> messageList = MessageDBUtil.getInstance()
				.queryMessagesByChatId(tempChatId);
		Log.i("icolleague2.TAG", "滞留聊天室的消息条数:" + messageList.size());

		int resultMsg = MessageDBUtil.getInstance().updateMessage(chatId,
				tempChatId);

		Log.i("icolleague2.TAG", "更新临时消息的结果:" + resultMsg);

		// 将滞留在临时聊天室的消息用正式聊天室id重新发送
		if (messageList != null && !messageList.isEmpty()) {

			MessageUiVo messageUiVo;
			IcolleagueProtocol.Message rMessage;
			MimeType mimeType;

			// 查询结果按发送时间倒序：从最早的一条开始发送，保持输入顺序
			for (int i = messageList.size() - 1; i >= 0; i--) {
				messageUiVo = messageList.get(i);
				mimeType = messageUiVo.getMimeType();
				if (mimeType.equals(MimeType.TEXT)) {
					// Text is rebuilt from stored content and message id with the new chatId;
					// every other MIME type goes through the attachment builder with its attachId.
					rMessage = ChatSayRequestTool.buildRequestMessage(
							messageUiVo.getContent(),
							messageUiVo.getMessageId(), chatId, null);
				} else {
					String attachId = messageUiVo.getAttachId();
					rMessage = ChatSayRequestTool
							.buildAttachRequestMessage(chatId,
									messageUiVo.getMessageId(), attachId,
									messageUiVo.getContent());
				}
				// QueueType.FIRST puts each resend on the first request queue and registers it
				// with the request timeout checker.
				IColleagueClient.getInstance().sendMessage(rMessage,
						QueueType.FIRST);
			}
		}

		// Always true; the update results are only logged.
		return true;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}
}
