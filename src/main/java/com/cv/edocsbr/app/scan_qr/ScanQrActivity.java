/*
 * Scans QR codes with the camera and passes each decoded text to WebViewActivity. init swaps the
 * inflated layout for a full-screen scanner view and registers this activity as its result
 * handler. Each scan stops the camera and opens WebViewActivity with the text and menu "qr". Back
 * opens WebViewActivity with menu "loginPage" instead.
 */
package com.cv.edocsbr.app.scan_qr;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.cv.edocsbr.app.R;
import com.cv.edocsbr.app.webview.WebViewActivity;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanQrActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler{

    private ZXingScannerView zXingScannerView;
    private static final int REQUEST_CAMERA_RESULT = 1;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr);

        // This lookup runs on the inflated layout before init replaces the content view.
        webView = findViewById(R.id.webview);

        init();
    }

    public void init(){
        zXingScannerView = new ZXingScannerView(getApplicationContext());
        // Replaces the layout set in onCreate, so the scanner view fills the whole screen.
        setContentView(zXingScannerView);
        // Registers this activity, so each decoded code arrives in handleResult.
        zXingScannerView.setResultHandler(this);
        zXingScannerView.startCamera();
    }

    @Override
    public void handleResult(Result result) {

        // Releases the camera before leaving; onRestart starts it again when the user comes back.
        zXingScannerView.stopCamera();
        setStatusIn(result);
    }

    public void setStatusIn(Result result) {

        Log.e("rs_qr", result.toString());
        // The decoded text is sent as the "rs_qr" extra.
        String rs_qr = result.toString();

        Intent intent = new Intent(getApplication(), WebViewActivity.class);
        intent.putExtra("rs_qr", rs_qr);
        // "menu" tells WebViewActivity which screen to show: "qr" after a scan here, "loginPage"
        // from back.
        intent.putExtra("menu", "qr");
        startActivity(intent);

    }

    // The camera is held only while the screen is visible: released when it stops, started again
    // when the user comes back to it.
    @Override
    protected void onStop() {
        zXingScannerView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        zXingScannerView.startCamera();
    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent(getApplication(), WebViewActivity.class);
        intent.putExtra("menu", "loginPage");
        startActivity(intent);

        // Releases the camera as this screen is left for the login page.
        zXingScannerView.stopCamera();
        super.onBackPressed();
    }

}
