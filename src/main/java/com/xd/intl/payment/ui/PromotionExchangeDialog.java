/*
 * Shows a two-button confirmation dialog with a title and a message, built on AbstractAlertDialog.
 * newInstance puts the texts and both button labels into the fragment arguments and keeps the
 * callback in a field. The overrides read those arguments back to build the content view and the
 * two button events, and also give the dialog's size. The close control, the left button and the
 * back key all report onLeftClick, and only the right button reports onRightClick; the close
 * control and both buttons dismiss with state loss allowed.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.widget.AbstractAlertDialog;

/**
 * Desc: 交换弹窗
 */
public class PromotionExchangeDialog extends AbstractAlertDialog {
    public static final String TAG = PromotionExchangeDialog.class.getSimpleName();
    private static final String CONFIRM_TITLE = "CONFIRM_TITLE";
    private static final String CONFIRM_CONTENT = "CONFIRM_CONTENT";
    private static final String CONFIRM_POSITIVE = "CONFIRM_POSITIVE";
    private static final String CONFIRM_NEGATIVE = "CONFIRM_NEGATIVE";
    private static final String CONFIRM = "CONFIRM";
    /**
     * Held only in this field and not in the arguments, so a dialog rebuilt by the system from its
     * arguments has no callback; every use is null-checked, so such a dialog just dismisses.
     */
    private AlertClickCallback mCallback;

    public static PromotionExchangeDialog newInstance(String confirmTitle,
                                                      String confirmContent,
                                                      String negative,
                                                      String positive,
                                                      AlertClickCallback callback) {
        PromotionExchangeDialog dialog = new PromotionExchangeDialog();
        dialog.mCallback = callback;
        // The left button's label goes under CONFIRM_NEGATIVE and the right one's under
        // CONFIRM_POSITIVE, read back by leftEvent and rightEvent.
        Bundle bundle = new Bundle();
        bundle.putString(CONFIRM_TITLE, confirmTitle);
        bundle.putString(CONFIRM_CONTENT, confirmContent);
        bundle.putString(CONFIRM_NEGATIVE, negative);
        bundle.putString(CONFIRM_POSITIVE, positive);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View.OnClickListener closeEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing counts as the negative choice: it reports onLeftClick, the same as the
                // left button and the back key.
                if (mCallback != null) {
                    mCallback.onLeftClick();
                }
                dismissAllowingStateLoss();
            }
        };
    }

    @Override
    public View getContentView() {
        Activity activity = getActivity();
        // No view is built when the activity is gone; missing arguments also dismiss the dialog,
        // since the texts come only from there.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return null;
        }
        Bundle bundle = getArguments();
        if (bundle == null) {
            dismissAllowingStateLoss();
            return null;
        }
        View contentView = LayoutInflater.from(activity).inflate(Res.getLayoutId(activity, "tds_promotion_exchange_content"), null, false);
        //set confirm title and message
        TextView confirmTitle = contentView.findViewById(Res.getViewId(activity, "tv_alert_confirm_title"));
        confirmTitle.setText(bundle.getString(CONFIRM_TITLE));
        TextView confirmContent = contentView.findViewById(Res.getViewId(activity, "tv_alert_confirm_content"));
        confirmContent.setText(bundle.getString(CONFIRM_CONTENT));
        // Called once per content view built, after both texts are set.
        PaymentLogger.getInstance().restoreTip();
        return contentView;
    }

    @Override
    public int[] getLayoutParams() {
        Activity activity = getActivity();
        // Holds width then height; if the activity is gone both stay 0.
        int[] paramsArray = new int[2];
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return paramsArray;
        }
        // Fixed width of 335 dp converted to pixels for this activity, while the height follows
        // the content.
        paramsArray[0] = Res.dip2px(activity, 335);
        paramsArray[1] = ViewGroup.LayoutParams.WRAP_CONTENT;
        return paramsArray;
    }

    @Override
    public AbstractAlertDialog.Event leftEvent() {
        String confirmStr = getArguments().getString(CONFIRM_NEGATIVE);
        Event event = new Event(confirmStr, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onLeftClick();
                }
                dismissAllowingStateLoss();
            }
        });
        return event;
    }

    @Override
    protected void onDialogBackPressed() {
        // Back counts as the negative choice and reports onLeftClick before the base class handles
        // the key.
        if (mCallback != null) {
            mCallback.onLeftClick();
        }
        super.onDialogBackPressed();
    }

    @Override
    public AbstractAlertDialog.Event rightEvent() {
        String confirmStr = getArguments().getString(CONFIRM_POSITIVE);
        Event event = new Event(confirmStr, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the right button reports onRightClick.
                if (mCallback != null) {
                    mCallback.onRightClick();
                }
                dismissAllowingStateLoss();
            }
        });
        return event;
    }
}
