/*
 * Shows a two-button confirm dialog whose title, content and button labels come from fragment
 * arguments. newInstance writes the four texts and a log trace into the arguments and also keeps
 * the trace and the click callback in fields. getContentView fills the title and content from
 * those arguments and, once the content is built, logs through PaymentLogger.restoreTip. The close
 * button, the negative button and the back key all report onLeftClick, and the positive button
 * reports onRightClick. Each button click then dismisses the dialog with state loss allowed.
 */
package com.xd.sdk.payment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xd.sdk.common.utils.Res;
import com.xd.sdk.common.widget.AbstractAlertDialog;
import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.sdk.payment.analytics.PaymentLogTrace;
import com.xd.sdk.payment.analytics.PaymentLogger;

public class PromotionExchangeDialog extends AbstractAlertDialog {

    /**
     * Argument key for the log trace, so the trace can be read back when mTrace is null in
     * getContentView.
     */
    private final static String EXTRA_LOG_TRACE = "extra_log_trace";

    private final static String CONFIRM = "CONFIRM";
    private final static String CONFIRM_TITLE = "CONFIRM_TITLE";
    private final static String CONFIRM_CONTENT = "CONFIRM_CONTENT";
    private final static String CONFIRM_NEGATIVE = "CONFIRM_NEGATIVE";
    private final static String CONFIRM_POSITIVE = "CONFIRM_POSITIVE";

    public final static String TAG = PromotionExchangeDialog.class.getSimpleName();

    /**
     * Held only in this field, not in the arguments, so a dialog rebuilt from its arguments has no
     * callback; every handler null-checks it and then just dismisses.
     */
    private AlertClickCallback mCallback;
    private PaymentLogTrace mTrace;

    public static PromotionExchangeDialog newInstance(String title, String content,
                                               String negativeText, String positiveText,
                                               PaymentLogTrace trace, AlertClickCallback callback) {
        PromotionExchangeDialog dialog = new PromotionExchangeDialog();
        dialog.mCallback = callback;
        dialog.mTrace = trace;
        Bundle bundle = new Bundle();
        bundle.putString(CONFIRM_TITLE, title);
        bundle.putString(CONFIRM_CONTENT, content);
        bundle.putString(CONFIRM_NEGATIVE, negativeText);
        bundle.putString(CONFIRM_POSITIVE, positiveText);
        // The trace is also stored as a parcelable so getContentView can recover it when the field
        // was not set.
        bundle.putParcelable(EXTRA_LOG_TRACE, trace);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View.OnClickListener closeEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onLeftClick();
                }
                // Dismissing with state loss allowed avoids an exception when the click lands
                // after the activity has saved its state.
                dismissAllowingStateLoss();
            }
        };
    }

    @Override
    public View getContentView() {
        Activity activity = getActivity();
        // With no live activity there is nothing to inflate into, so no content view is returned.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return null;
        }
        Bundle bundle = getArguments();
        // Without arguments there are no texts to show, so the dialog closes itself instead of
        // showing empty fields.
        if (bundle == null) {
            dismissAllowingStateLoss();
            return null;
        }
        if (mTrace == null) {
            mTrace = bundle.getParcelable(EXTRA_LOG_TRACE);
        }
        View contentView = LayoutInflater.from(activity)
                .inflate(Res.getLayoutId(activity, "tds_promotion_exchange_content"), null, false);
        ((TextView)contentView.findViewById(Res.getViewId(activity, "tv_alert_confirm_title")))
                .setText(bundle.getString(CONFIRM_TITLE));
        ((TextView)contentView.findViewById(Res.getViewId(activity, "tv_alert_confirm_content")))
                .setText(bundle.getString(CONFIRM_CONTENT));
        // Logged only after the views are filled, so a return that ended in a dismiss is not
        // logged.
        PaymentLogger.restoreTip(mTrace);
        return contentView;
    }

    @Override
    public int[] getLayoutParams() {
        Activity activity = getActivity();
        // Stays {0, 0} when the activity is gone, since no density is available for the
        // conversion.
        int[] result = new int[2];
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return result;
        }
        // Fixed width of 335 dp in pixels, about 670 px at a density of 2.0; the height wraps the
        // content.
        result[0] = Res.dip2px(activity, 335.0f);
        result[1] = ViewGroup.LayoutParams.WRAP_CONTENT;
        return result;
    }

    @Override
    public Event leftEvent() {
        return new Event(getArguments().getString(CONFIRM_NEGATIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onLeftClick();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void onDialogBackPressed() {
        if (mCallback != null) {
            mCallback.onLeftClick();
        }
        super.onDialogBackPressed();
    }

    @Override
    public Event rightEvent() {
        // The only path that reports onRightClick; its label comes from the positive text
        // argument.
        return new Event(getArguments().getString(CONFIRM_POSITIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onRightClick();
                }
                dismissAllowingStateLoss();
            }
        });
    }

}
