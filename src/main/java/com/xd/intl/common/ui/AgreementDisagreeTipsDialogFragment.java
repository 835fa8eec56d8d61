/*
 * Shows a two-button tip dialog whose layout comes from getLayoutResId and whose texts are looked
 * up by string keys in initView. A tap on the exit button calls onDisagree, a tap on the back
 * button calls onCheck, and each of these taps then dismisses the dialog. The system back key also
 * calls onCheck. The listener reaches the fragment only through newInstance, which stores it in a
 * plain field.
 */
package com.xd.intl.common.ui;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xd.intl.common.R_2;
import com.xd.intl.common.base.BaseDialogFragment;
import com.xd.intl.common.utils.Res;

/**
 * description: 不同用协议的提示dialog
 */
public class AgreementDisagreeTipsDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = "AgreementDisagreeTipsDialogFragment";

    private IButtonClickListener mListener;

    private TextView tvTips;
    private TextView btnDisagree;
    private TextView btnCheckProtocol;

    /**
     * 要创建一个新的 dialog 对象，需要调用这个方法
     */
    public static AgreementDisagreeTipsDialogFragment newInstance(IButtonClickListener listener) {
        AgreementDisagreeTipsDialogFragment fragment = new AgreementDisagreeTipsDialogFragment();
        fragment.setButtonClickListener(listener);
        return fragment;
    }

    private void setButtonClickListener(IButtonClickListener l) {
        mListener = l;
    }

    @Override
    public int getLayoutResId() {
        return R_2.layout.dialog_agreement_disagree_tips;
    }

    @Override
    public void initView(@NonNull View view) {
        tvTips = view.findViewById(R_2.id.tv_tips);
        btnDisagree = view.findViewById(R_2.id.btn_disagree);
        btnCheckProtocol = view.findViewById(R_2.id.btn_check_protocol);

        tvTips.setText(Res.getStringValue(getActivity() , "xdg_decline_agreement_tips"));
        btnDisagree.setText(Res.getStringValue(getActivity() , "xdg_common_exit_game"));
        btnCheckProtocol.setText(Res.getStringValue(getActivity() , "xdg_common_back"));
        // Lets long tip text scroll inside its TextView.
        tvTips.setMovementMethod(ScrollingMovementMethod.getInstance());
        btnDisagree.setOnClickListener(this);
        btnCheckProtocol.setOnClickListener(this);

        convertData();
    }
    private void convertData() {
    }

    @Override
    public void onClick(View v) {
        if (v == btnDisagree) {
            if (mListener != null) {
                mListener.onDisagree();
            }
        } else if (v == btnCheckProtocol) {
            if (mListener != null) {
                mListener.onCheck();
            }
        } else {
            // Clicks from any other view neither notify nor dismiss.
            return;
        }
        // Allows dismissal even after the host has saved its state.
        this.dismissAllowingStateLoss();
    }

    @Override
    protected void onDialogBackPressed() {
        if (mListener != null) {
            mListener.onCheck();
        }
        super.onDialogBackPressed();
    }

    public interface IButtonClickListener {
        void onDisagree();

        void onCheck();
    }
}
