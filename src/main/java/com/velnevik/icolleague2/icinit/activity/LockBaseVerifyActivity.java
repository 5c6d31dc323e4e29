/*
 * Base for screens that check the lock password before the user goes on. A subclass sets the
 * protected flags and calls initFragment, which shows the number or pattern verify fragment in
 * base_verify_layout. The fragments report back through callBack: gohome and gologin forward to
 * the subclass's navigation methods. changetonum lets a fragment ask to switch input type; the
 * subclass answers by updating isNumVerify and calling initFragment again, which replaces the
 * fragment.
 */
package com.velnevik.icolleague2.icinit.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.fragment.LockBaseVerifyFargment;
import com.velnevik.icolleague2.icinit.fragment.LockNumBaseVerifyFargment;

public abstract class LockBaseVerifyActivity extends BaseActivity {
    private LockBaseVerifyFargment lockBaseVerifyFargment;
    private LockNumBaseVerifyFargment lockNumBaseVerifyFargment;
    protected boolean isNumVerify;
    protected boolean changePwdType;
    protected boolean isClosePassword = false;
    protected boolean isResetPassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initFragment() {
        if (isNumVerify) {
            lockNumBaseVerifyFargment = new LockNumBaseVerifyFargment();
            lockNumBaseVerifyFargment.setCallBack(callBack);
            // Cancel is only ever switched on here. The number fragment allows it for a reset, a
            // type change or closing the password.
            if (isResetPassword || changePwdType || isClosePassword) {
                lockNumBaseVerifyFargment.setCancel(true);
            }
            showFragment(lockNumBaseVerifyFargment);
        } else {
            lockBaseVerifyFargment = new LockBaseVerifyFargment();
            // Only "isResetPassword" goes in as an argument; unlike the set flow there is no
            // "isUnVerifyOld" key.
            Bundle budle = new Bundle();
            budle.putBoolean("isResetPassword", isResetPassword);
            lockBaseVerifyFargment.setArguments(budle);
            lockBaseVerifyFargment.setCallBack(callBack);
            // The pattern fragment becomes cancellable only for a reset or a type change;
            // isClosePassword is not checked on this branch.
            if (isResetPassword || changePwdType) {
                lockBaseVerifyFargment.setCancel(true);
            }
            showFragment(lockBaseVerifyFargment);
        }
    }

    /**
     * replace means each initFragment call after changetonum swaps the visible fragment rather
     * than adding another one.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (ft != null) {
                if (fragment != null) {
                    ft.replace(R.id.base_verify_layout, fragment);
                    ft.commit();
                }
            }
        }
    }

    /**
     * Created when the field is initialised, so fragments can call back as soon as initFragment
     * hands it to them.
     */
    private LockBaseVerifyActivity.CallBack callBack = new LockBaseVerifyActivity.CallBack() {
        @Override
        public void gohome() {
            goHome();
        }

        @Override
        public void gologin() {
            goLogin();
        }

        @Override
        public void changetonum(boolean isToNumber) {
            changeToNum(isToNumber);
        }
    };

    public abstract void goHome();

    public abstract void goLogin();

    public abstract void changeToNum(boolean isNum);

    public interface CallBack {
        void gohome();

        void gologin();

        void changetonum(boolean isToNumber);
    }
}
