/*
 * Opens customer service twice and reads back the page each time loaded. The first open is for a
 * player who is not logged in, through XDGAccount with a RoleInfo, a path and extra parameters.
 * The second is for a logged-in player, through the engine entry XDGAccountUE. read fetches the
 * content behind the last loaded URL. The assertions therefore check the generated page: the
 * identity text, the path and JSON fields from the role and parameters. The first open shows a
 * dialog tagged SupportDialog. After the backend marks the client isXD, the second shows the web
 * view of the XDWebBridgeFragment, found by webPage.
 */
package com.xd.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGAccountUE;
import com.xd.sdk.account.XDGAccount;
import com.xd.sdk.common.R;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.entities.RoleInfo;
import com.xd.sdk.common.utils.CurrentSessionDataManager;
import com.xd.sdk.support.tap.view.SupportDialog;
import com.xd.sdk.support.ui.XDSupportDialogFragment;

import gamehost.Accounts;
import gamehost.GameHost;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    @Test
    public void customerServiceOpensThePlayersSupportPage() throws Exception {
        GameActivity game = Accounts.startSdk();

        // a player not logged in, from the facade: the support dialog shows the page made for the device
        XDGAccount.openCustomerService(game, RoleInfo.newBuilder().setRoleId("r1").build(), "faq", Map.of("vip", "gold"));
        // The dialog is looked up by tag, and the test waits for it before reading its views.
        GameHost.waitUntil("the support dialog", () -> GameHost.dialog(game, "SupportDialog") != null);
        // Only the SupportDialog variant shows; the XDSupportDialogFragment tag finds nothing.
        assertNull(GameHost.dialog(game, XDSupportDialogFragment.TAG));
        DialogFragment support = GameHost.dialog(game, "SupportDialog");
        WebView web = support.getDialog().findViewById(SupportResources.id.webview_support);
        String page = read(shadowOf(web).getLastLoadedUrl());
        // The guest id from CurrentSessionDataManager follows "anonymous", tying the page to this
        // device's guest session.
        assertTrue(page, page.contains("anonymous " + CurrentSessionDataManager.getInstance().getGuestUniqueID()));
        assertTrue(page, page.contains("path faq") && page.contains("\"roleId\":\"r1\"") && page.contains("\"vip\":\"gold\""));
        // the page fails: the retry view shows, and retry loads it again
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        View retry = support.getDialog().findViewById(SupportResources.id.rl_support_network_container);
        assertEquals(View.VISIBLE, retry.getVisibility());
        GameHost.tapId(support, SupportResources.id.bt_support_network_retry);
        assertEquals(View.GONE, retry.getVisibility());
        GameHost.tapId(support, SupportResources.id.ib_support_loading_close);
        GameHost.waitUntil("the support dialog to close", () -> GameHost.dialog(game, "SupportDialog") == null);

        // a logged-in player of a game the backend marks as its own, from the engine: the SDK's web page
        XDGUser user = GameHost.logIn(game);
        // Setting isXD on the backend's client record makes the engine call below open the SDK's
        // web page instead of the SupportDialog.
        GameHost.backend().client(GameHost.CLIENT_ID).isXD = true;
        XDGAccountUE.openCustomerService(game, "r2", "Hero", "s1", "", "orders", Map.of());
        GameHost.waitUntil("the support web page", () -> webPage(game) != null);
        page = read(shadowOf(webPage(game)).getLastLoadedUrl());
        // A logged-in user appears as "user " plus the user id, not as the guest id.
        assertTrue(page, page.contains("user " + user.getId()) && page.contains("path orders"));
        assertTrue(page, page.contains("\"roleName\":\"Hero\"") && page.contains("\"serverId\":\"s1\""));
    }

    /**
     * Returns null until the fragment exists and is added, so the wait above can test it without
     * calling getView on a missing fragment.
     */
    private static WebView webPage(GameActivity game) {
        Fragment fragment = game.getFragmentManager().findFragmentByTag("XDWebBridgeFragment");
        return fragment == null || !fragment.isAdded() ? null : fragment.getView().findViewById(R.id.containerWebView);
    }

    /**
     * Opens the loaded URL with java.net.URL and decodes its whole body as UTF-8. The stream is
     * closed by try-with-resources.
     */
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
