/*
 * Hosts one ISignInTask inside a fragment so the task can receive activity results and gets
 * released when the fragment is destroyed. A caller installs the task with updateSignInTask and
 * then calls start, which queues the login on the main thread. destroy, which onDestroy also
 * calls, releases the task and clears it.
 */
package com.xd.sdk.account.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.xd.sdk.account.base.ISignInLifecycle;
import com.xd.sdk.account.base.ISignInTask;

public class SignInFragment extends Fragment implements ISignInLifecycle {
    public static final String TAG = "XDG_" + SignInFragment.class.getSimpleName();
    private ISignInTask mSignIn;

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }


    public void updateSignInTask(ISignInTask signIn) {
        mSignIn = signIn;
    }

    @Override
    public void destroy() {
        if (mSignIn != null) {
            mSignIn.release();
            mSignIn = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSignIn != null) {
            mSignIn.onActivityResult(requestCode, resultCode, data);
        }
        // The task sees the result before the framework's default handling runs.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
    }

    @Override
    public void start() {
        if (mSignIn == null) {
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The task is checked again inside the runnable because destroy may release and
                // clear it between posting and running.
                if (mSignIn != null) {
                    mSignIn.login();
                }
            }
        });
    }
}
