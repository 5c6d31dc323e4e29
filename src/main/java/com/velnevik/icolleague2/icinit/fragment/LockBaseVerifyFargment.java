/*
 * A pattern-lock unlock screen that shows the current account, reads from LockCache which user is
 * locked and how many attempts remain, and checks each drawn pattern with
 * PatternLockView.verifyPassword. A correct pattern resets the stored count to 3, clears the
 * launcher mark and asks the host to go home through the CallBack. Each wrong non-empty pattern
 * lowers and saves the count, and failing the last attempt resets that user's lock and asks the
 * host to go to login. setCancel only matters if called before onCreateView, which reads it once,
 * while callBack is read at each event, so a null callback just skips navigation.
 */
package com.velnevik.icolleague2.icinit.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.activity.LockBaseVerifyActivity;
import com.velnevik.icolleague2.icinit.activity.LoginActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;
import com.velnevik.ui.pattern.PatternLockView;

public class LockBaseVerifyFargment extends BaseFragment {

    private static final int STEP_VERFIY_OLD = -1;      // 验证原锁阶段
    private static final int STEP_DRAW_NEW_1ST = 1;     // 设置新锁第一次确认阶段
    private static final int STEP_DRAW_NEW_2ND = 2;     // 设置新锁第二次确认阶段
    private static final int STEP_SAVE_FINAL = 3;       // 保存阶段

    /**
     * getSetLockAction appends this to the package name, so the action is unique per app, e.g.
     * package a.b gives "a.b.SET_LOCK_ACTION".
     */
    public static final String SET_LOCK_ACTION = ".SET_LOCK_ACTION";
    private LockBaseVerifyActivity.CallBack callBack;
    /**
     * Read only in onCreateView: when true, the cancel button is shown and the account line
     * hidden.
     */
    private boolean cancel;
    private AlertDialog dialog;

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public static String getSetLockAction(Context context) {
        return context.getPackageName() + SET_LOCK_ACTION;
    }

    private TextView mPromptView, mUserNameView;
    private PatternLockView mPatternLockView;
    private String mCurrentPwd = "";        // 用于临时记录设置的新锁
    private int mCurrentStepIndex = STEP_DRAW_NEW_1ST;

    private boolean mNeedVerifyPreviousPassword = false;    // 需要验证原密码，默认不验证
    /**
     * Attempts left for mUserId, loaded from LockCache in onCreateView and written back after each
     * counted failure; 3 is treated as the full allowance.
     */
    private int mUnlockCount;
    private String mUserId;
    /**
     * Taken in onCreate, which runs before onCreateView, so the listeners, the LockCache calls and
     * forgetPwd can all use it.
     */
    private Activity activity;

    public boolean ismNeedVerifyPreviousPassword() {
        return mNeedVerifyPreviousPassword;
    }

