/*
 * Walks a phone log-in on the CN configuration from start to finish. The SMS code is requested
 * only after the risk-check page hands its signature to the SDK's JavaScript bridge. One wrong
 * code must show the tip, and then the real code logs in. After Google is bound as well, the phone
 * is unlinked in the account center through three dialogs and an SMS code. Because the phone was
 * this session's log-in, the user-status callback reports it and the current user becomes null.
 */
package com.xd.third.logincn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.sdk.account.R;
import com.xd.sdk.account.XDGAccount;
import com.xd.sdk.account.ui.AccountConfirmDialog;
import com.xd.sdk.account.ui.AccountSafeFragment;
import com.xd.sdk.account.ui.AccountSimpleContentDialog;
import com.xd.sdk.account.js.IPhoneVerifyJsCallback;
import com.xd.sdk.account.ui.SignInFragment;
import com.xd.sdk.common.entities.LoginEntryType;

import gamehost.EngineCallbacks;
import gamehost.GameHost;
import gamehost.PlatformScreens;
import gamehost.ThirdLogins;
import gamehost.ThirdLogins.Outcome;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.backend.GameBackend;

@RunWith(RobolectricTestRunner.class)
public class CnPhoneLoginTest {

    @Test
    public void smsCodeLogInAfterTheRiskCheckPageAndPhoneUnbindInTheAccountCenter() {
        // The client's bind entries decide which logins the account center lists. Here it lists
        // Phone and Google, so an Unlink row can appear later.
        GameBackend backend = GameHost.backend();
        // the game offers phone and Google logins in its account center
        backend.addClient(GameHost.CLIENT_ID, GameHost.APP_ID).bindEntries.addAll(List.of("Phone", "Google"));
        GameActivity game = GameHost.startGame();
        // The CN config file is chosen before init, so the SDK initialises with it.
        XDGCommonUE.updateConfigFileName("XDConfigCN.json");
        XDGCommonUE.setAgreementUIEnable(false);
        XDGCommonUE.initSDK(game, "demo", "Android-Normal", 0, "", null, 1);
        GameHost.waitUntil("the init result", () -> EngineCallbacks.find("onInitSDKCompleted", 1) != null);

        // The lambda runs while the log-in is pending and plays the player's part on the phone
        // page.
        Outcome login = ThirdLogins.logIn(game, LoginEntryType.PHONE, () -> {
            GameHost.waitUntil("the phone page", () -> phonePage(game) != null);
            View page = phonePage(game).getDialog().getWindow().getDecorView();
            ((EditText) page.findViewById(R.id.et_phone_num_input)).setText("13800138000");
            // Pressing next sends the number, and the backend first demands the risk check.
            page.findViewById(R.id.btn_next_step).performClick();

            // the backend asks for the risk check first: the page shows it, the player passes it
            // and the page hands its signature to the SDK's bridge
            WebView riskPage = page.findViewById(R.id.web_risk_verify);
            // The risk page counts as ready once the WebView has loaded a URL, and that URL must
            // be the /awsc check.
            GameHost.waitUntil("the risk page", () -> shadowOf(riskPage).getLastLoadedUrl() != null);
            assertTrue(shadowOf(riskPage).getLastLoadedUrl().contains("/awsc?"));
            IPhoneVerifyJsCallback bridge = (IPhoneVerifyJsCallback) shadowOf(riskPage).getJavascriptInterface("xd_android");
            bridge.onVerifySuccess("{\"name\":\"awsc_success\",\"data\":\"" + backend.thirdLogin().passRiskCheck() + "\"}");

            // the code goes out; a wrong one shows the tip under the code, then the player types the one received
            GameHost.waitUntil("the SMS code", () -> backend.account().latestCode("86 13800138000") != null);
            // The SMS code now exists; idling lets the page switch to the code input before
            // anything is typed.
            ShadowLooper.idleMainLooper();
            // A wrong code goes in first, and then the real one is typed to finish the log-in.
            typeWrongCode(page, backend.account().latestCode("86 13800138000"));
            ((EditText) page.findViewById(R.id.et_verify_code_input)).setText(backend.account().latestCode("86 13800138000"));
        });
        assertNull(login.error);
        assertEquals(LoginEntryType.PHONE.getType(), login.user.getLoginType());
        // the backend's union log-in took the code, once
        assertNull(backend.account().latestCode("86 13800138000"));

        // with Google bound too, the player unbinds the phone in the account center
        shadowOf(AccountManager.get(game)).addAccount(new Account("player@example.com", "com.google"));
        // Google has to be bound too, since the phone is unlinked below.
        assertTrue(ThirdLogins.bind(game, LoginEntryType.GOOGLE, ThirdLogins.answerOnGame(game, "player@example.com")).bound);
        List<String> statuses = new CopyOnWriteArrayList<>();
        XDGAccount.addUserStatusChangeCallback((code, message) -> statuses.add(code + ":" + message));
        // The status callback is registered and the looper advanced before the account center
        // opens.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        XDGAccount.openUserCenter(game);
        // The center counts as ready only once its list shows an Unlink entry, not merely once the
        // dialog exists.
        GameHost.waitUntil("the account center's list", () -> GameHost.dialog(game, AccountSafeFragment.TAG) != null
                && PlatformScreens.shows(GameHost.dialog(game, AccountSafeFragment.TAG), "Unlink"));
        DialogFragment center = GameHost.dialog(game, AccountSafeFragment.TAG);
        // Unlinking takes three steps: the Unlink row, then the "Unlink account" dialog, then a
        // confirm dialog where "Confirm" must be typed before its Unlink button does anything.
        GameHost.tap(center, "Unlink");
        GameHost.tap(child(center, AccountSimpleContentDialog.TAG), "Unlink account");
        DialogFragment confirm = child(center, AccountConfirmDialog.TAG);
        ((EditText) confirm.getDialog().findViewById(R.id.et_alert_confirm)).setText("Confirm");
        GameHost.tap(confirm, "Unlink");
        GameHost.waitUntil("the unbind code", () -> backend.account().latestCode("86 13800138000") != null);
        // The unbind code is typed on the same verification page class that the log-in used.
        DialogFragment unbindPage = GameHost.dialog(game, "PhoneVerificationCodeSignInFragment");
        typeWrongCode(unbindPage.getDialog().getWindow().getDecorView(), backend.account().latestCode("86 13800138000"));
        ((EditText) unbindPage.getDialog().findViewById(R.id.et_verify_code_input)).setText(backend.account().latestCode("86 13800138000"));
        // the phone was the login of this session: unbound, the player is logged out
        GameHost.waitUntil("the unbind", () -> statuses.contains("2:PHONE"));
        // Status code 2 with PHONE is the unbind, and the current user becoming null is the
        // log-out that follows it.
        GameHost.waitUntil("the log-out", () -> XDGAccount.getCurrentUser() == null);
        // The unbind is the first status the callback received.
        assertEquals("2:PHONE", statuses.get(0));
    }

