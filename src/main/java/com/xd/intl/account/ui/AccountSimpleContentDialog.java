/*
 * Generic two-button dialog with a title and content text that forwards left, right and close
 * clicks to an AlertClickCallback and then dismisses itself. newInstance puts the texts in the
 * arguments and the callback in a field, and the base dialog asks for the button events, the size
 * and the content view. Content is kept as a CharSequence and given LinkMovementMethod, so spans
 * in it survive and link spans respond to taps.
 */
package com.xd.intl.account.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.K0_2;
import androidx.core.view.P1_2;
import androidx.core.view.l1_2;

import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.UIUtils;
import com.xd.intl.common.widget.AbstractAlertDialog;

public class AccountSimpleContentDialog extends AbstractAlertDialog {

    public static final String TAG = "AccountSimpleContentDialog";

    private static final String ACCOUNT_TITLE = "ACCOUNT_TITLE";
    private static final String ACCOUNT_CONTENT = "ACCOUNT_CONTENT";
    private static final String ACCOUNT_LEFT = "ACCOUNT_LEFT";
    private static final String ACCOUNT_RIGHT = "ACCOUNT_RIGHT";

    /**
     * Set only by newInstance; when it is null the buttons still dismiss the dialog, just without
     * a callback.
     */
    private AlertClickCallback mCallback;

    public static AccountSimpleContentDialog newInstance(String title, CharSequence content,
                                                   String leftStr, String rightStr, AlertClickCallback callback) {
        Bundle mData = new Bundle();
        mData.putString(ACCOUNT_TITLE, title);
        // putCharSequence rather than putString keeps any spans, such as links, in the content.
        mData.putCharSequence(ACCOUNT_CONTENT, content);
        mData.putString(ACCOUNT_LEFT, leftStr);
        mData.putString(ACCOUNT_RIGHT, rightStr);
        AccountSimpleContentDialog accountSimpleContentDialog = new AccountSimpleContentDialog();
        accountSimpleContentDialog.setArguments(mData);
        accountSimpleContentDialog.mCallback = callback;
        return accountSimpleContentDialog;
    }

    @Override
    public Event leftEvent() {
        return new Event(getArguments().getString(ACCOUNT_LEFT),
                (v) -> {
                    if (mCallback != null) {
                        mCallback.onLeftClick();
                    }
                    dismissAllowingStateLoss();
                }
        );
    }

    @Override
    public Event rightEvent() {
        return new Event(getArguments().getString(ACCOUNT_RIGHT),
                (v) -> {
                    if (mCallback != null) {
                        mCallback.onRightClick();
                    }
                    dismissAllowingStateLoss();
                }
        );
    }

    @Override
    public View.OnClickListener closeEvent() {
        return v -> {
            if (mCallback != null) {
                mCallback.onCloseClick();
            }
            dismissAllowingStateLoss();
        };
    }

    @Override
    public int[] getLayoutParams() {
        int width, height;
        int[] out = new int[2];
        Activity activity = getActivity();
        // Returns {0, 0} when the activity is gone.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return out;
        }
        int screenWidth = Res.getScreenWidth(activity);
        int dialogWidth = Res.dip2px(activity, 335);
        // Uses 335 dp unless that is wider than the screen, in which case it uses the screen width
        // less 20 dp. For example, if 335 dp converts to 1005 px on a 720 px screen, the width
        // becomes 720 minus 20 dp in pixels.
        width = (dialogWidth > screenWidth) ? (screenWidth - UIUtils.INSTANCE.dp2px(20)) : dialogWidth;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        out[0] = width;
        out[1] = height;
        return out;
    }

    @Override
    public View getContentView() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return null;
        }
        View contentView = LayoutInflater.from(activity)
                .inflate(Res.getLayoutId(activity, "tds_tv_alert_unattach_content"), null, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The fixed 132 dp height overrides the WRAP_CONTENT passed to the constructor.
        int height = Res.dip2px(activity, 132);
        layoutParams.height = height;
        contentView.setLayoutParams(layoutParams);

        TextView mTvTitle = contentView
                .findViewById(Res.getViewId(activity, "tv_alert_un_attach_title"));

        // Reads the arguments written by newInstance, so the dialog expects to be created through
        // it.
        mTvTitle.setText(getArguments().getString(ACCOUNT_TITLE));

        TextView mTvContent = contentView
                .findViewById(Res.getViewId(activity, "tv_alert_un_attach_content"));

        mTvContent.setText(getArguments().getCharSequence(ACCOUNT_CONTENT));
        // Needed for taps on link spans in the content to be handled; without it, links show but
        // do not respond.
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
        return contentView;
    }

    @Override
    public void initView(@NonNull View view) {
        super.initView(view);
        // Leaves early when the dialog or window is missing; the object returned by K0_2.a is used
        // only when non-null.
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        P1_2 wic = K0_2.a(window, decorView);
        if (wic != null) {
            wic.d(l1_2.m_2.i());
        }
    }
}
