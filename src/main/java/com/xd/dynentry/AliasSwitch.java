/*
 * Switches which one of a listed set of launcher components is enabled. The request is stored in
 * SharedPreferences and retried a limited number of times. InitializeAliases must run first to
 * fill the static Names list. SetDesiredAlias then stores a request with a fresh attempt count and
 * calls ApplyAlias, which can be called again on later starts to retry. ApplyAlias enables the
 * requested component and disables every other listed one. The request is dropped once the running
 * activity matches it, once the name is not listed, or once the attempts are used up.
 */
package com.xd.dynentry;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AliasSwitch {
    /**
     * Names the preferences file that holds the pending request, under the keys ID_DESIRED_ALIAS
     * and ID_ATTEMPT_REMAIN.
     */
    private static final String ID_ALIAS_SWITCH = "ID_ALIAS_SWITCH";
    private static final String ID_DESIRED_ALIAS = "ID_DESIRED_ALIAS";
    private static final String ID_ATTEMPT_REMAIN = "ID_ATTEMPT_REMAIN";
    private static final int ATTEMP_TIMES = 5;
    /**
     * Stays null until InitializeAliases runs, and while it is null ApplyAlias does nothing.
     */
    private static String[] Names = null;

    public static void InitializeAliases(String windowsDelegatedCatalogs) {
        // Splitting on commas does not trim entries, so "a, b" gives "a" and " b". Null or blank
        // input gives an empty list, and ApplyAlias then clears any stored request.
        if (windowsDelegatedCatalogs!= null && !windowsDelegatedCatalogs.isBlank())
            Names = windowsDelegatedCatalogs.split(",");
        else
            Names = new String[0];
        for (int i = 0; i < Names.length; ++i)
            Log.i("AliasSwitch", "Initialize Alias " + Names[i]);
    }

    public static void SetDesiredAlias(Activity activity, String desiredCatalog) {
        SharedPreferences prefs = activity.getSharedPreferences(ID_ALIAS_SWITCH, Context.MODE_PRIVATE);
        // write preference
        SharedPreferences.Editor editor = prefs.edit();
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // ApplyAlias below reads the new values.
        editor.putString(ID_DESIRED_ALIAS, desiredCatalog);
        // Resetting the count gives every new request the full number of tries, even if an earlier
        // request had used its tries up.
        editor.putInt(ID_ATTEMPT_REMAIN, ATTEMP_TIMES);
        editor.apply();
        Log.i("AliasSwitch", "Set Desired Alias " + desiredCatalog);
        // apply
        ApplyAlias(activity);
    }

    public static void ApplyAlias(Activity activity) {
        if (Names == null)
            return;
        SharedPreferences prefs = activity.getSharedPreferences(ID_ALIAS_SWITCH, Context.MODE_PRIVATE);
        String desiredCatalog = prefs.getString(ID_DESIRED_ALIAS, null);
        // A missing count reads as 0.
        int attemptRemained = prefs.getInt(ID_ATTEMPT_REMAIN, 0);
        // early escape if none
        if (desiredCatalog == null)
            return;
        // find desired catalog
        int desiredCatalogIndex = -1;
        // an activity anyway has a component name
        ComponentName current = activity.getComponentName();
        // There is no break, so with duplicate names the index of the last match is used.
        for (int i = 0; i < Names.length; ++i) {
            if (Names[i].equals(desiredCatalog)) {
                desiredCatalogIndex = i;
            }
        }
        if (desiredCatalogIndex >= 0) {
            // A leading "." marks a name relative to the package. For example, ".AliasB" in
            // package "com.example.app" resolves to "com.example.app.AliasB".
            String desiredFullName = Names[desiredCatalogIndex].startsWith(".")
                    ? activity.getPackageName() + Names[desiredCatalogIndex] : Names[desiredCatalogIndex];
            // If the running activity's class name already matches, the switch has taken effect,
            // and clear() removes both keys.
            if (desiredFullName.equals(current.getClassName())) {
                // already active, drop the pending request
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.apply();
                return;
            }
            // With ATTEMP_TIMES of 5, calls that see counts 5, 4, 3, 2 and 1 each make an attempt,
            // and the sixth call sees 0 and clears the request.
            if (attemptRemained <= 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.apply();
                return;
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    PackageManager pm = activity.getPackageManager();
                    Context context = activity.getBaseContext();
                    // decrement attempt remained
                    SharedPreferences.Editor editor = prefs.edit();
                    // The decrement is stored before the change, so an attempt that throws still
                    // uses up one try.
                    editor.putInt(ID_ATTEMPT_REMAIN, attemptRemained - 1);
                    editor.apply();
                    // build settings for all names
                    List<PackageManager.ComponentEnabledSetting> settings = new ArrayList<>() {
                    };
                    // Builds one setting for each listed name, with the desired one enabled and
                    // the rest disabled, all applied in the single call below.
                    for (int i = 0; i < Names.length; ++i) {
                        String className;
                        if (Names[i].startsWith("."))
                            className = activity.getPackageName() + Names[i];
                        else
                            className = Names[i];
                        if (i != desiredCatalogIndex) {
                            // disable other catalogs
                            Log.i("AliasSwitch", "Batch Disable " + className);

                             PlaceholderHelper.touch();

                            settings.add(ComponentSettingFactory.newComponentSetting(
                                    new ComponentName(context, className), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP));
                        } else {
                            // enable desired one
                            Log.i("AliasSwitch", "Batch Enable " + className);

                             PlaceholderHelper.touch();

                            settings.add(ComponentSettingFactory.newComponentSetting(
                                    new ComponentName(context, className), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP));
                        }
                    }
                    pm.setComponentEnabledSettings(settings);
                }
                else {
                    PackageManager pm = activity.getPackageManager();
                    Context context = activity.getBaseContext();
                    // decrement attempt remained
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(ID_ATTEMPT_REMAIN, attemptRemained - 1);
                    editor.apply();
                    // enable desired one
                    String desiredClassName;
                    if (Names[desiredCatalogIndex].startsWith("."))
                        desiredClassName = activity.getPackageName() + Names[desiredCatalogIndex];
                    else
                        desiredClassName = Names[desiredCatalogIndex];
                    Log.i("AliasSwitch", "Enable " + desiredClassName);
                    // The target is enabled before the others are disabled, so at no step are all
                    // listed components disabled at once.
                    pm.setComponentEnabledSetting(new ComponentName(context, desiredClassName),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    // iterate over all other names
                    for (int i = 0; i < Names.length; ++i) {
                        String className;
                        if (Names[i].startsWith("."))
                            className = activity.getPackageName() + Names[i];
                        else
                            className = Names[i];
                        if (i != desiredCatalogIndex) {
                            Log.i("AliasSwitch", "Disable " + className);
                            pm.setComponentEnabledSetting(new ComponentName(context, className),
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        }
                    }
                }
            } catch (Exception e) {
                // Failures are only logged. The stored request and remaining count are kept, so
                // the next ApplyAlias tries again.
                String errorMessage = e.getMessage();
                if (errorMessage != null)
                    Log.e("AliasSwitch", errorMessage);
                else
                    Log.e("AliasSwitch", "Alias switch failed");
            }
        } else {
            // A requested name that is not in Names is discarded.
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
        }
    }
}
