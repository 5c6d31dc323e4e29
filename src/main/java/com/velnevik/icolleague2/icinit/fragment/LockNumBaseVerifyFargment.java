/*
 * Checks a PIN typed into four entry fields against the password stored for the lock user, and
 * reports the outcome through a callback. Text watchers move focus forward as each field gets one
 * character, focus listeners send focus back to the first empty field, and one shared key listener
 * handles delete by clearing a field or stepping back. Once the fourth field gets a character, the
 * four values are joined and compared. A match calls gohome; a miss uses up one of three tries,
 * and the last miss blanks the saved password and calls gologin. A forget-password dialog wipes
 * lock and cached data and restarts login in a cleared task.
 */
package com.velnevik.icolleague2.icinit.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.activity.LockBaseVerifyActivity;
import com.velnevik.icolleague2.icinit.activity.LoginActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;

public class LockNumBaseVerifyFargment extends BaseFragment {
    private TextView mPromptView;

    private AlertDialog dialog;


    private EditText mEditTextG1T1;
    private EditText mEditTextG1T2;
    private EditText mEditTextG1T3;
    private EditText mEditTextG1T4;
    private Activity activity;
    private MykeyListener mykeyListener;
    /**
     * Tries left, starting at 3. A miss while the count is above 1 decrements it and shows the
     * remainder, so the user sees 2, then 1, and the third miss takes the out-of-attempts branch
     * instead.
     */
    private int mUnlockCount = 3;
    /**
     * Receives changetonum, gohome and gologin. Every call site checks for null first, so without
     * a callback the screen only shows prompts.
     */
    private LockBaseVerifyActivity.CallBack callBack;
    /**
     * Read only in onCreateView, so setCancel must be called before the view is created to have
     * any effect.
     */
    private boolean cancel;

