/*
 * Downloads the file attachment described by the MessageUiVo extra and opens it once it is
 * complete. initData builds a DOWNLOAD ResourceTask from the chat, message and attachment ids,
 * with a local path and a download URL. It registers this activity as an observer for that
 * attachment and message, shows a progress dialog, and passes the task to the resource control.
 * Results come back through notifyMessage, which opens the file and closes the screen on success,
 * or closes it with a toast when the download finishes without success. A missing extra ends the
 * screen at once with the same toast.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.util.FilePathUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;

import java.io.File;
import java.util.Date;

public class FileDownloadActivity extends BaseActivity implements IResourceObserver {
	/**
	 * Null when the extra is missing; onDestroy checks it to know whether an observer was
	 * registered.
	 */
	private MessageUiVo item;
	private TextView mTitleTv;
	private ProgressBar progressBar;
	private String chatId;
	private String messageId;
	private String attachId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_file_download);
		initView();
		initData();

	}

	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.progressLayout);
	}

	private void initData() {
		item = (MessageUiVo) getIntent().getSerializableExtra("messageUiVo");
		if (item != null) {
			chatId = item.getChatId();
			messageId = item.getMessageId();
			attachId = item.getAttachId();
			ResourceTask task = new ResourceTask();
			task.setAdded(new Date());
			task.setMessageId(messageId);
			task.setChatId(chatId);
			task.setTempAttachId(attachId);
			// Local destination built from the shared file directory plus the item's file name; on
			// success the file at the path reported back in the message is opened.
			task.setSourceFilePath(FilePathUtil.getInstance().getFilePath() + item.getFileName());
			task.setMethod(ResourceTaskMethod.DOWNLOAD);
			task.setUrl(ConfigUtil.getInst().getDownloadUrl(attachId));
			task.setMimeType(IcolleagueProtocol.AttachmmentType.APPLICATION);
			// 先把观察者添加进来
			ResourceMessageSubject.getInstance().addObserver(this, attachId, messageId);
			// The dialog is shown before the download starts, so it is up for the first progress
			// message.
			DialogUtil.getInstance().showProgressDialog(this);
			MessageBizControl.getInstance().getIcResourceControl().download(chatId, task);
		} else {
			Toast.makeText(this, "下载文件失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (item != null) {
			// Uses the same attachment and message ids given to addObserver in initData.
			ResourceMessageSubject.getInstance().removeObserver(attachId, messageId, this);
		}
		super.onDestroy();
	}

	@Override
	public void notifyMessage(ResourceMessage msg) {
		// Also called for progress updates; those only log here, because neither branch matches
		// until the message reports success or finish.
		Log.i("info", "progress:" + msg.getProgress());
		msg.getMethod();
		
		if( msg.isSuccess() ){
			String messageId = msg.getMessageId();
			String attachId = msg.getTempAttachId();
			// Unregistered before the file is opened, so no further messages for this attachment
			// reach this activity.
			ResourceMessageSubject.getInstance().removeObserver(attachId, messageId);
			DialogUtil.getInstance().cancelProgressDialog();
			
			// 打开下载好的文件
			File file = new File( msg.getSourceFilePath() );
			JQFileOpenHelper.open(this, file);
			finish();
		} else if (msg.isFinish()) {
			// A failed download closes the dialog and the screen with a hint.
			DialogUtil.getInstance().cancelProgressDialog();
			// The toast and finish are posted with runOnUiThread, so they run on the main thread
			// whichever thread delivers the message.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(FileDownloadActivity.this, "下载文件失败", Toast.LENGTH_SHORT).show();
					finish();
				}
			});
		}

	}

}
