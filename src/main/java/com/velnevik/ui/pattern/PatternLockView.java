/*
 * Draws a three-by-three grid of dots and records which dots one finger stroke touches. Touch
 * events fill mSelected, onSizeChanged places the nine centres, and onDraw paints from that list
 * and the error flag. ACTION_DOWN starts a stroke and calls onStart, and ACTION_UP calls
 * onComplete. markError and clearPassword share one delayed clear task. The checks compare input
 * with the password LockCache holds for a user id.
 */
package com.velnevik.ui.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格：手指连过的点按 1..9（逐行）记成 "1,2,3,6"，少于四个点时回调空串。
 * 密码存在 LockCache 中（每个 userId 一条）。
 */
public class PatternLockView extends View {

    /**
     * 绘制开始 / 结束的回调
     */
    public interface OnDrawActionListener {
        void onStart();

        /**
         * pwd is the comma list built by getPassword, or an empty string for a stroke that is too
         * short.
         */
        void onComplete(String pwd);
    }

    /** 最少连接的点数 */
    private static final int MIN_POINT_COUNT = 4;
    /** clearPassword 之后图案保留的时间 */
    private static final long CLEAR_TIME = 300;

    /**
     * Centres of the nine dots in row order, from index 0 at the top left to 8 at the bottom
     * right. They stay zero until onSizeChanged runs.
     */
    private final float[] mPointX = new float[9];
    private final float[] mPointY = new float[9];
    private float mPointRadius;
    /**
     * Dot indices 0..8 in the order they were touched, each at most once.
     */
    private final List<Integer> mSelected = new ArrayList<Integer>();
    private float mMoveX, mMoveY;
    private boolean mDrawing;
    private boolean mError;
    private boolean mIsSet;
    private OnDrawActionListener mListener;

    private final Drawable mNormalDrawable;
    private final Drawable mClickDrawable;
    private final Drawable mErrorDrawable;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mLineColor;
    private final int mLineErrorColor;

    /**
     * Removed on every ACTION_DOWN, so a clear left over from the last attempt cannot wipe a
     * stroke in progress.
     */
    private final Runnable mClearTask = new Runnable() {
        @Override
        public void run() {
            mSelected.clear();
            mError = false;
            invalidate();
        }
    };

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNormalDrawable = context.getResources().getDrawable(R.drawable.jq_lock_original);
        mClickDrawable = context.getResources().getDrawable(R.drawable.jq_lock_click);
        mErrorDrawable = context.getResources().getDrawable(R.drawable.jq_lock_click_error);
        mLineColor = context.getResources().getColor(R.color.lock_orange);
        mLineErrorColor = context.getResources().getColor(R.color.lock_red);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 该用户是否已保存手势/PIN密码
     */
    public static boolean hasLockRecord(Context context, String userId) {
        return !TextUtils.isEmpty(LockCache.getPassword(context, userId));
    }

    public boolean isPasswordEmpty(String userId) {
        return !hasLockRecord(getContext(), userId);
    }

    public boolean verifyPassword(String userId, String pwd) {
        // An empty pwd, such as the one sent for a short stroke, never matches, even when nothing
        // is stored.
        return !TextUtils.isEmpty(pwd) && pwd.equals(LockCache.getPassword(getContext(), userId));
    }

    /**
     * 设置模式下总是显示轨迹；校验模式下按用户的“显示轨迹”设置
     */
    public void setIsSet(boolean isSet) {
        mIsSet = isSet;
    }

    public void setOnCompleteListener(OnDrawActionListener listener) {
        mListener = listener;
    }

    /**
     * 稍后清除当前图案；已标记错误时按 markError 的时间清除
     */
    public void clearPassword() {
        // While mError is set, the clear scheduled by markError stays as it is instead of being
        // cut to CLEAR_TIME.
        if (!mError) {
            scheduleClear(CLEAR_TIME);
        }
    }

    /**
     * 以错误状态显示当前图案 time 毫秒，然后清除
     */
    public void markError(long time) {
        mError = true;
        invalidate();
        scheduleClear(time);
    }

