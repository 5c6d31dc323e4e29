/*
 * Drag state lives in mDragPosition, in the snapshot mHoverCell with its bounds, and in the last
 * touch point. startEditMode begins a drag at a visible cell. Each ACTION_MOVE then moves the
 * snapshot and, over another cell, calls the adapter's reorderItems, while layoutChildren keeps
 * the cell at the dragged position hidden. ACTION_UP or ACTION_CANCEL ends the drag, and
 * dispatchDraw paints the snapshot above the children.
 */
package com.velnevik.icolleague2.cmp.appstore.drggridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可拖动排序的网格：进入编辑模式后按住一个格子拖动，经过别的格子时两者换位（适配器按位置移动条目），
 * 被拖的格子以浮起的图像跟随手指；编辑模式下点到空白处通知 OnTouchInvalidPositionListener。
 * 适配器须实现 DynamicGridAdapterInterface（如 BaseDynamicGridAdapter）。
 */
public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnTouchInvalidPositionListener {
        /**
         * Receives the event's action value; returning true consumes the touch.
         */
        boolean onTouchInvalidPosition(int motionEvent);
    }

    private OnDragListener mDragListener;
    private OnTouchInvalidPositionListener mTouchInvalidPositionListener;

    private boolean mEditMode;
    /** 正在拖动的条目位置，没有拖动时为 INVALID_POSITION */
    private int mDragPosition = INVALID_POSITION;
    /**
     * Null when not dragging, or when the cell had zero size; in that case a drag still reorders
     * items but shows no floating image.
     */
    private BitmapDrawable mHoverCell;
    private Rect mHoverBounds;
    /**
     * Point of the last ACTION_DOWN, from which a drag started by startEditMode measures its first
     * move.
     */
    private int mDownX;
    private int mDownY;
    /**
     * Previous move point, used to shift the hover image by the difference.
     */
    private int mLastX;
    private int mLastY;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener dragListener) {
        mDragListener = dragListener;
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        mTouchInvalidPositionListener = listener;
    }


    /**
     * 进入编辑模式并开始拖动 position 处的格子（position 无效时只进入编辑模式）
     */
    public void startEditMode(int position) {
        mEditMode = true;
        startDrag(position);
    }

    public void stopEditMode() {
        mEditMode = false;
        endDrag();
    }

    private DynamicGridAdapterInterface getDynamicAdapter() {
        ListAdapter adapter = getAdapter();
        // Any other adapter yields null, which makes startDrag and dragTo leave the items alone.
        return adapter instanceof DynamicGridAdapterInterface ? (DynamicGridAdapterInterface) adapter : null;
    }

    private void startDrag(int position) {
        DynamicGridAdapterInterface adapter = getDynamicAdapter();
        // Only on-screen cells exist as children, so a position scrolled out of view, or
        // INVALID_POSITION, gives null and no drag starts.
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (adapter == null || cell == null || !adapter.canReorder(position)) {
            return;
        }
        mDragPosition = position;
        mHoverBounds = new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
        if (cell.getWidth() > 0 && cell.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
            cell.draw(new Canvas(bitmap));
            mHoverCell = new BitmapDrawable(getResources(), bitmap);
            // An alpha of 200 out of 255 keeps the snapshot partly see-through.
            mHoverCell.setAlpha(200);
            mHoverCell.setBounds(mHoverBounds);
        }
        // Later moves are measured from the down point, so startEditMode should follow the
        // ACTION_DOWN of the same gesture, for example from a long click.
        mLastX = mDownX;
        mLastY = mDownY;
        // The real cell is hidden so that only the floating copy shows in its place.
        cell.setVisibility(View.INVISIBLE);
        if (mDragListener != null) {
            mDragListener.onDragStarted(position);
        }
        invalidate();
    }

    private void endDrag() {
        if (mDragPosition != INVALID_POSITION) {
            // Restores the cell if it is still on screen; layoutChildren stops hiding it once
            // mDragPosition is reset.
            View cell = getChildAt(mDragPosition - getFirstVisiblePosition());
            if (cell != null) {
                cell.setVisibility(View.VISIBLE);
            }
        }
        mDragPosition = INVALID_POSITION;
        mHoverCell = null;
        invalidate();
    }

    /**
     * 手指移到另一个可换位的格子上时，把被拖的条目移过去
     */
    private void dragTo(int x, int y) {
        // For example, a last point of (100,200) and a new point of (130,190) move the image by
        // (30,-10).
        int dx = x - mLastX;
        int dy = y - mLastY;
        mLastX = x;
        mLastY = y;
        if (mHoverCell != null) {
            mHoverBounds.offset(dx, dy);
            mHoverCell.setBounds(mHoverBounds);
        }
        int target = pointToPosition(x, y);
        DynamicGridAdapterInterface adapter = getDynamicAdapter();
        if (target != INVALID_POSITION && target != mDragPosition && adapter != null && adapter.canReorder(target)) {
            int old = mDragPosition;
            // The old cell is shown again; after reorderItems calls notifyDataSetChanged,
            // layoutChildren hides the cell at target instead.
            View oldCell = getChildAt(old - getFirstVisiblePosition());
            if (oldCell != null) {
                oldCell.setVisibility(View.VISIBLE);
            }
            adapter.reorderItems(old, target);
            mDragPosition = target;
            if (mDragListener != null) {
                mDragListener.onDragPositionsChanged(old, target);
            }
        }
        invalidate();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // 换位后重新布局，被拖的条目所在的格子保持隐藏
        if (mDragPosition != INVALID_POSITION) {
            for (int i = 0; i < getChildCount(); i++) {
                // Cell views are recycled across positions, so visibility is set on every child,
                // not only the dragged one.
                getChildAt(i).setVisibility(getFirstVisiblePosition() + i == mDragPosition ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                // In edit mode, a press that hits no cell goes to the listener, and the grid's own
                // handling is skipped only if the listener returns true.
                if (mEditMode && pointToPosition(x, y) == INVALID_POSITION
                        && mTouchInvalidPositionListener != null
                        && mTouchInvalidPositionListener.onTouchInvalidPosition(event.getAction())) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragPosition != INVALID_POSITION) {
                    dragTo(x, y);
                    // Moves during a drag are consumed, so the grid neither scrolls nor clicks.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragPosition != INVALID_POSITION) {
                    endDrag();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHoverCell != null) {
            // Drawn after the children so it stays on top.
            mHoverCell.draw(canvas);
        }
    }
}
