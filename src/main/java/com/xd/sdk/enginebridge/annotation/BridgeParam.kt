/*
 * Runtime-retained parameter annotation carrying a string name, readable through reflection.
 */
package com.xd.sdk.enginebridge.annotation

import java.lang.annotation.Inherited

@Inherited
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class BridgeParam(val value: String)
