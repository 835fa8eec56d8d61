/*
 * Sealed hierarchy naming which login method to switch to, each with a fixed type string.
 */
package com.xd.sdk.account.callback

sealed class SwitchType constructor(val type: String) {

    /**
     * Open, so its subclasses also report "email".
     */
    open class Switch2Email: SwitchType("email")

    class Switch2Phone: SwitchType("phone")

}
