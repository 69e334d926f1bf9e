/*
 * Checks MainActivity as the home screen against the stub server. Every visit goes through home,
 * which starts MainActivity and consumes the WebViewActivity it opens on top, so later started
 * checks see only what a click started. The tests cover the splash hand-off and topic
 * subscriptions, the banner and scrolling announcement, the unread-notice badge, the news tabs,
 * the service icons for guests, members and a refused user, the bottom bar, the drawer and
 * recreation.
 */
package com.cv.edocsbr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cv.edocsbr.app.admin.ListActivity;
import com.cv.edocsbr.app.events.EventsActivity;
import com.cv.edocsbr.app.follow.FollowActivity;
import com.cv.edocsbr.app.main.LoginActivity;
import com.cv.edocsbr.app.news.NewsActivity;
import com.cv.edocsbr.app.news.NewsFragmentActivity;
import com.cv.edocsbr.app.notice.NoticeActivity;
import com.cv.edocsbr.app.webview.WebViewActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Timer;
import java.util.TimerTask;

public class HomeTest extends AppTest {

    private MainActivity home() {
        MainActivity main = start(MainActivity.class);
        // MainActivity opens the web login as soon as it starts; consuming that intent here keeps
        // later started calls about the click under test.
        started(main, WebViewActivity.class);
        return main;
    }

    @Test
    public void launcherOpensHomeWhichOpensWebLoginOnTop() {
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        started(splash, MainActivity.class);
        // The splash finishes itself, so back from home does not return to it.
        assertTrue(splash.isFinishing());

        MainActivity main = start(MainActivity.class);
        // The page the web view opens is chosen by its "menu" extra.
        assertEquals("loginPage", started(main, WebViewActivity.class).getStringExtra("menu"));
        // The home screen subscribes to at least these messaging topics.
        assertTrue(FirebaseMessaging.getInstance().topics.containsAll(
                java.util.Arrays.asList("com.cv.edocsbr.app", "version", "news", "gallery", "activity")));
    }

    @Test
    public void bannerSliderAndAnnouncementComeFromTheServer() {
        MainActivity main = home();
        ViewPager pager = main.findViewById(R.id.pager_hilight);
        // The banner adapter is set only when the server's reply arrives, and the stub's data
        // gives it 3 pages.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        TextView announce = main.findViewById(R.id.announce);
        waitFor(() -> announce.getText().length() > 0);
        assertEquals("เทศบาลเปิดให้ยื่นคำขอรับบริการผ่านแอปแล้ว ติดต่อสอบถามโทร 02-123-4567 ", announce.getText().toString());
        // A single-line marquee TextView scrolls only while selected, so this checks that the
        // announcement moves.
        assertTrue(announce.isSelected());
    }

    @Test
    public void badgeCountsUnreadNoticesAndOpensThem() {
        loginAs("1");
        MainActivity main = home();
        TextView count = main.findViewById(R.id.countNoti);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        // Seed user 1 has 2 unread notices, so the badge becomes visible once the count arrives
        // and shows "2".
        assertEquals("2", count.getText().toString());
        main.findViewById(R.id.imgNoti).performClick();
        started(main, NoticeActivity.class);
    }

    @Test
    public void newsTabsAndMoreOpenTheNewsPageAtTheSelectedTab() {
        MainActivity main = home();
        TabLayout tabs = main.findViewById(R.id.tabsActivity);
        assertEquals(2, tabs.getTabCount());
        assertEquals("ข่าวประชาสัมพันธ์", tabs.getTabAt(0).getText().toString());
        main.findViewById(R.id.moreGallery).performClick();
        // The more link passes the currently selected tab as start_position: 0 at first and 1
        // after the second tab is selected.
        assertEquals(0, started(main, NewsFragmentActivity.class).getIntExtra("start_position", -1));
        tabs.getTabAt(1).select();
        main.findViewById(R.id.moreGallery).performClick();
        assertEquals(1, started(main, NewsFragmentActivity.class).getIntExtra("start_position", -1));
    }

