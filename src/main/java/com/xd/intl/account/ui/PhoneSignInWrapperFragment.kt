/*
 * Reuses SignInFragment's sign-in behaviour inside its own wrapper layout, and makes the root
 * container consume taps so they do not fall through.
 */
package com.xd.intl.account.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.xd.intl.account.R

class PhoneSignInWrapperFragment : SignInFragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with attachToRoot false because the fragment manager adds the
        // returned view itself.
        return inflater?.inflate(R.layout.fragment_phone_sign_in_wrapper, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Swallow clicks on the root so they don't reach views underneath
        view?.findViewById<FrameLayout>(R.id.fl_root_container)?.setOnClickListener {}
    }

    companion object {

        /**
         * JvmStatic lets Java callers write PhoneSignInWrapperFragment.newInstance() without going
         * through Companion.
         */
        @JvmStatic
        fun newInstance() =
            PhoneSignInWrapperFragment()
    }
}
