/*
 * Runs the lock-password setup on top of LockBaseSetActivity. onCreate reads the Intent extras and
 * the stored password type from LockCache to choose number or pattern input, then calls
 * initFragment. When the fragment finishes, goHome stores the chosen type and the open-pattern
 * flag for the user, and on a first setup it also opens the home screen. goLogin instead resets
 * the stored lock data and restarts the task at LoginActivity.
 */
package com.velnevik.icolleague2.icinit.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.mine.util.ICUpdateUtil;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.ui.pattern.LockCache;

public class LockSetActivity extends LockBaseSetActivity {
    private Intent intent;
    private AlertDialog dialog;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sh_activity_lock_base_set);
        setSwipeBackEnable(false);
        isReOpenPassword = getIntent().getBooleanExtra("BUNDLE_IS_RESET_LOCK", false);
        String changeType = getIntent().getStringExtra("changeType");
        changePwdType = getIntent().getBooleanExtra("changePwdType", false);
        isResetPassword = getIntent().getBooleanExtra("isResetPassword", false);
        isUnVerifyOld = getIntent().getBooleanExtra("isUnVerifyOld", false);
        // A stored type of "1" selects the number pad. Any other value, including null
        // (TextUtils.equals handles null), keeps the pattern.
        String pwdType = LockCache.getLockPwdType(this);
        if (TextUtils.equals("1", pwdType)) {
            isNumVerify = true;
        }
        if (changePwdType) {
            // A type change flips the current input: a user with type "1" gets the pattern setup
            // and the other way round. isUnVerifyOld is forced true here.
            isNumVerify = !isNumVerify;
            isUnVerifyOld = changePwdType;
        }
        // On reopening, changeType "1" forces numeric and "0" the pattern, regardless of the
        // earlier steps.
        if (isReOpenPassword) {
            if (TextUtils.equals(changeType, "1")) {
                isNumVerify = true;
            } else if (TextUtils.equals(changeType, "0")) {
                isNumVerify = false;
            }
        }

        initFragment();
    }

    @Override
    public void goLogin() {
        LockCache.resetPassWord(this, LockCache.getLockUserId(this));
        LockCache.saveLockLauncher(this, false);
        LockCache.setLockPwdType(this, "0");
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void goHome() {
        // Stores "1" for number and "0" for pattern, the same values onCreate reads back.
        if (isNumVerify) {
            LockCache.setLockPwdType(this, "1");
        } else {
            LockCache.setLockPwdType(this, "0");
        }
        // Only a plain first setup (not a reset, type change or reopen) starts home with a cleared
        // task and sends the update request. The other flows just close.
        if (!isResetPassword && !changePwdType && !isReOpenPassword) {
            Intent intent = getHomeActivityIntent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            ICUpdateUtil.sendUpdateRequest();
        }
        LockCache.saveOpenPattern(this, CacheUtil.getInstance().getUserId(), true);
        // The Handler is created on the thread running goHome, so finish runs there about 100 ms
        // after the saves above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LockSetActivity.this.finish();
            }
        },100);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing unless this is a reset, so Back cannot skip a first setup or a type
        // change.
        if (isResetPassword) {
            finish();
        }
    }
}
