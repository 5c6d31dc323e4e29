/*
 * Runs a four-box PIN screen that either sets a new PIN directly or first checks the stored one
 * and then sets a new PIN. The text watchers move focus forward as each box gets one character,
 * the key listener moves it back on delete, and the focus listeners keep the boxes filled strictly
 * from left to right. Filling the fourth box drives a small state machine built from
 * mNeedVerifyPreviousPassword, isSecondTime, mPINCode and mUnlockCount. On a confirmed PIN it
 * saves through LockCache and calls callBack.gohome, and after three wrong old PINs it resets the
 * stored password and calls callBack.gologin. setCancel and setisUnVerifyOld take effect only if
 * called before onCreateView.
 */
package com.velnevik.icolleague2.icinit.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.activity.LockBaseSetActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.ui.pattern.LockAbstractActivityHelper;
import com.velnevik.ui.pattern.LockCache;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description :PIN码设置
 */

public class LockNumBaseSetFargment extends BaseFragment {
    private TextView mUserNameTv;
    private TextView mPromptView;
    private EditText mEditTextG1T1;
    private EditText mEditTextG1T2;
    private EditText mEditTextG1T3;
    private EditText mEditTextG1T4;
    private boolean cancel;//是否显示设置返回按钮
    private boolean isUnVerifyOld;//为true时不需要验证原密码
    private MykeyListener mykeyListener;
    /**
     * Holds the first entry of the new PIN while the confirmation is typed; it is reset to ""
     * after a successful verification or a mismatch.
     */
    private String mPINCode;
    /**
     * False while the first entry is typed, true while the confirmation is typed.
     */
    private boolean isSecondTime;
    private String mUserId;
    /**
     * Chosen in initData; cleared once the old PIN matches, so later entries go to the set-new-PIN
     * flow.
     */
    private boolean mNeedVerifyPreviousPassword = false;
    /**
     * Counts wrong old-PIN entries; with the "< 2" check in afterTextChanged, the third wrong
     * entry triggers the reset.
     */
    private int mUnlockCount;
    /**
     * Captured in onCreate and used by the cancel click handler, the LockCache calls and the
     * Toast.
     */
    private Activity activity;
    private LockBaseSetActivity.CallBack callBack;

