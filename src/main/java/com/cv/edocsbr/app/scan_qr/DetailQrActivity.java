/*
 * Shows a web page whose address comes from the "url" extra of the starting intent, in a WebView
 * with JavaScript and pinch zoom turned on. Load errors appear as a short toast with their
 * description. Back opens the QR scanner screen again and then finishes this one.
 */
package com.cv.edocsbr.app.scan_qr;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cv.edocsbr.app.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class DetailQrActivity extends AppCompatActivity {

    private WebView webView;
    private ZXingScannerView zXingScannerView;

    private String token;
    private String fullurl;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_scan_qr);

        final DetailQrActivity activity = this;
        webView = findViewById(R.id.webview);

        // The starting intent must carry a "url" string extra, which is loaded as given.
        url = getIntent().getExtras().getString("url");
        fullurl = url;
        Log.e("fullurl",fullurl);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        // Scale 1 (percent) asks for the smallest zoom, so with the wide viewport the page opens
        // fitted to the screen width.
        webView.setInitialScale(1);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Uses the activity captured above, because `this` here refers to the anonymous
                // client.
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        });

        webView.loadUrl(fullurl);
    }

    @Override
    public void onBackPressed() {
        // Starts a new scanner screen, so back leads to scanning again and not to whatever screen
        // lies below in the stack.
        startActivity(new Intent(getApplication(), ScanQrActivity.class));
        super.onBackPressed();
    }
}
