/*
 * Checks the full-screen image viewers and how other screens open them. The three list viewers
 * take an images JSON array and a start position. The travel viewer either fetches an item's
 * images from the server by table and uploadkey or shows one URL. DetailActivity picks between
 * those two ways of opening the travel viewer. The last test checks that the image-type dialog
 * dismisses itself whichever button is pressed.
 */
package com.cv.edocsbr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.cv.edocsbr.app.main.DetailActivity;
import com.cv.edocsbr.app.main.FullscreenInternalActivity;

import org.junit.Test;

public class ViewerTest extends AppTest {

    /**
     * Three entries in the img-URL JSON shape the viewers read, so with position 1 the counter
     * starts at "2 / 3".
     */
    private static final String IMAGES = "[{\"img\":\"http://127.0.0.1/a.png\"},{\"img\":\"http://127.0.0.1/b.png\"},{\"img\":\"http://127.0.0.1/c.png\"}]";

    /**
     * page_image holds a 1-based "current / total" counter.
     */
    private static String counter(Activity activity) {
        return ((TextView) activity.findViewById(R.id.page_image)).getText().toString();
    }

    private static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.pager);
    }

    @Test
    public void viewersOfAnImagesListOpenAtThePositionAndCountPages() {
        // All three viewer classes share the same extras, page counter and back-button contract.
        for (Class<? extends Activity> type : java.util.Arrays.asList(FullScreenImage.class, FullscreenActivity.class, FullscreenInternalActivity.class)) {
            Activity viewer = start(type, new Intent().putExtra("images", IMAGES).putExtra("position", 1));
            assertEquals(3, pager(viewer).getAdapter().getCount());
            assertEquals(1, pager(viewer).getCurrentItem());
            assertEquals("2 / 3", counter(viewer));
            // Changing the page in code must update the counter to "3 / 3", so the counter follows
            // page changes and not only the first position.
            pager(viewer).setCurrentItem(2);
            assertEquals("3 / 3", counter(viewer));
            viewer.findViewById(R.id.action_back).performClick();
            assertTrue(viewer.isFinishing());
        }
    }

    @Test
    public void travelViewerLoadsTheItemsImagesOrShowsOne() {
        Activity many = start(com.cv.edocsbr.app.travel.FullscreenActivity.class,
                new Intent().putExtra("table", "gallery").putExtra("uploadkey", "gal-1").putExtra("position", 1));
        // With table and uploadkey the images come from the server, so the adapter is set only
        // after the response and the test waits for it.
        waitFor(() -> pager(many).getAdapter() != null);
        assertEquals(2, pager(many).getAdapter().getCount());
        assertEquals("2 / 2", counter(many));

        // one_img gives a single page and leaves the counter empty.
        Activity one = start(com.cv.edocsbr.app.travel.FullscreenActivity.class, new Intent().putExtra("one_img", "http://127.0.0.1/a.png"));
        assertEquals(1, pager(one).getAdapter().getCount());
        assertEquals("", counter(one));
    }

    @Test
    public void detailShowsTheItemAndPagesItsImagesIntoTheViewer() {
        // The item loads by id and fn_name, and the title extra goes straight into the header.
        DetailActivity detail = start(DetailActivity.class, new Intent().putExtra("id", 1).putExtra("fn_name", "newsDetail").putExtra("title", "ข่าวสาร"));
        TextView subject = detail.findViewById(R.id.tv_subject);
        waitFor(() -> subject.getText().length() > 0);
        assertEquals("เทศบาลเปิดรับคำขอยืมอุปกรณ์ผู้ป่วย", subject.getText().toString());
        assertEquals("ข่าวสาร", ((TextView) detail.findViewById(R.id.title_menu)).getText().toString());
        assertEquals("01-12-2569", ((TextView) detail.findViewById(R.id.tv_date)).getText().toString());
        ViewPager pager = pager(detail);
        assertEquals(2, pager.getAdapter().getCount());
        // An item with several images passes table and uploadkey so the viewer fetches them
        // itself. The single-image gallery item instead passes its file URL as one_img.
        pager.getChildAt(0).findViewById(R.id.imgDisplay).performClick();
        Intent viewer = started(detail, com.cv.edocsbr.app.travel.FullscreenActivity.class);
        assertEquals("news", viewer.getStringExtra("table"));
        assertEquals("news-1", viewer.getStringExtra("uploadkey"));

        DetailActivity single = start(DetailActivity.class, new Intent().putExtra("id", 2).putExtra("fn_name", "galleryDetail"));
        waitFor(() -> pager(single).getAdapter() != null);
        pager(single).getChildAt(0).findViewById(R.id.imgDisplay).performClick();
        assertEquals(server.baseUrl() + "files/gallery2.png",
                started(single, com.cv.edocsbr.app.travel.FullscreenActivity.class).getStringExtra("one_img"));
    }

    @Test
    public void imageTypeDialogClosesOnEveryChoice() {
        FragmentActivity host = start(FragmentActivity.class);
        // A new dialog is shown for each button. idle() after show lets the fragment transaction
        // commit so the tag lookup finds the dialog, and idle() after the click lets the dismissal
        // remove it.
        for (int button : new int[]{R.id.fileBtn, R.id.photoBtn, R.id.close}) {
            new DialogTypeImage(host, "").show(host.getSupportFragmentManager(), "type");
            idle();
            androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) host.getSupportFragmentManager().findFragmentByTag("type");
            dialog.getDialog().findViewById(button).performClick();
            idle();
            assertEquals(null, host.getSupportFragmentManager().findFragmentByTag("type"));
        }
    }
}
