/*
 * Checks MenuAllActivity for each kind of user: which panels are visible, and which screen each
 * item opens with which mode extra. Guests are sent to LoginActivity carrying the target
 * activity's name as a redirect, while logged-in users open the screens directly. Each click is
 * checked through the intent the menu started. Fixture users 1, 5, 4 and 2 each get a different
 * panel, and user 2 is refused one item.
 */
package com.cv.edocsbr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cv.edocsbr.app.admin.ListActivity;
import com.cv.edocsbr.app.admin.ListReportActivity;
import com.cv.edocsbr.app.contactus.ContactCityActivity;
import com.cv.edocsbr.app.contactus.ContactusOtpActivity;
import com.cv.edocsbr.app.contactus.FollowContactusActivity;
import com.cv.edocsbr.app.follow.FollowActivity;
import com.cv.edocsbr.app.library.utils.User;
import com.cv.edocsbr.app.main.LoginActivity;
import com.cv.edocsbr.app.news.NewsFragmentActivity;
import com.cv.edocsbr.app.setting.SettingActivity;
import com.cv.edocsbr.app.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTest {

    private void click(MenuAllActivity menu, int id) {
        menu.findViewById(id).performClick();
    }

    private int shown(MenuAllActivity menu, int id) {
        return menu.findViewById(id).getVisibility();
    }

    @Test
    public void guestMenuOffersLoginAndSendsProtectedItemsToLogin() {
        MenuAllActivity menu = start(MenuAllActivity.class);
        assertEquals(View.VISIBLE, shown(menu, R.id.before_log_in));
        assertEquals(View.GONE, shown(menu, R.id.after_log_in));
        assertEquals("V 1.0", ((TextView) menu.findViewById(R.id.text_version)).getText().toString());
        // Register is open to guests and opens the web view in register mode.
        click(menu, R.id.menu_register);
        assertEquals("register", started(menu, WebViewActivity.class).getStringExtra("menu"));
        click(menu, R.id.contactus_menu);
        // Protected items send guests to login with the target's class name as redirect, the same
        // names LoginTest shows login continuing to.
        assertEquals("ContactusOtpActivity", started(menu, LoginActivity.class).getStringExtra("redirect"));
        click(menu, R.id.setting_menu);
        assertEquals("SettingActivity", started(menu, LoginActivity.class).getStringExtra("redirect"));
        click(menu, R.id.contactus_follow_menu);
        assertEquals("FollowContactusActivity", started(menu, LoginActivity.class).getStringExtra("redirect"));
        // These items also send guests to login; only the target activity is checked, not the
        // redirect.
        for (int id : new int[]{R.id.menu_login, R.id.patient_menu, R.id.ambulance_menu, R.id.return_menu}) {
            click(menu, id);
            started(menu, LoginActivity.class);
        }
    }

    @Test
    public void memberMenuOpensTheCitizenScreens() {
        loginAs("1");
        MenuAllActivity menu = start(MenuAllActivity.class);
        assertEquals(View.VISIBLE, shown(menu, R.id.showForGeneral));
        assertEquals(View.GONE, shown(menu, R.id.showForAdmin));
        // For user 1 the general panel shows and the user-class label stays hidden.
        assertFalse(menu.findViewById(R.id.textUserClass).isShown());
        assertEquals("สมชาย ใจดี", ((TextView) menu.findViewById(R.id.text_fullname)).getText().toString());
        // The three service items open the web view in the matching menu mode; ids and menus are
        // paired by index.
        int[] ids = {R.id.ambulance_menu, R.id.physical_menu, R.id.material_menu};
        String[] menus = {"serviceAmbulance", "servicePhysical", "serviceMaterial"};
        for (int i = 0; i < ids.length; i++) {
            click(menu, ids[i]);
            assertEquals(menus[i], started(menu, WebViewActivity.class).getStringExtra("menu"));
        }
        click(menu, R.id.return_menu);
        assertEquals("returnStatus", started(menu, FollowActivity.class).getStringExtra("menu"));
        click(menu, R.id.follow_status_menu);
        assertEquals("serviceStatus", started(menu, FollowActivity.class).getStringExtra("menu"));
        click(menu, R.id.patient_menu);
        started(menu, PatientActivity.class);
        click(menu, R.id.news_menu);
        // News opens at start position 0; the -1 only signals that the extra was missing.
        assertEquals(0, started(menu, NewsFragmentActivity.class).getIntExtra("start_position", -1));
        click(menu, R.id.setting_menu);
        started(menu, SettingActivity.class);
        click(menu, R.id.contactus_menu);
        started(menu, ContactusOtpActivity.class);
        click(menu, R.id.contactus_follow_menu);
        started(menu, FollowContactusActivity.class);
        click(menu, R.id.call_emergency_menu);
        // The emergency item dials 1669 through a tel: URI and the website item starts an
        // ACTION_VIEW intent. Home finishes the menu instead of starting anything.
        assertEquals("tel:1669", shadowOf(menu).getNextStartedActivity().getDataString());
        click(menu, R.id.web_krc_menu);
        assertEquals(Intent.ACTION_VIEW, shadowOf(menu).getNextStartedActivity().getAction());
        click(menu, R.id.home_menu);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void staffAndMayorGetTheirOwnPanels() {
        // User 5 gets the admin panel with contact_dev in place of the contact-us item. Each admin
        // list item opens ListActivity with its category as menu.
        loginAs("5");
        MenuAllActivity staff = start(MenuAllActivity.class);
        assertEquals(View.VISIBLE, shown(staff, R.id.showForAdmin));
        assertEquals(View.VISIBLE, shown(staff, R.id.contact_dev));
        assertEquals(View.GONE, shown(staff, R.id.contactus_menu));
        int[] ids = {R.id.ambulance_admin_menu, R.id.physical_admin_menu, R.id.material_admin_menu};
        String[] menus = {"ambulance", "physical", "material"};
        for (int i = 0; i < ids.length; i++) {
            click(staff, ids[i]);
            assertEquals(menus[i], started(staff, ListActivity.class).getStringExtra("menu"));
        }
        click(staff, R.id.report_admin_menu);
        started(staff, ListReportActivity.class);
        click(staff, R.id.patient_admin_menu);
        started(staff, PatientActivity.class);
        click(staff, R.id.contact_dev);
        started(staff, ContactCityActivity.class);
        click(staff, R.id.setting_admin_menu);
        started(staff, SettingActivity.class);

        // User 4 sees a class label and the nayok items instead of the admin material item. The
        // nayok ambulance item opens the same ListActivity with menu ambulance.
        loginAs("4");
        MenuAllActivity mayor = start(MenuAllActivity.class);
        assertEquals("สำหรับนายก", ((TextView) mayor.findViewById(R.id.textUserClass)).getText().toString());
        assertTrue(mayor.findViewById(R.id.textUserClass).isShown());
        assertEquals(View.GONE, shown(mayor, R.id.material_admin_menu));
        assertEquals(View.VISIBLE, shown(mayor, R.id.material_nayok_menu));
        click(mayor, R.id.ambulance_nayok_menu);
        assertEquals("ambulance", started(mayor, ListActivity.class).getStringExtra("menu"));

        // User 2 may not open the return screen: the item starts nothing and shows the
        // no_permission toast.
        loginAs("2");
        MenuAllActivity admin = start(MenuAllActivity.class);
        click(admin, R.id.return_menu);
        assertEquals(null, shadowOf(admin).getNextStartedActivity());
        assertEquals(admin.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheUserAndGoesBackToTheLauncher() {
        loginAs("1");
        MenuAllActivity menu = start(MenuAllActivity.class);
        // Logout asks for confirmation. After the positive button the login is cleared, the guest
        // block returns, the splash screen starts and the menu finishes.
        click(menu, R.id.logout_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new User(context()).getLogInState());
        assertEquals(View.VISIBLE, shown(menu, R.id.before_log_in));
        started(menu, SplashScreenActivity.class);
        assertTrue(menu.isFinishing());
    }
}
