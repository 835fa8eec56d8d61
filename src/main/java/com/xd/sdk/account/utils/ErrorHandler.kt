/*
 * Turns account-related network errors into dialogs or a web page, and each public handler first
 * reads the error's payload map and returns early when it is null or empty. handleAccountError
 * parses the payload into an email, a login type and the joined conflict types. It then picks a
 * message by biz code (40021, 40901, 40902) and shows it with the email highlighted in green; any
 * other code shows nothing. The cooling-off handler converts the map into tips and shows a dialog
 * whose confirm button calls cancelDeleteAccount on an IO thread, with results handled on the main
 * thread. The unreal-name handler opens a URL taken from the payload and passes the web result to
 * the callbacks.
 */
package com.xd.sdk.account.utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.xd.sdk.account.entity.CancellationCoolingOffPeriodTips
import com.xd.sdk.account.ui.AccountSimpleContentDialog
import com.xd.sdk.common.AppResources
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.widget.AbstractAlertDialog
import com.xd.sdk.common.widget.XDCommonDialog
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams
import org.json.JSONArray

internal object ErrorHandler {

    /**
     * Missing or non-string fields become "". Any exception, such as a conflicts value that
     * JSONArray cannot wrap or an element that is not an object, gives all-empty info instead of
     * propagating.
     */
    private fun convertEmailExistsErrorInfo(map: Map<String, Any?>): EmailExistsErrorInfo {
        return try {
            val loginTypeName = map["loginType"] as? String ?: ""
            val email = map["email"] as? String ?: ""
            val conflictsList = map["conflicts"]

            // Join the login types of all conflicting accounts with "/"
            val conflicts = if (conflictsList != null) {
                val conflictsJsonArray = JSONArray(conflictsList)
                val tempSB = StringBuilder()
                for (index in 0 until conflictsJsonArray.length()) {
                    val conflictJsonObject = conflictsJsonArray.getJSONObject(index)
                    tempSB.append(conflictJsonObject.opt("loginType"))
                    // The separator goes only between entries, so loginType values "Apple" and
                    // "Google" give "Apple/Google". An entry without loginType appends the text
                    // "null", because opt returns null.
                    if (index != conflictsJsonArray.length() - 1) {
                        tempSB.append("/")
                    }
                }
                tempSB.toString()
            } else {
                ""
            }

            EmailExistsErrorInfo(loginTypeName, email, conflicts)
        } catch (ignore: Exception) {
            EmailExistsErrorInfo("", "", "")
        }
    }

    /**
     * Formats the resource with values and colors the first occurrence of highlight. If highlight
     * is not in the text, indexOf gives -1 and setSpan throws, so null is returned and the dialog
     * gets no content.
     */
    private fun generateContent4LoginBlackError(
        activity: Activity,
        contentStrResName: String,
        highlight: String?,
        vararg values: String,
    ): SpannableString? {
        return try {
            val tagString = Res.getStringValue(activity, contentStrResName, *values)
            val spanTagContent = SpannableString(tagString)
            highlight?.also {
                val startIndex = tagString.indexOf(it)
                spanTagContent.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(activity, AppResources.color.tds_font_green)),
                    startIndex, startIndex + it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
            spanTagContent
        } catch (ignore: Exception) {
            null
        }
    }