    @Test
    public void serviceIconsAskForLoginThenLetOnlyMembersIn() {
        MainActivity guest = home();
        guest.findViewById(R.id.icon_main_1).performClick();
        // Signed out, the first service icon opens the login screen instead of the service.
        started(guest, LoginActivity.class);
        guest.findViewById(R.id.icon_main_4).performClick();
        // ACTION_DIAL only fills in the dialer and needs no call permission, so it works for
        // guests too.
        Intent dial = shadowOf(guest).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1669", dial.getDataString());
        guest.findViewById(R.id.ic_menu).performClick();
        started(guest, MenuAllActivity.class);

        // loginAs writes the shared preferences, so the next MainActivity created reads the
        // member's state.
        loginAs("1");
        MainActivity member = home();
        int[] icons = {R.id.icon_main_1, R.id.icon_main_2, R.id.icon_main_3};
        String[] menus = {"serviceAmbulance", "servicePhysical", "serviceMaterial"};
        // Icons 1 to 3 open WebViewActivity with one menu name per service, while icons 5 and 6
        // open FollowActivity.
        for (int i = 0; i < icons.length; i++) {
            member.findViewById(icons[i]).performClick();
            assertEquals(menus[i], started(member, WebViewActivity.class).getStringExtra("menu"));
        }
        member.findViewById(R.id.icon_main_5).performClick();
        assertEquals("returnStatus", started(member, FollowActivity.class).getStringExtra("menu"));
        member.findViewById(R.id.icon_main_6).performClick();
        assertEquals("serviceStatus", started(member, FollowActivity.class).getStringExtra("menu"));

        loginAs("2");
        // With user 2 signed in, icon 6 starts nothing and the no_permission toast shows instead.
        MainActivity admin = home();
        admin.findViewById(R.id.icon_main_6).performClick();
        assertEquals(null, shadowOf(admin).getNextStartedActivity());
        assertEquals(admin.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bottomBarSwitchesBetweenHomeAndMenu() {
        ListActivity list = start(ListActivity.class, new Intent().putExtra("menu", "physical"));
        // From another screen the home item opens MainActivity and finishes the current screen.
        list.findViewById(R.id.btm_nav_check).performClick();
        started(list, MainActivity.class);
        assertTrue(list.isFinishing());

        MainActivity main = home();
        main.findViewById(R.id.btm_nav_check).performClick();
        // On home itself the same item starts nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.btm_nav_menu).performClick();
        started(main, MenuAllActivity.class);
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = home();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // performIdentifierAction runs the drawer's item handler as a tap on that item would.
        drawer.performIdentifierAction(R.id.nav_calendar, 0);
        started(main, EventsActivity.class);
        drawer.performIdentifierAction(R.id.nav_news, 0);
        started(main, NewsActivity.class);
    }

    @Test
    public void rotatingHomeRebuildsTheNewsWithoutReopeningLoginAndStopsTheOldSlider() throws Exception {
        // The controller is kept so the same activity can be recreated, as on a rotation.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = controller.get();
        started(before, WebViewActivity.class);
        ViewPager banner = before.findViewById(R.id.pager_hilight);
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);
        RecyclerView news = before.findViewById(R.id.recyclerview);
        waitFor(() -> rows(news) > 0);
        int newsRows = rows(news);

        controller.recreate();
        MainActivity after = controller.get();
        // The recreated home starts nothing, so the web login opens only on the first creation.
        assertNull(shadowOf(after).getNextStartedActivity());
        // The news list is rebuilt to the same row count it had before.
        waitFor(() -> rows(after.findViewById(R.id.recyclerview)) == newsRows);
        // timer is private, so it is read by reflection from the old instance.
        java.lang.reflect.Field timer = MainActivity.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // Timer.schedule throws IllegalStateException once the timer has been cancelled, which
        // shows the old slider's timer was stopped.
        assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(before)).schedule(new TimerTask() {
            public void run() {
            }
        }, 1));
    }
}
