/*
 * Registers a handler for /result links on the SchemeDispatcher singleton and checks that a deep
 * link opened from a browser reaches it through SchemeDispatcherActivity. The activity is found
 * the way the system would find it, by resolving a browsable VIEW intent. It finishes after
 * dispatching whether the link was handled, matched no handler or made the handler throw. The same
 * failures are also checked by calling dispatch directly, which returns them as SchemeResult.Error
 * values.
 */
package com.xd.sdk.core.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.common.data.model.InitParams;

import gamehost.GameHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchemeDispatcherActivityTest {

    @Test
    public void aDeepLinkReachesTheHandlerRegisteredForIt() {
        XDGCommonUE.setAgreementUIEnable(false);
        GameActivity game = GameHost.startGame();
        AtomicReference<Boolean> initialised = new AtomicReference<>();
        XDGCommon.initSDK(game, InitParams.newBuilder().setLanguage(2).build(), (success, message) -> initialised.set(success));
        GameHost.waitUntil("the init result", () -> initialised.get() != null);
        assertTrue(initialised.get());

        // a module registers its handler (as payment does at its init): it takes /result links
        List<Uri> handled = new CopyOnWriteArrayList<>();
        List<Activity> handledBy = new CopyOnWriteArrayList<>();
        // The handler is matched on the path alone, so any link to /result is routed here. A link
        // without an order query parameter throws, which the dispatcher turns into
        // HANDLER_EXCEPTION.
        SchemeDispatcher.INSTANCE.registerHandler(new SchemeHandler() {
            @Override
            public boolean canHandle(Uri uri) {
                return "/result".equals(uri.getPath());
            }

            @Override
            public SchemeResult handle(Activity activity, Uri uri) {
                if (uri.getQueryParameter("order") == null) {
                    throw new IllegalArgumentException("no order");
                }
                handled.add(uri);
                handledBy.add(activity);
                return new SchemeResult.Success(null);
            }
        });
        String common = SchemeDispatcher.INSTANCE.getCommonScheme() + "://" + SchemeDispatcher.COMMON_SCHEME_HOST;
        // The common scheme is the package name with an xd.game. prefix, and the host is the fixed
        // dispatcher host.
        assertEquals("xd.game." + game.getPackageName() + "://xd.web.dispatcher", common);

        // a browser opens the game's link: the system finds the dispatcher, which hands it on and closes
        Uri link = Uri.parse(common + "/result?order=42");
        Activity dispatcher = open(game, link);
        assertEquals(List.of(link), handled);
        // The handler gets the dispatcher activity itself, not the game.
        assertSame(dispatcher, handledBy.get(0));
        assertTrue(dispatcher.isFinishing());

        // a link no handler takes fails with NO_HANDLER_FOUND; one its handler throws on, with
        // HANDLER_EXCEPTION; the dispatcher closes either way
        Uri unknown = Uri.parse(common + "/unknown");
        assertEquals(new SchemeResult.Error(SchemeErrorCode.NO_HANDLER_FOUND, "No handler found for uri: " + unknown),
                SchemeDispatcher.INSTANCE.dispatch(game, unknown));
        assertTrue(open(game, unknown).isFinishing());
        Uri broken = Uri.parse(common + "/result");
        // The exception's message, no order, is carried into the error's message.
        assertEquals(new SchemeResult.Error(SchemeErrorCode.HANDLER_EXCEPTION, "Handler exception: no order"),
                SchemeDispatcher.INSTANCE.dispatch(game, broken));
        assertTrue(open(game, broken).isFinishing());
        // Only the first link reached handled: the unknown link matched nothing, and the broken
        // one threw before being added.
        assertEquals(1, handled.size());
    }

    private static Activity open(GameActivity game, Uri link) {
        // BROWSABLE is added as a browser would add it, so only an activity whose filter accepts
        // browsable intents can resolve it. The resolved class is then set on the intent so the
        // built activity receives this exact intent.
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = game.getPackageManager().resolveActivity(view, 0);
        assertEquals(SchemeDispatcherActivity.class.getName(), target.activityInfo.name);
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(SchemeDispatcherActivity.class, view).setup().get();
    }
}
