/*
 * Drives EditProfileActivity against the stub server; open waits until the province spinner has an
 * adapter, which happens only once the province request has answered. The first test signs in as
 * user 1 and checks the prefilled form. It then changes gender, province, avatar, last name and
 * address and saves, and checks both the local User store and the server's seed row and uploaded
 * file. The other two tests cover validation that stops the send and a failed send that leaves the
 * local profile as it was.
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
import android.widget.Spinner;
import android.widget.TextView;

import com.cv.edocsbr.app.library.utils.User;
import com.cv.edocsbr.app.setting.EditProfileActivity;
import com.cv.edocsbr.stub.StubServer;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class EditProfileTest extends AppTest {

    private EditProfileActivity open() {
        EditProfileActivity activity = start(EditProfileActivity.class);
        Spinner province = activity.findViewById(R.id.spinner_province);
        // The spinner gets its adapter only when the province reply arrives, so this waits on the
        // network; the extra idle runs whatever the reply queued after that.
        waitFor(() -> province.getAdapter() != null);
        idle();
        return activity;
    }

    private static int background(View view) {
        // Returns the drawable resource id the view's background was inflated from, which tells
        // the selected gender circle from the normal one.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private JsonObject member() {
        // Looked up afresh on each call, so it reflects updates the server applied after the send.
        return server.first("users", u -> StubServer.str(u, "id").equals("1"));
    }

    @Test
    public void profileIsFilledFromTheUserAndSavedWithANewAvatar() throws Exception {
        loginAs("1");
        EditProfileActivity activity = open();
        Spinner province = activity.findViewById(R.id.spinner_province);
        assertEquals(5, province.getAdapter().getCount());
        assertEquals("กรุงเทพมหานคร", province.getSelectedItem());
        assertEquals(View.GONE, activity.findViewById(R.id.position).getVisibility());
        assertEquals("สมชาย", ((EditText) activity.findViewById(R.id.first_name)).getText().toString());
        assertEquals(R.drawable.ps_bg_circle_selected, background(activity.findViewById(R.id.male)));
        activity.findViewById(R.id.female).performClick();
        assertEquals(R.drawable.ps_bg_circle_selected, background(activity.findViewById(R.id.female)));
        assertEquals(R.drawable.ps_bg_circle_normal, background(activity.findViewById(R.id.male)));
        // Selecting position 2 stores the province as the string "2", both locally and on the
        // server, as checked after saving.
        province.setSelection(2);
        idle();

        activity.findViewById(R.id.choose_img).performClick();
        Intent pick = started(activity, AlbumSelectActivity.class);
        // The album picker is asked for at most one image.
        assertEquals(1, pick.getIntExtra("limit", 0));
        // an extension the platform maps to no type is sent as image/jpeg
        File picture = File.createTempFile("avatar", ".avt");
        // Four bytes, so the file the server stores must also be exactly 4 bytes long.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(picture.getAbsolutePath()));
        // The result is delivered to onActivityResult the way the picker would return it, with a
        // one-image list under "images".
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));

        ((EditText) activity.findViewById(R.id.last_name)).setText("ใจงาม");
        ((EditText) activity.findViewById(R.id.address)).setText("99 ถนนเทศบาล 2");
        activity.findViewById(R.id.send_btn).performClick();
        // Polls until an AlertDialog shows, then checks its message text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals("แก้ไขข้อมูลเรียบร้อยแล้ว", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        User user = new User(context());
        // The full name is rebuilt from first and last name joined by one space.
        assertEquals("สมชาย ใจงาม", user.getUserFullname());
        assertEquals("female", user.getUserGender());
        assertEquals("2", user.getUserProvince());
        // The locally stored avatar is the picked file's path.
        assertEquals(picture.getAbsolutePath(), user.getUserAvatar());
        // The server's row may be updated after the dialog shows, so this waits again on the
        // stub's data.
        waitFor(() -> StubServer.str(member(), "fullname").equals("สมชาย ใจงาม"));
        assertEquals("2", StubServer.str(member(), "province"));
        assertEquals("female", StubServer.str(member(), "gender"));
        assertEquals("99 ถนนเทศบาล 2", StubServer.str(member(), "address"));
        // The stub keeps uploads by file name, and avatar_1 ties this one to user 1.
        assertEquals(4, server.files.get("avatar_1.png").length);
    }

    @Test
    public void firstNameAndProvinceAreRequired() {
        loginAs("1");
        // An empty stored province makes the spinner open on its placeholder entry.
        new User(context()).setUserProvince("");
        EditProfileActivity activity = open();
        EditText firstName = activity.findViewById(R.id.first_name);
        firstName.setText("");
        activity.findViewById(R.id.send_btn).performClick();
        // The send stops before any request: the field gets the required error and takes focus,
        // and the name on the server stays unchanged.
        assertEquals(activity.getString(R.string.error_field_required), firstName.getError().toString());
        Spinner province = activity.findViewById(R.id.spinner_province);
        assertEquals(" ------ เลือกรุ่น ------ ", ((TextView) province.getSelectedView()).getText().toString());
        assertTrue(firstName.hasFocus());
        assertEquals("สมชาย ใจดี", StubServer.str(member(), "fullname"));

        // With the server down the province list cannot load, and a click on send then shows no
        // dialog at all.
        server.stop();
        EditProfileActivity noProvinces = start(EditProfileActivity.class);
        noProvinces.findViewById(R.id.send_btn).performClick();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void aFailedUpdateKeepsTheLocalProfileAndSaysSo() {
        loginAs("1");
        EditProfileActivity activity = open();
        ((EditText) activity.findViewById(R.id.last_name)).setText("ใจงาม");
        // The server is stopped only after the form has loaded, so only the save request fails.
        server.stop();
        activity.findViewById(R.id.send_btn).performClick();
        // The failure shows as a toast, the local name keeps its earlier value, and the last
        // dialog shown is no longer showing.
        waitFor(() -> "แก้ไขข้อมูลไม่สำเร็จ กรุณาลองใหม่อีกครั้ง".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("สมชาย ใจดี", new User(context()).getUserFullname());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
