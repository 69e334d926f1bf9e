/*
 * Checks the ListActivity and FollowActivity lists against the stub server: which rows each user
 * gets, how status text is composed, paging and search, and recovery after going offline or after
 * a failed request. list waits until at least one row is bound, and tests needing an exact count
 * wait again for it. The server's requests array is shared state that a test may grow before
 * opening a screen. Offline checks use goOffline, which returns the previous network info, and
 * goOnline restores it before retry is pressed.
 */
package com.cv.edocsbr.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cv.edocsbr.app.admin.ListActivity;
import com.cv.edocsbr.app.admin.ListDetailActivity;
import com.cv.edocsbr.app.follow.FollowActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ListTest extends AppTest {

    /**
     * Returns the tv_status text of the row at the given position, the text whose content depends
     * on the logged-in user's class.
     */
    private static String status(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_status)).getText().toString();
    }

    /**
     * Opens the list for a menu and returns once at least one row has arrived. It does not wait
     * for the full page.
     */
    private ListActivity list(String menu) {
        ListActivity activity = start(ListActivity.class, new Intent().putExtra("menu", menu));
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitFor(() -> rows(list) > 0);
        return activity;
    }

    @Test
    public void adminListsShowTheirMenuAndOpenTheRequest() {
        loginAs("2");
        ListActivity ambulance = list("ambulance");
        assertEquals(ambulance.getString(R.string.title_admin_ambulance), ((TextView) ambulance.findViewById(R.id.title_menu)).getText().toString());
        RecyclerView list = ambulance.findViewById(R.id.recyclerview);
        assertEquals(1, rows(list));
        // Opening a row from an admin list passes the request id, its category and sign "1" to the
        // detail screen.
        row(list, 0).findViewById(R.id.list).performClick();
        Intent detail = started(ambulance, ListDetailActivity.class);
        assertEquals("7", detail.getStringExtra("id"));
        assertEquals("ambulance", detail.getStringExtra("cid"));
        assertEquals("1", detail.getStringExtra("sign"));
    }

    @Test
    public void statusTextDependsOnTheUserClass() {
        loginAs("2");
        RecyclerView admin = list("material").findViewById(R.id.recyclerview);
        assertEquals("รอตรวจสอบ", status(admin, 0));
        // For user 2 the second row's status joins a second line with a newline. Users 5 and 1 see
        // only the first line for the same material row.
        assertEquals("นัดวันส่งมอบ\nนายกเซ็นแล้ว", status(admin, 1));

        loginAs("5");
        assertEquals("นัดวันส่งมอบ", status(list("material").findViewById(R.id.recyclerview), 1));

        loginAs("1");
        assertEquals("รออนุมัติ", status(list("physical").findViewById(R.id.recyclerview), 0));
        assertEquals("นัดวันส่งมอบ", status(list("material").findViewById(R.id.recyclerview), 1));
    }

    @Test
    public void pagesLoadOneFullPageAtATimeAndSearchFilters() {
        loginAs("2");
        // Adds 35 copies of the first request with ids 100 to 134 and distinct patient names, so
        // the material list needs more than one page.
        for (int i = 100; i < 135; i++) {
            JsonObject r = server.array("requests").get(0).getAsJsonObject().deepCopy();
            r.addProperty("id", "" + i);
            r.addProperty("patient_name", "ผู้ป่วยลำดับ " + i);
            server.array("requests").add(r);
        }
        ListActivity activity = list("material");
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The first page holds 30 rows. Scrolling to the end loads the rest: 35 added plus the 4
        // fixture rows gives 39.
        waitFor(() -> rows(list) == 30);
        scrollToEnd(list);
        waitFor(() -> rows(list) == 39);

        ((TextView) activity.findViewById(R.id.textSearchVal)).setText("ลำดับ 12");
        // Searching "ลำดับ 12" matches only the names of ids 120 to 129, so exactly 10 rows
        // remain.
        activity.findViewById(R.id.searchBtn).performClick();
        RecyclerView found = activity.findViewById(R.id.recyclerview);
        waitFor(() -> rows(found) == 10);
    }

    @Test
    public void listWithoutMenuIsTheMaterialListAndRetryReloadsAfterGoingOffline() {
        loginAs("2");
        // Built with only the mode extra, so with no menu the screen uses the material title and
        // shows its 4 fixture rows.
        ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class,
                new Intent(context(), ListActivity.class).putExtra("mode", "single")).setup();
        ListActivity activity = controller.get();
        assertEquals(activity.getString(R.string.title_admin_material), ((TextView) activity.findViewById(R.id.title_menu)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitFor(() -> rows(list) == 4);

        NetworkInfo connected = goOffline();
        // Pausing and resuming while offline must reveal the show_status panel. Retry after
        // reconnecting reloads the same 4 rows.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_status).getVisibility());
        goOnline(connected);
        activity.findViewById(R.id.retry).performClick();
        RecyclerView again = activity.findViewById(R.id.recyclerview);
        waitFor(() -> rows(again) == 4);
        // Back from the list starts MainActivity with menu material.
        activity.findViewById(R.id.btn_ic_back).performClick();
        assertEquals("material", started(activity, MainActivity.class).getStringExtra("menu"));
    }

    @Test
    public void followListsShowTheMembersReturnsOrAllRequests() {
        loginAs("1");
        FollowActivity returns = start(FollowActivity.class, new Intent().putExtra("menu", "returnStatus"));
        RecyclerView list = returns.findViewById(R.id.recyclerview);
        // For user 1 the return list holds 2 rows and the service-status list holds all 7
        // requests. For user 2 the service list is empty and shows the not-found text.
        waitFor(() -> rows(list) == 2);
        FollowActivity all = start(FollowActivity.class, new Intent().putExtra("menu", "serviceStatus"));
        RecyclerView every = all.findViewById(R.id.recyclerview);
        waitFor(() -> rows(every) == 7);

        loginAs("2");
        FollowActivity none = start(FollowActivity.class, new Intent().putExtra("menu", "serviceStatus"));
        waitFor(() -> none.findViewById(R.id.show_status).getVisibility() == View.VISIBLE);
        assertEquals("ไม่พบข้อมูล", ((TextView) none.findViewById(R.id.text_status)).getText().toString());
    }

    @Test
    public void followListRetriesAfterOfflineAndRecoversFromAReplacedOrFailedRequest() throws Exception {
        loginAs("1");
        NetworkInfo connected = goOffline();
        FollowActivity follow = Robolectric.buildActivity(FollowActivity.class,
                new Intent(context(), FollowActivity.class).putExtra("menu", "serviceStatus")).setup().get();
        assertEquals(View.VISIBLE, follow.findViewById(R.id.show_status).getVisibility());
        goOnline(connected);
        follow.findViewById(R.id.retry).performClick();
        // a pull while the first request is in flight replaces it: the list holds one copy
        SwipeRefreshLayout swipe = follow.findViewById(R.id.swipeRefreshLayout);
        // The pull arrives while the retry request is still running and must replace it, so the
        // list ends at 7 rows, not 14. The sleep and idle give any late duplicate time to land
        // before the count is checked again.
        pullToRefresh(swipe);
        RecyclerView list = follow.findViewById(R.id.recyclerview);
        View progress = follow.findViewById(R.id.progressBar);
        waitFor(() -> rows(list) == 7 && progress.getVisibility() == View.GONE);
        Thread.sleep(300);
        idle();
        assertEquals(7, rows(list));

        // With the server stopped, the refresh must still show the progress bar and then hide it
        // once the request fails, so a failure does not leave loading stuck on screen.
        server.stop();
        pullToRefresh(swipe);
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE);
    }
}
