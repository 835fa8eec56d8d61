/*
 * Logs in with a one-time code twice: by email through the facade, then by phone through the
 * engine bridge. Both use the same code dialog. The helper waits for the dialog, types the account
 * and taps send; the test then reads the code the backend issued for that account, submits a code
 * that surely differs to see the error text, and finally submits the real one. For a phone, the
 * backend keys issued codes by the dialog's area code without its plus sign, a space and the
 * number.
 */
package com.xd.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGAccountUE;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.entities.LoginEntryType;

import gamehost.Accounts;
import gamehost.EngineCallbacks;
import gamehost.GameHost;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.AccountEndpoints;

@RunWith(RobolectricTestRunner.class)
public class OtpLoginTest {

    /**
     * Tag under which the code dialog fragment is looked up.
     */
    private static final String DIALOG = "EmailOtpDialogFragment";

    @Test
    public void emailAndPhoneLogInWithTheCodeSentToThem() throws Exception {
        GameActivity game = Accounts.startSdk();
        AccountEndpoints backend = GameHost.backend().account();

        // email, from the facade; a wrong code first
        AtomicReference<Object> result = new AtomicReference<>();
        XDGAccount.loginByType(game, LoginEntryType.EMAIL, (user, error) -> result.set(error != null ? error : user));
        DialogFragment dialog = enterAccountAndSendCode(game, "player@example.com");
        String code = backend.latestCode("player@example.com");
        // Picking 111111 when the real code is 000000, and 000000 otherwise, always yields a wrong
        // code: a real 000000 gets 111111, any other gets 000000.
        logIn(dialog, code.equals("000000") ? "111111" : "000000");
        TextView codeError = dialog.getDialog().findViewById(AccountResources.id.tv_code_input_error);
        // The code check finishes asynchronously, so the test polls the error label; contentEquals
        // compares the CharSequence from getText directly.
        GameHost.waitUntil("the code's error", () -> "The verification code is wrong".contentEquals(codeError.getText()));
        logIn(dialog, code);
        GameHost.waitUntil("the email log-in", () -> result.get() != null);
        assertEquals("Email", ((XDGUser) result.get()).getLoginTypeEntryName());

        // phone, from the engine, with the area code the dialog offers
        Accounts.pause();
        XDGAccountUE.loginByType(game, 11, 31);
        dialog = enterAccountAndSendCode(game, "12345678");
        // The area code label is read without its plus sign, e.g. "+1" gives the key "1 12345678"
        // for the backend.
        String areaCode = ((TextView) dialog.getDialog().findViewById(AccountResources.id.tv_phone_area_code))
                .getText().toString().replace("+", "");
        String phone = areaCode + " 12345678";
        // The phone string as the message shows which key was tried if no code was issued.
        assertNotNull(phone, backend.latestCode(phone));
        logIn(dialog, backend.latestCode(phone).equals("000000") ? "111111" : "000000");
        TextView phoneCodeError = dialog.getDialog().findViewById(AccountResources.id.tv_code_input_error);
        GameHost.waitUntil("the phone code's error", () -> "The verification code is wrong".contentEquals(phoneCodeError.getText()));
        logIn(dialog, backend.latestCode(phone));
        // The engine reports the phone log-in under request id 31.
        GameHost.waitUntil("the phone log-in", () -> EngineCallbacks.find("onLoginSuccess", 31) != null);
        assertEquals("Phone", ((XDGUser) EngineCallbacks.find("onLoginSuccess", 31).values.get(0)).getLoginTypeEntryName());
    }

    /**
     * Waits for the code dialog, enters the account and taps send. The send button turning
     * disabled is taken as the sign that the code went out, so the backend holds it before the
     * caller reads latestCode.
     */
    private static DialogFragment enterAccountAndSendCode(GameActivity game, String account) {
        GameHost.waitUntil("the code dialog", () -> GameHost.dialog(game, DIALOG) != null);
        DialogFragment dialog = GameHost.dialog(game, DIALOG);
        Dialog window = dialog.getDialog();
        ((EditText) window.findViewById(AccountResources.id.et_account_input)).setText(account);
        GameHost.tapId(dialog, AccountResources.id.tv_send_code);
        GameHost.waitUntil("the code to be sent", () -> !window.findViewById(AccountResources.id.tv_send_code).isEnabled());
        return dialog;
    }

    /**
     * Fills the code field and taps log in without awaiting the outcome; callers wait on the error
     * label or on the login callback.
     */
    private static void logIn(DialogFragment dialog, String code) {
        ((EditText) dialog.getDialog().findViewById(AccountResources.id.et_code_input)).setText(code);
        GameHost.tapId(dialog, AccountResources.id.tv_log_in);
    }
}
