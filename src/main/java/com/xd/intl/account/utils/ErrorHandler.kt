/*
 * Turns account-related network errors into dialogs or a web page, and reports the user's choice
 * back through two callbacks, negativeFunc and positiveFunc. handleAccountError reads the error
 * data map into an email, a login type and a slash-joined conflict list. It then picks a string
 * resource by bizCode, colours the email green and shows a simple content dialog.
 * handleCancellationCoolingOffPeriodError turns the map into CancellationCoolingOffPeriodTips and
 * shows a stacked dialog whose confirm button calls cancelDeleteAccount before reporting success.
 * handleUnrealNameError opens the URL found under extra.url and maps the page result to one
 * callback, and every handler does nothing when the error data is null or empty.
 */
package com.xd.intl.account.utils

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.xd.intl.account.entity.CancellationCoolingOffPeriodTips
import com.xd.intl.account.ui.AccountSimpleContentDialog
import com.xd.intl.common.R
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.AbstractAlertDialog
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.XDCommonDialog
import com.xd.intl.web.WebRequest
import com.xd.intl.web.bean.WebParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import org.json.JSONArray

object ErrorHandler {
    /**
     * Reads loginType, email and conflicts from the map, using an empty string for any key that is
     * missing or not a String; an exception while building the conflict list gives an all-empty
     * result instead of propagating.
     */
    private fun convertEmailExistsErrorInfo(errorDataMap: Map<String, Any>): EmailExistsErrorInfo {
        return try {
            val loginType = errorDataMap["loginType"] as? String ?: ""
            val email = errorDataMap["email"] as? String ?: ""
            val conflicts = if (errorDataMap["conflicts"] != null) {
                val jArray = errorDataMap["conflicts"].let { if (it is Collection<*>) JSONArray(it) else JSONArray(it) }
                StringBuilder().run {
                    // Joins each conflict's loginType with slashes, so [{loginType: A},
                    // {loginType: B}, {loginType: C}] becomes A/B/C, with no separator after the
                    // last item; an element that is not a JSON object makes getJSONObject throw
                    // into the catch below.
                    for (i in 0 until jArray.length()) {
                        append(jArray.getJSONObject(i).opt("loginType"))
                        if (i != jArray.length() - 1) {
                            append("/")
                        }
                    }
                    toString()
                }
            } else {
                ""
            }
            EmailExistsErrorInfo(
                loginType,
                email,
                conflicts
            )
        } catch (_: Exception) {
            EmailExistsErrorInfo("", "", "")
        }
    }

