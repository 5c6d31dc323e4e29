/*
 * Decides where the pattern lock sends the user. For the lock's saved user with the pattern turned
 * on, it starts the unlock-verify screen if a pattern is recorded, or the set-pattern screen if
 * not, by implicit intent action.
 */
package com.velnevik.icolleague2.base;

import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.ui.pattern.LockAbstractActivityHelper;
import com.velnevik.ui.pattern.LockCache;
import com.velnevik.ui.pattern.PatternLockView;

/**
 * 手势密码锁辅助类
 */
public class LockActivityHelper extends LockAbstractActivityHelper {
    /**
     * When false, openPatternLock does nothing at all.
     */
    boolean openPassword = true;

    @Override
    public void openPatternLock() {
        String userId = LockCache.getLockUserId(context);
        if (openPassword) {
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(userId)) {
                boolean isOpen = LockCache.getOpenPattern(context, userId);
                if (isOpen) {
                    boolean hasRecord = PatternLockView.hasLockRecord(context, userId);
                    if (hasRecord) {
                        //跳转校验解锁界面
                        intent.setAction("com.velnevik.icolleague2.pattern.UNLOCK_VERIFY_ACTION");
                    } else {
                        //跳转开启手势密码界面
                        intent.setAction("com.velnevik.icolleague2.pattern.SET_LOCK_ACTION");
                    }
                    // The launcher flag is saved as false just before the chosen lock screen is
                    // started.
                    LockCache.saveLockLauncher(context, false);
                    context.startActivity(intent);
                }
            }
        }
    }
}
