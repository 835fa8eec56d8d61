/*
 * Sealed marker implemented by the Apple, Email, Phone, Steam and Tap token classes.
 */
package com.xd.sdk.account.v2.domain.model

sealed interface UnionToken