    /**
     * Read in onCreateView, so it must be set before the view is built; it can only make the
     * cancel button visible, never hide it.
     */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;

    }

    /**
     * Read in initData during onCreateView, so setting it later has no effect on the current view.
     */
    public void setisUnVerifyOld(boolean isUnVerifyOld) {
        this.isUnVerifyOld = isUnVerifyOld;
    }

    /**
     * Every use is null-checked; without a callback, success or lockout only updates the prompt.
     */
    public void setCallBack(LockBaseSetActivity.CallBack callBack) {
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
        View rootView = inflater.inflate(R.layout.sh_fragment_num_lock_base_set, container, false);
        mPromptView = (TextView) rootView.findViewById(R.id.text_tag_tv);
        mUserNameTv = (TextView) rootView.findViewById(R.id.setting_set_pin_username);
        mEditTextG1T1 = (EditText) rootView.findViewById(R.id.setting_pin_et_group1_item1);
        mEditTextG1T2 = (EditText) rootView.findViewById(R.id.setting_pin_et_group1_item2);
        mEditTextG1T3 = (EditText) rootView.findViewById(R.id.setting_pin_et_group1_item3);
        mEditTextG1T4 = (EditText) rootView.findViewById(R.id.setting_pin_et_group1_item4);
        if (cancel) {
            rootView.findViewById(R.id.setting_cancel_pwd).setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.setting_cancel_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // Must follow the findViewById calls because initData attaches listeners to all four
        // boxes.
        initData();
        return rootView;
    }
    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After 100 ms the task asks the input method to show the keyboard for the first box; it
        // runs on the Timer's own thread.
        Timer timer  = new Timer();
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               InputMethodManager inputManager = (InputMethodManager) mEditTextG1T1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                               inputManager.showSoftInput(mEditTextG1T1, 0);
                           }
                       }
                ,100);
    }

    private void initData() {
        // Each box gets its own watcher holding that box's view id, so afterTextChanged knows
        // which box changed; one key listener is shared and tells boxes apart by v.getId().
        mEditTextG1T1.addTextChangedListener(new OnPINCodeEditListener(mEditTextG1T1.getId()));
        mEditTextG1T2.addTextChangedListener(new OnPINCodeEditListener(mEditTextG1T2.getId()));
        mEditTextG1T3.addTextChangedListener(new OnPINCodeEditListener(mEditTextG1T3.getId()));
        mEditTextG1T4.addTextChangedListener(new OnPINCodeEditListener(mEditTextG1T4.getId()));
        mykeyListener = new MykeyListener();
        mEditTextG1T1.setOnKeyListener(mykeyListener);
        mEditTextG1T2.setOnKeyListener(mykeyListener);
        mEditTextG1T3.setOnKeyListener(mykeyListener);
        mEditTextG1T4.setOnKeyListener(mykeyListener);
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getUserName()))
            mUserNameTv.setText("当前账号：" + CacheUtil.getInstance().getUserName());
        mUserId = LockCache.getLockUserId(activity);
        // Skips verification when the caller waived it or no PIN is stored for this lock user id;
        // otherwise the old PIN must match first.
        if (isUnVerifyOld || TextUtils.isEmpty(LockCache.getPassword(getActivity(), mUserId))) {
            showPrompt("设置PIN码", false);
            mNeedVerifyPreviousPassword = false;
        } else {
            showPrompt("请先输入原PIN码", false);
            mNeedVerifyPreviousPassword = true;
        }

        // Focusing a box clears every box after it, and focusing a box while an earlier one is
        // empty sends focus back to that earlier box. Clearing a box fires its watcher with length
        // 0, which does nothing.
        mEditTextG1T1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEditTextG1T2.setText("");
                    mEditTextG1T3.setText("");
                    mEditTextG1T4.setText("");
                }
            }
        });
        mEditTextG1T2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEditTextG1T3.setText("");
                    mEditTextG1T4.setText("");
                    if (TextUtils.isEmpty(mEditTextG1T1.getText().toString())) {
                        mEditTextG1T2.setText("");
                        mEditTextG1T1.requestFocus();
                    }
                }
            }
        });
        mEditTextG1T3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEditTextG1T4.setText("");
                    if (TextUtils.isEmpty(mEditTextG1T1.getText().toString())) {
                        mEditTextG1T2.setText("");
                        mEditTextG1T3.setText("");
                        mEditTextG1T1.requestFocus();
                    } else if (TextUtils.isEmpty(mEditTextG1T2.getText().toString())) {
                        mEditTextG1T3.setText("");
                        mEditTextG1T2.requestFocus();
                    }
                }
            }
        });
        // Unlike the other three, this listener does not check hasFocus, so it also runs when box
        // four loses focus.
        mEditTextG1T4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (TextUtils.isEmpty(mEditTextG1T1.getText().toString())) {
                    mEditTextG1T2.setText("");
                    mEditTextG1T3.setText("");
                    mEditTextG1T4.setText("");
                    mEditTextG1T1.requestFocus();
                } else if (TextUtils.isEmpty(mEditTextG1T2.getText().toString())) {
                    mEditTextG1T3.setText("");
                    mEditTextG1T4.setText("");
                    mEditTextG1T2.requestFocus();
                } else if (TextUtils.isEmpty(mEditTextG1T3.getText().toString())) {
                    mEditTextG1T3.setText("");
                    mEditTextG1T3.requestFocus();
                }
            }
        });
    }
    /**
     * Joins the four boxes in order, e.g. "1","2","3","4" gives "1234".
     */
    public String getEditTextGroup1Value() {
        StringBuffer groupValue = new StringBuffer();
        groupValue.append(mEditTextG1T1.getText().toString()).append(mEditTextG1T2.getText().toString()).append(mEditTextG1T3.getText().toString()).append(mEditTextG1T4.getText().toString());
        return groupValue.toString();
    }
    class MykeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {//删除字符事件
                if (v.getId() == R.id.setting_pin_et_group1_item1) {
                    // Box one has no earlier box, so it is only cleared.
                    if (!TextUtils.isEmpty(mEditTextG1T1.getText().toString())) {
                        mEditTextG1T1.setText("");
                    }
                } else if (v.getId() == R.id.setting_pin_et_group1_item2) {
                    if (TextUtils.isEmpty(mEditTextG1T2.getText().toString())) {
                        mEditTextG1T2.clearFocus();
                        mEditTextG1T1.requestFocus();
                    } else {
                        mEditTextG1T2.setText("");
                    }
                } else if (v.getId() == R.id.setting_pin_et_group1_item3) {
                    if (TextUtils.isEmpty(mEditTextG1T3.getText().toString())) {
                        // Example: boxes "1","2","" with focus in box three; delete moves focus to
                        // box two, whose focus listener then clears boxes three and four.
                        mEditTextG1T3.clearFocus();
                        mEditTextG1T2.requestFocus();
                    } else {
                        mEditTextG1T3.setText("");
                    }
                } else if (v.getId() == R.id.setting_pin_et_group1_item4) {
                    if (TextUtils.isEmpty(mEditTextG1T4.getText().toString())) {
                        mEditTextG1T3.requestFocus();
                    } else {
                        mEditTextG1T4.setText("");
                    }
                }

            }
            return false;
        }

    }
    class OnPINCodeEditListener implements TextWatcher {
        /**
         * Fixed at construction to the id of the box this watcher is attached to.
         */
        int editId;

        public OnPINCodeEditListener(int id) {
            this.editId = id;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only a length of exactly 1 advances; clearing a box (length 0) changes nothing here.
            if (s.length() == 1 && (editId == R.id.setting_pin_et_group1_item1)) {
                mEditTextG1T2.requestFocus();
            } else if (s.length() == 1 && (editId == R.id.setting_pin_et_group1_item2)) {
                mEditTextG1T3.requestFocus();
            } else if (s.length() == 1 && (editId == R.id.setting_pin_et_group1_item3)) {
                mEditTextG1T4.requestFocus();
            } else if (s.length() == 1 && (editId == R.id.setting_pin_et_group1_item4)) {

                // First pass: verify the old PIN or capture the new one. Second pass: compare the
                // confirmation.
                if (!isSecondTime) {
                    mPINCode = getEditTextGroup1Value();
                    if (mNeedVerifyPreviousPassword) {
                        // Compares against the PIN stored for mUserId, which initData read once.
                        if (TextUtils.equals(LockCache.getPassword(activity, mUserId), mPINCode)) {
                            mNeedVerifyPreviousPassword = false;
                            mPINCode = "";
                            showPrompt("验证成功, 请输入新PIN码", false);
                            resetPinText();
                        } else if (mUnlockCount < 2) {
                            mUnlockCount++;
                            showPrompt("还有" + (3 - mUnlockCount) + "次输入机会", false);
                            resetPinText();
                        } else {
                            // Re-reads the lock user id instead of using mUserId, and skips the
                            // reset if it is empty.
                            String userId = LockCache.getLockUserId(activity);
                            if (!TextUtils.isEmpty(userId)) {
                                LockCache.resetPassWord(activity, userId);
                            }
                            if (callBack!=null)
                            callBack.gologin();
                        }


                    } else {
                        // The first entry is already in mPINCode from above; the boxes are cleared
                        // for the confirmation.
                        isSecondTime = true;
                        resetPinText();
                        showPrompt("请再次输入PIN码", false);
                    }
                } else {
                    String tempPinCode = getEditTextGroup1Value();
                    if (TextUtils.isEmpty(tempPinCode)) {
                        Toast.makeText(activity, "移动密码不能有空值", Toast.LENGTH_LONG).show();
                    } else {
                        // A matching confirmation saves the PIN under mUserId and sets the closed
                        // flag to false for that user before handing off to the callback.
                        if (TextUtils.equals(mPINCode, tempPinCode)) {
                            LockCache.savePassword(activity, mUserId, mPINCode);
                            LockCache.setIsClosePin(activity, mUserId, false);
                            showPrompt("设置成功,请记住您的PIN码", false);
                            LockAbstractActivityHelper.isForeground = true;
                            if (callBack!=null) {
                                callBack.gohome();

                            }
                        } else {
                            // On a mismatch the prompt turns red and the state returns to first
                            // entry; mNeedVerifyPreviousPassword stays false, so the old PIN is
                            // not asked for again.
                            showPrompt("与上次输入不一样，请重新设置", true);
                            isSecondTime = false;
                            mPINCode = "";
                            resetPinText();
                        }
                    }

                }

            }
        }

    }
    /**
     * True when any one of the four boxes is empty.
     */
    private boolean isPINEmpty() {
        if (TextUtils.isEmpty(mEditTextG1T1.getText()) || TextUtils.isEmpty(mEditTextG1T2.getText()) || TextUtils.isEmpty(mEditTextG1T3.getText()) || TextUtils.isEmpty(mEditTextG1T4.getText()))
            return true;
        else
            return false;
    }

    /**
     * Focus moves to box one before clearing. Its focus listener also clears boxes 2 to 4, and the
     * setText("") calls re-enter the watchers with length 0, which ignore them. This is why
     * calling this from inside box four's watcher does not loop.
     */
    private void resetPinText() {
        mEditTextG1T1.requestFocus();
        mEditTextG1T1.setText("");
        mEditTextG1T2.setText("");
        mEditTextG1T3.setText("");
        mEditTextG1T4.setText("");
    }

    /**
     * Shows the prompt in red for warnings and black otherwise, and makes the prompt visible if
     * the layout hid it.
     */
    private void showPrompt(String text, boolean isWarning) {
        this.mPromptView.setVisibility(View.VISIBLE);
        this.mPromptView.setText(text);
        if (isWarning) {
            this.mPromptView.setTextColor(Color.RED);
        } else {
            this.mPromptView.setTextColor(Color.BLACK);
        }
    }

    /**
     * Same as the String overload, but takes a string resource id.
     */
    private void showPrompt(int strResId, boolean isWarning) {
        this.mPromptView.setVisibility(View.VISIBLE);
        this.mPromptView.setText(strResId);
        if (isWarning) {
            this.mPromptView.setTextColor(Color.RED);
        } else {
            this.mPromptView.setTextColor(Color.BLACK);
        }
    }
}
