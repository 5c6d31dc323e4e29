/*
 * Fragment that sets a user's pattern lock: verify the old pattern when one is stored and not
 * skipped, draw a new one, then draw it again to confirm. The onComplete listener branches on
 * mCurrentPwd, empty meaning a first drawing, and on mNeedVerifyPreviousPassword. A matching
 * confirmation saves the pattern and calls gohome on the callback; a third wrong old pattern
 * clears the stored pattern and calls gologin. The host sets the callback and the cancel flag.
 */
package com.velnevik.icolleague2.icinit.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.activity.LockBaseSetActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.ui.pattern.LockAbstractActivityHelper;
import com.velnevik.ui.pattern.LockCache;
import com.velnevik.ui.pattern.PatternLockView;

/**
 * 设置手势密码的fragment
 **/

public class LockBaseSetFargment extends BaseFragment {
    /**
     * Suffix joined to the package name by getSetLockAction to make a per-app action string.
     */
    public static final String SET_LOCK_ACTION =".SET_LOCK_ACTION";
    /**
     * Of these steps only STEP_SAVE_FINAL is read back, to trigger the save; the other transitions
     * follow mCurrentPwd and mNeedVerifyPreviousPassword.
     */
    private static final int STEP_VERFIY_OLD = -1;
    private static final int STEP_DRAW_NEW_1ST = 1;
    private static final int STEP_DRAW_NEW_2ND = 2;
    private static final int STEP_SAVE_FINAL = 3;
    private String mUserId;
    /**
     * Empty until the first new drawing is accepted; then holds it until the confirmation drawing
     * matches or a mismatch resets it.
     */
    private String mCurrentPwd = "";
    private int mCurrentStepIndex = STEP_DRAW_NEW_1ST;//当前设置步骤
    private PatternLockView mPatternLockView;
    private TextView mPromptView, mUserNameView;
    private boolean mNeedVerifyPreviousPassword = false;
    private Activity activity;
    /**
     * Wrong old-pattern attempts so far; the third wrong attempt resets the stored pattern.
     */
    private int mUnlockCount;//旧手势输入错误次数
    private View view;
    private LockBaseSetActivity.CallBack callBack;
    private boolean isUnVerifyOld;//是否跳过旧手势校验
    private boolean cancel;

    /**
     * Must be set before onCreateView, the only place the flag shows the cancel button.
     */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public static String getSetLockAction(Context context) {
        return context.getPackageName() + SET_LOCK_ACTION;
    }


    public boolean ismNeedVerifyPreviousPassword() {
        return mNeedVerifyPreviousPassword;
    }

