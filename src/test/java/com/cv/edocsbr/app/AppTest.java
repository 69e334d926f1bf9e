/*
 * Base class for the Robolectric tests. Before each test a fresh StubServer starts and its base
 * URL goes into the edocs.baseurl system property. After each test the main looper is pumped a few
 * times before the server stops. The helpers act the way a user or the network would: they sign in
 * by writing User directly, pull to refresh, cut and restore connectivity, start activities, pump
 * the main looper until a condition holds and lay out RecyclerViews so rows exist. Background
 * replies are posted to the main looper, so tests must call idle or waitFor before they check
 * views.
 */
package com.cv.edocsbr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cv.edocsbr.app.library.utils.User;
import com.cv.edocsbr.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Starts the stub API server for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Replaced before every test, so data the server changed never carries over into the next
     * test.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        server.start(5000, true);
        // The app reads its server address from this property, so it must be set before any
        // activity sends a request.
        System.setProperty("edocs.baseurl", server.baseUrl());
    }

    /** Lets requests still in flight finish against this test's server before it stops. */
    @After
    public void stopServer() throws InterruptedException {
        // Five rounds of idle plus a 60 ms sleep give about 300 ms for replies to reach the main
        // looper before the server goes away.
        for (int i = 0; i < 5; i++) {
            idle();
            Thread.sleep(60);
        }
        server.stop();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in as the seed user with that id, as a login through the app stores it. */
    protected void loginAs(String id) {
        com.google.gson.JsonObject u = server.first("users", q -> StubServer.str(q, "id").equals(id));
        // The arguments follow User.login's positional order. Avatar and the unused slots are "",
        // checked is "1", and the token is "token-" plus the id, so loginAs("1") stores "token-1".
        new User(context()).login("normal", id, StubServer.str(u, "fullname"), "", StubServer.str(u, "phone"),
                StubServer.str(u, "fname"), StubServer.str(u, "lname"), StubServer.str(u, "address"), StubServer.str(u, "position"),
                StubServer.str(u, "citizen_id"), StubServer.str(u, "government"), StubServer.str(u, "province"), "1",
                StubServer.str(u, "gender"), "", StubServer.str(u, "userclass"), "token-" + id, "", "", "", "", "", "", "");
    }

    /** Pulls to refresh, as the user's swipe does. */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        // The listener sits in a private field, so it is read by reflection, and the field name
        // must match the SwipeRefreshLayout class in use.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) shows the spinner without calling the listener, so onRefresh is
        // invoked by hand next.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Takes the network away; goOnline gives back what this returns. */
    protected NetworkInfo goOffline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is read before it is removed, so goOnline can restore it later.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, which is how the app sees
        // being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        return connected;
    }

    protected void goOnline(NetworkInfo connected) {
        // Passing back what goOffline returned restores the earlier state exactly, including null
        // if there was no network to begin with.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass overrides any component the intent named, so its extras are kept but the
        // activity started is always type; setup drives it through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(context(), type)).setup();
        // One idle runs what the lifecycle posted to the main looper; replies from background
        // threads may still need waitFor.
        idle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    protected static void idle() {
        // Runs every task queued on the main looper right now; it does not wait for background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run the replies of background requests until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after ten seconds, pumping the looper every 20 ms. The condition is checked
        // right after each idle, so one that already holds returns on the first round.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    protected static int rows(RecyclerView list) {
        // Returns -1 when there is no adapter yet, so that case stays distinct from an empty list,
        // which gives 0.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The row at that position, laid out as on a screen. */
    protected static View row(RecyclerView list, int position) {
        // Robolectric lays nothing out by itself, so rows exist only after measure and layout in a
        // 480 by 1600 px box.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        list.scrollToPosition(position);
        // scrollToPosition takes effect on the next layout, hence the second layout before the
        // holder is looked up; a position still not bound gives null and a NullPointerException.
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the list out as on a screen and scrolls it down past its last row, as a user reaching the end. */
    protected static void scrollToEnd(RecyclerView list) {
        list.measure(0, 0);
        // The 800 px height is shorter than in row, so longer lists have rows below the fold, and
        // the 100000 px scroll stops at the list's end.
        list.layout(0, 0, 480, 800);
        list.scrollBy(0, 100000);
    }

    /** The activity the given one started last, checked for its class. */
    protected static Intent started(Activity from, Class<?> type) {
        // Consumes the recorded intent, so the next call checks the next start, not this one
        // again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) fail("nothing started, expected " + type.getSimpleName());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
