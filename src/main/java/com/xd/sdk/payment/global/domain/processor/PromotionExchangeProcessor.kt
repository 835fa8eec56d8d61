/*
 * Asks the user whether to redeem a promotion and turns the answer into a PromotionResult. process
 * first checks that the session still holds an Activity. showPromotionDialog then wraps the
 * dialog's button callbacks in a Single that emits true only for the right-hand confirm button.
 * Confirming also sets promotion on the session's orderContext before emitting, so later steps
 * that read this shared state see the choice.
 */
package com.xd.sdk.payment.global.domain.processor

import android.app.Activity
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.safeOnError
import com.xd.sdk.common.utils.safeOnSuccess
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.global.internal.PaymentSession
import com.xd.sdk.payment.ui.PromotionExchangeDialog
import com.xd.sdk.common.widget.AbstractAlertDialog
import io.reactivex.Single

/**
 * 兑换活动处理器统一处理促销弹窗。
 */
class PromotionExchangeProcessor {

    /**
     * 促销弹窗。
     */
    private fun showPromotionDialog(session: PaymentSession, activity: Activity): Single<Boolean> {
        // The lambda runs on each subscription, so every subscribe builds and shows a new dialog.
        return Single.create { emitter ->
            try {
                val dialog = PromotionExchangeDialog.newInstance(
                    Res.getStringValue(activity, "tds_promotion_exchange_title"),
                    Res.getStringValue(activity, "tds_promotion_exchange_desc"),
                    Res.getStringValue(activity, "tds_cancel_claim"),
                    Res.getStringValue(activity, "tds_button_confirm"),
                    session.logTrace,
                    object : AbstractAlertDialog.AlertClickCallback {
                        override fun onCloseClick() { emitter.safeOnSuccess(false) }
                        override fun onLeftClick() { emitter.safeOnSuccess(false) }
                        override fun onRightClick() {
                            // This flag is set before emitting, so code downstream of the Single
                            // already sees it.
                            session.orderContext.promotion = true
                            emitter.safeOnSuccess(true)
                        }
                    }
                )
                dialog.show(activity.fragmentManager, PromotionExchangeDialog.TAG)
            } catch (e: Exception) {
                XDLogger.e("showPromotionExchangeDialog error: ${e.message}")
                // A failure to build or show the dialog reaches subscribers as an error signal,
                // not as PromotionResult.Error.
                emitter.safeOnError(e)
            }
        }
    }

    /**
     * 显示促销弹窗并返回用户的选择。
     */
    fun process(session: PaymentSession): Single<PromotionResult> {
        // A missing Activity returns Error at once and never shows a dialog.
        val activity = session.activity
            ?: return Single.just(PromotionResult.Error("Activity 已销毁"))

        return showPromotionDialog(session, activity).map { accepted ->
            if (accepted) PromotionResult.Confirmed else PromotionResult.UserCanceled
        }
    }
}
