// Stand-in for TapSDK 3's engine bridge (com.tds.common.bridge.annotation): names a method of a bridge
// service as the game engine calls it. Kept at run time so the name can be read by reflection.
package com.tds.common.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BridgeMethod {
    String value();
}
