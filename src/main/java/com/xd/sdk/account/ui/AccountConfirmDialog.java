/*
 * A confirmation dialog that accepts the positive action only after the user types text exactly
 * equal to a check string, which is also shown as the input hint. newInstance stores the title,
 * content, button labels and check string in arguments, and keeps the callback in a field. The
 * overridden hooks supply the size, content view and the three button listeners. getContentView
 * has to run before the right button works, because it reads checkResultStr and binds mEtInput and
 * mTvError. The error state lives in isErrorTipsShowing and is changed only by
 * updateInputErrorTipsView.
 */
package com.xd.sdk.account.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.xd.sdk.common.AppResources;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.common.widget.AbstractAlertDialog;
import com.xd.sdk.core.utils.ActivityUtils;

/**
 * <pre>
 *     desc   :  需输入确认内容的确认dialog
 * </pre>
 */

public class AccountConfirmDialog extends AbstractAlertDialog {

    public static final String TAG = AccountConfirmDialog.class.getSimpleName();

    private EditText mEtInput;
    private ImageView mIvClear;
    private TextView mTvError;
    /**
     * Held only in this field, not in the arguments. A dialog rebuilt through the no-argument
     * constructor has a null callback, and the null checks below then skip it.
     */
    private AlertClickCallback mCallback;
    /**
     * Lets the text watcher clear the error only when one is showing.
     */
    private boolean isErrorTipsShowing = false;
    private static final String CONFIRM_TITLE = "CONFIRM_TITLE";
    private static final String CONFIRM_CONTENT = "CONFIRM_CONTENT";
    private static final String CONFIRM_NEGATIVE = "CONFIRM_NEGATIVE";
    private static final String CONFIRM_POSITIVE = "CONFIRM_POSITIVE";
    private static final String CONFIRM = "CONFIRM";
    /**
     * Filled from the CONFIRM argument in getContentView and compared with String.equals, so the
     * match is case- and whitespace-sensitive.
     */
    private String checkResultStr;

    /**
     * The public no-argument constructor is needed for fragment recreation; content is supplied
     * only through newInstance.
     */
    public AccountConfirmDialog() {
    }

    public static AccountConfirmDialog newInstance(String title, String content, String negative, String positive, String check, AlertClickCallback callback) {
        AccountConfirmDialog dialog = new AccountConfirmDialog();
        dialog.mCallback = callback;
        Bundle b = new Bundle();
        b.putString(CONFIRM_TITLE, title);
        b.putString(CONFIRM_CONTENT, content);
        b.putString(CONFIRM_NEGATIVE, negative);
        b.putString(CONFIRM_POSITIVE, positive);
        b.putString(CONFIRM, check);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the default dialog frame.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
    }


    @Override
    public void initView(@NonNull View view) {
        super.initView(view);
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Skipped when no dialog or window exists. A null result from WindowCompat.getInsetsController is ignored.
        WindowInsetsControllerCompat insetsCompat = WindowCompat.getInsetsController(window, window.getDecorView());
        if (insetsCompat != null) {
            insetsCompat.hide(WindowInsetsCompat.Type.systemBars());
        }
    }

    @Override
    public int[] getLayoutParams() {
        Activity activity = getActivity();
        int[] dimensions = new int[2];
        // With no live activity, both entries stay 0 instead of a width and a height.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return dimensions;
        }
        // Fixed 335 dp width through Res.dip2px, while the height wraps its content.
        dimensions[0] = Res.dip2px(activity, 335);
        dimensions[1] = WindowManager.LayoutParams.WRAP_CONTENT;
        return dimensions;
    }

    @Override
    public View getContentView() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return null;
        }

        Bundle args = getArguments();

        // Without arguments there is no text to show or check, so the dialog closes itself and
        // supplies no view.
        if (args == null) {
            dismissAllowingStateLoss();
            return null;
        }
        checkResultStr = args.getString(CONFIRM);

        View containerView = LayoutInflater.from(activity).inflate(Res.getLayoutId(activity, "tds_alert_confirm_content"), null, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the height to 132 dp, overriding the WRAP_CONTENT given in the constructor just
        // above.
        layoutParams.height = Res.dip2px(activity, 132);
        containerView.setLayoutParams(layoutParams);

        TextView titleView = containerView.findViewById(Res.getViewId(activity, "tv_alert_confirm_title"));
        TextView contentView = containerView.findViewById(Res.getViewId(activity, "tv_alert_confirm_content"));
        mEtInput = containerView.findViewById(Res.getViewId(activity, "et_alert_confirm"));
        mIvClear = containerView.findViewById(Res.getViewId(activity, "iv_input_clear"));
        mTvError = containerView.findViewById(Res.getViewId(activity, "tv_alert_input_error"));

        titleView.setText(args.getString(CONFIRM_TITLE));
        contentView.setText(args.getString(CONFIRM_CONTENT));
        mTvError.setText(Res.getStringValue(activity, "tds_input_error"));

        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtInput.setText("");
                // Clearing the field also clears any error state, even though the text is now
                // empty.
                updateInputErrorTipsView(false);
            }
        });
        // The expected text doubles as the hint, so the user sees what to type.
        mEtInput.setHint(checkResultStr);
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 输入了内容，显示删除图标，否则隐藏
                mIvClear.setVisibility(mEtInput.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);

                // Typing any character clears a visible error. Deleting down to empty keeps it.
                if (isErrorTipsShowing && s != null && s.length() > 0) {
                    updateInputErrorTipsView(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return containerView;
    }

    @Override
    public Event leftEvent() {
        return new Event(getArguments().getString(CONFIRM_NEGATIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports onLeftClick and then always dismisses, whatever was typed.
                if (mCallback != null) {
                    mCallback.onLeftClick();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public Event rightEvent() {
        return new Event(getArguments().getString(CONFIRM_POSITIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the activity is gone, so the dialog stays open.
                if (ActivityUtils.isActivityNotAlive(getActivity())) {
                    return;
                }
                String inputStr = mEtInput.getText().toString();
                // Needs an exact match: with a check string of DELETE, typing delete shows the
                // error and keeps the dialog open. A null check string never matches, so only the
                // negative or close button can dismiss the dialog.
                if (inputStr.equals(checkResultStr)) {
                    if (mCallback != null) {
                        mCallback.onRightClick();
                    }
                    dismissAllowingStateLoss();
                } else {
                    updateInputErrorTipsView(true);
                }
            }
        });
    }

    @Override
    public View.OnClickListener closeEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports onCloseClick, not onLeftClick, so callers can tell close apart from the
                // negative button.
                if (mCallback != null) {
                    mCallback.onCloseClick();
                }
                dismissAllowingStateLoss();
            }
        };
    }


    /**
     * Switches the error text and the input background together. INVISIBLE instead of GONE keeps
     * the space of the error line in the layout.
     */
    private void updateInputErrorTipsView(boolean isError) {
        if (isError) {
            isErrorTipsShowing = true;
            mTvError.setVisibility(View.VISIBLE);
            mEtInput.setBackgroundResource(AppResources.drawable.tds_alert_input_error);
        } else {
            isErrorTipsShowing = false;
            mTvError.setVisibility(View.INVISIBLE);
            mEtInput.setBackgroundResource(AppResources.drawable.tds_alert_negative_bg);
        }
    }
}