    public void setCallBack(LockBaseVerifyActivity.CallBack callBack) {
        this.callBack = callBack;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    private String mUserId;
    /**
     * Reloaded from LockCache on every complete entry, so a password changed elsewhere is used by
     * the next check.
     */
    private String mPINCode;

    private TextView mUserNameView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity is kept here because the listeners, the failure path and forgetPwd
        // all use this reference.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.sh_fragment_num_lock_base_verify, container, false);
        mPromptView = contentView.findViewById(R.id.text_tag_tv);
        mUserNameView = contentView.findViewById(R.id.setting_set_pin_username);
        mEditTextG1T1 = contentView.findViewById(R.id.setting_pin_et_group1_item1);
        mEditTextG1T2 = contentView.findViewById(R.id.setting_pin_et_group1_item2);
        mEditTextG1T3 = contentView.findViewById(R.id.setting_pin_et_group1_item3);
        mEditTextG1T4 = contentView.findViewById(R.id.setting_pin_et_group1_item4);
        contentView.findViewById(R.id.setting_set_pin_btn_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    // The switch button asks the host to change mode, always passing false.
                    callBack.changetonum(false);
                }
            }
        });

        contentView.findViewById(R.id.setting_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgetPwd();
            }
        });

        // When cancel is set, the cancel control is shown and the username line is hidden.
        // Otherwise the control keeps its layout visibility, though its click listener below is
        // attached either way.
        if (cancel) {
            contentView.findViewById(R.id.setting_cancel_pwd).setVisibility(View.VISIBLE);
            mUserNameView.setVisibility(View.GONE);
        }

        contentView.findViewById(R.id.setting_cancel_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        // Must run after the findViewById calls above, since it attaches listeners to those
        // fields.
        initData();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The focus and keyboard request run 400 ms after view creation. Focus is requested first
        // in the same task because showSoftInput acts on the focused field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditTextG1T1.setFocusable(true);
                mEditTextG1T1.setFocusableInTouchMode(true);
                mEditTextG1T1.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) mEditTextG1T1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditTextG1T1, 0);
            }
        }, 400);
    }

    /**
     * Each field gets its own text watcher bound to its view ID. One key listener instance is
     * shared by all four and tells them apart through the view's ID.
     */
    private void initData() {
        mEditTextG1T1.addTextChangedListener(new OnPINCodeEditListener(mEditTextG1T1.getId()));
        mEditTextG1T2.addTextChangedListener(new OnPINCodeEditListener(mEditTextG1T2.getId()));
        mEditTextG1T3.addTextChangedListener(new OnPINCodeEditListener(mEditTextG1T3.getId()));
        mEditTextG1T4.addTextChangedListener(new OnPINCodeEditListener(mEditTextG1T4.getId()));
        mykeyListener = new MykeyListener();
        mEditTextG1T1.setOnKeyListener(mykeyListener);
        mEditTextG1T2.setOnKeyListener(mykeyListener);
        mEditTextG1T3.setOnKeyListener(mykeyListener);
        mEditTextG1T4.setOnKeyListener(mykeyListener);
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getUserName())) {
            mUserNameView.setText("当前账号：" + CacheUtil.getInstance().getUserName());
        }
        // Read once here and used for every password lookup; the failure path reads the lock user
        // ID again on its own.
        mUserId = LockCache.getLockUserId(activity);

        // Gaining focus on a field clears every field after it, so digits can only be entered in
        // order.
        mEditTextG1T1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mEditTextG1T2.setText("");
                    mEditTextG1T3.setText("");
                    mEditTextG1T4.setText("");
                }
            }
        });

        // If the first field is still empty, the second clears itself and returns focus to the
        // first.
        mEditTextG1T2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mEditTextG1T3.setText("");
                    mEditTextG1T4.setText("");
                    if (TextUtils.isEmpty(mEditTextG1T1.getText().toString())) {
                        mEditTextG1T2.setText("");
                        mEditTextG1T1.requestFocus();
                    }
                }
            }
        });

        // Focus falls back to the earliest empty field before this one, clearing fields between
        // that field and this one.
        mEditTextG1T3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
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

        // Runs on both gaining and losing focus: sends focus back to the first empty field
        mEditTextG1T4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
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


        // A second, immediate keyboard request with SHOW_FORCED is made alongside the delayed one
        // in onViewCreated.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditTextG1T1, InputMethodManager.SHOW_FORCED);


    }

    /**
     * Joins the fields in order: fields holding 1, 2, 3 and 4 give "1234". An empty field adds
     * nothing, so the result can be shorter than four characters.
     */
    public String getEditTextGroup1Value() {
        StringBuffer pinBuffer = new StringBuffer();
        pinBuffer.append(mEditTextG1T1.getText().toString()).append(mEditTextG1T2.getText().toString())
                .append(mEditTextG1T3.getText().toString()).append(mEditTextG1T4.getText().toString());
        return pinBuffer.toString();
    }


    /**
     * True as soon as any of the four fields is empty.
     */
    private boolean isPINEmpty() {
        boolean flag = false;
        if (TextUtils.isEmpty(mEditTextG1T1.getText()) || TextUtils.isEmpty(mEditTextG1T2.getText())
                || TextUtils.isEmpty(mEditTextG1T3.getText()) || TextUtils.isEmpty(mEditTextG1T4.getText())) {
            flag = true;
        }
        return flag;
    }

    /**
     * One instance per field. The ID given at construction decides which field receives focus
     * next.
     */
    class OnPINCodeEditListener implements TextWatcher {
        int editId;

        public OnPINCodeEditListener(int id) {
            this.editId = id;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only a length of exactly 1 acts; clearing a field to empty leaves focus where it is.
            if (editable.length() == 1 && editId == R.id.setting_pin_et_group1_item1) {
                mEditTextG1T2.requestFocus();
            } else if (editable.length() == 1 && editId == R.id.setting_pin_et_group1_item2) {
                mEditTextG1T3.requestFocus();
            } else if (editable.length() == 1 && editId == R.id.setting_pin_et_group1_item3) {
                mEditTextG1T4.requestFocus();
            } else if (editable.length() == 1 && editId == R.id.setting_pin_et_group1_item4) {
                // The check fires whenever the fourth field gets a character. The earlier fields
                // are not re-checked here, so a short joined string can be compared.
                // TextUtils.equals returns false if the stored password is null and the typed
                // string is not.
                String editPinCode = getEditTextGroup1Value();
                mPINCode = LockCache.getPassword(activity, mUserId);
                if (TextUtils.equals(editPinCode, mPINCode)) {
                    showPrompt("验证成功");
                    if (callBack != null) {
                        callBack.gohome();
                    }
                } else {
                    if (mUnlockCount > 1) {
                        mUnlockCount--;
                        showPrompt("还有" + mUnlockCount + "次输入机会");
                        // Clearing starts by focusing the first field, which also fires that
                        // field's focus listener. The keyboard is then requested again for another
                        // try.
                        resetPinText();
                        InputMethodManager mInputManager =
                                (InputMethodManager) mEditTextG1T1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        mInputManager.showSoftInputFromInputMethod(mEditTextG1T1.getWindowToken(),
                                InputMethodManager.SHOW_FORCED);
                    } else {
                        // Out of attempts: clear the stored PIN and fall back to login
                        String lockID = LockCache.getLockUserId(activity);
                        // The saved password is blanked only when a lock user ID is stored;
                        // gologin is called in either case.
                        if (!TextUtils.isEmpty(lockID)) {
                            LockCache.savePassword(activity, lockID, "");
                        }
                        if (callBack != null) {
                            callBack.gologin();
                        }
                    }
                }
            }
        }
    }

    /**
     * Focus moves first, so the first field's focus listener clears fields two to four. The
     * explicit clears then also empty the first field.
     */
    private void resetPinText() {
        mEditTextG1T1.requestFocus();
        mEditTextG1T1.setText("");
        mEditTextG1T2.setText("");
        mEditTextG1T3.setText("");
        mEditTextG1T4.setText("");

    }

    /**
     * Both overloads make the prompt visible before setting text, so the first prompt shows even
     * if the layout hides the view.
     */
    private void showPrompt(int strResId) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(strResId);
    }

    private void showPrompt(String text) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(text);
    }

    /**
     * On delete, a non-empty field is cleared in place and an empty one hands focus to the field
     * before it. The action is not checked, so both key-down and key-up of the delete key run
     * this.
     */
    class MykeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (v.getId() == R.id.setting_pin_et_group1_item1) {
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
                        mEditTextG1T3.clearFocus();
                        mEditTextG1T2.requestFocus();
                    } else {
                        mEditTextG1T3.setText("");
                    }
                } else if (v.getId() == R.id.setting_pin_et_group1_item4) {
                    // Unlike fields two and three, the fourth does not clear its own focus before
                    // moving back; the fourth field's focus listener runs again on the loss.
                    if (TextUtils.isEmpty(mEditTextG1T4.getText())) {
                        mEditTextG1T3.requestFocus();
                    } else {
                        mEditTextG1T4.setText("");
                    }
                }
            }
            // Always returns false, so the key event still goes on to default handling after these
            // changes.
            return false;
        }
    }

    /**
     * The negative button only dismisses. The positive button clears lock data, the lock launcher
     * flag and cached user data before opening login.
     */
    public void forgetPwd() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(activity);
        customBuilder.setTitle("温馨提示");
        customBuilder.setMessage("密码锁将被清空，跳往登录页面?");
        customBuilder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming wipes the lock data, the launcher flag and the cached user
                        // data before login is started, in a cleared task.
                        LockCache.clearData(activity);
                        LockCache.saveLockLauncher(activity, false);
                        CacheUtil.getInstance().clearData();
                        Intent intent3 = new Intent(activity, LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK makes login the root of a fresh task and
                        // removes the activities already in it.
                        intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        LockNumBaseVerifyFargment.this.startActivity(intent3);
                        activity.finish();
                    }
                });
        customBuilder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        dialog.dismiss();
                    }
                });
        customBuilder.create().show();
    }
}
