/*
 * Walks the account center end to end against GameHost's backend. The client is given Guest, Email
 * and Phone bind entries, a player logs in, and the center opened from the engine is driven
 * through binding the email and the phone with one-time codes, unbinding the email, copying the id
 * and deleting the account. Codes are read from the backend's account endpoints, and status
 * changes are collected from the user status callback as "code message" strings. The deleted
 * account then logs in again by phone and restores itself.
 */
package com.xd.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGAccountUE;
import com.xd.sdk.account.ui.AccountConfirmDialog;
import com.xd.sdk.account.ui.AccountSafeFragment;
import com.xd.sdk.account.ui.AccountSimpleContentDialog;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.utils.Res;

import gamehost.Accounts;
import gamehost.EngineCallbacks;
import gamehost.GameHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.AccountEndpoints;

@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest {

    /**
     * Tag of the one-time code dialog used for binding, for unbinding and for the phone log-in.
     */
    private static final String OTP = "EmailOtpDialogFragment";

    @Test
    public void theCenterBindsUnbindsCopiesTheIdAndDeletesTheAccount() throws Exception {
        GameHost.backend().client(GameHost.CLIENT_ID).bindEntries.addAll(List.of("Guest", "Email", "Phone"));
        GameActivity game = Accounts.startSdk();
        AccountEndpoints backend = GameHost.backend().account();
        // Status callbacks can be added while waitUntil iterates the list, so a copy-on-write list
        // is used.
        List<String> statuses = new CopyOnWriteArrayList<>();
        XDGAccount.addUserStatusChangeCallback((status, message) -> statuses.add(status + " " + message));
        XDGUser user = GameHost.logIn(game);

        // from the engine: the game's log-in types but the guest's, none bound yet
        XDGAccountUE.openUserCenter(game);
        GameHost.waitUntil("the account center", () -> GameHost.dialog(game, AccountSafeFragment.TAG) != null);
        DialogFragment center = GameHost.dialog(game, AccountSafeFragment.TAG);
        LinearLayout rows = center.getDialog().findViewById(Res.getViewId(game, "ll_bind_container"));
        // Two rows are expected: the three bind entries without the guest.
        GameHost.waitUntil("the bind list", () -> rows.getChildCount() == 2);

        // bind the email and the phone with the codes sent to them
        tapRow(rows, "Email");
        DialogFragment otp = codeDialog(game, "player@example.com");
        enterCode(otp, backend.latestCode("player@example.com"));
        GameHost.waitUntil("the email bound", () -> statuses.contains("1 EMAIL"));
        GameHost.waitUntil("the list again", () -> title(rows, "Email").contains("player@example.com"));
        tapRow(rows, "Phone");
        otp = codeDialog(game, "12345678");
        // The backend keys phone codes by the area code without its "+", a space and the number,
        // so the key is built from the area code the dialog shows.
        String phone = ((TextView) otp.getDialog().findViewById(AccountResources.id.tv_phone_area_code)).getText()
                .toString().replace("+", "") + " 12345678";
        enterCode(otp, backend.latestCode(phone));
        GameHost.waitUntil("the phone bound", () -> statuses.contains("1 PHONE"));

        // unbind the email: confirm, then the code sent to it
        GameHost.waitUntil("the list again", () -> title(rows, "Phone").contains("12345678"));
        tapRow(rows, "Email");
        // Unbinding first shows a confirmation dialog, a child of the center, and the code is sent
        // only after it.
        GameHost.tap(child(center, AccountSimpleContentDialog.TAG), "Unlink account");
        GameHost.waitUntil("the code dialog", () -> GameHost.dialog(game, OTP) != null);
        // Waits until the backend holds a code for the email before that code is entered.
        GameHost.waitUntil("the code sent", () -> backend.latestCode("player@example.com") != null);
        enterCode(GameHost.dialog(game, OTP), backend.latestCode("player@example.com"));
        GameHost.waitUntil("the email unbound", () -> statuses.contains("2 EMAIL"));
        GameHost.waitUntil("the list again", () -> !title(rows, "Email").contains("@"));
        // the last bound type stays
        Accounts.pause();
        tapRow(rows, "Phone");
        assertNull(child(center, AccountSimpleContentDialog.TAG));

        // the id copies without its label
        center.getDialog().findViewById(AccountResources.id.iv_copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.getId(), clipboard.getText().toString());

        // delete: a wrong confirmation text is refused, the right one deletes and logs out
        center.getDialog().findViewById(Res.getViewId(game, "tv_delete_account")).performClick();
        GameHost.waitUntil("the delete dialog", () -> child(center, AccountSimpleContentDialog.TAG) != null);
        GameHost.tap(child(center, AccountSimpleContentDialog.TAG), "Unlink and delete");
        GameHost.waitUntil("the confirm dialog", () -> child(center, AccountConfirmDialog.TAG) != null);
        DialogFragment confirm = child(center, AccountConfirmDialog.TAG);
        EditText input = confirm.getDialog().findViewById(Res.getViewId(game, "et_alert_confirm"));
        // The check is case-sensitive: "delete" shows the input error and keeps the dialog, and
        // only "Delete" goes through.
        input.setText("delete");
        int delete = Res.getViewId(game, "tv_alert_right");
        GameHost.tapId(confirm, delete);
        assertEquals(View.VISIBLE, confirm.getDialog().findViewById(Res.getViewId(game, "tv_alert_input_error")).getVisibility());
        input.setText("Delete");
        GameHost.tapId(confirm, delete);
        GameHost.waitUntil("the log-out", () -> XDGAccount.getCurrentUser() == null);
        // After the deletion the log-out is reported as status 2 with the message Guest. The list
        // is printed if it is missing.
        assertTrue(statuses.toString(), statuses.contains("2 Guest"));
        GameHost.waitUntil("the center to close", () -> GameHost.dialog(game, AccountSafeFragment.TAG) == null);

        // the deleted account logs in again by its phone: the restore dialog takes the deletion back
        Accounts.pause();
        // Type 11 starts the phone-code log-in, as the code dialog that follows shows. 41 is the
        // id the engine callback is looked up by.
        XDGAccountUE.loginByType(game, 11, 41);
        enterCode(codeDialog(game, "12345678"), backend.latestCode(phone));
        GameHost.waitUntil("the restore dialog", () -> GameHost.dialog(game, "XDCommonDialog") != null);
        GameHost.tap(GameHost.dialog(game, "XDCommonDialog"), "Restore");
        GameHost.waitUntil("the log-in", () -> EngineCallbacks.find("onLoginSuccess", 41) != null);
        // The restored account keeps the id it had before the deletion.
        assertEquals(user.getId(), ((XDGUser) EngineCallbacks.find("onLoginSuccess", 41).values.get(0)).getId());
        assertNotNull(XDGAccount.getCurrentUser());
    }

    /**
     * Pauses, clicks the bind button in the row tagged with the type, then drains the main looper
     * so the dialog or request it starts is under way before the caller continues.
     */
    private static void tapRow(LinearLayout rows, String type) throws InterruptedException {
        Accounts.pause();
        rows.findViewWithTag(type).findViewById(AccountResources.id.btn_handle_bind).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * Returns an empty title when the row is absent, so waits on its text never throw while the
     * list is rebuilt.
     */
    private static String title(LinearLayout rows, String type) {
        View row = rows.findViewWithTag(type);
        return row == null ? "" : ((TextView) row.findViewById(AccountResources.id.tv_login_type_title)).getText().toString();
    }

    /**
     * Looks in the center's child fragment manager and returns null unless the fragment is an
     * added DialogFragment, so a dismissed dialog counts as gone.
     */
    private static DialogFragment child(DialogFragment parent, String tag) {
        android.app.Fragment fragment = parent.getChildFragmentManager().findFragmentByTag(tag);
        return fragment instanceof DialogFragment && fragment.isAdded() ? (DialogFragment) fragment : null;
    }

    /**
     * Waits for the code dialog, fills in the account and taps send. The send button turning
     * disabled is taken as the sign that the code went out and that the backend holds it.
     */
    private static DialogFragment codeDialog(GameActivity game, String account) {
        GameHost.waitUntil("the code dialog", () -> GameHost.dialog(game, OTP) != null);
        DialogFragment dialog = GameHost.dialog(game, OTP);
        ((EditText) dialog.getDialog().findViewById(AccountResources.id.et_account_input)).setText(account);
        GameHost.tapId(dialog, AccountResources.id.tv_send_code);
        GameHost.waitUntil("the code to be sent", () -> !dialog.getDialog().findViewById(AccountResources.id.tv_send_code).isEnabled());
        return dialog;
    }

    /**
     * Fills in the code and taps the log-in button, which the bind and unbind flows above also use
     * as their confirm step.
     */
    private static void enterCode(DialogFragment dialog, String code) {
        ((EditText) dialog.getDialog().findViewById(AccountResources.id.et_code_input)).setText(code);
        GameHost.tapId(dialog, AccountResources.id.tv_log_in);
    }
}
