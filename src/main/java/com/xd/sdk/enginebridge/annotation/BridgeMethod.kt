/*
 * Runtime-retained function annotation carrying a string name, readable through reflection.
 */
package com.xd.sdk.enginebridge.annotation

import java.lang.annotation.Inherited

@Inherited
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class BridgeMethod(val value: String)
