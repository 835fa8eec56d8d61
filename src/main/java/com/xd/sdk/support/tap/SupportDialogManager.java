/*
 * Shows and dismisses at most one support dialog fragment on the activity last passed to
 * setActivity. Both the activity and the dialog are tracked through static weak references, so
 * neither is kept alive here. setActivity has to be called first; until then, or after the
 * activity is collected, showDialog does nothing. showDialog adds a SupportDialog with the uri as
 * its "url" argument under a fixed tag. closeDialog dismisses a showing dialog at once; if the
 * dialog exists but isn't showing yet, it defers the dismissal to the dialog's after-result
 * callback.
 */
package com.xd.sdk.support.tap;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;

import com.xd.sdk.support.tap.view.SupportDialog;

import java.lang.ref.WeakReference;

/**
 * 管理dialog的显示和关闭
 **/
public class SupportDialogManager {

    /**
     * Set only by setActivity and held weakly, so the activity can still be collected after it is
     * destroyed.
     */
    private static WeakReference<Activity> currentActivityReference;

    /**
     * Points at the most recently added dialog. closeDialog clears it once that dialog is
     * dismissed.
     */
    private static WeakReference<SupportDialog> supportDialogReference;

    /**
     * Does nothing for an empty uri, when no activity is set or it has been collected, or while a
     * dialog is already showing or added.
     */
    public static void showDialog(String uri) {
        // Order matters: isAdded calls getActivity().getFragmentManager() without a null check, so
        // the activity test must pass before it runs.
        if (!TextUtils.isEmpty(uri) && getActivity() != null && !isShowing() && !isAdded()) {
            SupportDialog supportDialog = new SupportDialog();
            Bundle bundle = new Bundle();
            bundle.putString("url", uri);
            supportDialog.setArguments(bundle);
            // The dialog is shown without a title, using the platform Dialog theme.
            supportDialog.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
            FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
            // The class simple name serves as the tag, and isAdded searches for that same tag.
            fragmentTransaction.add(supportDialog, SupportDialog.class.getSimpleName());
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, but the fragment may be lost if that saved state is later restored.
            fragmentTransaction.commitAllowingStateLoss();
            // Only a weak reference is kept; if the fragment is collected, isShowing and
            // closeDialog see null and skip it.
            supportDialogReference = new WeakReference<>(supportDialog);
        }
    }

    /**
     * Package-private. A showing dialog is dismissed at once. A dialog that exists but isn't
     * showing gets a callback that dismisses it when it reports back. With no dialog, or a
     * collected one, nothing happens.
     */
    static void closeDialog() {
        if (isShowing()) {
            supportDialogReference.get().dismissAllowingStateLoss();
            // After clearing, later isShowing and closeDialog calls treat the dialog as gone.
            supportDialogReference.clear();
        } else if (supportDialogReference != null && supportDialogReference.get() != null) {
            // Not shown yet: dismiss once the dialog reports back
            supportDialogReference.get().setAfterResultCallBack(new SupportDialog.AfterResultCallBack() {
                @Override
                public void onBack() {
                    supportDialogReference.get().dismissAllowingStateLoss();
                    supportDialogReference.clear();
                }
            });
        }
    }

    /**
     * Returns null both before setActivity is called and after the activity has been collected.
     */
    static Activity getActivity() {
        if (currentActivityReference != null && currentActivityReference.get() != null) {
            return currentActivityReference.get();
        }
        return null;
    }

    private static boolean isShowing() {
        return supportDialogReference != null && supportDialogReference.get() != null && supportDialogReference.get().isShowing();
    }

    private static boolean isAdded() {
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        // Flushing pending transactions lets findFragmentByTag see a dialog that an earlier
        // showDialog committed but that hasn't been applied yet, so quick repeated calls don't add
        // a second one. FragmentManager requires this call on the main thread.
        fragmentManager.executePendingTransactions();
        return fragmentManager.findFragmentByTag(SupportDialog.class.getSimpleName()) != null;
    }

    public static void setActivity(Activity activity) {
        // Each call replaces the previous reference; the activity itself is held weakly.
        currentActivityReference = new WeakReference<>(activity);
    }

}
