// Stand-in for TapSDK 3's engine bridge (com.tds.common.bridge.annotation): names a bridge service
// as the game engine addresses it. Kept at run time so the name can be read by reflection.
package com.tds.common.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BridgeService {
    String value();
}
