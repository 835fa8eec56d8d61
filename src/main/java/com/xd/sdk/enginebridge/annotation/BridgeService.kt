/*
 * Runtime-retained class annotation carrying a string name; @Inherited lets subclasses report it
 * too.
 */
package com.xd.sdk.enginebridge.annotation

import java.lang.annotation.Inherited

@Inherited
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class BridgeService(val value: String)
