/*
 * Shows a modal alert with a title, a content text whose link spans can be tapped, a left button,
 * a right button and a close control, each of which reports to an optional callback and then
 * dismisses the dialog. newInstance packs the texts into the fragment arguments, and the base
 * dialog then pulls the view, size and button events from the overrides here. Each override reads
 * getArguments() without a null check, so the dialog must be created through newInstance. The
 * callback lives only in a field, not in the arguments.
 */
package com.xd.sdk.account.ui;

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
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.xd.sdk.common.utils.Res;
import com.xd.sdk.common.widget.AbstractAlertDialog;
import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.sdk.core.utils.UIUtils;

public class AccountSimpleContentDialog extends AbstractAlertDialog {
    public static final String TAG = "AccountSimpleContentDialog";
    private static final String ACCOUNT_TITLE = "ACCOUNT_TITLE";
    private static final String ACCOUNT_CONTENT = "ACCOUNT_CONTENT";
    private static final String ACCOUNT_LEFT = "ACCOUNT_LEFT";
    private static final String ACCOUNT_RIGHT = "ACCOUNT_RIGHT";

    /**
     * Set only by newInstance and not saved in the arguments, so an instance built any other way
     * has a null callback; every click handler checks for null and then just dismisses.
     */
    private AlertClickCallback mCallback;

    /**
     * Content is stored as a CharSequence rather than a String so that spans such as clickable
     * links survive the trip through the Bundle into getContentView.
     */
    public static AccountSimpleContentDialog newInstance(String title, CharSequence content,
                                                         String leftText, String rightText, AlertClickCallback callback) {
        Bundle arguments = new Bundle();
        arguments.putString(ACCOUNT_TITLE, title);
        arguments.putCharSequence(ACCOUNT_CONTENT, content);
        arguments.putString(ACCOUNT_LEFT, leftText);
        arguments.putString(ACCOUNT_RIGHT, rightText);
        AccountSimpleContentDialog dialog = new AccountSimpleContentDialog();
        dialog.setArguments(arguments);
        dialog.mCallback = callback;
        return dialog;
    }

    @Override
    public View getContentView() {
        Activity activity = getActivity();
        // When the host activity is gone there is nothing to inflate against, so null is returned
        // and the base dialog gets no content view.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return null;
        }
        View view = LayoutInflater.from(activity).inflate(Res.getLayoutId(activity, "tds_tv_alert_unattach_content"), null, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The WRAP_CONTENT height set just above is replaced with a fixed 132dp, so longer content
        // has to fit inside that box.
        layoutParams.height = Res.dip2px(activity, 132f);
        view.setLayoutParams(layoutParams);
        TextView title = view.findViewById(Res.getViewId(activity, "tv_alert_un_attach_title"));
        title.setText(getArguments().getString(ACCOUNT_TITLE));
        TextView content = view.findViewById(Res.getViewId(activity, "tv_alert_un_attach_content"));

        content.setText(getArguments().getCharSequence(ACCOUNT_CONTENT));
        // Without LinkMovementMethod, any clickable spans in the content would show but not react
        // to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public int[] getLayoutParams() {
        final int[] params = new int[2];
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            // A dead activity gives {0, 0}, because the array is returned before any size is
            // filled in.
            return params;
        }

        final int screenWidthPx = Res.getScreenWidth(activity);
        int expectedWidth = Res.dip2px(activity, 335f);
        // The width is 335dp, capped to the screen: if 335dp is 670px and the screen is 600px
        // wide, the width becomes 600 minus 20dp in pixels. The height always wraps the content.
        expectedWidth = expectedWidth > screenWidthPx ? screenWidthPx - UIUtils.INSTANCE.dp2px(20f) : expectedWidth;
        params[0] = expectedWidth;
        params[1] = ViewGroup.LayoutParams.WRAP_CONTENT;
        return params;
    }

    @Override
    public Event leftEvent() {
        return new Event(getArguments().getString(ACCOUNT_LEFT), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onLeftClick();
                }
                // dismissAllowingStateLoss lets the tap close the dialog even after the host has
                // saved its state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public Event rightEvent() {
        return new Event(getArguments().getString(ACCOUNT_RIGHT), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onRightClick();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public View.OnClickListener closeEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // The close control gets its own callback method, so callers can tell it apart
                    // from the two buttons.
                    mCallback.onCloseClick();
                }
                dismissAllowingStateLoss();
            }
        };
    }

    @Override
    public void initView(@NonNull View root) {
        super.initView(root);
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                // After the base setup, the status and navigation bars are hidden on the dialog's
                // own window; this is skipped when the dialog or its window is not yet available.
                WindowInsetsControllerCompat decorController = WindowCompat.getInsetsController(window, window.getDecorView());
                if (decorController != null) {
                    decorController.hide(WindowInsetsCompat.Type.systemBars());
                }
            }
        }
    }
}
