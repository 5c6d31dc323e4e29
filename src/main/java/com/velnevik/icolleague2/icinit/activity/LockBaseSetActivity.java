/*
 * Base for screens that set a lock password. A subclass fills the protected flags, usually from
 * its Intent, and then calls initFragment. initFragment picks the number-pad fragment when
 * isNumVerify is true and the pattern fragment otherwise, configures it and swaps it into
 * base_set_layout. Both fragments get the shared callBack, which forwards gohome and gologin to
 * the subclass's goHome and goLogin. The fragment decides when the flow ends, and the subclass
 * decides where the user goes next.
 */
package com.velnevik.icolleague2.icinit.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.fragment.LockBaseSetFargment;
import com.velnevik.icolleague2.icinit.fragment.LockNumBaseSetFargment;

public abstract class LockBaseSetActivity extends BaseActivity {
    protected boolean isReOpenPassword = false;
    protected boolean isVerifyOld;
    protected boolean isNumVerify;
    protected boolean changePwdType;
    protected boolean isUnVerifyOld;
    protected boolean isResetPassword = false;
    private LockBaseSetFargment lockBaseSetFargment;
    private LockNumBaseSetFargment lockNumBaseSetFargment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initFragment() {
        // Same as isResetPassword || changePwdType, so a type change makes the fragment
        // cancellable just like a reset.
        isResetPassword = isResetPassword ? isResetPassword : changePwdType;
        if (isNumVerify) {
            lockNumBaseSetFargment = new LockNumBaseSetFargment();
            lockNumBaseSetFargment.setCallBack(callBack);
            // The number fragment takes its options through setters, while the pattern fragment
            // below gets them as Bundle arguments under the keys "isResetPassword" and
            // "isUnVerifyOld".
            lockNumBaseSetFargment.setCancel(isResetPassword);
            lockNumBaseSetFargment.setisUnVerifyOld(isUnVerifyOld);
            showFragment(lockNumBaseSetFargment);
        } else {
            lockBaseSetFargment = new LockBaseSetFargment();
            lockBaseSetFargment.setCancel(isResetPassword);
            Bundle budle = new Bundle();
            budle.putBoolean("isResetPassword", isResetPassword);
            budle.putBoolean("isUnVerifyOld", isUnVerifyOld);
            lockBaseSetFargment.setArguments(budle);
            lockBaseSetFargment.setCallBack(callBack);
            showFragment(lockBaseSetFargment);
        }
    }

    /**
     * Uses replace, so a second initFragment call swaps the fragment in base_set_layout instead of
     * stacking another on top. The transaction is committed asynchronously.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (ft != null) {
                if (fragment != null) {
                    ft.replace(R.id.base_set_layout, fragment);
                    ft.commit();
                }
            }
        }
    }

    /**
     * Created when the field is initialised, so it already exists when a subclass's onCreate calls
     * initFragment.
     */
    private LockBaseSetActivity.CallBack callBack = new LockBaseSetActivity.CallBack() {
        @Override
        public void gohome() {
            goHome();
        }

        @Override
        public void gologin() {
            goLogin();
        }
    };

    public abstract void goHome();

    public abstract void goLogin();

    public interface CallBack {
        void gohome();

        void gologin();
    }
}