    private void scheduleClear(long time) {
        removeCallbacks(mClearTask);
        postDelayed(mClearTask, time);
    }

    private boolean isShowPath() {
        return mIsSet || LockCache.getIsShowPath(getContext(), LockCache.getLockUserId(getContext()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller resolved side so the grid stays square. At density 3 with an exact
        // width of 720px and an unspecified height, the size is min(720, 900) = 720.
        int preferred = (int) (300 * getResources().getDisplayMetrics().density);
        int size = Math.min(resolveSize(preferred, widthMeasureSpec), resolveSize(preferred, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fits three equal cells into the shorter side and centres them: a 900x900 view puts dot 0
        // at (150,150) and dot 4 at (450,450), with a 90px radius and 25px lines.
        float cell = Math.min(w, h) / 3f;
        float left = (w - cell * 3) / 2f;
        float top = (h - cell * 3) / 2f;
        for (int i = 0; i < 9; i++) {
            mPointX[i] = left + cell * (i % 3) + cell / 2;
            mPointY[i] = top + cell * (i / 3) + cell / 2;
        }
        mPointRadius = cell * 0.3f;
        mLinePaint.setStrokeWidth(cell / 12);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean showPath = isShowPath();
        if (showPath && !mSelected.isEmpty()) {
            mLinePaint.setColor(mError ? mLineErrorColor : mLineColor);
            for (int i = 1; i < mSelected.size(); i++) {
                int a = mSelected.get(i - 1), b = mSelected.get(i);
                canvas.drawLine(mPointX[a], mPointY[a], mPointX[b], mPointY[b], mLinePaint);
            }
            // While a finger is down, an extra line runs from the last dot to the finger.
            if (mDrawing) {
                int last = mSelected.get(mSelected.size() - 1);
                canvas.drawLine(mPointX[last], mPointY[last], mMoveX, mMoveY, mLinePaint);
            }
        }
        // Dots are drawn after the lines so they cover the line ends. When the path is hidden,
        // every dot uses the normal drawable, which gives no sign of what was touched.
        for (int i = 0; i < 9; i++) {
            Drawable d = mNormalDrawable;
            if (showPath && mSelected.contains(i)) {
                d = mError ? mErrorDrawable : mClickDrawable;
            }
            d.setBounds((int) (mPointX[i] - mPointRadius), (int) (mPointY[i] - mPointRadius),
                    (int) (mPointX[i] + mPointRadius), (int) (mPointY[i] + mPointRadius));
            d.draw(canvas);
        }
    }

    private int pointAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - mPointX[i], dy = y - mPointY[i];
            // Compares squared distances to avoid a square root. The first dot whose circle holds
            // the point wins, and -1 means the touch lies between dots.
            if (dx * dx + dy * dy <= mPointRadius * mPointRadius) {
                return i;
            }
        }
        return -1;
    }

    private void select(float x, float y) {
        int p = pointAt(x, y);
        // Only dots hit by a touch sample are added. A line passing over a dot between two samples
        // does not select it, and repeated dots are ignored.
        if (p >= 0 && !mSelected.contains(p)) {
            mSelected.add(p);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        mMoveX = event.getX();
        mMoveY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mClearTask);
                mSelected.clear();
                mError = false;
                mDrawing = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStart();
                }
                select(mMoveX, mMoveY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing) {
                    select(mMoveX, mMoveY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDrawing) {
                    break;
                }
                mDrawing = false;
                // A stroke that ends in ACTION_CANCEL or touches no dot reports nothing. Touching
                // dots 4, 0, 8 and 2 reports "5,1,9,3".
                if (event.getActionMasked() == MotionEvent.ACTION_UP && !mSelected.isEmpty() && mListener != null) {
                    mListener.onComplete(mSelected.size() < MIN_POINT_COUNT ? "" : getPassword());
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private String getPassword() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mSelected.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(mSelected.get(i) + 1);
        }
        return sb.toString();
    }
}
