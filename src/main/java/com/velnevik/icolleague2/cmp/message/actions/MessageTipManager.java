/*
 * Shows a one-line banner at the top of an activity's content. init adds a hidden TextView to
 * android.R.id.content. Each showTipMessage puts a sender-and-content summary in it, shows it, and
 * restarts one three-second hide timer, so init must be called first.
 */
package com.velnevik.icolleague2.cmp.message.actions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnevik.emotion.EmotionType;
import com.velnevik.emotion.EmotionUtil;
import com.velnevik.icolleague2.cmp.message.model.MimeType;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;

/**
 * 聊天页面顶部的新消息提示：正在聊天时收到其他会话的消息，在页面顶部显示“发送人：内容”，几秒后自动消失
 */
public class MessageTipManager {

	/** 提示显示时长 */
	private static final long SHOW_TIME = 3000;

	private final Context context;
	/**
	 * A no-argument Handler binds to the constructing thread's Looper, and hideRunnable runs
	 * there.
	 */
	private final Handler handler = new Handler();
	private TextView tipView;

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			tipView.setVisibility(View.GONE);
		}
	};

	public MessageTipManager(Context context) {
		this.context = context;
	}

	/**
	 * 在页面内容之上加一条提示栏（默认隐藏）
	 */
	public void init() {
		// The context must be an Activity, or this cast fails.
		ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
		tipView = new TextView(context);
		// 10 dp in pixels. For example, density 2.0 gives 20 px of padding on each side.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		tipView.setPadding(padding, padding, padding, padding);
		tipView.setBackgroundColor(Color.argb(0xdd, 0x33, 0x33, 0x33));
		tipView.setTextColor(Color.WHITE);
		tipView.setSingleLine(true);
		tipView.setEllipsize(TruncateAt.END);
		tipView.setVisibility(View.GONE);
		content.addView(tipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	public void showTipMessage(MessageUiVo vo) {
		if (tipView == null || vo == null) {
			return;
		}
		String content;
		MimeType mimeType = vo.getMimeType();
		// Audio, image, file and video messages show a fixed bracketed label. Other types show
		// their content, or an empty string when it is null.
		if (MimeType.AUDIO.equals(mimeType)) {
			content = "[语音]";
		} else if (MimeType.IMAGE.equals(mimeType)) {
			content = "[图片]";
		} else if (MimeType.APPLICATION.equals(mimeType)) {
			content = "[文件]";
		} else if (MimeType.VIDEO.equals(mimeType)) {
			content = "[视频]";
		} else {
			content = vo.getContent() == null ? "" : vo.getContent();
		}
		// For example, sender "A" with content "hi" shows "A：hi". Without a sender name, only the
		// content is shown.
		String text = TextUtils.isEmpty(vo.getSenderName()) ? content : vo.getSenderName() + "：" + content;
		tipView.setText(EmotionUtil.getInstance().convertStringToSpannable(context, text, EmotionType.MESSAGE_TIP));
		tipView.setVisibility(View.VISIBLE);
		// Raises the bar above views added to the content root after init.
		tipView.bringToFront();
		// Dropping the pending hide first keeps the bar up until three seconds after the latest
		// message.
		handler.removeCallbacks(hideRunnable);
		handler.postDelayed(hideRunnable, SHOW_TIME);
	}
}
