/*
 * Confirmation dialog that calls the positive callback only after the user types a given check
 * string exactly. newInstance stores the title, content, button labels and check string in the
 * arguments and keeps the callback in a field. getContentView builds the input area and caches the
 * check string, which rightEvent later compares against the typed text. Error state is shared
 * through isErrorTipsShowing: a failed comparison shows the error, and typing or the clear button
 * hides it again.
 */
package com.xd.intl.account.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.K0_2;
import androidx.core.view.P1_2;
import androidx.core.view.l1_2;

import com.xd.intl.common.R_2;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.widget.AbstractAlertDialog;

public class AccountConfirmDialog extends AbstractAlertDialog {

    public static final String TAG = "AccountConfirmDialog";

    private static final String CONFIRM_TITLE = "CONFIRM_TITLE";
    private static final String CONFIRM_CONTENT = "CONFIRM_CONTENT";
    private static final String CONFIRM_NEGATIVE = "CONFIRM_NEGATIVE";
    private static final String CONFIRM_POSITIVE = "CONFIRM_POSITIVE";
    private static final String CONFIRM = "CONFIRM";

    /**
     * Held only in this field, not in the arguments; each handler checks it for null before
     * calling.
     */
    private AlertClickCallback mCallback;

    public static AccountConfirmDialog newInstance(String mTitle, String mContent,
                                                   String mLeft, String mRight, String check_result, AlertClickCallback callback) {
        AccountConfirmDialog confirmDialog = new AccountConfirmDialog();
        confirmDialog.mCallback = callback;
        Bundle bundle = new Bundle();
        bundle.putString(CONFIRM_TITLE, mTitle);
        bundle.putString(CONFIRM_CONTENT, mContent);
        bundle.putString(CONFIRM_NEGATIVE, mLeft);
        bundle.putString(CONFIRM_POSITIVE, mRight);
        bundle.putString(CONFIRM, check_result);
        confirmDialog.setArguments(bundle);
        return confirmDialog;
    }

    private EditText mEtInput;

    private ImageView mIvClear;

    private TextView mTvError;

    /**
     * True while the error text is visible; onTextChanged uses it so that typing hides the error
     * only after one has been shown.
     */
    private boolean isErrorTipsShowing = false;

    /**
     * Switches the error text and the input background together; hiding uses INVISIBLE, so the
     * error line keeps its space and the layout does not shift.
     */
    private void updateInputErrorTipsView(boolean show) {
        if (show) {
            isErrorTipsShowing = true;
            mTvError.setVisibility(View.VISIBLE);
            mEtInput.setBackgroundResource(R_2.drawable.tds_alert_input_error);
        } else {
            isErrorTipsShowing = false;
            mTvError.setVisibility(View.INVISIBLE);
            mEtInput.setBackgroundResource(R_2.drawable.tds_alert_negative_bg);
        }
    }

    @Override
    public Event leftEvent() {
        return new Event(getArguments().getString(CONFIRM_NEGATIVE),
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
        return new Event(getArguments().getString(CONFIRM_POSITIVE),
                (v) -> {
                    // 检查输入是否与字符串相同,再回调
                    Activity activity = getActivity();
                    // With no live activity the click is ignored and the dialog stays open.
                    if (ActivityUtils.isActivityNotAlive(activity)) {
                        return;
                    }
                    String input = mEtInput.getText().toString();
                    // The comparison is exact and case-sensitive; if the CONFIRM argument was
                    // null, equals never matches and every attempt shows the error.
                    if (input.equals(checkResultStr)) {
                        if (mCallback != null) {
                            mCallback.onRightClick();
                        }
                        dismissAllowingStateLoss();
                    } else {
                        updateInputErrorTipsView(true);
                    }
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
        // Returns {0, 0} when the activity is gone; otherwise the width is 335 dp converted by
        // Res.dip2px and the height is WRAP_CONTENT.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return out;
        }
        width = Res.dip2px(activity, 335);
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
        Bundle mData = getArguments();
        // Without arguments there is nothing to show or compare, so the dialog dismisses itself.
        if (mData == null) {
            dismissAllowingStateLoss();
            return null;
        }
        // 获取检查字符串,用于比较
        checkResultStr = mData.getString(CONFIRM);

        View contentView = LayoutInflater.from(activity)
                .inflate(Res.getLayoutId(activity, "tds_alert_confirm_content"), null, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The fixed 132 dp height replaces the WRAP_CONTENT given to the constructor.
        int height = Res.dip2px(activity, 132);
        layoutParams.height = height;
        contentView.setLayoutParams(layoutParams);

        TextView mTvTitle = contentView
                .findViewById(
                        Res.getViewId(activity, "tv_alert_confirm_title"));
        mTvTitle.setText(mData.getString(CONFIRM_TITLE));

        TextView mTvContent = contentView
                .findViewById(
                        Res.getViewId(activity, "tv_alert_confirm_content"));

        mTvContent.setText(mData.getString(CONFIRM_CONTENT));

        mEtInput = contentView
                .findViewById(Res.getViewId(activity, "et_alert_confirm"));

        mIvClear = contentView
                .findViewById(Res.getViewId(activity, "iv_input_clear"));
        // Clearing the text also fires onTextChanged with empty text, which hides this clear icon;
        // the error is hidden here directly because the watcher only hides it for non-empty text.
        mIvClear.setOnClickListener(v -> {
            mEtInput.setText("");
            updateInputErrorTipsView(false);
        });

        mTvError = contentView
                .findViewById(Res.getViewId(activity, "tv_alert_input_error"));
        mTvError.setText(Res.getStringValue(activity, "tds_input_error"));


        // The hint shows the exact string the user must type.
        mEtInput.setHint(checkResultStr);
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mEtInput.getText().toString().length() > 0) {
                    mIvClear.setVisibility(View.VISIBLE);
                } else {
                    mIvClear.setVisibility(View.GONE);
                }

                if (isErrorTipsShowing) {
                    // Hides the error on the first non-empty edit after a failed attempt; deleting
                    // everything leaves it visible.
                    if (s != null && s.length() > 0) {
                        updateInputErrorTipsView(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return contentView;
    }

    private String checkResultStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is created, for the frameless Material alert
        // theme to apply.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
    }

    @Override
    public void initView(@NonNull View view) {
        super.initView(view);
        // Stops early when the dialog or its window is not there; the object returned by K0_2.a is
        // used only when non-null.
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
