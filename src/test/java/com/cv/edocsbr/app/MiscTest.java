/*
 * Calls classes behind the screens directly rather than through clicks. The admin task objects run
 * through Anko's doAsync against a live ListDetailActivity, and the file also covers the full-URL
 * service, the swipe-lockable pager and its scroller, and the device-list adapter and map info
 * window. Stub server rows are edited in place before a task runs, so each task's effect shows up
 * afterwards in the screen, the server or the next started activity.
 */
package com.cv.edocsbr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.cv.edocsbr.app.admin.CallGetSyncAsync;
import com.cv.edocsbr.app.admin.ListActivity;
import com.cv.edocsbr.app.admin.ListDetailActivity;
import com.cv.edocsbr.app.admin.SendDataAsync;
import com.cv.edocsbr.app.admin.SendDataReturnAsync;
import com.cv.edocsbr.app.admin.SetSpinnerStatusAsync;
import com.cv.edocsbr.app.admin.ShowImageDismissListener;
import com.cv.edocsbr.app.admin.UpdateListNoOpClickListener;
import com.cv.edocsbr.app.follow.FollowActivity;
import com.cv.edocsbr.app.library.adapter.BeforeFollowerAdapter;
import com.cv.edocsbr.app.library.adapter.InfoWindowData;
import com.cv.edocsbr.app.library.adapter.MarkerInfoWindowAdapter;
import com.cv.edocsbr.app.library.helper.ScrollerCustomDuration;
import com.cv.edocsbr.app.library.helper.SwipeLockableViewPager;
import com.cv.edocsbr.app.library.service.HttpService;
import com.cv.edocsbr.app.library.service.SubHttpService;
import com.google.android.gms.maps.model.Marker;

