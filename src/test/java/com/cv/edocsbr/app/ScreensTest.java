/*
 * Smoke-tests the citizen-facing screens: notices, news tabs and the deposit grid, events, the
 * gallery, places, settings, contact-us with its OTP check, and the city contact. Each test starts
 * one screen against the stub server, waits for its list or text to load, then clicks a row or
 * button and checks the Intent extras of the next activity or the server state that results. The
 * two helpers turn the common "wait for N rows" and "read a TextView" steps into one call each.
 */
package com.cv.edocsbr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cv.edocsbr.app.admin.ListDetailActivity;
import com.cv.edocsbr.app.contact.ContactActivity;
import com.cv.edocsbr.app.contactus.ContactCityActivity;
import com.cv.edocsbr.app.contactus.ContactusOtpActivity;
import com.cv.edocsbr.app.contactus.FollowContactusActivity;
import com.cv.edocsbr.app.events.EventsActivity;
import com.cv.edocsbr.app.gallery.GalleryActivity;
import com.cv.edocsbr.app.main.DetailActivity;
import com.cv.edocsbr.app.news.NewsActivity;
import com.cv.edocsbr.app.news.NewsFragmentActivity;
import com.cv.edocsbr.app.notice.NoticeActivity;
import com.cv.edocsbr.app.setting.EditProfileActivity;
import com.cv.edocsbr.app.setting.SettingActivity;
import com.cv.edocsbr.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {

    /**
     * Every list screen here uses the same recyclerview id, so one helper serves them all. It
     * returns only after the exact row count is reached, so callers can read rows at once.
     */
    private static RecyclerView loaded(Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitFor(() -> rows(list) == rows);
        return list;
    }

    /**
     * Works on a row, an activity's decor view or any view tree. The cast fails if the id is not a
     * TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void noticesAreColouredAndRoutedByTheirFunctionAndMarkedRead() {
        loginAs("1");
        NoticeActivity activity = start(NoticeActivity.class);
        RecyclerView list = loaded(activity, 3);
        // Loading the list marks user 1's notices read on the server: none are left unread once
        // the three rows show.
        assertEquals(0, server.filter("notices", n -> StubServer.str(n, "uid").equals("1") && !n.get("read").getAsBoolean()).size());
        TextView material = row(list, 0).findViewById(R.id.cate_name);
        // The category label's colour depends on the notice type: noti_cate for the first row,
        // noti_cate2 for the second.
        assertEquals(activity.getResources().getColor(R.color.noti_cate), material.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.noti_cate2), ((TextView) row(list, 1).findViewById(R.id.cate_name)).getCurrentTextColor());

        row(list, 0).performClick();
        // A material notice opens ListDetailActivity with a string id and the cid that selects the
        // material list.
        Intent request = started(activity, ListDetailActivity.class);
        assertEquals("2", request.getStringExtra("id"));
        assertEquals("material", request.getStringExtra("cid"));
        row(list, 1).performClick();
        // A news notice opens DetailActivity with an int id, so the id extra's type differs
        // between the two targets.
        Intent news = started(activity, DetailActivity.class);
        assertEquals(1, news.getIntExtra("id", 0));
        assertEquals("newsDetail", news.getStringExtra("fn_name"));
        assertEquals("ข่าวสาร", news.getStringExtra("title"));
        row(list, 2).performClick();
        assertEquals("ภาพกิจกรรม", started(activity, DetailActivity.class).getStringExtra("title"));
    }

    @Test
    public void newsPagesShowTheTabsAndTheDepositGrid() {
        // start_position picks the pager's first page, and page 1's adapter title confirms the tab
        // order.
        NewsFragmentActivity tabs = start(NewsFragmentActivity.class, new Intent().putExtra("start_position", 1));
        ViewPager pager = tabs.findViewById(R.id.container);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("ข่าวกิจกรรม", pager.getAdapter().getPageTitle(1).toString());

        NewsActivity deposit = start(NewsActivity.class);
        // The deposit grid shows two items, and tapping the second opens news detail with id 5.
        RecyclerView grid = loaded(deposit, 2);
        assertEquals("ฝากประชาสัมพันธ์ ตลาดนัดชุมชน", text(row(grid, 0), R.id.subject));
        row(grid, 1).performClick();
        Intent detail = started(deposit, DetailActivity.class);
        assertEquals(5, detail.getIntExtra("id", 0));
        assertEquals("newsDetail", detail.getStringExtra("fn_name"));
        assertEquals("ข่าวสาร", detail.getStringExtra("title"));
    }

    @Test
    public void eventDatesReadAsTodayOrAsARange() {
        EventsActivity activity = start(EventsActivity.class);
        RecyclerView list = loaded(activity, 2);
        // An event starting today shows the today label instead of a start date and hides both the
        // not-today and start-in views. The second event's range crosses a year boundary and shows
        // a countdown.
        assertEquals("วันนี้ - 16 ธ.ค. 2569", text(row(list, 0), R.id.date));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.nottoday).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.start_in).getVisibility());
        assertEquals("31 ธ.ค. 2569 - 2 ม.ค. 2570", text(row(list, 1), R.id.date));
        assertEquals("17", text(row(list, 1), R.id.countdown));
        // Share starts a chooser that wraps a send intent whose EXTRA_TEXT is the event's server
        // URL.
        row(list, 1).findViewById(R.id.action_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(server.baseUrl() + "events/2", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        row(list, 0).performClick();
        assertEquals("eventDetail", started(activity, DetailActivity.class).getStringExtra("fn_name"));
    }

    @Test
    public void galleryAndPlacesOpenTheirDetails() {
        GalleryActivity gallery = start(GalleryActivity.class);
        RecyclerView albums = loaded(gallery, 2);
        // Album rows open DetailActivity with galleryDetail and the album's int id.
        row(albums, 1).performClick();
        Intent album = started(gallery, DetailActivity.class);
        assertEquals("galleryDetail", album.getStringExtra("fn_name"));
        assertEquals(2, album.getIntExtra("id", 0));
        assertEquals("ภาพกิจกรรม", album.getStringExtra("title"));

        ContactActivity places = start(ContactActivity.class);
        RecyclerView list = loaded(places, 2);
        assertEquals("สถานีตำรวจภูธร", text(row(list, 1), R.id.subject));
        // Place rows open DetailActivity with placeDetail and the place title, after the second
        // row's subject is checked.
        row(list, 0).performClick();
        Intent place = started(places, DetailActivity.class);
        assertEquals("placeDetail", place.getStringExtra("fn_name"));
        assertEquals("รายละเอียดสถานที่สำคัญ", place.getStringExtra("title"));
    }

    @Test
    public void settingsOpenTheProfile() {
        SettingActivity setting = start(SettingActivity.class);
        setting.findViewById(R.id.edit_profile).performClick();
        started(setting, EditProfileActivity.class);
        setting.findViewById(R.id.btn_ic_back).performClick();
        // The back button finishes the settings screen after the profile editor has opened.
        assertTrue(setting.isFinishing());
    }

    @Test
    public void contactUsNeedsTheCodeSentToThePhone() {
        loginAs("1");
        ContactusOtpActivity activity = start(ContactusOtpActivity.class);
        ((EditText) activity.findViewById(R.id.phone)).setText("0812345678");
        activity.findViewById(R.id.btn_request_otp).performClick();
        // The OTP request is asynchronous, so the wait needs both the server recording a code for
        // this phone and a toast appearing.
        waitFor(() -> server.otps.containsKey("0812345678") && ShadowToast.getTextOfLatestToast() != null);
        ((EditText) activity.findViewById(R.id.subject)).setText("ไฟถนนดับ");
        ((EditText) activity.findViewById(R.id.message)).setText("ซอย 3 ไฟดับสองวันแล้ว");
        ((EditText) activity.findViewById(R.id.otp)).setText("wrong");
        // A wrong code gives the invalid-OTP toast and leaves the form open.
        activity.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "รหัส OTP ไม่ถูกต้อง".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.otp)).setText(server.otps.get("0812345678"));
        activity.findViewById(R.id.btn_send).performClick();
        waitFor(activity::isFinishing);
        assertEquals("ส่งข้อความถึงเทศบาลเรียบร้อยแล้ว", ShadowToast.getTextOfLatestToast());

        FollowContactusActivity follow = start(FollowContactusActivity.class);
        // The follow list then holds two rows, the new message in row 1 with the pending status
        // text.
        RecyclerView list = loaded(follow, 2);
        assertEquals("ไฟถนนดับ", text(row(list, 1), android.R.id.text1));
        assertEquals("รอดำเนินการ", text(row(list, 1), android.R.id.text2));
    }

    @Test
    public void cityContactDialsItsNumber() {
        ContactCityActivity activity = start(ContactCityActivity.class);
        TextView phone = activity.findViewById(R.id.tv_phone);
        waitFor(() -> phone.getText().length() > 0);
        // tv_name is read through the decor view because text() takes a View.
        assertEquals("สำนักงานเทศบาลตัวอย่าง", text(activity.getWindow().getDecorView(), R.id.tv_name));
        phone.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // The number opens ACTION_DIAL with a tel: URI, not ACTION_CALL, so the user still
        // confirms the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021234567", dial.getDataString());
    }
}
