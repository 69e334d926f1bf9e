/*
 * Hosts a single WebView whose start page is chosen by the "menu" extra of the launching intent,
 * with an optional "rs_qr" extra for the QR flow. onCreate sets the title and checks connectivity.
 * init is reached either directly or through the retry button once the network is back; it builds
 * a URL that routes logged-in users through an authentication endpoint carrying their token and
 * everyone else through a logout endpoint, then installs the WebView clients and starts the load.
 * The chrome client's file chooser keeps the page's callback in mFilePathCallback and, when a
 * camera app exists, a photo path in mCameraPhotoPath; onActivityResult later hands the chosen or
 * captured URI to that callback and clears it. Back presses are passed to the page's own script.
 */
package com.cv.edocsbr.app.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.drawerlayout.widget.DrawerLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.helper.WebAppInterface
import com.cv.edocsbr.app.library.module.CustomNavigationBottom
import com.cv.edocsbr.app.library.service.BaseURL
import com.cv.edocsbr.app.library.service.ConnectionServices
import com.cv.edocsbr.app.library.utils.User
import com.facebook.login.LoginManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date

class WebViewActivity : AppCompatActivity() {
    /**
     * Read only by checkLogin and setLogInNav, and always through ?. calls, so while it is null
     * those header updates do nothing.
     */
    internal var header: View? = null
    private val iService = ConnectionServices()

    internal var maxRows = 10

    internal var isLoadMore = false
    private var start = 0

    internal var json: String = ""
    internal var gsobj = GsonObject()
    internal var gson = Gson()
    internal lateinit var user: User
    private lateinit var loadingDialog: ProgressDialog
    private lateinit var alist: ArrayList<String>

    private var totalItemCount: Int = 0
    private var visibleItemCount: Int = 0

    var pastVisiblesItems: Int = 0

    /**
     * Holds the "file:"-prefixed absolute path of the temp image made for the camera;
     * onActivityResult falls back to it when the result carries no data URI.
     */
    private var mCameraPhotoPath: String? = null
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Holds the page's pending chooser callback from onShowFileChooser until onActivityResult
     * answers it. It is cleared after each answer, so every callback gets exactly one value.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Request code passed to startActivityForResult for the chooser and matched again in
     * onActivityResult.
     */
    private val INPUT_FILE_REQUEST_CODE = 1
    private val FILECHOOSER_RESULTCODE = 1
    private var dataString: String? = ""

    /**
     * Selects both the title and the start URL. It stays empty when there are no extras; then no
     * title is set and init loads an empty URL.
     */
    private var menu: String = ""

    private var editId: String = ""

    /**
     * Comma-separated scan result, used only when menu is "qr".
     */
    private var rs_qr: String = ""

