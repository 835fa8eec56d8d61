/*
 * Reuses SignInFragment's behaviour but inflates a wrapper layout, and its root container swallows
 * taps.
 */
package com.xd.sdk.account.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.xd.sdk.account.R

class PhoneSignInWrapperFragment : SignInFragment() {

    public companion object {
        @JvmStatic
        fun newInstance(): PhoneSignInWrapperFragment {
            return PhoneSignInWrapperFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns null when no inflater is supplied. attachToRoot is false, so the fragment system
        // adds the view itself.
        return inflater?.inflate(R.layout.fragment_phone_sign_in_wrapper, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setting any OnClickListener makes the FrameLayout clickable, so taps on it are consumed
        // and do not reach the views behind it.
        view?.findViewById<FrameLayout>(R.id.fl_root_container)
            ?.setOnClickListener {
                //屏蔽父容器的点击事件
            }
    }
}
