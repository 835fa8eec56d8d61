/*
 * Starts a sign-in for one login type by finding or adding a SignInFragment in the activity,
 * giving it a task built by SignInFactory, then calling start on it. A fragment already registered
 * under SignInFragment.TAG is reused and only its task is replaced, so one such fragment serves
 * repeated sign-ins. Any exception while building or adding goes to the callback's signInFailed,
 * and start is then skipped.
 */
package com.xd.sdk.account.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;

import com.xd.sdk.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.sdk.account.ui.PhoneSignInWrapperFragment;
import com.xd.sdk.account.ui.SignInFragment;
import com.xd.sdk.common.entities.LoginEntryType;

public class AuthorizationTask {

    private Activity activity;

    public AuthorizationTask(Activity activity) {
        this.activity = activity;
    }

    public AuthorizationTask(Fragment fragment) {
        // The fragment must be attached, or activity is null and signIn fails at
        // getFragmentManager, before its try block.
        this(fragment.getActivity());
    }

    public void signIn(LoginEntryType loginEntryType, AuthorizationSaveThirdTokenStub authorizationCallback) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Reuse comes from the tag lookup: a second signIn call finds the fragment the first one
        // added.
        SignInFragment signInFragment = (SignInFragment) fragmentManager.findFragmentByTag(SignInFragment.TAG);

        try {
            if (signInFragment == null) {
                if (loginEntryType == LoginEntryType.PHONE) {
                    // The assignment shows the phone wrapper is a SignInFragment subclass, so the
                    // same tag and the same task update apply to it.
                    signInFragment = PhoneSignInWrapperFragment.newInstance();
                } else {
                    signInFragment = SignInFragment.newInstance();
                }

                // Throws IllegalArgumentException for a type the factory cannot resolve; the catch
                // below turns that into signInFailed.
                ISignInTask iSignInTask = SignInFactory.create(signInFragment, loginEntryType, authorizationCallback);
                signInFragment.updateSignInTask(iSignInTask);

                FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
                if (fragmentTransaction != null) {
                    // The phone fragment goes into android.R.id.content so its view is placed over
                    // the activity content; every other type is added with no container and so has
                    // no view placed in the layout.
                    if (loginEntryType == LoginEntryType.PHONE) {
                        fragmentTransaction.add(android.R.id.content, signInFragment, SignInFragment.TAG);
                    } else {
                        fragmentTransaction.add(signInFragment, SignInFragment.TAG);
                    }
                    // On API 24 and later the commit runs at once, so the fragment is added before
                    // start is called below; earlier versions only schedule the commit.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fragmentTransaction.commitNowAllowingStateLoss();
                    } else {
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }

            } else {
                ISignInTask iSignInTask = SignInFactory.create(signInFragment, loginEntryType, authorizationCallback);
                signInFragment.updateSignInTask(iSignInTask);
            }
        } catch (Exception e) {
            // With the stub callback this also clears any stored token for the type.
            authorizationCallback.signInFailed(loginEntryType, e.getMessage());
            return;
        }

        signInFragment.start();
    }

}