    @SuppressLint("ObsoleteSdkInt")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // On API 21 and above the page's multi-URI callback is answered. Results with another
        // request code, or arriving with no pending callback, go to the superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // >= 5.0
            if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, data)
                return
            }
            var results: Array<Uri>? = null
            // a cancelled request hands null back to the page
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        // A stored path such as "file:/…/Pictures/JPEG_<stamp>_<n>.jpg" parses to
                        // a file URI for the page.
                        results = arrayOf(Uri.parse(mCameraPhotoPath))
                    }
                } else {
                    // a camera may answer with an empty intent; the photo is then at mCameraPhotoPath
                    dataString = data.dataString ?: mCameraPhotoPath
                    if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    }
                }
            }
            // Always invoked, even with null, and then cleared, so the next onShowFileChooser
            // starts with no pending callback.
            mFilePathCallback!!.onReceiveValue(results)
            mFilePathCallback = null
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) { // <= 4.4
            if (requestCode != FILECHOOSER_RESULTCODE || mUploadMessage == null) {
                super.onActivityResult(requestCode, resultCode, data)
                return
            }
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage) {
                    return
                }
                mUploadMessage!!.onReceiveValue(null)
                mUploadMessage = null
            }
        }
    }

    /**
     * Order matters: the layout must be set before any findViewById, and menu and rs_qr must be
     * read before checkInternetAlert can reach init, which builds the URL from them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        // Locked closed, so the drawer cannot be swiped open on this screen.
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        user = User(this)

        if (intent.hasExtra("rs_qr")) {
            rs_qr = intent.extras!!.getString("rs_qr")!!
        }

        // Precondition: when extras exist they must include a "menu" string, because the !! throws
        // otherwise. For example, an intent carrying only "rs_qr" would crash here.
        if (intent.extras != null) {
            menu = intent.extras!!.getString("menu")!!
        }

        // Values that match no branch, including "qr", keep the layout's default title.
        if (menu == "register") {
            findViewById<TextView>(R.id.title_menu).text = "ลงทะเบียน"
        }

        if (menu == "serviceAmbulance") {
            findViewById<TextView>(R.id.title_menu).text = getString(R.string.title_ambulance)
        }

        if (menu == "servicePhysical") {
            findViewById<TextView>(R.id.title_menu).text = getString(R.string.title_physical)
        }

        if (menu == "serviceMaterial") {
            findViewById<TextView>(R.id.title_menu).text = getString(R.string.title_material)
        }

        if (menu == "addPatient") {
            findViewById<TextView>(R.id.title_menu).text = getString(R.string.add_patient)
        }

        if (menu == "loginPage") {
            findViewById<TextView>(R.id.title_menu).text = getString(R.string.loginPage)
        }

        // The on-screen back icon closes the activity directly, unlike the system back press,
        // which goes to the page script.
        findViewById<ImageView>(R.id.btn_ic_back).setOnClickListener {
            finish()
        }

        // Retry re-runs the connectivity check; on success init rebuilds the URL and reloads the
        // page.
        findViewById<Button>(R.id.retry).setOnClickListener {
            checkInternet()
        }

        checkInternetAlert()
    }

    /**
     * Public and taking a View, which is the shape an XML onClick handler needs; only the clicked
     * view's id is passed on.
     */
    fun customClickBottom(v: View) {
        CustomNavigationBottom(this,v.id)
    }

    /**
     * Re-reads User each time so that a login or logout saved elsewhere is reflected, then shows
     * exactly one of the two header sections.
     */
    private fun checkLogin() {
        user = User(this)
        if (user.logInState) {
            header?.findViewById<LinearLayout>(R.id.not_login)?.visibility = View.GONE
            header?.findViewById<LinearLayout>(R.id.loged_in)?.visibility = View.VISIBLE
            setLogInNav()
        } else {
            header?.findViewById<LinearLayout>(R.id.not_login)?.visibility = View.VISIBLE
            header?.findViewById<LinearLayout>(R.id.loged_in)?.visibility = View.GONE
        }
    }

    private fun setLogInNav() {
        // DiskCacheStrategy.ALL caches both the downloaded avatar and its center-cropped result on
        // disk.
        Glide.with(this@WebViewActivity).load(user.userAvatar).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(header?.findViewById<CircleImageView>(R.id.avatar))

        header?.findViewById<TextView>(R.id.fullname)?.text = user.userFullname
    }

    /**
     * The Facebook session is ended only for "fb" logins, but stored user data is cleared for
     * every login type before the header is refreshed.
     */
    fun logout() {
        if (user.logInType == "fb"){
            LoginManager.getInstance().logOut()
        }
        user.clearUserData()
        checkLogin()
    }

    private fun checkInternetAlert() {
        if (!iService.isInternetConnected(this@WebViewActivity)) {
            show_status(true, resources.getString(R.string.no_internet))
        } else {
            init()
        }
    }

    /**
     * On failure this defers to checkInternetAlert, which checks connectivity a second time before
     * showing the status panel.
     */
    private fun checkInternet() {
        if (!iService.isInternetConnected(this@WebViewActivity)) {
            checkInternetAlert()
        } else {
            init()
        }
    }

    /**
     * str defaults to "" and is only used when the panel is shown.
     */
    private fun show_status(is_show: Boolean, str: String = "") {
        if (is_show) {
            findViewById<LinearLayout>(R.id.show_status).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_status).text = str
        } else {
            findViewById<LinearLayout>(R.id.show_status).visibility = View.GONE
        }

    }

    @SuppressLint("JavascriptInterface", "NewApi")
    private fun init() {
        show_status(false)
        var url: String = ""

        // Rebuilt on every call so that a retry picks up the current login state and token.
        user = User(this@WebViewActivity)

        // Logged-in users pass through authentication first, others through logout
        if (menu == "register") {
            // Every branch follows the same pattern and differs only in the path after baseurl;
            // loginPage goes to frontpage or the bare base URL, and qr goes to wbarcode.
            if (user.logInState) {
                url = (BaseURL().appURL + "authentication?authen_token=" + user.userAuthenToken + "&redirect=" + BaseURL().baseurl + "register?secret_key=YOUR_SECRET_KEY")
            } else {
                url = (BaseURL().appURL + "logout" + "?" + "redirect=" + BaseURL().baseurl + "register?secret_key=YOUR_SECRET_KEY")
            }
        } else if (menu == "serviceAmbulance") {
            if (user.logInState) {
                url = (BaseURL().appURL + "authentication?authen_token=" + user.userAuthenToken + "&redirect=" + BaseURL().baseurl + "patient/serviceAmbulance?secret_key=YOUR_SECRET_KEY")
            } else {
                url = (BaseURL().appURL + "logout" + "?" + "redirect=" + BaseURL().baseurl + "patient/serviceAmbulance?secret_key=YOUR_SECRET_KEY")
            }
        } else if (menu == "servicePhysical") {
            if (user.logInState) {
                url = (BaseURL().appURL + "authentication?authen_token=" + user.userAuthenToken + "&redirect=" + BaseURL().baseurl + "patient/servicePhysical?secret_key=YOUR_SECRET_KEY")
            } else {
                url = (BaseURL().appURL + "logout" + "?" + "redirect=" + BaseURL().baseurl + "patient/servicePhysical?secret_key=YOUR_SECRET_KEY")
            }
        } else if (menu == "serviceMaterial") {
            if (user.logInState) {
                url = (BaseURL().appURL + "authentication?authen_token=" + user.userAuthenToken + "&redirect=" + BaseURL().baseurl + "patient/serviceMaterial?secret_key=YOUR_SECRET_KEY")
            } else {
                url = (BaseURL().appURL + "logout" + "?" + "redirect=" + BaseURL().baseurl + "patient/serviceMaterial?secret_key=YOUR_SECRET_KEY")
            }
        } else if (menu == "addPatient") {
            if (user.logInState) {
                url = (BaseURL().appURL + "authentication?authen_token=" + user.userAuthenToken + "&redirect=" + BaseURL().baseurl + "patient/addPatient?secret_key=YOUR_SECRET_KEY")
            } else {
                url = (BaseURL().appURL + "logout" + "?" + "redirect=" + BaseURL().baseurl + "patient/addPatient?secret_key=YOUR_SECRET_KEY")
            }
        } else if (menu == "loginPage") {
            Log.e("user.logInState", "logInState : " + user.logInState.toString())
            if (user.logInState) {
                url = (BaseURL().appURL + "authentication?authen_token=" + user.userAuthenToken + "&redirect=" + BaseURL().baseurl + "frontpage")
            } else {
                url = (BaseURL().appURL + "logout" + "?" + "redirect=" + BaseURL().baseurl)
            }
        } else if (menu == "qr") {
            Log.e("rs_qr", "rs_qr : " + rs_qr.toString())

            if (user.logInState) {

                // the scanned values are comma separated; turn them into an encoded query string
                val rs_url = "wbarcode?display=block" + URLEncoder.encode("&" + rs_qr.replace(",", "&"), "UTF-8")

                Log.e("rs_qr", "aaa")
                url = (BaseURL().appURL + "authentication?authen_token=" + user.userAuthenToken + "&redirect=" + BaseURL().baseurl + rs_url)
            } else {
                Log.e("rs_qr", "bbb")
                url = (BaseURL().appURL + "logout" + "?" + "redirect=" + BaseURL().baseurl)
            }


        }

        // Installed before loadUrl, so redirects from the authentication or logout endpoint
        // already pass through this client.
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            // Returning true for every URL means this client handles all navigation itself, and
            // other URLs are reloaded in the same WebView. The suffix test is case-sensitive and
            // exact, so "a.PDF" or "a.pdf?x=1" stay in the WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Log.e("urlurlurl", url)
                // documents and images open in an outside viewer
                if (url.endsWith(".pdf") || url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".docx") || url.endsWith(".doc")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    try {
                        startActivity(intent);
                    } catch (e: ActivityNotFoundException) {
                        // Shown when no installed app can handle ACTION_VIEW for that URL.
                        Toast.makeText(this@WebViewActivity, "ไม่พบแอปสำหรับเปิดไฟล์นี้", Toast.LENGTH_LONG).show()
                    }
                } else {
                    findViewById<WebView>(R.id.webView).loadUrl(url);
                }
                return true;
            }

            // Runs the script "loggedInData" after every page load; the callback ignores the value
            // it returns.
            override fun onPageFinished(view: WebView, url: String) {
                view.evaluateJavascript("loggedInData", ValueCallback<String> {
                });
            }
        }

        findViewById<WebView>(R.id.webView).loadUrl(url)

        findViewById<WebView>(R.id.webView).getSettings().javaScriptEnabled = true;

        // File access is switched off, so pages in this WebView cannot read local files through
        // file URLs.
        findViewById<WebView>(R.id.webView).getSettings().allowFileAccess = false;

        findViewById<WebView>(R.id.webView).getSettings().setAllowFileAccessFromFileURLs(false);

        findViewById<WebView>(R.id.webView).getSettings().setAllowUniversalAccessFromFileURLs(false);

        // Passing true also removes the disk cache files, not just the in-memory cache.
        findViewById<WebView>(R.id.webView).clearCache(true);

        // Page scripts reach WebAppInterface as the global object "android".
        findViewById<WebView>(R.id.webView).addJavascriptInterface(WebAppInterface(this@WebViewActivity), "android")

        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                // make sure there is no existing message
                if (mFilePathCallback != null) {
                    // Answering an older callback with null closes that request before the new one
                    // replaces it.
                    mFilePathCallback!!.onReceiveValue(null)
                }
                mFilePathCallback = filePathCallback

                // The camera option is offered only if some app resolves ACTION_IMAGE_CAPTURE.
                var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                if (takePictureIntent!!.resolveActivity(packageManager) != null) {
                    //Create the file where the photo should go
                    var photoFile: File? = null
                    try {
                        photoFile = createImageFile()
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath)
                    } catch (ex: IOException) {
                        //Error ocurred while creating the File

                    }

                    //Continue only if the file was successfully created
                    if (photoFile != null) {
                        // The "file:" prefix lets Uri.parse in onActivityResult produce a file
                        // URI. The camera itself writes through a FileProvider content URI whose
                        // authority is the package name plus ".fileprovider"; getUriForFile throws
                        // if no provider with that authority is declared.
                        mCameraPhotoPath = "file:" + photoFile.absolutePath
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this@WebViewActivity, "$packageName.fileprovider", photoFile))
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    } else {
                        // If the file could not be created, the chooser offers only the gallery
                        // picker.
                        takePictureIntent = null
                    }
                }

                val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                // Limits the picker to openable images.
                contentSelectionIntent.type = "image/*"

                val intentArray: Array<Intent?>
                if (takePictureIntent != null) {
                    intentArray = arrayOf(takePictureIntent)
                } else {
                    // An empty array makes EXTRA_INITIAL_INTENTS add nothing to the chooser.
                    intentArray = arrayOfNulls(0)
                }

                val chooserIntent = Intent(Intent.ACTION_CHOOSER)
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
                // The chooser shows the gallery picker as its main target, with the camera listed
                // as an extra option.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

                // The result returns through onActivityResult with this request code.
                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE)

                return true
            }
        }

    }

    /**
     * Produces a name like "JPEG_<yyyyMMdd_HHmmss>_" followed by a suffix chosen by createTempFile
     * and ".jpg", in the public Pictures directory. An IOException propagates to
     * onShowFileChooser, which then treats it as having no camera.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {

        //Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }

    /**
     * Requires setupProgress to have run first; loadingDialog is lateinit, so otherwise this
     * throws UninitializedPropertyAccessException.
     */
    private fun showProgress(boo: Boolean) {
        if (boo) {
            loadingDialog.show()
        } else {
            loadingDialog.dismiss()
        }

    }

    /**
     * Not cancelable and indeterminate, so it can only be closed through showProgress(false).
     */
    private fun setupProgress() {
        loadingDialog = ProgressDialog(this)
        loadingDialog.setCancelable(false)
        loadingDialog.setMessage("กรุณารอสักครู่... ")
        loadingDialog.setIndeterminate(true)
    }

    /**
     * super is never called, so a back press never closes the activity on its own; the page's
     * webBack() script decides what happens.
     */
    override fun onBackPressed() {
        findViewById<WebView>(R.id.webView).loadUrl("javascript:webBack()")
    }

    fun subscribe() {
        // The topic name is the app's package name.
        FirebaseMessaging.getInstance().subscribeToTopic("com.cv.edocsbr.app")
    }

}
