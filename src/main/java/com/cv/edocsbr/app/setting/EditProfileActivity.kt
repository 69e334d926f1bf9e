/*
 * Lets the user edit their profile, pick one avatar image and a province, then posts everything as
 * a multipart form and saves the accepted values into User. onCreate creates User and calls
 * checkInternetAlert, which does all the wiring only when a connection is found: it fills the
 * fields, builds the image adapter sl, starts the province request and sets up the send button
 * together with its confirm dialog ad. A picked image goes from AlbumSelectActivity through
 * onActivityResult into sl, and upload later reads sl again to attach it. The send path runs
 * checkRequired, then upload, then the UploadCallback branch, which calls updateProfile only on
 * success. Several fields carry state from one step to the next: province_choose, gender,
 * avatar_file_path, sl, ad and dialog.
 */
package com.cv.edocsbr.app.setting

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.adapter.AttachAvatarAdapter
import com.cv.edocsbr.app.library.service.BaseURL
import com.cv.edocsbr.app.library.service.ConnectionServices
import com.cv.edocsbr.app.library.service.HttpService
import com.cv.edocsbr.app.library.service.JSArrayObject
import com.cv.edocsbr.app.library.utils.User
import com.darsh.multipleimageselect.activities.AlbumSelectActivity
import com.darsh.multipleimageselect.models.Image
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import kotlinx.android.synthetic.main.activity_edit_profile.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.jetbrains.anko.doAsync
import org.json.JSONException

class EditProfileActivity : AppCompatActivity() {
    private var gsobj = GsonObject()
    private var gson = Gson()
    private val iService = ConnectionServices()
    /**
     * Appended to BaseURL().appURL to form the URL that upload posts to.
     */
    private val functionName = "profileUpdate"

    // for spinner
    private var alistCate = ArrayList<String>()
    /**
     * catelist (labels) and cateid (ids) run in parallel, so spinner position i maps to cateid[i];
     * index 0 is a placeholder whose id is empty.
     */
    private var catelist = ArrayList<String>()
    private var cateid = ArrayList<String>()
    /**
     * Empty until a real province is chosen or restored, and checkRequired blocks sending while it
     * is empty.
     */
    private var province_choose = ""
    /**
     * Assigned only in upload; every branch of the upload callback dismisses it.
     */
    private lateinit var dialog : ProgressDialog

    private var check_date_choose = ""
    private var bd_year = 0
    private var bd_month = 0
    private var bd_day = 0
    private var tmp_year = 0
    private var tmp_month = 0
    private var tmp_day = 0
    /**
     * Overwritten from user.userGender in checkInternetAlert; the buttons only ever set "male" or
     * "female".
     */
    private var gender = "male"

    /**
     * Set in upload to the path of the last picked entry; if it stays empty, updateProfile keeps
     * the stored avatar.
     */
    private var avatar_file_path = ""

    // MultiImage
    private val REQUEST_GELERRY = 100
    /**
     * Created in checkInternetAlert; its dataToString is read as a JSON array of objects that
     * carry an "img" file path.
     */
    private lateinit var sl: AttachAvatarAdapter
    private lateinit var user: User
    /**
     * Built once in setupSendBtn and shown only after a successful update; its single button
     * closes the activity.
     */
    private lateinit var ad: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        user = User(this)
        Log.e("wit avatar",user.userAvatar)

        checkInternetAlert()

