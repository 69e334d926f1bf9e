/*
 * Collects one or two hand-drawn signatures for a document and uploads each as a PNG to the
 * "add_sign" service. Launch extras decide which panels appear and which signature types are sent.
 * The default case shows the citizen panel and then the admin panel. The nayok, physical and
 * ambulance menus, or approve_admin "1", show only the admin panel. Setup waits for a connectivity
 * check; init then wires the canvases and buttons, and submit runs each signature through
 * makeTransparent, saveImage and sendToApi. A shared count of pending uploads keeps the progress
 * dialog open until every reply arrives, and the last reply decides whether the app moves on to
 * ListActivity.
 */
package com.cv.edocsbr.app.admin

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout

import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.service.ConnectionServices
import com.cv.edocsbr.app.library.service.HttpService
import com.cv.edocsbr.app.library.utils.User
import com.kyanogen.signatureview.SignatureView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SignatureActivity : AppCompatActivity() {
    /**
     * Used only to ask whether a network connection exists before the signature panels are set up.
     */
    private val iService = ConnectionServices()


    /**
     * Subfolder created under the app's external files directory; each saved signature lands here
     * as a timestamped PNG.
     */
    private val IMAGE_DIRECTORY = "/signcv"


    private var header: View? = null

    private lateinit var loadingDialog: ProgressDialog
    private lateinit var user: User

    /**
     * Service function name passed to HttpService for every signature upload.
     */
    private val functionName = "add_sign"

    private lateinit var signCitizenView: SignatureView
    private lateinit var signAdminView: SignatureView
    private lateinit var pathCitizen: String
    private lateinit var pathAdmin: String
    private lateinit var bitmapCitizen: Bitmap
    private lateinit var bitmapAdmin: Bitmap
    /**
     * These launch values stay "" when their extra is absent, and they are sent unchanged as form
     * fields with each upload.
     */
    private var uploadKey = ""
    private var menu = ""
    private var approve_admin = ""
    /**
     * Filled from the "cid" extra; besides being uploaded, it picks the "menu" extra given to
     * ListActivity after a successful submit.
     */
    internal var cate = ""
    private var isTwoSign = ""
    // uploads still waiting for their reply; the screen moves on after the last one
    private var uploads = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        user = User(this)
        findViewById<ImageView>(R.id.btn_ic_back).setOnClickListener {
            finish()
        }

        // hasExtra being true means extras is non-null, so the !! calls below cannot fail on a
        // missing bundle.
        if (intent.hasExtra("fullname")) {
            findViewById<TextView>(R.id.tv_citizen_name).text = "( " + intent.extras!!.getString("fullname") + " )"
        }
        if (intent.hasExtra("uploadKey")) {
            uploadKey = intent.extras!!.getString("uploadKey")
        }
        if (intent.hasExtra("menu")) {
            menu = intent.extras!!.getString("menu")
        }
        if (intent.hasExtra("approve_admin")) {
            approve_admin = intent.extras!!.getString("approve_admin")
        }
        if (intent.hasExtra("cid")) {
            cate = intent.extras!!.getString("cid")
        }
        // The citizen title is set whenever this extra exists, whatever its value, while the
        // switch to the staff title in init happens only for "1".
        if (intent.hasExtra("isTwoSign")) {
            isTwoSign = intent.extras!!.getString("isTwoSign")
            findViewById<TextView>(R.id.title_menu).text = "เซ็นต์ชื่อ (สำหรับประชาชน)"
        }
        setup_progress()

        findViewById<TextView>(R.id.tv_admin_name).text = user.userFullname

        findViewById<Button>(R.id.retry).setOnClickListener { checkInternet() }
        // Nothing is bound until a connection is found; without one the status panel shows and the
        // retry button re-runs the check.
        checkInternetAlert()
    }

    private fun checkInternetAlert() {
        if (!iService.isInternetConnected(this)) {
            val txtStatus = resources.getString(R.string.no_internet)
            show_status(true, txtStatus)
        } else {
            init()
        }
    }

    /**
     * Retry path: when still offline it defers to checkInternetAlert, which shows the status
     * message again.
     */
    private fun checkInternet() {
        if (!iService.isInternetConnected(this)) {
            checkInternetAlert()
        } else {
            init()
        }
    }


    private fun show_status(is_show: Boolean, str: String = "") {

        if (is_show) {
            findViewById<LinearLayout>(R.id.show_status).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_status).text = str
        } else {
            findViewById<LinearLayout>(R.id.show_status).visibility = View.GONE
        }
    }

    /**
     * Can run more than once through retry; each run replaces the click listeners, so buttons do
     * not gain duplicate handlers.
     */
    private fun init() {
        show_status(false)
        signCitizenView = findViewById(R.id.sign_citizen_view)
        signAdminView = findViewById(R.id.sign_admin_view)

        findViewById<Button>(R.id.btn_clear_citizen).setOnClickListener {
            signCitizenView.clearCanvas()
        }

        // Moves from the citizen canvas to the admin canvas; the citizen drawing stays in its view
        // and is read later on submit.
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            findViewById<LinearLayout>(R.id.ln_citizen).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ln_admin).visibility = View.VISIBLE
            if (isTwoSign == "1") {
                findViewById<TextView>(R.id.title_menu).text = "เซ็นต์ชื่อ (สำหรับเจ้าหน้าที่)"
            }
        }

        findViewById<Button>(R.id.btn_clear_admin).setOnClickListener {
            signAdminView.clearCanvas()
        }
        // Each saveImage call also starts an upload, so this path sends one signature or, in the
        // default branch, two.
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            if (menu == "nayok") {
                bitmapAdmin = signAdminView.signatureBitmap
                pathAdmin = saveImage(bitmapAdmin,"nayok")
            }
            else if (menu == "physical" || menu == "ambulance") {
                bitmapAdmin = signAdminView.signatureBitmap
                pathAdmin = saveImage(bitmapAdmin,"admin_approve")
            }else{
                if(approve_admin == "1"){
                    //for admin_approve
                    bitmapAdmin = signAdminView.signatureBitmap
                    pathAdmin = saveImage(bitmapAdmin,"admin_approve")
                }else{
                    // Default case: the citizen signature is saved and uploaded first, then the
                    // admin one, giving two pending uploads.
                    bitmapCitizen = signCitizenView.signatureBitmap
                    pathCitizen = saveImage(bitmapCitizen,"citizen")

                    bitmapAdmin = signAdminView.signatureBitmap
                    pathAdmin = saveImage(bitmapAdmin,"admin")
                }
            }

        }
        Log.e("menuSign", menu)
        // Hides the citizen panel at start in the same cases where submit reads only the admin
        // canvas.
        if (menu == "nayok" || menu == "physical"  || menu == "ambulance") {
            findViewById<LinearLayout>(R.id.ln_citizen).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ln_admin).visibility = View.VISIBLE
        }else{
            if(approve_admin == "1"){
                findViewById<LinearLayout>(R.id.ln_citizen).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ln_admin).visibility = View.VISIBLE
            }
        }
    }


    /**
     * Returns the saved file's absolute path, or "" if writing the file threw an IOException.
     */
    fun saveImage(myBitmap: Bitmap,type:String): String {
        val bitmap = makeTransparent(myBitmap)


        val bytes = ByteArrayOutputStream()
        // PNG keeps the transparency added by makeTransparent; for this lossless format the
        // quality value 90 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, bytes)
        val signatureDirectory = File(
            getExternalFilesDir(null), IMAGE_DIRECTORY
        )
        if (!signatureDirectory.exists()) {
            signatureDirectory.mkdirs()
            Log.e("aaa", "aaa")
        }
        try {
            val cal = Calendar.getInstance()

            // The name is the current time in milliseconds, for example 1700000000000.png.
            val f = File(signatureDirectory, (cal.getTimeInMillis()).toString() + ".png")
            f.createNewFile()
            val fo = FileOutputStream(f)
            fo.write(bytes.toByteArray())
            MediaScannerConnection.scanFile(this, arrayOf(f.getPath()), arrayOf("image/png"), null)
            Log.e("TAG", "File Saved::--->" + f.getAbsolutePath())
            val path = f.absolutePath
            val fileType = getMimeType(path)
            // The upload is queued here, before the stream is closed, and runs on a background
            // thread.
            sendToApi(MediaType.parse(fileType), f,type)
            fo.close()
            return f.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return ""
    }

    // Copies the signature and turns its white pixels transparent
    private fun makeTransparent(bit: Bitmap): Bitmap {
        val width = bit.width
        val height = bit.height
        // ARGB_8888 gives every pixel an alpha channel, which the source bitmap may not have.
        val myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val allpixels = IntArray(myBitmap.height * myBitmap.width)
        bit.getPixels(allpixels, 0, myBitmap.width, 0, 0, myBitmap.width, myBitmap.height)
        myBitmap.setPixels(allpixels, 0, width, 0, 0, width, height)
        // Only pixels exactly equal to this colour are cleared; near-white anti-aliased edges of
        // the strokes keep their colour.
        val white = resources.getColor(R.color.white)
        for (i in 0 until myBitmap.height * myBitmap.width) {
            if (allpixels[i] == white) {
                // Color.alpha(0) evaluates to 0, so a matching pixel becomes 0x00000000, fully
                // transparent.
                allpixels[i] = Color.alpha(0)
            }
        }

        // This second write replaces the copy made above with the edited pixel array.
        myBitmap.setPixels(allpixels, 0, myBitmap.width, 0, 0, myBitmap.width, myBitmap.height)

        return myBitmap
    }

    private fun sendToApi(mediaType: MediaType?, f: File,type:String) {
        showProgress(true)
        // Counts pending replies: in the two-signature case it goes 0 to 1 to 2, the first reply
        // brings it to 1 and returns early, and the second brings it to 0 and continues.
        uploads++
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        body.addFormDataPart("img", f.name, RequestBody.create(mediaType, f))
        body.addFormDataPart("subject", f.name)
        body.addFormDataPart("uploadKey", uploadKey)
        body.addFormDataPart("type", type)
        body.addFormDataPart("uid", user.userId)
        body.addFormDataPart("menu", menu)
        body.addFormDataPart("approve_admin", approve_admin)
        body.addFormDataPart("cid", cate)
        Log.e("subject", f.name.toString())
        Log.e("uploadKey", uploadKey)
        Log.e("type", type)
        Log.e("uid", user.userId)
        Log.e("menu", menu)
        Log.e("approve_admin", approve_admin)
        Log.e("cid", cate)
        val requestBody = body.build()
        // The second argument is passed as an empty string for every upload.
        val httpService = HttpService(functionName, "")
        doAsync {
            val result = httpService.executeMultiType(requestBody)
            uiThread {
                Log.e("resultresult", result)
                // Once the last upload has answered, the dialog closes. Navigation happens only for
                // a non-empty result other than "[]"; otherwise the user stays here and may submit
                // again.
                if (--uploads > 0) return@uiThread
                showProgress(false)
                if (result.isNotEmpty()) {
                    if (result != "[]") {
                        val intent = Intent(this@SignatureActivity, ListActivity::class.java)
                        // Compares the "cid" value, not menu; any other value, including "", opens
                        // the material list.
                        if(cate.equals("ambulance")){
                            intent.putExtra("menu", "ambulance")
                        }else if(cate.equals("physical")){
                            intent.putExtra("menu", "physical")
                        }else {
                            intent.putExtra("menu", "material")
                        }
                        startActivity(intent)
                        // Closes this screen and the activities below it in the task with the same
                        // affinity, so back does not return to the signature flow.
                        finishAffinity()

                    }
                }
            }
        }
    }


    /**
     * Built once in onCreate because showProgress relies on this lateinit dialog; it cannot be
     * cancelled by the user while an upload is pending.
     */
    private fun setup_progress() {
        loadingDialog = ProgressDialog(this)
        loadingDialog.setCancelable(false)
        loadingDialog.setMessage("กรุณารอสักครู่... ")
        loadingDialog.setIndeterminate(true)
    }


    internal fun showProgress(boo: Boolean) {
        if (boo) {
            loadingDialog.show()
        } else {
            loadingDialog.dismiss()
        }
    }

    /**
     * Falls back to image/jpeg when no extension can be read from the path; for the .png files
     * written here the lookup is done with "png".
     */
    private fun getMimeType(url: String): String {
        var type = "image/jpeg"
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            if (extension != ""  ) {
                val mime = MimeTypeMap.getSingleton()
                type = mime.getMimeTypeFromExtension(extension).toString()
            }
        }
        return type
    }

    /**
     * Finishing here closes the screen even while an upload is pending; its reply still runs on
     * the UI thread.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
