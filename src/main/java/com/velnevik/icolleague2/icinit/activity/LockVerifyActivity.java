/*
 * Checks the lock password before letting the user back into the app, built on
 * LockBaseVerifyActivity. onCreate reads the close, type-change and reset extras, picks number
 * input when the stored type is "1", and shows the matching verify fragment. On success, goHome
 * starts the home screen when ICContext reports no activities, or opens LockSetActivity for a type
 * change; with isClosePassword it also clears the stored password and turns the pattern off.
 * goLogin wipes cached credentials and lock settings and restarts the task at LoginActivity.
 */
package com.velnevik.icolleague2.icinit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.velnevik.icolleague2.cmp.mine.util.ICUpdateUtil;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.ui.pattern.LockCache;

public class LockVerifyActivity extends LockBaseVerifyActivity {
    private String mCurrentPwdType;
    /**
     * Time of the last Back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime = 0L;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sh_activity_lock_base_verify);
        setSwipeBackEnable(false);
        isClosePassword = getIntent().getBooleanExtra("isClosePassword", false);
        changePwdType = getIntent().getBooleanExtra("changePwdType", false);
        isResetPassword = getIntent().getBooleanExtra("isResetPassword", false);
        mCurrentPwdType = LockCache.getLockPwdType(this);
        if (TextUtils.equals("1", mCurrentPwdType)) {
            isNumVerify = true;
        }
        initFragment();
        ICUpdateUtil.cancelDialog();
    }

    @Override
    public void goLogin() {
        LockCache.resetPassWord(this, LockCache.getLockUserId(this));
        LockCache.saveLockLauncher(this, false);
        LockCache.setLockPwdType(this, "0");
        // Unlike LockSetActivity.goLogin, this also clears the token and the cached user id,
        // password and name, so LoginActivity opens with no cached user.
        CacheUtil.getInstance().clearToken();
        CacheUtil.getInstance().setUserId("");
        CacheUtil.getInstance().setPwd("");
        CacheUtil.getInstance().setUserName("");
        LockCache.saveLockUserId("", this);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void changeToNum(boolean isToNumber) {
        // Reached through the fragment's changetonum. initFragment then replaces the current
        // fragment with the other input type.
        isNumVerify = isToNumber;
        initFragment();
    }

    @Override
    public void goHome() {
        // An empty activity list means this screen was the entry point, so home has to be started.
        // Otherwise finishing returns to the screen underneath.
        boolean isEmpty = ICContext.getInstance().isActivityEmpty();
        if (isEmpty) {
            Intent intent = getHomeActivityIntent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            if (changePwdType) {
                Intent intent = new Intent(this, LockSetActivity.class);
                intent.putExtra("changePwdType", changePwdType);
                startActivity(intent);
            }
        }
        if (isClosePassword) {
            // Closing the password marks the PIN closed, resets the stored password and turns the
            // open-pattern flag off for this user.
            LockCache.setIsClosePin(this, CacheUtil.getInstance().getUserId(), true);
            LockCache.resetPassWord(this, LockCache.getLockUserId(this));
            LockCache.saveOpenPattern(this, CacheUtil.getInstance().getUserId(), false);
        }
        // Set true after every successful check, including when the password is being closed.
        LockCache.saveLockLauncher(this, true);
        finish();
        ICUpdateUtil.sendUpdateRequest();
    }

    @Override
    public void onBackPressed() {
        // Side flows (type change, reset, close) just close on Back. The main lock screen needs
        // two presses within 2000 ms: presses at t and t+1500 exit the process, while presses at t
        // and t+2500 only show the toast again and record the new time.
        if (changePwdType || isResetPassword || isClosePassword) {
            finish();
        } else {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                ConfigUtil.getInst().exit();
                finish();
                System.exit(0);
            }
        }
    }
}