        // While offline this back-press handler stays in place; checkInternetAlert replaces it
        // with finish() when online.
        can_btn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                super@EditProfileActivity.onBackPressed()
            }
        })
    }

    private fun setSpinnerProvince(){
        //province
        val provinceObject = GsonObject()
        // The cmd value picks which list the categoryList request returns.
        provinceObject.cmd = "province"
        val parameter = gson.toJson(provinceObject)
        val httpService = HttpService("categoryList", parameter)
        doAsync(task = SpinnerProvinceTask(this, httpService))
    }

    fun updateSpinnerProvince(result : String){
        // Both lists are rebuilt on each result, so a repeated result does not append duplicates;
        // the placeholder goes in first so positions line up.
        catelist = ArrayList()
        cateid = ArrayList()
        catelist.add(" ------ จังหวัด ------ ")
        cateid.add("")
        // The !! throws if the result cannot be read as an array.
        alistCate =  JSArrayObject(result).JSObject!!
        // With an empty list the spinner gets no adapter and province_choose stays empty, so the
        // form cannot be sent.
        if (alistCate.size > 0) {
            spinner_province.visibility = View.VISIBLE
            for (i in alistCate) {
                // Each element is a JSON object string whose "subject" becomes the label and whose
                // "id" is kept for sending.
                val obj = JsonParser().parse(i) as JsonObject
                catelist.add(obj.get("subject").asString)
                cateid.add(obj.get("id").asString)
            }
            val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, catelist)
            spinner_province.adapter = adapter

            spinner_province.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {
                }
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // Picking the placeholder at position 0 gives an empty id, and checkRequired
                    // then rejects the form.
                    province_choose = cateid[position]
                }
            }

            //set default category
            if (user.userProvince != "") {
                // If the stored id is missing from the list, indexOf gives -1, yet the next line
                // still sets province_choose to the stored id.
                spinner_province.setSelection(cateid.indexOf(user.userProvince))
                province_choose = user.userProvince
            }
        }
    }

    //check internet
    private fun checkInternetAlert()
    {
        if(!iService.isInternetConnected(this)) {
            show_status(is_show = true, status = resources.getString(R.string.no_internet))

        }
        else {
            // Members have the position and government fields hidden, but upload still sends
            // whatever text they hold.
            if (user.userClass == "member") {
                position.visibility = View.GONE
                government.visibility = View.GONE
            }
            if (user.userChecked == "0") {
                tv_checked.visibility = View.VISIBLE
            }

            sl = AttachAvatarAdapter(this)
            choose_img.setOnClickListener {
                val intent = Intent(this, AlbumSelectActivity::class.java)
                // Limits the album picker to one image, because only one avatar is shown.
                intent.putExtra("limit", 1)
                startActivityForResult(intent, REQUEST_GELERRY)
            }

            // An empty avatar leaves the image view as the layout defines it.
            if(user.userAvatar != "") {
                Glide.with(this).load(user.userAvatar).centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(avatar_img)
            }

            // Set province
            setSpinnerProvince()

            // Set user info
            text_telephone.setText(user.userPhone)
            first_name.setText(user.userFname)
            last_name.setText(user.userLname)
            address.setText(user.userAddress)
            position.setText(user.userPosition)
            citizen_id.setText(user.userCitizenID)
            government.setText(user.userGovernment)

            // Gender
            gender = user.userGender
            // Any stored value other than "male" is drawn as female, but gender keeps the raw
            // value until a button is tapped.
            if(gender == "male") {
                female.setBackgroundResource(R.drawable.ps_bg_circle_normal)
                male.setBackgroundResource(R.drawable.ps_bg_circle_selected)
            } else {
                male.setBackgroundResource(R.drawable.ps_bg_circle_normal)
                female.setBackgroundResource(R.drawable.ps_bg_circle_selected)
            }
            male.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    gender = "male"
                    female.setBackgroundResource(R.drawable.ps_bg_circle_normal)
                    male.setBackgroundResource(R.drawable.ps_bg_circle_selected)
                }

            })
            female.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    gender = "female"
                    male.setBackgroundResource(R.drawable.ps_bg_circle_normal)
                    female.setBackgroundResource(R.drawable.ps_bg_circle_selected)
                }

            })

            can_btn.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    finish()
                }

            })

            //send btn
            setupSendBtn()
        }
    }

    override fun onActivityResult(requestcode: Int, resultcode: Int, intent: Intent?) {
        // Other request codes and cancelled picks are ignored, so the previous choice stays.
        if (resultcode == RESULT_OK && requestcode == REQUEST_GELERRY) {
            // Get a list of picked images
            val images = intent!!.getParcelableArrayListExtra<Image>("images")
            addImages(images)

        }
    }

    /**
     * After the new images go into sl, every entry is re-read and each existing file is loaded
     * into avatar_img, so the last existing entry is the one shown.
     */
    private fun addImages(al : ArrayList<Image>){
        sl.addDataArray(al)
        sl.dataToString

        val jsObject = JSArrayObject(sl.dataToString).JSObject!!
        for (i in 0 until jsObject.size) {
            val obj = JsonParser().parse(jsObject[i]) as JsonObject
            val filePath = obj.get("img").asString
            val file = File(filePath)
            Log.e("img " + i, filePath)

            // A missing file is only logged and nothing is shown for it.
            if (file.exists()) {
                Glide.with(this).load(filePath).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(avatar_img)
                Log.e("file_path", filePath)
            } else {
                Log.e("upload", "file not exist ")
            }
        }
    }

    private fun setupSendBtn() {

        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setMessage("แก้ไขข้อมูลเรียบร้อยแล้ว")
        builder.setNegativeButton("ตกลง",object :DialogInterface.OnClickListener{
            override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                finish()
            }

        })
        ad = builder.create()

        send_btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                checkRequired()
            }

        })

    }

    //check required field
    private fun checkRequired() {

        // Reset errors.
        first_name.error = null
        // Later checks overwrite focusView, so when both province and name are missing, focus goes
        // to first_name.
        var focusView: View? = null

        var cancel = false
        if (TextUtils.isEmpty(province_choose)) {
            // No row is shown while the province list has not loaded or came back empty.
            val errorText = spinner_province.selectedView as TextView?
            errorText?.error = ""
            errorText?.setTextColor(Color.RED)
            errorText?.text = " ------ เลือกรุ่น ------ "
            focusView = spinner_province
            cancel = true
        }
        if (TextUtils.isEmpty(first_name.text.toString())) {
            first_name.error = getString(R.string.error_field_required)
            focusView = first_name
            cancel = true
        }

        if (cancel) {
            // Safe from null because every branch that sets cancel also sets focusView.
            focusView!!.requestFocus()
        } else {
            upload()
        }
    }

    /**
     * Falls back to image/jpeg when the path has no extension or one the platform does not know.
     * For example, "/sdcard/a.png" gives "png" and then "image/png".
     */
    private fun getMimeType(url: String): String? {
        var type = "image/jpeg"
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null && extension != "") {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: type
        }
        return type
    }

    private fun upload() {
        // User is read again so that userId and logInState reflect current stored values.
        user = User(this)
        dialog = ProgressDialog.show(this, "",
                "กำลังส่งข้อมูล, กรุณารอสักครู่...", true)

        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)

        try {
            // Each entry in sl becomes a part named img0, img1 and so on; avatar_file_path is set
            // before the exists check, so it takes the last entry's path even if that file is
            // gone.
            val jsObject = JSArrayObject(sl.dataToString).JSObject!!
            for (i in 0 until jsObject.size) {
                val obj = JsonParser().parse(jsObject[i]) as JsonObject
                val filePath = obj.get("img").asString
                avatar_file_path = filePath

                val file = File(filePath)
                Log.e("img " + i, filePath)

                if (file.exists()) {
                        // getMimeType always returns a value, falling back to image/jpeg, so the
                        // !! holds.
                        val image = RequestBody.create(MediaType.parse(getMimeType(filePath)!!), file)
                        builder.addFormDataPart("img$i", file.name, image)

                }
                else{
                    Log.e("upload", "file not exist ")
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // First and last name are sent only joined by one space as fullname, the same format
        // updateProfile stores.
        builder.addFormDataPart("fullname",first_name.text.toString() + " " + last_name.text.toString())
        builder.addFormDataPart("position",position.text.toString())
        builder.addFormDataPart("citizen_id",citizen_id.text.toString())
        builder.addFormDataPart("government",government.text.toString())
        builder.addFormDataPart("address",address.text.toString())
        builder.addFormDataPart("gender",gender)
        builder.addFormDataPart("province",province_choose)
        builder.addFormDataPart("key", "YOUR_API_KEY")
        // Taken from the freshly reloaded User.
        builder.addFormDataPart("uid", user.userId)


        val requestBody = builder.build()

        val appURL = BaseURL().appURL
        val request = Request.Builder()
                .url(appURL + functionName)
                .post(requestBody)
                .build()

        // A new OkHttpClient is built for every upload.
        val call = OkHttpClient.Builder().build().newCall(request)
        // enqueue sends the request in the background; UploadCallback hands back on the UI thread
        // whether the server took the update, and only then is the profile stored and confirmed.
        call.enqueue(UploadCallback(this) { updated ->

            // if user == guest
            if (!user.logInState) {
                // For guests nothing is stored locally and the screen just closes.
                dialog.dismiss()
                finish()
            } else if (updated) {
                // The profile is saved before ad is shown, so the values are stored before its
                // button can close the activity.
                updateProfile()
                dialog.dismiss()
                ad.show()
            } else {
                dialog.dismiss()
                // The form stays open with its entries so the user can send again.
                Toast.makeText(this, "แก้ไขข้อมูลไม่สำเร็จ กรุณาลองใหม่อีกครั้ง", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Writes into User the same values that upload sent; the avatar becomes the local path that
     * was picked, not a server address.
     */
    private fun updateProfile() {

        user.userFullname = first_name.text.toString() + " " + last_name.text.toString()
        user.userFname = first_name.text.toString()
        user.userLname = last_name.text.toString()
        user.userGender = gender
        user.userCitizenID = citizen_id.text.toString()
        user.userAddress = address.text.toString()
        user.userProvince = province_choose
        if (avatar_file_path != "") {
            user.userAvatar = avatar_file_path
        }

        user.userPosition = position.text.toString()
        user.userGovernment = government.text.toString()

    }

    // show status
    private fun show_status(is_show: Boolean, status: String = "") {
    }
}
