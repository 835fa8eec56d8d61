// Stand-in for TapSDK 3's engine bridge (com.tds.common.bridge.annotation): names the key of the
// engine's argument object that fills a parameter. Kept at run time so it can be read by reflection.
package com.tds.common.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface BridgeParam {
    String value();
}
