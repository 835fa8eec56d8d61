/*
 * Models anti-addiction outcomes as a sealed set of data classes, each carrying a raw integer
 * code, so a when over AntiAddictionCode can be exhaustive. Nothing here ties a subclass to
 * particular integer values: any case accepts any code.
 */
package com.xd.sdk.taptap.wrapper

sealed class AntiAddictionCode(open val code: Int) {
    data class Exited(override val code: Int) : AntiAddictionCode(code)
    data class SwitchAccount(override val code: Int) : AntiAddictionCode(code)
    data class RealNameStop(override val code: Int) : AntiAddictionCode(code)
    data class AgeLimit(override val code: Int) : AntiAddictionCode(code)
    data class DurationLimit(override val code: Int) : AntiAddictionCode(code)
    data class LoginSuccess(override val code: Int) : AntiAddictionCode(code)
    data class InvalidClientOrNetworkError(override val code: Int) : AntiAddictionCode(code)
    data class PeriodRestrict(override val code: Int) : AntiAddictionCode(code)
    data class Unknown(override val code: Int) : AntiAddictionCode(code)
}
