/*
 * Shows a dialog telling the user they declined the agreement, with an exit button and a back
 * button. newInstance injects the listener, and the base fragment then inflates getLayoutResId and
 * calls initView, which loads the texts by resource name and wires both buttons. The exit button
 * reports onDisagree, while the back button and the system back key both report onCheck. Both
 * buttons close the dialog after notifying the listener.
 */
package com.xd.sdk.common.ui;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xd.sdk.common.AppResources;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.core.ui.BaseDialogFragment;

/**
 * description: 不同意协议提示弹窗
 */
public class AgreementDisagreeTipsDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = "AgreementDisagreeTipsDialogFragment";

    private TextView tvTips;
    private TextView btnDisagree;
    private TextView btnCheckProtocol;

    /**
     * May be null, so each callback is guarded and the dialog still dismisses without one.
     */
    private IButtonClickListener mListener;

    /**
     * The only way the listener is set; a dialog built with the plain constructor runs without
     * callbacks.
     */
    public static AgreementDisagreeTipsDialogFragment newInstance(IButtonClickListener listener) {
        AgreementDisagreeTipsDialogFragment dialog = new AgreementDisagreeTipsDialogFragment();
        dialog.setButtonClickListener(listener);
        return dialog;
    }

    private void setButtonClickListener(IButtonClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getLayoutResId() {
        return AppResources.layout.dialog_agreement_disagree_tips;
    }

    @Override
    public void initView(@NonNull View view) {
        tvTips = view.findViewById(AppResources.id.tv_tips);
        btnDisagree = view.findViewById(AppResources.id.btn_disagree);
        btnCheckProtocol = view.findViewById(AppResources.id.btn_check_protocol);

        tvTips.setText(Res.getStringValue(getActivity(), "xdg_decline_agreement_tips"));
        btnDisagree.setText(Res.getStringValue(getActivity(), "xdg_common_exit_game"));
        btnCheckProtocol.setText(Res.getStringValue(getActivity(), "xdg_common_back"));

        // Lets long tip text scroll inside its TextView instead of being cut off.
        tvTips.setMovementMethod(ScrollingMovementMethod.getInstance());

        btnDisagree.setOnClickListener(this);
        btnCheckProtocol.setOnClickListener(this);

        convertData();
    }

    @Override
    public void onClick(View view) {
        // Matches by view identity against the references stored in initView, so clicks from any
        // other view are ignored.
        if (view == btnDisagree) {
            if (mListener != null) {
                mListener.onDisagree();
            }
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws when the host's
            // state has already been saved.
            dismissAllowingStateLoss();
        } else if (view == btnCheckProtocol) {
            if (mListener != null) {
                mListener.onCheck();
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * The system back key is treated like the back button: the listener hears onCheck before the
     * base class handles the key.
     */
    @Override
    protected void onDialogBackPressed() {
        if (mListener != null) {
            mListener.onCheck();
        }
        super.onDialogBackPressed();
    }

    private void convertData() {
    }

    public interface IButtonClickListener {
        void onCheck();

        void onDisagree();
    }
}
