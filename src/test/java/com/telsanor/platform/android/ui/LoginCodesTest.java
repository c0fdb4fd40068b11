/*
 * Checks how the login and signup popups react to local field checks and to the server's refusal
 * codes. Each case must put the matching message in the popup and leave it open. Where the server
 * cannot simply be made to answer a code, reflection either swaps the static api key or hands a
 * reply straight to the popup's private response handler.
 */
package com.telsanor.platform.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.GlobalApplication;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The popups' handling of local checks and of the server's refusal codes. */
public class LoginCodesTest extends AppTest {

    /**
     * Ends a test by closing the chooser and checking that the next reply names the close click,
     * so the login flow left open by the test is finished.
     */
    private void closeChooser(LoginDialog chooser) throws Exception {
        tap(chooser, "nextui_login_popup_close");
        assertEquals("LoginDialog.close.click()", reply().getString("function"));
    }

    @Test
    public void loginPopupShowsTheCheckOrTheRefusalAndStaysOpen() throws Exception {
        LoginDialog chooser = openChooser();
        tap(chooser, "nextui_login_popup_btn_nextmove");
        Dialog popup = waitDialog(NMLoginNextmovePopup.class);
        submit(popup, "tester01", "");
        // Expected texts are read from the app's string resources, so the test compares against
        // what the popup itself uses instead of a copied literal.
        assertEquals(string("nextui_popup_empty_pw"), popupMessage());

        submit(popup, "nobody99", "test1234");
        assertEquals(string("nextui_popup_not_exist_id"), popupMessage());   // 201

        submit(popup, "tester01", "wrong1234");
        assertEquals(string("nextui_popup_not_exist_pw"), popupMessage());   // 203

        // 400-402 show the server's own message: an unknown api key gives 401.
        Field apiKey = GlobalApplication.class.getDeclaredField("apiKey");
        apiKey.setAccessible(true);
        Object key = apiKey.get(null);
        // apiKey is static, so the swap affects every request. The finally block restores it even
        // when the assertion fails; without that, later tests would keep sending the unknown key.
        apiKey.set(null, "unknown-key");
        try {
            submit(popup, "tester01", "test1234");
            assertEquals("Unknown api key", popupMessage());
        } finally {
            apiKey.set(null, key);
        }
        // None of the four refusals above closed the popup.
        assertTrue(popup.isShowing());
        closeChooser(chooser);
    }

    @Test
    public void loginPopupReportsAnOtherRefusalCodeAsFailure() throws Exception {
        tap(openChooser(), "nextui_login_popup_btn_nextmove");
        Dialog popup = waitDialog(NMLoginNextmovePopup.class);
        // the stand-in answers no code but the five handled ones; a busy server answers 500
        Method answer = NMLoginNextmovePopup.class.getDeclaredMethod("onSuccessSetUser", String.class);
        answer.setAccessible(true);
        answer.invoke(popup, "{\"code\":500,\"message\":\"Server is busy\"}");
        assertEquals("sessionCallback.onFailure", reply().getString("function"));
    }

    @Test
    public void signupShowsTakenEmailAndTakenId() throws Exception {
        LoginDialog chooser = openChooser();
        tap(chooser, "nextui_login_popup_btn_nextmove");
        tap(waitDialog(NMLoginNextmovePopup.class), "nextui_login_nextmove_popup_btn_signup");
        Dialog signup = waitDialog(NMSignupPopup.class);
        // A fresh id paired with an email already in use means only the email can be refused.
        type(signup, "nextui_signup_popup_et_id", "fresh" + System.nanoTime() % 1000000);
        type(signup, "nextui_signup_popup_et_pw", "secret99");
        type(signup, "nextui_signup_popup_et_pw_valid", "secret99");
        type(signup, "nextui_signup_popup_et_email", "tester01@example.com");
        tap(signup, "nextui_signup_popup_btn_signup");
        assertEquals(string("nextui_signup_popup_existed_email"), popupMessage());   // 204

        // The second attempt swaps the cases, pairing a taken id with a fresh email so only the id
        // can be refused.
        type(signup, "nextui_signup_popup_et_id", "tester01");
        type(signup, "nextui_signup_popup_et_email", "fresh" + System.nanoTime() % 1000000 + "@example.com");
        tap(signup, "nextui_signup_popup_btn_signup");
        assertEquals(string("nextui_signup_popup_existed_id"), popupMessage());   // 205
        // Both refusals leave the signup popup open.
        assertTrue(signup.isShowing());
        closeChooser(chooser);
    }
}
