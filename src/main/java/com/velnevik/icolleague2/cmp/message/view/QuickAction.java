/*
 * Collects ActionItems and, on each show call, builds a new popup with one white text button per
 * item on a dark bar. The bar is centred above the anchor, or placed below it when there is no
 * room. Tapping a button dismisses the popup first, then reports the source, the item's index and
 * its action id to the listener.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 长按消息弹出的操作条：一行文字按钮，显示在锚点控件上方，点击一项后关闭
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final int orientation;
	/**
	 * Items keep their insertion order, and that order gives the pos passed to the listener;
	 * duplicates are allowed and show twice.
	 */
	private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;
	private PopupWindow window;

	/**
	 * @param orientation 0 横向排列，其他值纵向排列
	 */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		this.orientation = orientation;
	}

	public void addActionItem(ActionItem item) {
		actionItems.add(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		LinearLayout track = new LinearLayout(context);
		track.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		track.setBackgroundColor(Color.argb(0xee, 0x33, 0x33, 0x33));
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < actionItems.size(); i++) {
			final ActionItem item = actionItems.get(i);
			final int pos = i;
			TextView tv = new TextView(context);
			tv.setText(item.getTitle());
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(padding * 2, padding, padding * 2, padding);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						listener.onItemClick(QuickAction.this, pos, item.getActionId());
					}
				}
			});
			track.addView(tv);
		}
		// A focusable popup with a transparent background drawable, so a touch outside it closes
		// it.
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		// Measured before showing so its size can place it: a 200 px bar over a 100 px anchor at x
		// 300 starts at x 250, and x is clamped at 0.
		track.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int x = location[0] + (anchor.getWidth() - track.getMeasuredWidth()) / 2;
		int y = location[1] - track.getMeasuredHeight();
		if (y < 0) {
			// 锚点上方放不下时显示在下方
			y = location[1] + anchor.getHeight();
		}
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), y);
	}

	public void dismiss() {
		// Does nothing when show was never called or the popup is already closed.
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
	}
}
