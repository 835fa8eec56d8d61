/*
 * Drives the web dialog's native chrome from the page side. It opens a page whose query carries a
 * header title and a loading flag, then sends toast, closeButton, navigation, backgroundColor and
 * loading calls through the bridge helper, checking the XDWebBridgeFragment dialog's views after
 * each call. Each send idles the main looper, so the check right after it sees the finished
 * change. The last part advances Robolectric's looper clock so that a timed loading spinner
 * expires.
 */
package com.xd.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.common.R;
import com.xd.sdk.common.XDGCommon;

import gamehost.GameHost;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** toast, closeButton, navigation, backgroundColor and loading: the page drives the native UI. */
@RunWith(RobolectricTestRunner.class)
public class UiFunctionsTest {

    @Test
    public void thePageChangesTheUiAroundIt() {
        GameActivity game = WebPages.startSdk();
        // The xdTitle value in the query is what the header shows before any navigation call,
        // which the title check below confirms.
        XDGCommon.openWebPage(game, WebPages.page("ui") + "?xdTitle=Shop&xdLoading=false", null);
        ShadowLooper.idleMainLooper();
        XDBridgeWebView page = WebPages.shown(game);
        // The dialog's view tree is looked up once, and every later check reads from it, so the
        // bridge must change these views in place.
        View dialog = GameHost.dialog(game, "XDWebBridgeFragment").getView();
        TextView title = dialog.findViewById(R.id.tv_title);
        assertEquals("Shop", title.getText().toString());

        WebPages.send(page, "toast", "{\"message\":\"Saved\"}", "t");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        WebPages.send(page, "closeButton", "{\"visible\":false}", "c");
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.iv_close).getVisibility());
        WebPages.send(page, "closeButton", "{\"visible\":true}", "c");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_close).getVisibility());

        // Hiding the navigation sets the bar to GONE, the back arrow to INVISIBLE and the title to
        // empty text. Showing it again with a title sets that title.
        WebPages.send(page, "navigation", "{\"visible\":false}", "n");
        assertEquals(View.GONE, dialog.findViewById(R.id.v_nav).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.iv_back).getVisibility());
        assertEquals("", title.getText().toString());
        WebPages.send(page, "navigation", "{\"visible\":true,\"title\":\"Bag\"}", "n");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.v_nav).getVisibility());
        assertEquals("Bag", title.getText().toString());

        // #RRGGBBAA from the page becomes Android's #AARRGGBB
        WebPages.send(page, "backgroundColor", "{\"backgroundColor\":\"#FF000080\"}", "b");
        // Worked through: "#FF000080" read as RRGGBBAA is red FF, green 00, blue 00 and alpha 80,
        // so the drawable must hold the ARGB value #80FF0000.
        assertEquals(Color.parseColor("#80FF0000"),
                ((ColorDrawable) dialog.findViewById(R.id.rl_root_container).getBackground()).getColor());

        WebPages.send(page, "loading", "{\"show\":true}", "l");
        assertNotNull(GameHost.dialog(game, "LoadingDialog"));
        WebPages.send(page, "loading", "{\"show\":false}", "l");
        assertNull(GameHost.dialog(game, "LoadingDialog"));
        // With a duration of 2 the spinner stays up on its own. Idling the looper for 2 seconds
        // runs the delayed dismissal, and the dialog is gone afterwards.
        WebPages.send(page, "loading", "{\"show\":true,\"duration\":2}", "l");
        assertNotNull(GameHost.dialog(game, "LoadingDialog"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(GameHost.dialog(game, "LoadingDialog"));
    }
}