    /**
     * Formats the named string resource with args and colours the first case-sensitive occurrence
     * of matchContent with the green font colour, returning null when the resource lookup or the
     * span fails.
     */
    private fun generateContent4LoginBlackError(
        activity: Activity,
        contentResName: String,
        matchContent: String?,
        vararg args: String
    ): SpannableString? {
        try {
            val content: String = Res.getStringValue(activity, contentResName, *args)
            val msm = SpannableString(content)
            if (matchContent != null) {
                // If matchContent does not occur, start is -1 and setSpan throws, so the method
                // returns null rather than unstyled text.
                val start = content.indexOf(matchContent, 0, false)
                msm.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(activity, R.color.tds_font_green)),
                    start, start + matchContent.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return msm
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Builds a stacked dialog from the server-supplied tips: both action buttons call
     * negativeFunc, while the check button requests cancellation of the account deletion and, only
     * on success, closes the dialog and calls positiveFunc.
     */
    private fun showCancellationCoolingOffPeriodDialog(
        activity: Activity?,
        error: CancellationCoolingOffPeriodTips,
        negativeFunc: () -> Unit,
        positiveFunc: () -> Unit
    ) {
        // The click callback needs the dialog it belongs to, which does not exist yet while its
        // arguments are being built, so a mutable reference is captured here and filled in below.
        val dialogRef = Ref.ObjectRef<XDCommonDialog>()
        val dialog = XDCommonDialog.newInstance(
            title = error.title ?: "",
            contentText = error.content ?: "",
            isStack = true,
            actionText = error.negativeButton ?: "",
            actionText2 = error.positiveButton ?: "",
            actionBtnClick = {
                negativeFunc.invoke()
            }, actionBtn2Click = {
                negativeFunc.invoke()
            }, checkBtnClick = {
                // 取消注销
                activity?.let {
                    // Shows a loading toast while the request runs on the IO scheduler and hides
                    // it when the request ends either way; results are delivered on the main
                    // thread.
                    AccountApiManager.cancelDeleteAccount()
                        .doOnSubscribe {
                            TDSToastManager.instance().showLoading(activity)
                        }
                        .doFinally {
                            TDSToastManager.instance().dismiss()
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetworkObserver<Boolean>() {
                            override fun onRequestSuccess(data: Boolean) {
                                dialogRef.element?.dismissAllowingStateLoss()
                                positiveFunc.invoke()
                            }

                            // A failure only shows a toast; positiveFunc is not called and the
                            // dialog is not dismissed here.
                            override fun onRequestFailure(networkError: NetworkError) {
                                ToastUtils.showShort(activity, networkError.errorMsg ?: "unknown error")
                            }
                        })
                }
                true
            }
        )
        activity?.let {
            val ft = it.fragmentManager
            // Skips showing when the fragment manager is null or the dialog is already added; a
            // null activity means no dialog at all.
            if (ft != null && !dialog.isAdded) {
                dialog.show(ft, "XDCommonDialog")
            }
        }
        // Assigned after show; the success callback reads it only after a network round trip, by
        // which time it is set.
        dialogRef.element = dialog
    }

    /**
     * Passes null as the third argument and one localized button label; the close and right
     * buttons both report positiveFunc, and only the left button reports negativeFunc.
     */
    private fun showEmailExistsErrorDialog(
        activity: Activity,
        title: String,
        contentSS: SpannableString?,
        negativeFunc: () -> Unit,
        positiveFunc: () -> Unit
    ) {
        val dialog = AccountSimpleContentDialog.newInstance(
            title,
            contentSS,
            null,
            Res.getStringValue(activity, "xdg_already_known"),
            object : AbstractAlertDialog.AlertClickCallback {
                override fun onCloseClick() {
                    positiveFunc.invoke()
                }

                override fun onLeftClick() {
                    negativeFunc.invoke()
                }

                override fun onRightClick() {
                    positiveFunc.invoke()
                }
            }
        )
        dialog.show(
            activity.fragmentManager,
            AccountSimpleContentDialog.TAG
        )
    }

    /**
     * Uses the map already decoded into the NetworkError; a bizCode other than the three below, or
     * a null activity, gives no dialog and no callback.
     */
    fun handleAccountError(
        activity: Activity?,
        networkError: NetworkError,
        negativeFunc: () -> Unit,
        positiveFunc: () -> Unit
    ) {
        networkError.errorDataMap?.takeIf { it.isNotEmpty() }?.let { errorData ->
            val errorInfo = convertEmailExistsErrorInfo(errorData)
            // In each case the email is both the highlighted text and a format argument, so the
            // highlight lands wherever the resource places it.
            when (networkError.bizCode) {
                // 未验证邮箱
                40021 -> {
                    if (activity != null) {
                        val title = Res.getStringValue(activity, "xdg_email_not_verified")
                        val content = generateContent4LoginBlackError(
                            activity,
                            "xdg_user_email_not_verified_tips",
                            errorInfo.email,
                            errorInfo.loginTypeName,
                            errorInfo.email,
                            errorInfo.loginTypeName
                        )
                        showEmailExistsErrorDialog(activity, title, content, negativeFunc, positiveFunc)
                    }
                }
                // 邮箱关联其他登录方式
                40901 -> {
                    if (activity != null) {
                        val title = Res.getStringValue(activity, "xdg_account_exist")
                        val content = generateContent4LoginBlackError(
                            activity,
                            "xdg_user_email_conflict_tips",
                            errorInfo.email,
                            errorInfo.loginTypeName,
                            errorInfo.email,
                            errorInfo.conflicts
                        )
                        showEmailExistsErrorDialog(activity, title, content, negativeFunc, positiveFunc)
                    }
                }
                // 邮箱关联其他登录方式和邮箱
                40902 -> {
                    if (activity != null) {
                        val title = Res.getStringValue(activity, "xdg_account_exist")
                        // This template takes five arguments, with the slash-joined conflicts
                        // after the repeated login type.
                        val content = generateContent4LoginBlackError(
                            activity,
                            "xdg_user_email_login_type_conflict_tips",
                            errorInfo.email,
                            errorInfo.loginTypeName,
                            errorInfo.email,
                            errorInfo.loginTypeName,
                            errorInfo.conflicts
                        )
                        showEmailExistsErrorDialog(activity, title, content, negativeFunc, positiveFunc)
                    }
                }
            }
        }
    }

    /**
     * Converts the map to the tips type by writing it to JSON and reading it back, so the map's
     * keys must match the tips class's fields.
     */
    fun handleCancellationCoolingOffPeriodError(
        activity: Activity?,
        networkError: NetworkError,
        negativeFunc: () -> Unit,
        positiveFunc: () -> Unit
    ) {
        networkError.errorDataMap?.takeIf { it.isNotEmpty() }?.let { errorData ->
            try {
                errorData.let { originData ->
                    val errorTips = GsonUtils.json2Obj(
                        GsonUtils.obj2Json(originData),
                        CancellationCoolingOffPeriodTips::class.java
                    )
                    // A null conversion result shows nothing and calls neither callback.
                    errorTips?.let {
                        showCancellationCoolingOffPeriodDialog(
                            activity, it, {
                                negativeFunc.invoke()
                            }, {
                                positiveFunc.invoke()
                            }
                        )
                    }
                }
            } catch (e: Exception) {
                // Conversion or dialog errors are only logged, and neither callback fires.
                XDLogger.e("handleCancellationCoolingOffPeriodError error: ${e.message}")
            }
        }
    }

    /**
     * Takes the raw map rather than a NetworkError; with no usable URL it calls negativeFunc at
     * once.
     */
    fun handleUnrealNameError(
        activity: Activity?,
        errorDataMap: Map<String, Any>?,
        negativeFunc: () -> Unit,
        positiveFunc: () -> Unit
    ) {
        errorDataMap?.takeIf { it.isNotEmpty() }?.let { originData ->
            val realnameUrl = runCatching {
                return@runCatching ((originData["extra"] as? HashMap<*, *>)?.get("url")) as? String
            }.getOrNull()
            if (realnameUrl.isNullOrEmpty()) {
                negativeFunc.invoke()
            } else {
                // A null activity with a valid URL calls neither callback.
                if (activity != null) {
                    WebRequest.openWebPage(
                        WebParams.newBuilder()
                            .activity(activity)
                            .url(realnameUrl)
                            .build()
                    ) { requestCode, data ->
                        if (requestCode == 0 && data != null && data["success"] == true) {
                            positiveFunc.invoke()
                        } else {
                            negativeFunc.invoke()
                        }
                    }
                }
            }
        }
    }
}
