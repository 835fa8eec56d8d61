/*
 * Declares two top-level string constants for push type identifiers.
 */
package com.xd.sdk.common.data.model

const val PUSH_TYPE_FIREBASE = "FIREBASE" //firebase
const val PUSH_TYPE_ALI = "ALI"