import org.jetbrains.anko.AsyncKt;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class MiscTest extends AppTest {

    /**
     * Opens the detail screen without a sign extra and waits for the full name, so the fields are
     * bound before a task overwrites them.
     */
    private ListDetailActivity detail(String id, String cid) {
        ListDetailActivity activity = start(ListDetailActivity.class, new Intent().putExtra("id", id).putExtra("cid", cid));
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_fullname)).getText().length() > 0);
        return activity;
    }

    @Test
    public void adminTaskObjectsRunTheRequestThenUpdateTheScreen() {
        loginAs("2");
        ListDetailActivity activity = detail("5", "physical");
        // Changing the category name on the server first means that seeing it in tv_cate_name
        // proves CallGetSyncAsync refetched and rebound the request.
        server.first("requests", r -> r.get("id").getAsString().equals("5")).addProperty("cate_name", "กายภาพบำบัดที่ศูนย์");
        AsyncKt.doAsync(activity, new CallGetSyncAsync(activity));
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_cate_name)).getText().toString().equals("กายภาพบำบัดที่ศูนย์"));

        // The spinner task posts a JSON body naming the category and the current status; for
        // physical status 2 it must end with 5 choices.
        AsyncKt.doAsync(activity, new SetSpinnerStatusAsync(activity, new HttpService("categoryMatList", "{\"cmd\":\"physical\",\"currentStatus\":\"2\"}")));
        Spinner spinner = activity.findViewById(R.id.spinner_status);
        waitFor(() -> spinner.getAdapter().getCount() == 5);

        // showProgress(true) puts the screen into its loading state first. SendDataAsync must then
        // store status 5, toast success and open the list for the physical category.
        activity.showProgress(true);
        AsyncKt.doAsync(activity, new SendDataAsync(activity, new HttpService("updateStatus", "{\"id\":5,\"cid\":\"physical\",\"status\":\"5\"}")));
        waitFor(() -> "บันทึกข้อมูลสำเร็จ".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", server.first("requests", r -> r.get("id").getAsString().equals("5")).get("status").getAsString());
        assertEquals("physical", started(activity, ListActivity.class).getStringExtra("menu"));

        activity.showProgress(true);
        AsyncKt.doAsync(activity, new SendDataReturnAsync(activity, new HttpService("updateStatus", "{\"id\":5,\"cid\":\"physical\",\"status\":\"6\"}")));
        // SendDataReturnAsync sends the same call but then opens FollowActivity in returnStatus
        // mode. The test waits for any started activity because the task finishes off the main
        // thread.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("returnStatus", started(activity, FollowActivity.class).getStringExtra("menu"));

        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("x").show();
        // The listener dismisses the dialog it was built with and ignores the clicked view, so
        // null is accepted. The no-op listener starts nothing.
        new ShowImageDismissListener(dialog).onClick(null);
        assertFalse(dialog.isShowing());
        View view = new View(activity);
        view.setOnClickListener(UpdateListNoOpClickListener.INSTANCE);
        view.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void subServicePostsToAFullUrl() {
        // SubHttpService posts the JSON to the full URL and returns the reply body. An unknown
        // call yields an empty string instead of an exception.
        String reply = new SubHttpService(server.baseUrl() + "app_api_v1/contactCity", "{\"local_id\":\"1\"}", true).execute();
        assertTrue(reply.contains("\"phone\":\"021234567\""));
        assertEquals("", new SubHttpService(server.baseUrl() + "app_api_v1/noSuchCall", "{}", true).execute());
    }

    @Test
    public void pagerSwipesOnlyWhenUnlockedAndScrollsAtTheSetSpeed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeLockableViewPager pager = new SwipeLockableViewPager(activity, Robolectric.buildAttributeSet().build());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // The pager starts locked: touch and intercept both return false until
        // setSwipePagingEnabled(true), after which a down event is consumed.
        assertFalse(pager.onTouchEvent(down));
        assertFalse(pager.onInterceptTouchEvent(down));
        pager.setSwipePagingEnabled(true);
        assertTrue(pager.onTouchEvent(down));

        ScrollerCustomDuration scroller = new ScrollerCustomDuration(activity);
        // The scroller multiplies the requested duration by the factor, so 250 ms times 2.5 gives
        // 625.
        scroller.setScrollDurationFactor(2.5);
        scroller.startScroll(0, 0, 100, 0, 250);
        assertEquals(625, scroller.getDuration());
    }

    @Test
    public void deviceRowsAndMapWindowsShowTheirTexts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BeforeFollowerAdapter adapter = new BeforeFollowerAdapter(activity);
        adapter.addDataArray(new ArrayList<>(Arrays.asList(
                "{\"id\":1,\"table\":\"d\",\"brand\":\"Omron\",\"version\":\"HEM-7120\",\"code\":\"A1\",\"check_date_next\":\"\"}",
                "{\"id\":2,\"table\":\"d\",\"brand\":\"Yuwell\",\"version\":\"YE660\",\"code\":\"B2\",\"check_date_next\":\"01-01-2570\"}")));
        // With the two rows added, getSelectedItem reports 1.
        assertEquals(1, adapter.getSelectedItem());
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder first = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder((BeforeFollowerAdapter.ViewHolder) first, 0);
        assertEquals("Omron รุ่น HEM-7120", ((TextView) first.itemView.findViewById(R.id.brandVersion)).getText().toString());
        // An empty check_date_next shows a placeholder after the label, while a set one shows the
        // date itself. Rebinding the same holder to row 1 replaces the earlier text, so a recycled
        // holder shows no stale value.
        assertEquals("ตรวจครั้งถัดไป  - ยังไม่ได้ทดสอบ ", ((TextView) first.itemView.findViewById(R.id.check_date_next)).getText().toString());
        adapter.bindViewHolder((BeforeFollowerAdapter.ViewHolder) first, 1);
        assertEquals("ตรวจครั้งถัดไป   01-01-2570", ((TextView) first.itemView.findViewById(R.id.check_date_next)).getText().toString());

        // The marker carries an InfoWindowData as its tag. getInfoWindow returns null so the map
        // keeps its default frame and calls getInfoContents, which fills the subject and address
        // from that tag.
        Marker marker = new Marker();
        marker.setTag(new InfoWindowData("เทศบาล", "99 ถนนเทศบาล", "13.7", "100.5"));
        MarkerInfoWindowAdapter window = new MarkerInfoWindowAdapter(activity);
        assertNull(window.getInfoWindow(marker));
        View contents = window.getInfoContents(marker);
        assertEquals("เทศบาล", ((TextView) contents.findViewById(R.id.tv_subject)).getText().toString());
        assertEquals("99 ถนนเทศบาล", ((TextView) contents.findViewById(R.id.tv_address)).getText().toString());
    }
}
