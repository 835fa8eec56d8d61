// Stand-in support shared by the login stand-ins of both SDK versions in this folder (not a class of
// those SDKs): the authorization round trip. It sends an authorize request to the TapTap app when one
// is installed (else to the web authorize page), started for a result from a headless fragment, and
// reports what comes back: RESULT_OK with kid, access_token, mac_key (token_type, scope) and the
// state it sent, as intent extras or redirect query parameters; RESULT_CANCELED as a cancel; an
// "error" value, a wrong state or a missing token part as an error.
@file:Suppress("DEPRECATION")

package com.taptap.sdk.kit.internal

import android.app.Activity
import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.util.UUID

class AuthRequest(
    val clientId: String,
    val preferCn: Boolean,
    val webAuthorizeUrl: String,
    val scopes: List<String>,
    val extras: Map<String, String>,
)

class AuthToken(
    val kid: String,
    val accessToken: String,
    val macKey: String,
    val tokenType: String,
    val scopes: Set<String>,
)

interface AuthListener {
    fun onAuthorized(token: AuthToken)
    fun onCancel()
    fun onError(message: String)
}

object TapAuthorization {

    const val REQUEST_CODE = 0x7a70
    private const val FRAGMENT_TAG = "tap_stand_in_authorization"

    @JvmStatic
    fun start(activity: Activity, request: AuthRequest, listener: AuthListener) {
        if (request.clientId.isBlank()) {
            listener.onError("client id is empty")
            return
        }
        val state = UUID.randomUUID().toString()
        val packageName = TapAppClient.installedPackage(activity, request.preferCn)
        val base = when (packageName) {
            null -> request.webAuthorizeUrl
            TapAppClient.PACKAGE_CN -> "taptap://taptap.com/authorize"
            else -> "tapglobal://taptap.tw/authorize"
        }
        val uri = Uri.parse(base).buildUpon()
            .appendQueryParameter("client_id", request.clientId)
            .appendQueryParameter("response_type", "token")
            .appendQueryParameter("scope", request.scopes.joinToString(","))
            .appendQueryParameter("state", state)
        request.extras.forEach { (key, value) -> uri.appendQueryParameter(key, value) }
        val intent = Intent(Intent.ACTION_VIEW, uri.build())
        packageName?.let { intent.setPackage(it) }

        val fragment = AuthResultFragment()
        fragment.state = state
        fragment.listener = listener
        // posted, as the caller may be inside a fragment transaction of its own (a login page
        // added with commitNow), where a nested commitNow is refused
        Handler(Looper.getMainLooper()).post {
            activity.fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow()
            try {
                fragment.startActivityForResult(intent, REQUEST_CODE)
            } catch (e: ActivityNotFoundException) {
                fragment.listener = null
                activity.fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                listener.onError("no app takes the authorize request: ${e.message}")
            }
        }
    }

    internal fun deliver(state: String?, resultCode: Int, data: Intent?, listener: AuthListener) {
        if (resultCode == Activity.RESULT_CANCELED) return listener.onCancel()
        if (resultCode != Activity.RESULT_OK || data == null) {
            return listener.onError("authorization failed, result code $resultCode")
        }
        fun value(name: String) = data.getStringExtra(name) ?: data.data?.getQueryParameter(name)
        value("error")?.let { return listener.onError(it) }
        if (state == null || value("state") != state) return listener.onError("authorization state does not match")
        val kid = value("kid")
        val accessToken = value("access_token")
        val macKey = value("mac_key")
        if (kid.isNullOrEmpty() || accessToken.isNullOrEmpty() || macKey.isNullOrEmpty()) {
            return listener.onError("authorization returned no complete token")
        }
        val scopes = value("scope").orEmpty().split(',', ' ').filter { it.isNotBlank() }.toSet()
        listener.onAuthorized(AuthToken(kid, accessToken, macKey, value("token_type") ?: "mac", scopes))
    }
}

/** Headless fragment that receives the authorize result; public with a no-argument constructor. */
class AuthResultFragment : Fragment() {
    internal var state: String? = null
    internal var listener: AuthListener? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != TapAuthorization.REQUEST_CODE) return
        val target = listener ?: return
        listener = null
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        TapAuthorization.deliver(state, resultCode, data, target)
    }
}
