/*
 * Starts a sign-in flow by hosting a SignInFragment in the given activity and giving it a sign-in
 * task that SignInFactory builds for the chosen login type. A fragment already registered under
 * SignInFragment.TAG is reused and only gets a new task. Otherwise a new one is created, attached
 * and committed. Any exception during this setup is reported through callback.signInFailed, and
 * the fragment is then not started.
 */
package com.xd.intl.account.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;

import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.ui.PhoneSignInWrapperFragment;
import com.xd.intl.account.ui.SignInFragment;
import com.xd.intl.common.entities.LoginEntryType;

public class AuthorizationTask {

    private Activity activity;

    public AuthorizationTask(Activity activity) {
        this.activity = activity;
    }

    public AuthorizationTask(Fragment fragment) {
        this(fragment.getActivity());
    }

    /**
     * 开始登录
     *
     * @param type     登录类型
     * @param callback 登录返回值
     */
    public void signIn(LoginEntryType type, final AuthorizationSaveThirdTokenStub callback) {
        final FragmentManager fragmentManager = activity.getFragmentManager();
        String tag = SignInFragment.TAG;
        // Looking the fragment up by tag keeps repeated sign-in calls from stacking several
        // sign-in fragments in the same activity.
        SignInFragment fragment = (SignInFragment) fragmentManager.findFragmentByTag(tag);
        try {
            if (fragment == null) {
                if (type == LoginEntryType.PHONE) {
                    fragment = PhoneSignInWrapperFragment.newInstance();
                } else {
                    fragment = SignInFragment.newInstance();
                }
                // SignInFactory.create throws IllegalArgumentException for a type it cannot serve,
                // so an unsupported type ends in the catch block and reaches signInFailed.
                fragment.updateSignInTask(SignInFactory.create(fragment, type, callback));
                FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
                if (fragmentTransaction != null) {
                    if (type == LoginEntryType.PHONE) {
                        // The phone fragment is placed in the activity's content view so that it
                        // is visible, while the other fragments are added with no container.
                        fragmentTransaction.add(android.R.id.content, fragment, tag);
                    } else {
                        fragmentTransaction.add(fragment, tag);
                    }
                    // On API 24 and later the commit runs synchronously, so the fragment is
                    // attached before start() below; on older versions the commit is only
                    // scheduled.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fragmentTransaction.commitNowAllowingStateLoss();
                    } else {
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            } else {
                fragment.updateSignInTask(SignInFactory.create(fragment, type, callback));
            }
        } catch (Exception e) {
            callback.signInFailed(type, e.getMessage());
            return;
        }
        // This is reached only when no exception was thrown, with either the reused fragment or
        // the newly added one.
        fragment.start();
    }
}
