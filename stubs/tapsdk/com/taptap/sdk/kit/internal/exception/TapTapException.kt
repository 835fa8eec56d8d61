// Stand-in for the maker's client SDK (v4) error type.
package com.taptap.sdk.kit.internal.exception

class TapTapException(message: String?) : Exception(message)
