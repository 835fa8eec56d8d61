/*
 * Shows a prompt that the user agreement has not been accepted, with texts taken from Res string
 * keys. Each of the two buttons calls the listener with agreed false or true and then dismisses
 * the dialog. The back key reports false. The listener is kept only as a field set by newInstance.
 */
package com.xd.sdk.common.ui

import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import com.xd.sdk.common.R
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.ui.BaseDialogFragment

/**
 * 未同意用户协议提示弹窗
 */
class UncheckAgreementTipsDialogFragment : BaseDialogFragment() {

    companion object {

        const val TAG = "UncheckAgreementTipsDialogFragment"

        /**
         * The listener may be null; the buttons still dismiss the dialog.
         */
        fun newInstance(listener: IButtonClickListener?): UncheckAgreementTipsDialogFragment {
            return UncheckAgreementTipsDialogFragment().apply {
                buttonClickListener = listener
            }
        }
    }

    fun interface IButtonClickListener {
        fun onButtonClick(agreed: Boolean)
    }

    private var buttonClickListener: IButtonClickListener? = null

    override fun getLayoutResId() = R.layout.dialog_agreement_disagree_tips
    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tv_tips)?.apply {
            text = Res.getStringValue(activity, "xdg_agreement_agree_all_dialog_content")
            // Lets long tips text scroll inside the TextView.
            movementMethod = ScrollingMovementMethod.getInstance()
        }
        view.findViewById<TextView>(R.id.btn_disagree)?.apply {
            text = Res.getStringValue(activity, "xdg_agreement_agree_all_dialog_negative_button")
            setOnClickListener {
                buttonClickListener?.onButtonClick(false)
                dismissAllowingStateLoss()
            }
        }
        view.findViewById<TextView>(R.id.btn_check_protocol)?.apply {
            text = Res.getStringValue(activity, "xdg_agreement_agree_all_dialog_positive_button")
            setOnClickListener {
                // The only path that reports agreed as true.
                buttonClickListener?.onButtonClick(true)
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDialogBackPressed() {
        // Back counts as disagreeing and is reported before the base class handles the key.
        buttonClickListener?.onButtonClick(false)
        super.onDialogBackPressed()
    }
}
