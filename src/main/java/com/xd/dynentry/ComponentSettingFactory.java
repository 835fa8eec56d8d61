/*
 * Wraps the PackageManager.ComponentEnabledSetting constructor, which AliasSwitch uses to build
 * its batch of component state changes.
 */
package com.xd.dynentry;

import android.content.ComponentName;
import android.content.pm.PackageManager;

public final class ComponentSettingFactory {
    public static PackageManager.ComponentEnabledSetting newComponentSetting(ComponentName componentName, int state, int flags) {
        return new PackageManager.ComponentEnabledSetting(componentName, state, flags);
    }
}
