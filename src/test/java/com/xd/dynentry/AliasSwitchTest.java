/*
 * Checks AliasSwitch, which changes the launcher entry by enabling one alias component and
 * disabling the others. A desired alias is stored in the ID_ALIAS_SWITCH preferences and can be
 * applied only after InitializeAliases has listed the names. Each ApplyAlias spends one attempt.
 * The wish is cleared when the attempts run out or when it names an alias that is not in the list.
 */
package com.xd.dynentry;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.epicgames.ue4.GameActivity;

import gamehost.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AliasSwitchTest {

    @Test
    public void theChosenAliasIsEnabledAndTheOthersDisabled() {
        GameActivity game = GameHost.startGame();
        PackageManager packages = game.getPackageManager();
        ComponentName standard = new ComponentName(game, "com.xd.sdk.AliasDefault");
        ComponentName festival = new ComponentName(game, "com.xd.sdk.AliasFestival");
        SharedPreferences wish = game.getSharedPreferences("ID_ALIAS_SWITCH", 0);

        // a wish made before the names are known waits for them
        AliasSwitch.SetDesiredAlias(game, ".AliasFestival");
        // Before InitializeAliases no names are known, so the component keeps its default state
        // and only the wish is stored.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, packages.getComponentEnabledSetting(festival));

        AliasSwitch.InitializeAliases(".AliasDefault,.AliasFestival");
        AliasSwitch.ApplyAlias(game);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(festival));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(standard));
        // One apply leaves 4 attempts. The loop below runs five times, so the count runs out and
        // the stored wish is removed.
        assertEquals(4, wish.getInt("ID_ATTEMPT_REMAIN", 0));

        // the game was not restarted through the alias: the wish is tried four more times, then dropped
        for (int i = 0; i < 5; i++) {
            AliasSwitch.ApplyAlias(game);
        }
        assertEquals(null, wish.getString("ID_DESIRED_ALIAS", null));

        // back to the default alias; a name not among the aliases is dropped at once
        AliasSwitch.SetDesiredAlias(game, ".AliasDefault");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(standard));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(festival));
        // .AliasWinter is not in the initialized list, so the wish is cleared and the enabled
        // alias stays as it was.
        AliasSwitch.SetDesiredAlias(game, ".AliasWinter");
        assertEquals(null, wish.getString("ID_DESIRED_ALIAS", null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(standard));
    }
}
