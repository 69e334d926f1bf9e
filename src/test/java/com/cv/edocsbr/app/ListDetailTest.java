/*
 * Drives ListDetailActivity under Robolectric against the stub server and checks what each
 * logged-in user sees for a request and what the screen writes back. Every test logs in a fixture
 * user and opens a request through detail, which waits until the full-name field is filled so the
 * screen's data has arrived. It then reads visibility and text through the small helpers, or
 * clicks buttons. Writes are checked by reading the request row back from the stub server with
 * stored, and navigation by the intent the activity started. Dates are shown in the Buddhist Era,
 * so a Gregorian year appears as that year plus 543.
 */
package com.cv.edocsbr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cv.edocsbr.app.admin.ListActivity;
import com.cv.edocsbr.app.admin.ListDetailActivity;
import com.cv.edocsbr.app.admin.SignatureActivity;
import com.cv.edocsbr.app.library.dialog.DialogShowImage;
import com.cv.edocsbr.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class ListDetailTest extends AppTest {

    /**
     * Opens the detail screen for request id and category cid with an empty sign extra, and
     * returns only once tv_fullname has text. Assertions made earlier would read the layout's
     * blank defaults instead of the loaded request.
     */
    private ListDetailActivity detail(String id, String cid) {
        ListDetailActivity activity = start(ListDetailActivity.class,
                new Intent().putExtra("id", id).putExtra("cid", cid).putExtra("sign", ""));
        TextView name = activity.findViewById(R.id.tv_fullname);
        waitFor(() -> name.getText().length() > 0);
        return activity;
    }

    /**
     * The status spinner's adapter is set asynchronously, so a test that reads or changes its
     * selection must first wait for a non-null adapter. It then drains the main looper so the
     * selection handling has run.
     */
    private static void waitForSpinner(ListDetailActivity activity) {
        Spinner spinner = activity.findViewById(R.id.spinner_status);
        waitFor(() -> spinner.getAdapter() != null);
        idle();
    }

    private static int shown(ListDetailActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String text(ListDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Finds the stubbed request whose id matches and returns one of its string fields. It reads
     * the server's state, so it shows what the activity actually sent, not what it displays.
     */
    private String stored(String id, String key) {
        return StubServer.str(server.first("requests", r -> StubServer.str(r, "id").equals(id)), key);
    }

    @Test
    public void memberAsksToReturnADeliveredMaterial() {
        loginAs("1");
        ListDetailActivity activity = detail("3", "material");
        assertEquals(View.VISIBLE, shown(activity, R.id.member_block));
        assertEquals(View.GONE, shown(activity, R.id.admin_block));
        assertEquals(View.GONE, shown(activity, R.id.printBtn));
        assertEquals("ส่งมอบเรียบร้อยแล้ว", text(activity, R.id.tv_member_status));
        assertEquals("5 ธ.ค. 69", text(activity, R.id.tv_member_send_date));
        assertEquals(View.VISIBLE, shown(activity, R.id.btn_return));
        // Clicking return must finish the screen, store status 11 on request 3 and open the list
        // in single mode. isFinishing is awaited because the update completes off the main thread.
        activity.findViewById(R.id.btn_return).performClick();
        waitFor(activity::isFinishing);
        assertEquals("11", stored("3", "status"));
        assertEquals("single", started(activity, ListActivity.class).getStringExtra("mode"));
    }

    @Test
    public void memberSeesCitizenNamesAndTheReturnState() {
        loginAs("1");
        assertEquals("รออนุมัติ", text(detail("5", "physical"), R.id.tv_member_status));
        ListDetailActivity returned = detail("4", "material");
        assertEquals("ส่งมอบเรียบร้อย", text(returned, R.id.tv_member_status));
        assertEquals(View.VISIBLE, shown(returned, R.id.returnStatusView));
        assertEquals("รอรับคืน", text(returned, R.id.tv_return_status));
        assertEquals("1 ธ.ค. 69", text(returned, R.id.tv_return_date2));
        assertEquals(View.GONE, shown(returned, R.id.btn_return));
        // The return button stays hidden for request 4, which already shows a return status, and
        // for request 1; only the delivered request 3 offered it above.
        assertEquals(View.GONE, shown(detail("1", "material"), R.id.btn_return));
        ListDetailActivity delivering = detail("2", "material");
        assertEquals(delivering.getString(R.string.wait_admin), text(delivering, R.id.tv_member_return_date));
    }

    @Test
    public void adminSeesADeliveredMaterialWithItsSignaturesAndPrintsTheForm() {
        loginAs("2");
        ListDetailActivity activity = detail("3", "material");
        assertEquals(View.VISIBLE, shown(activity, R.id.admin_block));
        assertEquals(View.VISIBLE, shown(activity, R.id.tv_status));
        assertEquals("ส่งมอบเรียบร้อยแล้ว", text(activity, R.id.tv_status));
        assertEquals("รอรับคืน", text(activity, R.id.tv_status_return));
        assertEquals(View.VISIBLE, shown(activity, R.id.ln_sign_block));
        assertEquals(View.GONE, shown(activity, R.id.status_spinner_block));
        assertEquals(View.GONE, shown(activity, R.id.btn_submit));

        // Tapping the citizen signature opens a dialog whose dateText shows the date as
        // day-month-Buddhist-year: 05-12-2569 is 5 December 2026, since 2026 + 543 = 2569.
        activity.findViewById(R.id.tv_sign_citizen).performClick();
        assertEquals("05-12-2569", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dateText)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_close).performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.printBtn).performClick();
        // The print URL's id parameter joins the request id and the category with an underscore,
        // so request 3 in material gives 3_material.
        assertEquals(server.baseUrl() + "material/printForm?id=3_material", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void mayorApprovesOrOnlySeesTheStatus() {
        loginAs("4");
        ListDetailActivity ambulance = detail("7", "ambulance");
        // For user 4 the ambulance request shows the nayok status block, with both the submit and
        // approval-sign buttons hidden.
        assertEquals(View.VISIBLE, shown(ambulance, R.id.nayok_block_status));
        assertEquals("อนุมัติ", text(ambulance, R.id.tv_nayok_status));
        assertEquals(View.GONE, shown(ambulance, R.id.btn_submit));
        assertEquals(View.GONE, shown(ambulance, R.id.btn_sign_approve));
        // The car date keeps the day-month-year order with the Buddhist year and adds a 24-hour
        // time.
        assertEquals("18-12-2569 08:30", text(ambulance, R.id.tv_car_date));

        ListDetailActivity material = detail("1", "material");
        assertEquals(View.GONE, shown(material, R.id.statusView));
        assertEquals(View.VISIBLE, shown(material, R.id.btn_sign_approve));
        // The approval-sign button opens SignatureActivity with menu nayok and, for material
        // request 1, the upload key mat-1.
        material.findViewById(R.id.btn_sign_approve).performClick();
        Intent sign = started(material, SignatureActivity.class);
        assertEquals("nayok", sign.getStringExtra("menu"));
        assertEquals("mat-1", sign.getStringExtra("uploadKey"));

        ListDetailActivity proposed = detail("5", "physical");
        // Waiting for the spinner first makes sure the asynchronous load has finished, so the
        // hidden admin approval button is not just a screen that is still loading.
        waitForSpinner(proposed);
        assertFalse(proposed.findViewById(R.id.btn_sign_approve_admin).isShown());
    }

    @Test
    public void adminChangesStatusAndSendDateInBuddhistEra() {
        loginAs("2");
        ListDetailActivity activity = detail("2", "material");
        assertEquals("20 ธ.ค. 69", text(activity, R.id.tv_send_date));
        waitForSpinner(activity);
        Spinner spinner = activity.findViewById(R.id.spinner_status);
        // This material request offers nine statuses. Selecting position 4 must change the
        // selected label and reveal the send-date row.
        assertEquals(9, spinner.getAdapter().getCount());
        assertEquals("นัดวันส่งมอบ", spinner.getSelectedItem());
        spinner.setSelection(4);
        idle();
        assertEquals("นัดวันส่งคืน", spinner.getSelectedItem());
        assertEquals(View.VISIBLE, shown(activity, R.id.ln_send_date));

        activity.findViewById(R.id.choose_send_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so year 2026, month 11 and day 20 are 20 December
        // 2026, the Gregorian form of the displayed 20 ธ.ค. 69.
        assertEquals(2026, picker.getDatePicker().getYear());
        assertEquals(11, picker.getDatePicker().getMonth());
        assertEquals(20, picker.getDatePicker().getDayOfMonth());
        // Picking 7 January 2027 must show 7 ม.ค. 70, the last two digits of 2027 + 543 = 2570,
        // and is later stored as 07-01-2570.
        picker.updateDate(2027, 0, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("7 ม.ค. 70", text(activity, R.id.tv_send_date));

        // Submitting writes status 8, the new send date in day-month-Buddhist-year form and an
        // empty return date, then finishes and opens the list.
        activity.findViewById(R.id.btn_submit).performClick();
        waitFor(activity::isFinishing);
        assertEquals("8", stored("2", "status"));
        assertEquals("07-01-2570", stored("2", "send_date"));
        assertEquals("", stored("2", "return_date"));
        started(activity, ListActivity.class);
    }

    @Test
    public void emptyDatesStartAtTodayAndImagesOpenLarge() {
        loginAs("2");
        ListDetailActivity activity = detail("1", "material");
        Calendar now = Calendar.getInstance();
        String[] months = {"ม.ค.", "ก.พ.", "มี.ค.", "เม.ย.", "พ.ค.", "มิ.ย.", "ก.ค.", "ส.ค.", "ก.ย.", "ต.ค.", "พ.ย.", "ธ.ค."};
        // With no stored send date the field shows today. The month abbreviation comes from the
        // array indexed by Calendar.MONTH, and the year is the last two digits of the Buddhist
        // year: 2026 becomes 2569, and substring(2) keeps 69.
        assertEquals(now.get(Calendar.DATE) + " " + months[now.get(Calendar.MONTH)] + " " + ("" + (now.get(Calendar.YEAR) + 543)).substring(2),
                text(activity, R.id.tv_send_date));
        activity.findViewById(R.id.idCardImg).performClick();
        idle();
        // The image dialog is a DialogShowImage added under an empty tag, so it is looked up by
        // that tag. After close the lookup returns null, which shows the fragment was removed
        // rather than just hidden.
        DialogFragment image = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        assertTrue(image instanceof DialogShowImage);
        // The img argument is the server's base URL followed by the file path of the stored
        // ID-card image.
        assertEquals(server.baseUrl() + "files/idcard.png", image.getArguments().getString("img"));
        image.getDialog().findViewById(R.id.dg_close).performClick();
        idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(""));
    }
}