    /** A code other than the one sent: the page stays, with the wrong-code tip under the code. */
    private static void typeWrongCode(View page, String code) {
        ((EditText) page.findViewById(R.id.et_verify_code_input)).setText(code.equals("000000") ? "111111" : "000000");
        // The code typed just above always differs from the one sent: it is 111111 when the real
        // code is 000000, and 000000 otherwise. The page must then show this exact tip text.
        TextView tip = page.findViewById(R.id.tv_error_verify_code_tips);
        GameHost.waitUntil("the wrong-code tip", () -> tip.getVisibility() == View.VISIBLE
                && "The verification code is wrong".contentEquals(tip.getText()));
    }

    /**
     * Child dialogs are added to the parent's child fragment manager asynchronously, so the lookup
     * waits until one with the tag exists.
     */
    private static DialogFragment child(DialogFragment parent, String tag) {
        GameHost.waitUntil(tag, () -> parent.getChildFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The phone page lives in SignInFragment's child manager. The method returns null until that
     * page is a DialogFragment that has been added, which is the condition the caller waits on.
     */
    private static DialogFragment phonePage(GameActivity game) {
        Fragment signIn = game.getFragmentManager().findFragmentByTag(SignInFragment.TAG);
        Fragment page = signIn == null ? null : signIn.getChildFragmentManager().findFragmentByTag("PhoneVerificationCodeSignInFragment");
        return page instanceof DialogFragment && page.isAdded() ? (DialogFragment) page : null;
    }
}
