package com.cv.edocsbr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cv.edocsbr.app.webview.WebViewActivity;

import org.junit.Test;

public class HomeTest extends AppTest {

    @Test
    public void launcherOpensHomeWhichOpensWebLogin() {
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        started(splash, MainActivity.class);
        assertTrue(splash.isFinishing());

        MainActivity main = start(MainActivity.class);
        assertEquals("loginPage", started(main, WebViewActivity.class).getStringExtra("menu"));
    }

    @Test
    public void bannerSliderAndAnnouncementComeFromTheServer() {
        MainActivity main = start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.pager_hilight);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        TextView announce = main.findViewById(R.id.announce);
        waitFor(() -> announce.getText().length() > 0);
        assertEquals("เทศบาลเปิดให้ยื่นคำขอรับบริการผ่านแอปแล้ว ติดต่อสอบถามโทร 02-123-4567 ", announce.getText().toString());
    }
}
