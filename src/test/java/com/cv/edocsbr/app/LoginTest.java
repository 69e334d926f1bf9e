/*
 * Exercises the sign-in paths: the login form, the WebAppInterface bridge called on a
 * WebViewActivity, the camera permission check before scanning, and password reset. Outcomes are
 * read from a fresh User on the test context, from the stub server's users table, from toasts and
 * alert dialogs, and from the activities started. The login helper submits without waiting, so
 * each test waits for its own result.
 */
package com.cv.edocsbr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cv.edocsbr.app.contactus.FollowContactusActivity;
import com.cv.edocsbr.app.library.helper.WebAppInterface;
import com.cv.edocsbr.app.library.utils.User;
import com.cv.edocsbr.app.main.ForgotPasswordActivity;
import com.cv.edocsbr.app.main.LoginActivity;
import com.cv.edocsbr.app.scan_qr.ScanQrActivity;
import com.cv.edocsbr.app.setting.SettingActivity;
import com.cv.edocsbr.app.webview.WebViewActivity;
import com.cv.edocsbr.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Starts the login screen with a redirect target name, types the credentials and submits. It
     * returns at once because sign-in completes asynchronously.
     */
    private LoginActivity login(String redirect, String username, String password) {
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("redirect", redirect));
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginStoresTheUserAndContinuesToTheRedirect() {
        LoginActivity login = login("SettingActivity", "admin1", "admin1234");
        waitFor(login::isFinishing);
        // The stored token must equal the users row's authen_app_token, so the app keeps exactly
        // the token the server issued.
        User user = new User(context());
        assertTrue(user.getLogInState());
        assertEquals("2", user.getUserId());
        assertEquals("admin", user.getUserClass());
        assertEquals(StubServer.str(server.first("users", u -> StubServer.str(u, "id").equals("2")), "authen_app_token"),
                user.getUserAuthenToken());
        // A successful login starts both the redirect target and a WebViewActivity with menu
        // loginPage.
        started(login, SettingActivity.class);
        assertEquals("loginPage", started(login, WebViewActivity.class).getStringExtra("menu"));
        // The push token reaches the server separately from the login reply, so the test waits
        // until the row's push_token is non-empty.
        waitFor(() -> !StubServer.str(server.first("users", u -> StubServer.str(u, "id").equals("2")), "push_token").isEmpty());
    }

    @Test
    public void guestFollowingContactUsLandsThereAfterLogin() {
        LoginActivity login = login("FollowContactusActivity", "member1", "pass1234");
        waitFor(login::isFinishing);
        started(login, FollowContactusActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() {
        // With an empty redirect and a wrong password, the server's message appears as a toast,
        // the screen stays open and no login state is stored.
        LoginActivity login = login("", "member1", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(new User(context()).getLogInState());
        login.findViewById(R.id.forgot_password).performClick();
        started(login, ForgotPasswordActivity.class);
    }

    @Test
    public void webPageBridgeLogsInUpdatesAndLogsOut() {
        WebViewActivity web = start(WebViewActivity.class, new Intent().putExtra("menu", "loginPage"));
        WebAppInterface bridge = new WebAppInterface(web);
        // setLogin signs in with the given credentials in the background, so the test waits for
        // the stored login state before checking the user class.
        bridge.setLogin("member1", "pass1234", "สมชาย ใจดี");
        waitFor(() -> new User(context()).getLogInState());
        assertEquals("member", new User(context()).getUserClass());
        started(web, WebViewActivity.class);

        // updateUser changes the stored full name. gotoMain and gotoCheckStatus both open
        // MainActivity, and setLogout clears the login and restarts at the splash screen.
        bridge.updateUser("สมชาย ใจงาม");
        assertEquals("สมชาย ใจงาม", new User(context()).getUserFullname());
        bridge.gotoMain();
        started(web, MainActivity.class);
        bridge.gotoCheckStatus();
        started(web, MainActivity.class);
        bridge.setLogout();
        assertFalse(new User(context()).getLogInState());
        started(web, SplashScreenActivity.class);
        // logout on the activity itself must also clear a login made directly by loginAs.
        loginAs("1");
        web.logout();
        assertFalse(new User(context()).getLogInState());
    }

    @Test
    public void cameraNeedsPermissionBeforeTheScanner() {
        WebViewActivity web = start(WebViewActivity.class, new Intent().putExtra("menu", "loginPage"));
        new WebAppInterface(web).openCamera();
        // Without camera permission, openCamera requests it with code 100, which shows up as a
        // permission-request activity. Once granted, the same call opens the scanner.
        assertEquals(100, shadowOf(web).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(web).getNextStartedActivity().getAction());
        shadowOf(web).grantPermissions(Manifest.permission.CAMERA);
        new WebAppInterface(web).openCamera();
        started(web, ScanQrActivity.class);
    }

    /**
     * Returns an alert dialog's message, or null when no dialog has been shown, so waitFor
     * conditions can be polled before any dialog exists.
     */
    private static String message(AlertDialog dialog) {
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void forgotPasswordChecksTheEmailThenAsksTheServer() {
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        EditText email = forgot.findViewById(R.id.email);
        // An empty email fails with the required-field error and a malformed one with the
        // invalid-email error, both before any request is sent. The keyboard send action runs the
        // same check as the button.
        forgot.findViewById(R.id.send).performClick();
        assertEquals(forgot.getString(R.string.error_field_required), email.getError().toString());
        email.setText("not-an-email");
        email.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(forgot.getString(R.string.error_invalid_email), email.getError().toString());

        email.setText("nobody@example.com");
        forgot.findViewById(R.id.send).performClick();
        // An unknown address leaves the text in the field, while a known one clears the field once
        // the server confirms.
        waitFor(() -> "ไม่พบอีเมลนี้ในระบบ".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        assertEquals("nobody@example.com", email.getText().toString());

        email.setText("somchai@example.com");
        forgot.findViewById(R.id.send).performClick();
        waitFor(() -> email.getText().length() == 0);
        assertEquals("ส่งลิงก์ตั้งรหัสผ่านใหม่ไปที่อีเมลแล้ว", message(ShadowAlertDialog.getLatestAlertDialog()));

        // With the server stopped the request fails with a generic error message, and no
        // ProgressDialog may still be showing afterwards.
        server.stop();
        email.setText("somchai@example.com");
        forgot.findViewById(R.id.send).performClick();
        waitFor(() -> "เกิดข้อผิดพลาด กรุณาลองใหม่อีกครั้ง".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
    }
}