    public void setCallBack(LockBaseSetActivity.CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.sh_fragment_lock_base_set, container, false);
        mUserNameView = (TextView) view.findViewById(R.id.setting_set_pin_username);
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getUserName()))
            mUserNameView.setText("当前账号：" + CacheUtil.getInstance().getUserName());
        mPromptView = (TextView) view.findViewById(R.id.please_draw_lock);
        mPatternLockView = (PatternLockView) view.findViewById(R.id.setting_set_pin_plv_pattern_lock);
        // Patterns are stored and checked per lock user id, read once here.
        mUserId = LockCache.getLockUserId(getActivity());
        // With no arguments the reset button stays visible and the old pattern is checked when one
        // is stored.
        if (getArguments() != null) {
            if (getArguments().getBoolean("isResetPassword")) {
                view.findViewById(R.id.setting_reset).setVisibility(View.GONE);
            }
            isUnVerifyOld = getArguments().getBoolean("isUnVerifyOld");
        }
        // Reset drops the drawn pattern and any accepted first drawing, so a pending confirmation
        // starts over.
        view.findViewById(R.id.setting_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrompt("密码已清空，请重新设置", false);
                mPatternLockView.clearPassword();
                mCurrentPwd = "";
            }
        });
        if (cancel) {
            view.findViewById(R.id.setting_cancel_pwd).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.setting_cancel_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });


        // Verification is needed only when not skipped by arguments and this user already has a
        // stored pattern.
        if (!isUnVerifyOld && !mPatternLockView.isPasswordEmpty(mUserId)) {
            mNeedVerifyPreviousPassword = true;
            mCurrentStepIndex = STEP_VERFIY_OLD;
            showPrompt(R.string.type_in_old_pin, false);
        } else {
            mNeedVerifyPreviousPassword = false;
            showPrompt(R.string.please_draw_lock, false);
        }
        // The lock view gets the inverse of the verify flag; it is switched to true once
        // verification passes or a first drawing is taken.
        mPatternLockView.setIsSet(!mNeedVerifyPreviousPassword);
        mPatternLockView.setOnCompleteListener(new PatternLockView.OnDrawActionListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(String input) {
                //未输入内容
                if (TextUtils.isEmpty(input)) {
                    // An empty drawing changes no state and leaves the step as it was.
                    showPrompt(R.string.password_too_short, false);
                    return;
                }

                // The drawing is cleared from the view on every non-empty input; input already
                // holds the pattern string.
                mPatternLockView.clearPassword();
                //当前输入的是新密码
                if (TextUtils.isEmpty(mCurrentPwd)) {
                    //需要校验旧密码
                    if (mNeedVerifyPreviousPassword) {
                        boolean pwdCorrect = mPatternLockView.verifyPassword(mUserId, input);
                        if (pwdCorrect) {
                            mCurrentStepIndex = STEP_DRAW_NEW_1ST;
                            mNeedVerifyPreviousPassword = false;
                            mPatternLockView.setIsSet(true);
                            view.findViewById(R.id.setting_reset).setVisibility(View.GONE);//校验成功之后隐藏重置
                            showPrompt(R.string.verified_type_in_new, false);
                        } else {
                            mPatternLockView.markError(1000);
                            // Example: the first miss sets the count to 1 and shows 2 chances
                            // left, the second sets 2 and shows 1; the third miss skips this
                            // branch and clears the stored pattern.
                            if (mUnlockCount < 2) {
                                mUnlockCount++;
                                showPrompt("还有" + (3 - mUnlockCount) + "次输入机会", false);
                                return;
                            }
                            //清除本地存储
                            String userId = LockCache.getLockUserId(activity);
                            if (!TextUtils.isEmpty(userId)) {
                                LockCache.resetPassWord(activity, userId);//超过限制次数清除密码
                            }
                            if (callBack != null)
                                callBack.gologin();

                        }
                    } else {//不需要校验旧密码
                        //首次输入完成
                        mPatternLockView.setIsSet(true);
                        mCurrentPwd = input;
                        mCurrentStepIndex = STEP_DRAW_NEW_2ND;
                        showPrompt(R.string.input_pattemlock_again, false);
                    }
                } else {
                    // A mismatch clears mCurrentPwd through disableNextButton, so the next drawing
                    // counts as a new first drawing.
                    if (mCurrentPwd.equals(input)) {
                        mCurrentStepIndex = STEP_SAVE_FINAL;
                        showPrompt(R.string.input_pattemlock_again, false);
                    } else {
                        showPrompt(R.string.set_pin_mismatch, false);
                        disableNextButton();
                    }
                    if (mCurrentStepIndex == STEP_SAVE_FINAL) {
                        // Saving also clears the close flag, so the pin reads as open for this
                        // user; isForeground is set before handing control to the host.
                        LockCache.savePassword(activity, mUserId, mCurrentPwd);
                        LockCache.setIsClosePin(activity, mUserId, false);
                        showPrompt(R.string.set_pin_succeed, false);
                        LockAbstractActivityHelper.isForeground = true;
                        if (callBack != null)
                            callBack.gohome();
                    }
                }

            }
        });

        return view;
    }

    protected void disableNextButton() {
        mPatternLockView.clearPassword();
        mCurrentPwd = "";
    }

    private void showPrompt(String text, boolean isWarning) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(text);
        if (isWarning)
            mPromptView.setTextColor(Color.RED);
        else
            mPromptView.setTextColor(Color.BLACK);
    }

    /**
     * Unlike the String overload, this one never sets black, so a non-warning prompt keeps the
     * current text color.
     */
    private void showPrompt(int strResId, boolean isWarning) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(strResId);
        if (isWarning)
            mPromptView.setTextColor(Color.RED);
    }

}
