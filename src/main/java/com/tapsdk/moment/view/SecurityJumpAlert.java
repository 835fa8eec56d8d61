/*
 * Shows a confirmation dialog before a URI is opened outside the app. show stores the URI in the
 * fragment arguments under the key "uri", and onCreateView, the confirm button and the
 * configuration handler all read it back from there. The message shows the URI cut short. The
 * confirm button starts an ACTION_VIEW activity for it, while the cancel button and the close icon
 * just dismiss the dialog.
 */
package com.tapsdk.moment.view;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tapsdk.moment.R_2;
import com.tds.common.utils.UIUtils;
import com.tds.common.widgets.dialog.AbstractAlertDialog;

public class SecurityJumpAlert extends AbstractAlertDialog {

    private View mContentView;
    private ImageView mCloseView;
    private TextView mTitleView;
    private TextView mMessageView;

    @Override
    public View getContentView() {
        return mContentView;
    }

    @Override
    public int[] getLayoutParams() {
        return new int[]{ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT};
    }

    @Override
    public Event leftEvent() {
        // Cancel only dismisses the dialog and opens nothing.
        return new Event(UIUtils.getLocalizedString(mActivity, R_2.string.moment_dialog_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Only a dialog that is on screen is replaced. It is dismissed and a fresh instance is
        // shown with the same URI, so its content is inflated again under the new configuration.
        if (getDialog() != null && getDialog().isShowing()) {
            dismiss();
            new SecurityJumpAlert().show(getFragmentManager(), (Uri) getArguments().getParcelable("uri"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // getContentView returns this view, so it is only set once onCreateView has run.
        mContentView = inflater.inflate(R_2.layout.ttos_moment_security_jump_alert_content, (ViewGroup) view, false);
        mCloseView = (ImageView) mContentView.findViewById(R_2.id.iv_alert_close);
        mTitleView = (TextView) mContentView.findViewById(R_2.id.tv_alert_title);
        mMessageView = (TextView) mContentView.findViewById(R_2.id.tv_alert_content);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mTitleView.setText(UIUtils.getLocalizedString(mActivity, R_2.string.moment_security_jump_alert_title));
        String message = UIUtils.getLocalizedString(mActivity, R_2.string.moment_security_jump_alert_message);
        // Requires show to have stored a non-null URI, or toString throws here.
        String uriString = getArguments().getParcelable("uri").toString();
        // A URI of 42 characters or more keeps its first 42 plus "...". A shorter one makes
        // substring throw, and the catch keeps it whole. A 60-character URI shows as 42 characters
        // and the ellipsis.
        try {
            uriString = uriString.substring(0, 42) + "...";
        } catch (Throwable ex) {
            // igonre
        }
        mMessageView.setText(String.format(message, uriString));
        return view;
    }

    @Override
    public Event rightEvent() {
        return new Event(UIUtils.getLocalizedString(mActivity, R_2.string.moment_dialog_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure to start the activity, such as no app handling the URI, is
                // swallowed, and the dialog is dismissed either way.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, (Uri) getArguments().getParcelable("uri"));
                    mActivity.startActivity(intent);
                } catch (Throwable ex) {
                    // ignore
                }
                dismiss();
            }
        });
    }

    public void show(FragmentManager fragmentManager, Uri url) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("uri", url);
        setArguments(bundle);
        // If the dialog is already on screen, the call returns without showing it a second time.
        if (getDialog() != null && getDialog().isShowing()) {
            return;
        }
        super.show(fragmentManager, "SecurityJumpAlert");
    }
}