    private fun showCancellationCoolingOffPeriodDialog(
        activity: Activity?,
        tips: CancellationCoolingOffPeriodTips,
        negativeFunc: () -> Unit,
        positiveFunc: () -> Unit
    ) {
        // Declared before assignment so the confirm lambda below can refer to the dialog and
        // dismiss it after the request succeeds.
        var commonDialogFragment: XDCommonDialog? = null
        // negativeFunc fills two callback slots. The trailing lambda is the confirm action.
        commonDialogFragment = XDCommonDialog.newInstance(
            tips.title ?: "",
            tips.content ?: "",
            true,
            tips.negativeButton ?: "",
            tips.positiveButton ?: "",
            negativeFunc,
            negativeFunc
        ) {
            // With a null activity, pressing confirm starts no request and calls neither callback.
            if (activity != null) {
                AccountApiManager.cancelDeleteAccount()
                    .doOnSubscribe {
                        activity.showLoading()
                    }.doFinally {
                        LoadingManager.dismissLoading()
                    }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetworkObserver<Boolean>() {
                        override fun onRequestFailure(networkError: NetworkError) {
                            ToastUtils.showShort(activity, networkError.errorMsg ?: "unknown error")
                        }

                        override fun onRequestSuccess(result: Boolean) {
                            // The dialog is dismissed only on success. On failure it stays open
                            // and a toast shows the error message.
                            commonDialogFragment?.dismissAllowingStateLoss()
                            positiveFunc.invoke()
                        }
                    })
            }
            true
        }
        // The dialog is shown only with a live activity and when it is not already added, which
        // avoids adding the same fragment twice.
        if (activity != null && activity.fragmentManager != null && !commonDialogFragment.isAdded) {
            commonDialogFragment.show(
                activity.getFragmentManager(),
                "XDCommonDialog"
            )
        }
    }

    /**
     * This dialog has a single button: the left text is null and the right one reads
     * "xdg_already_known". Close and right clicks both call positiveFunc, and a left click calls
     * negativeFunc.
     */
    private fun showEmailExistsErrorDialog(
        activity: Activity,
        title: String,
        content: SpannableString?,
        negativeFunc: () -> Unit,
        positiveFunc: () -> Unit,
    ) {
        val dialog = AccountSimpleContentDialog.newInstance(
            title,
            content,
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
        dialog.show(activity.fragmentManager, AccountSimpleContentDialog.TAG)
    }

    fun handleAccountError(
        activity: Activity?,
        networkError: NetworkError,
        negativeFunc: () -> Unit,
        positiveFunc: () -> Unit,
    ) {
        // An empty map counts as no payload, so the method returns without a dialog and without
        // calling either callback; the caller must handle that case.
        val errorDataMap = if (networkError.errorDataMap.isNullOrEmpty()) {
            null
        } else {
            networkError.errorDataMap
        }

        if (errorDataMap == null) {
            return
        }

        val errorInfo = convertEmailExistsErrorInfo(errorDataMap)
        // The format values are email, login type, email, login type, and the highlighted text is
        // the email.
        if (40021 == networkError.bizCode) {
            // Email not verified
            if (activity != null) {
                showEmailExistsErrorDialog(
                    activity = activity,
                    title = Res.getStringValue(activity, "xdg_email_not_verified"),
                    content = generateContent4LoginBlackError(
                        activity,
                        "xdg_user_email_not_verified_tips",
                        errorInfo.email,
                        errorInfo.loginTypeName,
                        errorInfo.email,
                        errorInfo.loginTypeName
                    ),
                    negativeFunc = negativeFunc,
                    positiveFunc = positiveFunc
                )
            }
        } else if (40901 == networkError.bizCode) {
            // Email already used by another account
            if (activity != null) {
                // Same pattern, but the fourth value is the "/"-joined conflict login types.
                showEmailExistsErrorDialog(
                    activity = activity,
                    title = Res.getStringValue(activity, "xdg_account_exist"),
                    content = generateContent4LoginBlackError(
                        activity,
                        "xdg_user_email_conflict_tips",
                        errorInfo.email,
                        errorInfo.loginTypeName,
                        errorInfo.email,
                        errorInfo.conflicts
                    ),
                    negativeFunc = negativeFunc,
                    positiveFunc = positiveFunc
                )
            }
        } else if (40902 == networkError.bizCode) {
            // Login type conflicts with an existing account
            if (activity != null) {
                // Five format values here: email, login type, email, login type, conflicts. With a
                // null activity, none of the three branches shows anything or calls a callback.
                showEmailExistsErrorDialog(
                    activity = activity,
                    title = Res.getStringValue(activity, "xdg_account_exist"),
                    content = generateContent4LoginBlackError(
                        activity,
                        "xdg_user_email_login_type_conflict_tips",
                        errorInfo.email,
                        errorInfo.loginTypeName,
                        errorInfo.email,
                        errorInfo.loginTypeName,
                        errorInfo.conflicts
                    ),
                    negativeFunc = negativeFunc,
                    positiveFunc = positiveFunc
                )
            }
        }
    }

    fun handleCancellationCoolingOffPeriodError(
        activity: Activity?,
        networkError: NetworkError,
        negativeFunc: () -> Unit,
        positiveFunc: () -> Unit,
    ) {
        val errorDataMap = if (networkError.errorDataMap.isNullOrEmpty()) {
            null
        } else {
            networkError.errorDataMap
        }
        if (errorDataMap == null) {
            return
        }

        try {
            // Serializing the map back to JSON and parsing it maps the payload keys onto the tips
            // fields. A parse failure lands in the catch below.
            val tips = GsonUtils.json2Obj(
                GsonUtils.obj2Json(errorDataMap),
                CancellationCoolingOffPeriodTips::class.java
            )
            // A null result shows nothing.
            if (tips != null) {
                showCancellationCoolingOffPeriodDialog(activity, tips, negativeFunc, positiveFunc)
            }
        } catch (error: Exception) {
            // Failures are only logged. Neither callback is called.
            XDLogger.e("handleCancellationCoolingOffPeriodError error: ${error.message}")
        }
    }

    fun handleUnrealNameError(
        activity: Activity?,
        accountError: Map<String, Any?>?,
        negativeFunc: () -> Unit,
        positiveFunc: () -> Unit,
    ) {
        if (accountError.isNullOrEmpty()) {
            return
        }
        // The url is read only when "extra" is a HashMap; any other map type or a non-string url
        // gives null.
        val url = runCatching {
            ((accountError["extra"] as? HashMap<*, *>)?.get("url") as? String)
        }.getOrNull()
        // A missing or empty URL calls negativeFunc at once. With a URL but a null activity,
        // neither callback runs.
        if (url.isNullOrEmpty()) {
            negativeFunc.invoke()
        } else if (activity != null) {
            // Success needs code 0 and a "success" value equal to Boolean true. Anything else, for
            // example the string "true", calls negativeFunc.
            WebRequest.openWebPage(
                WebParams.newBuilder()
                    .activity(activity)
                    .url(url)
                    .build()
            ) { code, result ->
                if (code == 0 && result?.get("success") == true) {
                    positiveFunc.invoke()
                } else {
                    negativeFunc.invoke()
                }
            }
        }
    }
}