    public void setCallBack(LockBaseVerifyActivity.CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(
                R.layout.sh_fragment_lock_base_verify,
                container, false);

        mUserNameView = (TextView) rootView.findViewById(R.id.setting_set_pin_username);

        // With no user name in CacheUtil (null or empty), the account line keeps its layout text.
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getUserName())) {
            mUserNameView.setText("当前账号：" + CacheUtil.getInstance().getUserName());
        }

        mPromptView = (TextView) rootView.findViewById(R.id.setting_check_pin_tv_prompt);
        mPatternLockView = (PatternLockView) rootView.findViewById(R.id.setting_check_pin_plv_pattern_lock);

        //获取解锁的userId
        mUserId = LockCache.getLockUserId(getActivity());

        //获取解锁次数
        mUnlockCount = LockCache.getLockCount(activity, mUserId);

        //显示剩余次数
        if (mUnlockCount != 3) {
            // A count of 3 means nothing has been used yet, so no prompt appears; any other value,
            // e.g. 2 after an earlier failure, is shown before drawing starts.
            showPrompt("还有" + mUnlockCount + "次输入机会");
        }

        mPatternLockView.setIsSet(false);

        // Asks the host to switch to numeric entry; with no callback set the tap does nothing.
        rootView.findViewById(R.id.setting_set_pin_btn_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.changetonum(true);
                }
            }
        });

        rootView.findViewById(R.id.setting_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPwd();
            }
        });

        rootView.findViewById(R.id.setting_cancel_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // In cancel mode the button becomes visible and the account name is hidden; tapping it
        // finishes the host activity.
        if (cancel) {
            rootView.findViewById(R.id.setting_cancel_pwd).setVisibility(View.VISIBLE);
            mUserNameView.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.setting_cancel_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // The field stays false here, so this passes true, and it runs after the earlier
        // setIsSet(false).
        mPatternLockView.setIsSet(!mNeedVerifyPreviousPassword);
        mPatternLockView.setOnCompleteListener(new PatternLockView.OnDrawActionListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(String mPassword) {
                // The drawn pattern is checked against the locked user's id read above, not
                // against the CacheUtil user name.
                if (mPatternLockView.verifyPassword(mUserId, mPassword)) {
                    showPrompt(R.string.pattern_login_success);
                    //解锁成功之后把数据重置
                    LockCache.saveLockCount(activity, 3, mUserId);
                    LockCache.clearLauncher(activity);

                    // Without a callback, the screen stays on the success prompt.
                    if (callBack != null) {
                        callBack.gohome();
                    }
                } else {
                    // The error mark is applied on every failure, including an empty drawing,
                    // before the attempt count is looked at.
                    mPatternLockView.markError(1000L);
                    if (TextUtils.isEmpty(mPassword)) {
                        // An empty drawing is not counted as an attempt.
                    } else if (mUnlockCount > 1) {
                        // Trace from 3: wrong patterns save and show 2, then 1; the third wrong
                        // one finds 1, which is not above 1, and goes to the reset branch without
                        // ever saving 0.
                        mUnlockCount--;
                        LockCache.saveLockCount(activity, mUnlockCount, mUserId);
                        showPrompt("还有" + mUnlockCount + "次输入机会");
                    } else {
                        // The id is read again from LockCache instead of using mUserId; an empty
                        // id skips the reset, but gologin is still called.
                        String userId = LockCache.getLockUserId(activity);
                        if (!TextUtils.isEmpty(userId)) {
                            LockCache.resetPassWord(activity, userId);
                        }

                        if (callBack != null) {
                            callBack.gologin();
                        }
                    }

                    // An empty password shows the too-short hint and is not counted as an
                    // attempt above.
                    if (TextUtils.isEmpty(mPassword)) {
                        showPrompt("解锁图案太短，连接至少四个点");
                    } else {
                        // Only counted failures clear the drawing here; an empty one keeps the
                        // view and shows the too-short hint instead.
                        mPatternLockView.clearPassword();
                    }

                }

            }
        });
        return rootView;
    }

    /**
     * 清除当前的密码及显示
     */
    protected void disableNextButton() {
        // Clears both the drawn path and the stored new pattern, so the next drawing starts from
        // an empty string rather than an earlier one.
        mPatternLockView.clearPassword();
        mCurrentPwd = "";
    }

    /**
     * 显示提示信息
     *
     * @param strResId 字符串资源id
     */
    private void showPrompt(int strResId) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(strResId);
    }

    /**
     * 显示提示信息
     *
     * @param text 字符串
     */
    private void showPrompt(String text) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(text);
    }

    /**
     * Only the positive button changes anything; cancelling just dismisses the dialog.
     */
    public void forgetPwd() {

        CustomDialog.Builder customBuilder = new CustomDialog.Builder(activity);
        customBuilder.setTitle("温馨提示");
        customBuilder.setMessage("密码锁将被清空，跳往登录页面?");
        customBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The order is: wipe lock data, set the launcher flag to false, clear the cached
                // account, then restart at login.
                LockCache.clearData(activity);
                LockCache.saveLockLauncher(activity, false);
                CacheUtil.getInstance().clearData();
                Intent intent = new Intent(activity, LoginActivity.class);
                // CLEAR_TASK works only together with NEW_TASK; together they make LoginActivity
                // the root of a fresh task, so Back cannot return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                activity.finish();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                dialog.dismiss();
            }
        }).create().show();
    }
}
