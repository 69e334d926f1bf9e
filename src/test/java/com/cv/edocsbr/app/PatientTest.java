/*
 * Drives the patient screens through their real views against the stub server, covering the list's
 * load, search, pull-to-refresh, paging and offline/retry handling, and the detail screen's
 * fields, attachment viewer and navigation link. Each test optionally logs in, starts an activity,
 * clicks its views, then waits on view state before asserting, because every screen loads
 * asynchronously. The paging test changes the server's patient data before the activity starts, so
 * the very first request already sees the larger set.
 */
package com.cv.edocsbr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cv.edocsbr.app.admin.PatientDetailActivity;
import com.cv.edocsbr.app.main.LoginActivity;
import com.cv.edocsbr.app.webview.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

public class PatientTest extends AppTest {

    @Test
    public void listSearchRefreshAndOpenAPatient() throws Exception {
        // Login comes before start because the add-patient button checks it: without a login, the
        // offline test shows it routing to LoginActivity.
        loginAs("5");
        PatientActivity activity = start(PatientActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The fixture has three patients, and row 0's tv_status view carries the first patient's
        // number string.
        waitFor(() -> rows(list) == 3);
        assertEquals("3100100111111", ((TextView) row(list, 0).findViewById(R.id.tv_status)).getText().toString());

        ((EditText) activity.findViewById(R.id.textSearchVal)).setText("ทองดี");
        activity.findViewById(R.id.searchBtn).performClick();
        // The list is looked up again after the search, and the wait expects exactly one matching
        // row.
        RecyclerView found = activity.findViewById(R.id.recyclerview);
        waitFor(() -> rows(found) == 1);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        pullToRefresh(swipe);
        // Refresh must keep the search term: the wait needs the spinner stopped and the list still
        // at one row rather than back at three.
        waitFor(() -> rows(found) == 1 && !swipe.isRefreshing());

        // The click goes to the inner list view, not the row root, and passes the matched
        // patient's id as a string extra.
        row(found, 0).findViewById(R.id.list).performClick();
        assertEquals("3", started(activity, PatientDetailActivity.class).getStringExtra("id"));

        ((EditText) activity.findViewById(R.id.textSearchVal)).setText("ไม่มีชื่อนี้");
        activity.findViewById(R.id.searchBtn).performClick();
        // A search with no match shows the show_status panel, with its message in text_status,
        // instead of rows.
        waitFor(() -> activity.findViewById(R.id.show_status).getVisibility() == View.VISIBLE);
        assertEquals("ไม่พบข้อมูล", ((TextView) activity.findViewById(R.id.text_status)).getText().toString());
    }

    @Test
    public void offlineThenRetryAndAddPatient() {
        // goOffline returns the earlier network info, which has to be handed back to goOnline to
        // restore connectivity.
        NetworkInfo connected = goOffline();
        PatientActivity activity = start(PatientActivity.class);
        // Starting offline shows the status panel and hides the whole swipe list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_status).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.swipeRefreshLayout).getVisibility());
        goOnline(connected);
        activity.findViewById(R.id.retry).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitFor(() -> rows(list) == 3);
        // No loginAs has run yet in this test, so add-patient sends the user to LoginActivity.
        activity.findViewById(R.id.addPatient).performClick();
        started(activity, LoginActivity.class);

        loginAs("5");
        PatientActivity staff = start(PatientActivity.class);
        // Once logged in, the same button opens WebViewActivity with menu addPatient and finishes
        // the list screen.
        staff.findViewById(R.id.addPatient).performClick();
        assertEquals("addPatient", started(staff, WebViewActivity.class).getStringExtra("menu"));
        assertTrue(staff.isFinishing());
    }

    @Test
    public void detailShowsAttachmentsInTheViewerAndNavigates() {
        // Patient 1 has coordinates and two attachments, and patient 2 has neither, so the two
        // starts cover both branches.
        PatientDetailActivity detail = start(PatientDetailActivity.class, new Intent().putExtra("id", "1"));
        TextView name = detail.findViewById(R.id.tv_patient_name);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("บุญมี ใจดี", name.getText().toString());
        assertEquals("ใกล้วัดกลาง", ((TextView) detail.findViewById(R.id.tv_near_location)).getText().toString());
        RecyclerView files = detail.findViewById(R.id.recyclerFileView);
        assertEquals(2, rows(files));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imageAView).getVisibility());

        // Tapping the second attachment passes position 1 and the full attachment list as a JSON
        // array of img URLs built from the server base URL, so the viewer can page between them.
        row(files, 1).performClick();
        Intent viewer = started(detail, FullScreenImage.class);
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals("[{\"img\":\"" + server.baseUrl() + "files/patient1.png\"},{\"img\":\"" + server.baseUrl() + "files/patient2.png\"}]",
                viewer.getStringExtra("images"));

        // Navigation fires a map directions intent whose destination is the patient's latitude and
        // longitude.
        detail.findViewById(R.id.tv_navigation).performClick();
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=13.7563,100.5018",
                shadowOf(detail).getNextStartedActivity().getDataString());

        // Without a location or files, the navigation row, the image view and the file list are
        // all GONE.
        PatientDetailActivity bare = start(PatientDetailActivity.class, new Intent().putExtra("id", "2"));
        waitFor(() -> ((TextView) bare.findViewById(R.id.tv_patient_name)).getText().length() > 0);
        assertEquals(View.GONE, bare.findViewById(R.id.tv_navigation_view).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.imageAView).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.recyclerFileView).getVisibility());
    }

    @Test
    public void searchAfterPagingStartsAtTheFirstPage() {
        loginAs("5");
        // Adds 35 clones of the first patient with ids 100 to 134, for 38 patients in all.
        // deepCopy keeps each clone separate from the original object.
        for (int i = 100; i < 135; i++) {
            JsonObject p = server.array("patients").get(0).getAsJsonObject().deepCopy();
            p.addProperty("id", "" + i);
            p.addProperty("fullname", "ผู้ป่วยลำดับ " + i);
            server.array("patients").add(p);
        }
        PatientActivity activity = start(PatientActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The first page shows 30 rows, and scrolling to the end fetches the remaining 8 to reach
        // 38.
        waitFor(() -> rows(list) == 30);
        scrollToEnd(list);
        waitFor(() -> rows(list) == 38);

        ((EditText) activity.findViewById(R.id.textSearchVal)).setText("ลำดับ 12");
        activity.findViewById(R.id.searchBtn).performClick();
        RecyclerView found = activity.findViewById(R.id.recyclerview);
        waitFor(() -> rows(found) == 10);
    }
}
