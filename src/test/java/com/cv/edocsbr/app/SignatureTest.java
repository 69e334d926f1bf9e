/*
 * Checks the signature screen across its signing modes: citizen then staff for two signatures,
 * mayor alone, staff approval, and the two-signature return. It also checks the PNG export that
 * makes white transparent, and the offline and upload-failure paths. Each test sets the mode
 * through Intent extras, draws strokes with synthetic touch events, submits, then waits for the
 * stub server's request record to hold the signature fields, dates and status code the mode should
 * write. The uploadKey extra ties the screen to one request record, which stored() reads back.
 */
package com.cv.edocsbr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cv.edocsbr.app.admin.ListActivity;
import com.cv.edocsbr.app.admin.SignatureActivity;
import com.cv.edocsbr.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;

import javax.imageio.ImageIO;

public class SignatureTest extends AppTest {

    /**
     * One stroke: down, move and up events share downTime t, with event times 10 ms apart, moving
     * diagonally from (20,20) to (100,100).
     */
    private static void draw(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /**
     * Reads one field of the first request whose uploadKey matches, which is the record the
     * signing screen updates.
     */
    private String stored(String uploadKey, String key) {
        return StubServer.str(server.first("requests", r -> StubServer.str(r, "uploadKey").equals(uploadKey)), key);
    }

    /**
     * Formats the current date the way the app stores signature dates: dd-MM, then the Buddhist
     * Era year, which is the calendar year plus 543. For example, day 5 of month 3 gives "05-03-"
     * followed by the shifted year.
     */
    private static String today() {
        LocalDate today = LocalDate.now();
        return String.format("%02d-%02d-%d", today.getDayOfMonth(), today.getMonthValue(), today.getYear() + 543);
    }

    @Test
    public void citizenThenStaffSignAndTheMaterialIsHandedOver() {
        loginAs("2");
        // isTwoSign "1" shows the citizen pad first, with the passed name wrapped in parentheses.
        SignatureActivity activity = start(SignatureActivity.class, new Intent().putExtra("fullname", "สมชาย ใจดี")
                .putExtra("uploadKey", "mat-2").putExtra("cid", "material").putExtra("isTwoSign", "1"));
        assertEquals("( สมชาย ใจดี )", ((TextView) activity.findViewById(R.id.tv_citizen_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ln_citizen).getVisibility());
        draw(activity.findViewById(R.id.sign_citizen_view));
        // btn_next switches to the staff pad and changes the header title.
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ln_admin).getVisibility());
        assertEquals("เซ็นต์ชื่อ (สำหรับเจ้าหน้าที่)", ((TextView) activity.findViewById(R.id.title_menu)).getText().toString());
        draw(activity.findViewById(R.id.sign_admin_view));
        activity.findViewById(R.id.btn_submit).performClick();

        // The upload is asynchronous, so the test waits on the server record. Both signature dates
        // must then equal today and the status must be 9.
        waitFor(() -> !stored("mat-2", "sign_citizen").isEmpty() && !stored("mat-2", "sign_admin").isEmpty());
        assertEquals(today(), stored("mat-2", "sign_citizen_date"));
        assertEquals(today(), stored("mat-2", "sign_admin_date"));
        assertEquals("9", stored("mat-2", "status"));
        // Peeking does not consume the started intent, so started() can still read it afterwards.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("material", started(activity, ListActivity.class).getStringExtra("menu"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whitePixelsOfASignatureTurnTransparent() throws Exception {
        loginAs("2");
        SignatureActivity activity = start(SignatureActivity.class, new Intent().putExtra("uploadKey", "mat-3").putExtra("cid", "material"));
        // A 2x1 bitmap, one white pixel and one black, is saved through saveImage, which returns a
        // file path. In getRGB's ARGB int, >>> 24 isolates alpha, so the white pixel must have
        // alpha 0. The black pixel must stay opaque black, 0xFF000000, which is the int value of
        // Color.BLACK.
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.WHITE);
        bitmap.setPixel(1, 0, Color.BLACK);
        BufferedImage png = ImageIO.read(new File(activity.saveImage(bitmap, "citizen")));
        assertEquals(0, png.getRGB(0, 0) >>> 24);
        assertEquals(Color.BLACK, png.getRGB(1, 0));
    }

    @Test
    public void mayorSignsAloneToApprove() {
        loginAs("4");
        // Menu nayok hides the citizen pad and shows logged-in user 4's name on the staff pad.
        SignatureActivity activity = start(SignatureActivity.class, new Intent().putExtra("fullname", "บุญมี ใจดี")
                .putExtra("uploadKey", "mat-1").putExtra("cid", "material").putExtra("menu", "nayok"));
        assertEquals(View.GONE, activity.findViewById(R.id.ln_citizen).getVisibility());
        assertEquals("ประเสริฐ มั่นคง", ((TextView) activity.findViewById(R.id.tv_admin_name)).getText().toString());
        draw(activity.findViewById(R.id.sign_admin_view));
        // Clearing and then drawing again checks that the pad still takes ink after
        // btn_clear_admin.
        activity.findViewById(R.id.btn_clear_admin).performClick();
        draw(activity.findViewById(R.id.sign_admin_view));
        activity.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> !stored("mat-1", "sign_nayok").isEmpty());
        // The mayor's signature sets sign to "1" and the status to 3.
        assertEquals("1", stored("mat-1", "sign"));
        assertEquals("3", stored("mat-1", "status"));
    }

    @Test
    public void staffProposesApprovalAndTakesTheMaterialBack() {
        loginAs("2");
        // approve_admin "1" submits without any stroke drawn, and the record still gets
        // sign_admin_approve and status 2.
        SignatureActivity approve = start(SignatureActivity.class, new Intent().putExtra("fullname", "บุญมี ใจดี")
                .putExtra("uploadKey", "mat-1").putExtra("cid", "material").putExtra("menu", "material").putExtra("approve_admin", "1"));
        assertEquals(View.GONE, approve.findViewById(R.id.ln_citizen).getVisibility());
        approve.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> !stored("mat-1", "sign_admin_approve").isEmpty());
        assertEquals("2", stored("mat-1", "status"));

        // Return mode with two signatures goes next then submit, again with no strokes, and stores
        // both return signatures and status 12.
        SignatureActivity back = start(SignatureActivity.class, new Intent().putExtra("fullname", "สมชาย ใจดี")
                .putExtra("uploadKey", "mat-4").putExtra("cid", "material").putExtra("menu", "returnStatus").putExtra("isTwoSign", "1"));
        back.findViewById(R.id.btn_next).performClick();
        back.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> !stored("mat-4", "sign_citizen_return").isEmpty() && !stored("mat-4", "sign_admin_return").isEmpty());
        assertEquals("12", stored("mat-4", "status"));
    }

    @Test
    public void offlineSigningWaitsForRetryAndAFailedUploadLetsTheUserTryAgain() {
        loginAs("4");
        NetworkInfo connected = goOffline();
        SignatureActivity activity = start(SignatureActivity.class, new Intent().putExtra("uploadKey", "mat-1")
                .putExtra("cid", "material").putExtra("menu", "nayok"));
        // Starting offline shows the status panel, and reconnecting then pressing retry hides it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_status).getVisibility());
        goOnline(connected);
        activity.findViewById(R.id.retry).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.show_status).getVisibility());

        // Stopping the server makes the upload fail. The progress dialog must appear at submit and
        // close afterwards, and the activity must stay open so the user can submit again.
        server.stop();
        draw(activity.findViewById(R.id.sign_admin_view));
        activity.findViewById(R.id.btn_submit).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        assertFalse(activity.isFinishing());
    }
}
