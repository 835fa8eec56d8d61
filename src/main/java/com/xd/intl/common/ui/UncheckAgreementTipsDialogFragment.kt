/*
 * Shows a tips dialog about agreements that have not been accepted, with a negative button and a
 * positive button. Each button passes its choice to the optional listener, then dismisses the
 * dialog. Back press counts as the negative choice.
 */
package com.xd.intl.common.ui

import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.utils.Res

class UncheckAgreementTipsDialogFragment : BaseDialogFragment() {

    companion object {
        const val TAG = "UncheckAgreementTipsDialogFragment"

        /**
         * The listener may be null and is kept only in a field, so clicks on an instance without
         * one simply dismiss.
         */
        fun newInstance(listener: IButtonClickListener?): UncheckAgreementTipsDialogFragment {
            val dialog = UncheckAgreementTipsDialogFragment()
            dialog.buttonClickListener = listener
            return dialog
        }
    }

    private var buttonClickListener: IButtonClickListener? = null

    interface IButtonClickListener {
        fun onButtonClick(isPositiveButton: Boolean)
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_agreement_disagree_tips
    }

    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tv_tips)?.apply {
            text = Res.getStringValue(activity, "xdg_agreement_agree_all_dialog_content")
            // Lets long tip text scroll inside the TextView itself.
            movementMethod = ScrollingMovementMethod.getInstance()
        }
        view.findViewById<TextView>(R.id.btn_disagree)?.apply {
            text = Res.getStringValue(activity, "xdg_agreement_agree_all_dialog_negative_button")
            setOnClickListener {
                // The disagree button reports false, and the check-protocol button below reports
                // true.
                buttonClickListener?.onButtonClick(false)
                dismissAllowingStateLoss()
            }
        }
        view.findViewById<TextView>(R.id.btn_check_protocol)?.apply {
            text = Res.getStringValue(activity, "xdg_agreement_agree_all_dialog_positive_button")
            setOnClickListener {
                buttonClickListener?.onButtonClick(true)
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDialogBackPressed() {
        // Back press is reported as the negative choice, the same as the disagree button, before
        // base handling.
        buttonClickListener?.onButtonClick(false)
        super.onDialogBackPressed()
    }
}
