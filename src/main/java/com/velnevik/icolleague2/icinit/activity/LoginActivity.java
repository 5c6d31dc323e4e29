/*
 * Logs a user in and then hands over to lock-password setup. The button and the keyboard's Done
 * action both call onLogin. onLogin checks for empty fields and a network connection, parses the
 * config XML, and passes the upper-cased username and the password to the message controller's
 * loginIC. Results reach the UI as Handler messages: 1 for success, 0 for failure, -1 for a
 * 10-second timeout, and 55 to re-enable the button 2 seconds after a tap. On success the user id
 * and default lock type are stored, and LockSetActivity replaces this screen.
 */
package com.velnevik.icolleague2.icinit.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.cmp.message.controller.ICLoginCallback;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.PinItem;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;

import java.lang.ref.WeakReference;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class LoginActivity extends SwipeBackActivity {

    private EditText usernameEditText;
    private EditText passwordEditText;

    private Button loginBtn;
    private CheckBox remenberCb;  //记住密码

    /**
     * MyHandler holds this activity through a WeakReference and ignores messages once the activity
     * has been collected.
     */
    private Handler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setSwipeBackEnable(false);
        findViews();
        initData();
        initListener();
        CacheUtil.getInstance().clearDBName();
    }

    private void findViews() {
        usernameEditText = (EditText) findViewById(R.id.username_edit_text);
        passwordEditText = (EditText) findViewById(R.id.password_edit_text);
        loginBtn = (Button) findViewById(R.id.login_btn);
        remenberCb = (CheckBox) findViewById(R.id.rb_remenber);
        // The checkbox restores the saved remember choice, and the last user name is filled in
        // only when it is on. The password field is always left empty.
        remenberCb.setChecked(CacheUtil.getInstance().isRemenberPwd(this));
        if (remenberCb.isChecked()) {
            usernameEditText.setText(CacheUtil.getInstance().getUserName());
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // Both extras show the same expired-identity warning; when both are set, two dialogs are
        // shown.
        boolean isFromTwoLoginExit = intent.getBooleanExtra("isFromTwoLoginExit", false);
        if (isFromTwoLoginExit) {
            showWarnning("当前身份过期，请重新登录");
        }
        boolean sessionTimeOut = intent.getBooleanExtra("sessionTimeOut", false);
        if (sessionTimeOut) {
            showWarnning("当前身份过期，请重新登录");
        }
    }

    private void showWarnning(String msg) {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                LoginActivity.this);
        customBuilder.setTitle("温馨提示");
        customBuilder.setMessage(msg);
        customBuilder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void initListener() {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once, and message 55 re-enables it after 2000 ms
                // whatever the login outcome. The Done key path below calls onLogin without
                // disabling it.
                loginBtn.setEnabled(false);
                onLogin();
                Message msg = new Message();
                msg.what = 55;
                mHandler.sendMessageDelayed(msg, 2000);
            }
        });
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onLogin();
                }
                // Returning false lets the editor's default handling for the action run as well.
                return false;
            }
        });
    }

    /**
     * Returns true, after showing a toast, when either field is empty. The username is checked
     * first, so with both empty only the username message appears.
     */
    private boolean isTextEmpty() {
        String username = usernameEditText.getText().toString();
        String pwd = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(username)) {
            DialogUtil.showCustomToast(LoginActivity.this, "用户名不能为空", Gravity.CENTER);
        } else if (TextUtils.isEmpty(pwd)) {
            DialogUtil.showCustomToast(LoginActivity.this, "密码不能为空", Gravity.CENTER);
        } else {
            return false;
        }
        return true;
    }

    private void onLogin() {
        if (isTextEmpty()) {
            return;
        }
        boolean isConnected = NetWorkUtil.isNetworkConnected(this); // 判断网络是否有效

        if (isConnected) {
            // The config XML is parsed again on every attempt that has a network connection.
            ParseXmlFile parser = new ParseXmlFile();
            parser.parseXml(this);

            final String username = usernameEditText.getText().toString();
            final String pwd = passwordEditText.getText().toString();

            // Only the username is upper-cased, so "abc01" is sent as "ABC01"; the password is
            // sent exactly as typed.
            final String digitdecode = username.toUpperCase();


            // With no message controller nothing happens: no progress dialog, no request and no
            // timeout message.
            if (ICContext.getInstance().getMessageController() != null) {
                DialogUtil.getInstance().showProgressDialog(this, "登录中...");
                // The callbacks only post messages, so all UI work happens in MyHandler on the
                // thread that created mHandler.
                ICContext.getInstance().getMessageController().loginIC(digitdecode, pwd, this, new ICLoginCallback() {

                    @Override
                    public void loginSuccess() {
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void loginFail() {
                        Message msg = new Message();
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    }

                });
                //设置一个超时时间
                Message msg = new Message();
                // Fires after 10000 ms unless a reply removes it first. When it fires, the handler
                // closes the dialog and shows the connection-failed toast.
                msg.what = -1;
                mHandler.sendMessageDelayed(msg, 10000);
            }
        } else {
            Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    private class MyHandler extends Handler {
        private final WeakReference<Activity> mActivity;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected are dropped.
            if (mActivity.get() != null) {
                // A login reply or the timeout cancels the pending timeout and the progress
                // dialog; the button unlock (55) leaves them.
                if (msg.what != 55) {
                    mHandler.removeMessages(-1);
                    DialogUtil.getInstance().cancelProgressDialog();
                }
                switch (msg.what) {
                    case 1:
                        LockCache.resetPassWord(mActivity.get(), CacheUtil.getInstance()
                                .getUserId());
                        LockCache.saveLockUserId(CacheUtil.getInstance().getUserId(), mActivity.get());
                        // Every item whose defaultValue is "true" writes its type, so when several
                        // are marked the last one in the list wins. Unknown ids, a null list or an
                        // empty list leave the stored type unchanged.
                        List<PinItem> items = InitConfig.getInstance().pinList;
                        if (items != null && !items.isEmpty()) {
                            for (PinItem pinItem : items) {
                                if ("true".equals(pinItem.defaultValue)) {
                                    if ("icolleague2.0-gesturepwd".equals(pinItem.id)) {
                                        LockCache.setLockPwdType(mActivity.get(), "0");
                                    } else if ("icolleague2.0-numberpwd".equals(pinItem.id)) {
                                        LockCache.setLockPwdType(mActivity.get(), "1");
                                    } else if ("icolleague2.0-dynamicpwd".equals(pinItem.id)) {
                                        LockCache.setLockPwdType(mActivity.get(), "2");
                                    }
                                }
                            }
                        }
                        // True when the previous session did not remember the password. It must be
                        // read before the next line stores the new checkbox state.
                        boolean isUnVerifyOld = !CacheUtil.getInstance().isRemenberPwd(mActivity.get());
                        CacheUtil.getInstance().setRemenberPwd(mActivity.get(), remenberCb.isChecked());
                        Intent intent = new Intent(mActivity.get(), LockSetActivity.class);
                        intent.putExtra("isUnVerifyOld", isUnVerifyOld);
                        mActivity.get().startActivity(intent);
                        // LockSetActivity replaces this screen, so Back from it does not return to
                        // the login form.
                        mActivity.get().finish();
                        break;
                    case -1:
                        Toast.makeText(mActivity.get(), "连接失败", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 55:
                        loginBtn.setEnabled(true);
                        break;
                    // Message 0 from loginFail, and any other unlisted code, shows the
                    // wrong-credentials toast.
                    default:
                        DialogUtil.showCustomToast(mActivity.get(), "用户名或密码错误.", Gravity.CENTER);
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a progress dialog left open if the screen is destroyed during a login attempt.
        DialogUtil.getInstance().cancelProgressDialog();
        super.onDestroy();
    }
}
