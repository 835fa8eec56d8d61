/*
 * Exercises the POST_NOTIFICATIONS request through both the XDGPushUE bridge and the XDGPush
 * facade. Each request is expected to add a fragment tagged com.xd.sdk.PermissionResultFragment;
 * answer finds that fragment and calls onRequestPermissionsResult with request code 100, doing the
 * system dialog's part.
 */
package com.xd.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;

import com.epicgames.ue4.GameActivity;

import gamehost.EngineCallbacks;
import gamehost.GameHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushPermissionTest {

    /**
     * A one-element array, used both for the result call and for granting the permission on the
     * shadow application.
     */
    private static final String[] PERMISSION = {Manifest.permission.POST_NOTIFICATIONS};

    @Test
    public void thePlayerIsAskedToAllowNotificationsAndTheAnswerReachesTheGame() {
        GameActivity game = GameHost.startGame();

        // from the Unreal bridge: the player is asked and refuses
        XDGPushUE.requestPermission(game, 5);
        ShadowLooper.idleMainLooper();
        answer(game, PackageManager.PERMISSION_DENIED);
        // On a refusal, the callback for id 5 gets false first and null as its second value.
        assertEquals(List.of(false), EngineCallbacks.find("onRequestPermissionCallback", 5).values.subList(0, 1));
        assertNull(EngineCallbacks.find("onRequestPermissionCallback", 5).values.get(1));

        // from the facade: the player allows; once allowed, nobody is asked again
        List<Boolean> answers = new ArrayList<>();
        XDGPush.requestPermission(game, (granted, error) -> answers.add(granted));
        ShadowLooper.idleMainLooper();
        answer(game, PackageManager.PERMISSION_GRANTED);
        // Granting on the shadow application makes the next check see the permission, so the
        // second request answers true with no fragment added.
        Shadows.shadowOf(game.getApplication()).grantPermissions(PERMISSION);
        XDGPush.requestPermission(game, (granted, error) -> answers.add(granted));
        assertNull(game.getFragmentManager().findFragmentByTag("com.xd.sdk.PermissionResultFragment"));
        assertEquals(List.of(true, true), answers);
    }

    /** The system's permission dialog answers the request the SDK made. */
    private static void answer(GameActivity game, int result) {
        Fragment request = game.getFragmentManager().findFragmentByTag("com.xd.sdk.PermissionResultFragment");
        // Request code 100 has to match the code the fragment asked with for the result to be
        // taken as this request's answer.
        request.onRequestPermissionsResult(100, PERMISSION, new int[] {result});
        ShadowLooper.idleMainLooper();
    }
}
