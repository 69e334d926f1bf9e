/*
 * Runs Robolectric tests that drive the app's web screens against the server held by AppTest. Each
 * test starts an activity with the extras the app itself would send. It then reads, through
 * Robolectric shadows, what the WebView loaded, which activity was started or what was shown.
 * Login, network state and the base URL come from AppTest helpers, so each test sets them before
 * starting the screen it checks. A reflective helper reads private scanner state to show that the
 * camera follows the screen's lifecycle.
 */
package com.cv.edocsbr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.cv.edocsbr.app.admin.ListReportActivity;
import com.cv.edocsbr.app.scan_qr.DetailQrActivity;
import com.cv.edocsbr.app.scan_qr.ScanQrActivity;
import com.cv.edocsbr.app.webview.WebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;

import java.lang.reflect.Field;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebViewTest extends AppTest {

    /**
     * Starts the screen for one menu and returns the shadow of its WebView, so a caller can read
     * from getLastLoadedUrl the URL that menu chose.
     */
    private ShadowWebView web(String menu) {
        WebViewActivity activity = start(WebViewActivity.class, new Intent().putExtra("menu", menu));
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    @Test
    public void eachMenuOpensItsPageThroughLoginOrLogout() {
        // Logged out, every menu goes through the logout call with its page as the redirect
        // target. loginPage targets the bare base URL, and register targets the register page with
        // its secret_key.
        String base = server.baseUrl();
        assertEquals(base + "app_api_v1/logout?redirect=" + base, web("loginPage").getLastLoadedUrl());
        assertEquals(base + "app_api_v1/logout?redirect=" + base + "register?secret_key=YOUR_SECRET_KEY", web("register").getLastLoadedUrl());

        // After loginAs("1") the same menus go through the authentication call carrying token-1,
        // and loginPage now targets frontpage rather than the site root.
        loginAs("1");
        String login = base + "app_api_v1/authentication?authen_token=token-1&redirect=" + base;
        assertEquals(login + "frontpage", web("loginPage").getLastLoadedUrl());
        assertEquals(login + "patient/serviceAmbulance?secret_key=YOUR_SECRET_KEY", web("serviceAmbulance").getLastLoadedUrl());
        assertEquals(login + "patient/servicePhysical?secret_key=YOUR_SECRET_KEY", web("servicePhysical").getLastLoadedUrl());
        assertEquals(login + "patient/serviceMaterial?secret_key=YOUR_SECRET_KEY", web("serviceMaterial").getLastLoadedUrl());
        assertEquals(login + "patient/addPatient?secret_key=YOUR_SECRET_KEY", web("addPatient").getLastLoadedUrl());
    }

    @Test
    public void titleBackAndDocumentLinks() {
        WebViewActivity activity = start(WebViewActivity.class, new Intent().putExtra("menu", "serviceMaterial"));
        assertEquals(activity.getString(R.string.title_material), ((TextView) activity.findViewById(R.id.title_menu)).getText().toString());
        WebView view = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(view);
        // A link to form.pdf is taken from the WebView (true) and handed to another app as a view
        // of that URL.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://host/doc/form.pdf"));
        assertEquals("http://host/doc/form.pdf", shadowOf(activity).getNextStartedActivity().getDataString());
        // The same file with ?v=2 after it is not handed out; the WebView loads it itself.
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://host/doc/form.pdf?v=2");
        assertEquals("http://host/doc/form.pdf?v=2", shadow.getLastLoadedUrl());
        // From here Robolectric throws ActivityNotFoundException for intents that resolve to no
        // activity; it is set after the pdf case so that start still went through.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://host/doc/form.docx");
        // No app is registered for the .docx, so the screen must catch the failed start and show
        // this toast; an uncaught failure would end the test.
        assertEquals("ไม่พบแอปสำหรับเปิดไฟล์นี้", ShadowToast.getTextOfLatestToast());
        // Back is passed to the page's webBack script instead of closing the screen; only the
        // title bar's back button finishes the activity.
        activity.onBackPressed();
        assertEquals("javascript:webBack()", shadow.getLastLoadedUrl());
        activity.findViewById(R.id.btn_ic_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsTheMessageUntilRetryFindsTheNetwork() {
        // goOffline returns the connected NetworkInfo, which goOnline later puts back.
        NetworkInfo connected = goOffline();
        WebViewActivity activity = start(WebViewActivity.class, new Intent().putExtra("menu", "loginPage"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_status).getVisibility());
        assertEquals(activity.getString(R.string.no_internet), ((TextView) activity.findViewById(R.id.text_status)).getText().toString());
        goOnline(connected);
        // Retry checks the network again: once online, the status panel goes and the page loads,
        // here through logout because no one has logged in.
        activity.findViewById(R.id.retry).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.show_status).getVisibility());
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl().contains("logout?redirect="));
    }

    @Test
    public void reportPageOpensDocumentsOutside() {
        NetworkInfo connected = goOffline();
        ActivityController<ListReportActivity> controller = Robolectric.buildActivity(ListReportActivity.class).setup();
        ListReportActivity report = controller.get();
        assertEquals(View.VISIBLE, report.findViewById(R.id.show_status).getVisibility());
        goOnline(connected);
        // The report screen has no retry button (asserted below), so it checks the network when it
        // resumes; this pause and resume is what brings its report page.
        controller.pause().resume();
        assertEquals(View.GONE, report.findViewById(R.id.show_status).getVisibility());
        WebView view = report.findViewById(R.id.web_view);
        assertEquals(server.baseUrl() + "report", shadowOf(view).getLastLoadedUrl());
        assertNull(report.findViewById(R.id.retry));
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://host/r/summary.docx");
        assertEquals(Intent.ACTION_VIEW, shadowOf(report).getNextStartedActivity().getAction());
    }

    /** The scanner's camera thread: set while the camera is started, null once it is stopped. */
    private static Object camera(ScanQrActivity scan) throws ReflectiveOperationException {
        // Both fields are private, so they are read by reflection; if either field is renamed, the
        // test fails with NoSuchFieldException.
        Field view = ScanQrActivity.class.getDeclaredField("zXingScannerView");
        view.setAccessible(true);
        Field thread = BarcodeScannerView.class.getDeclaredField("mCameraHandlerThread");
        thread.setAccessible(true);
        return thread.get(view.get(scan));
    }

    @Test
    public void scannedCodeOpensItsPage() throws Exception {
        loginAs("1");
        ActivityController<ScanQrActivity> controller = Robolectric.buildActivity(ScanQrActivity.class).setup();
        ScanQrActivity scan = controller.get();
        // the camera is released while the screen is away and started again when it comes back
        controller.pause().stop();
        assertNull(camera(scan));
        controller.restart().resume();
        assertNotNull(camera(scan));
        // A scan sends the user on to the web screen; the lifecycle round after it checks that
        // coming back still restarts the camera.
        scan.handleResult(new Result("serial=A1,code=77", null, null, BarcodeFormat.QR_CODE));
        controller.pause().stop().restart().resume();
        assertNotNull(camera(scan));
        Intent intent = started(scan, WebViewActivity.class);
        assertEquals("qr", intent.getStringExtra("menu"));
        assertEquals("serial=A1,code=77", intent.getStringExtra("rs_qr"));
        ShadowWebView qr = shadowOf((WebView) start(WebViewActivity.class, intent).findViewById(R.id.webView));
        // After display=block the scanned text comes encoded, its commas as %26 (an encoded &) and
        // its = signs as %3D. This keeps "serial=A1,code=77" inside the redirect value instead of
        // adding parameters to the authentication call.
        assertEquals(server.baseUrl() + "app_api_v1/authentication?authen_token=token-1&redirect=" + server.baseUrl()
                + "wbarcode?display=block%26serial%3DA1%26code%3D77", qr.getLastLoadedUrl());
        // DetailQrActivity loads its url extra exactly as given, with no logout or authentication
        // call in front.
        DetailQrActivity page = start(DetailQrActivity.class, new Intent().putExtra("url", server.baseUrl() + "wbarcode"));
        assertEquals(server.baseUrl() + "wbarcode", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void fileInputHandsThePhotoTakenThroughTheFileProviderToThePage() {
        // A camera app that resolves ACTION_IMAGE_CAPTURE, so the screen has a take-photo intent
        // to put in its chooser.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Shoot";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // as on a device, the public Pictures folder lies in the external storage folder
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        WebViewActivity activity = start(WebViewActivity.class, new Intent().putExtra("menu", "addPatient"));
        WebView view = activity.findViewById(R.id.webView);
        // A one-slot array, so the callback lambda can store the URIs it is given; handed[0] stays
        // null until the page gets its answer.
        Uri[][] handed = new Uri[1][];
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> handed[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });

        // The chooser's first initial intent is the camera one, told by EXTRA_OUTPUT to write into
        // a content URI of the app's FileProvider under pictures/.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent photo = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.cv.edocsbr.app.fileprovider/pictures/" + output.getLastPathSegment(), output.toString());
        // The camera answers OK with an empty intent, as a camera writing to EXTRA_OUTPUT may do.
        // The page must still get the photo the screen asked for, as a file: URI ending in the
        // same name.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertTrue(handed[0][0].toString().startsWith("file:/") && handed[0][0].toString().endsWith(output.getLastPathSegment()));
    }
}
