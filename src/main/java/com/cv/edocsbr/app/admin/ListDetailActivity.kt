/*
 * Shows one request record, lets staff move it through its status codes, and lets a member file a
 * return. onResume checks the connection and then runs init, which reads the id, cid and sign
 * extras, picks the blocks for the user class and starts callGetSync. callGetSync fetches the
 * record on a worker thread through runLongTask, then updateList fills the views and sets what is
 * visible by category, user class and status code. updateList also calls setSpinnerStatus, whose
 * reply fills a spinner; picking an item rewrites status_choose and toggles the buttons. sendData
 * and sendDataReturn read status_choose, the two date fields and the shared gsobj, post
 * updateStatus, and on success open ListActivity and finish.
 */
package com.cv.edocsbr.app.admin

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.dialog.DialogShowImage
import com.cv.edocsbr.app.library.service.BaseURL
import com.cv.edocsbr.app.library.service.ConnectionServices
import com.cv.edocsbr.app.library.service.HttpService
import com.cv.edocsbr.app.library.service.HttpServiceCompetition
import com.cv.edocsbr.app.library.service.JSArrayObject
import com.cv.edocsbr.app.library.utils.User
import com.facebook.login.LoginManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_list_detail.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ListDetailActivity : AppCompatActivity() {

    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var pastVisiblesItems: Int = 0
    private var isLoadMore: Boolean = false
    private var start: Int = 0
    /**
     * Created by setup_progress at the start of init. Calling showProgress before init has run
     * would throw UninitializedPropertyAccessException, and only listeners wired during init and
     * updateList call it.
     */
    private lateinit var loadingDialog: ProgressDialog
    private var header: View? = null
    /**
     * Assigned in init before callGetSync starts, so updateList, setSpinnerStatus and the submit
     * paths find it set. checkLogin replaces it with a fresh instance.
     */
    private lateinit var user: User
    private lateinit var alist: ArrayList<String>

    /**
     * Used only to test connectivity before init runs.
     */
    private val iService = ConnectionServices()
    private var maxRows = 30
    /**
     * Endpoint name that runLongTask passes to HttpServiceCompetition for fetching the record.
     */
    private var functionName = "adminListDetail"
    /**
     * Shared text buffer. It holds the outgoing request and is then overwritten with the reply in
     * sendData and sendDataReturn. runLongTask also writes it from the worker thread started by
     * callGetSync.
     */
    private var json : String = ""
    /**
     * One request object is reused by every call. initSync sets only id and cid, so any uid,
     * status or dates set by an earlier sendData or sendDataReturn stay in later serialized
     * fetches.
     */
    private var gsobj = GsonObject();
    private var gson = Gson()
    private var menu = ""
    /**
     * Record id taken from the "id" extra. It is passed through toInt in initSync, sendData and
     * sendDataReturn.
     */
    private var id = ""
    /**
     * Category from the "cid" extra. "physical" and "ambulance" get their own titles, print paths
     * and spinner rules; any other value, including empty, is handled as material.
     */
    var cid = ""
    /**
     * Value from the "sign" extra. setSpinnerStatus sends its inverse for ambulance, and for
     * physical when the user is not a member.
     */
    private var sign = ""
    /**
     * Raw JSON object strings from the categoryMatList reply.
     */
    private var alistCate = ArrayList<String>()
    /**
     * catelist holds the spinner labels ("subject") and cateid the matching ids. Both are filled
     * in the same loop, so position N of the spinner maps to cateid[N].
     */
    private var catelist = ArrayList<String>()
    private var cateid = ArrayList<String>()
    /**
     * Status code the screen acts on. It starts as the reply's "status", is replaced by each
     * spinner pick, and sendData sends it.
     */
    private var status_choose = ""
    /**
     * Status from the reply, left unchanged by spinner picks. It is sent to categoryMatList as
     * currentStatus.
     */
    private var status_choose_current = ""
    /**
     * Last date chosen in either picker: day of month, month 1 to 12, and year plus 543.
     */
    private var tmp_day : Int = 0
    private var tmp_month : Int = 0
    private var tmp_year : Int = 0
    /**
     * Either empty or "dd-MM-yyyy" with the year shifted by +543. It is filled from the reply, by
     * getCurDate or by openSendDate. openSendDate splits it on "-" and reads day, month and year
     * in that order, so a reply value must follow the same order for the picker to open on it.
     * check_return_date below follows the same rules for the return date.
     */
    private var check_send_date = ""
    private var check_return_date = ""
    /**
     * Only builds the layout and wires retry. Loading happens in onResume, so the record is
     * fetched again each time the screen returns to the front, for example after SignatureActivity
     * closes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_detail)

        // Keeps the drawer from being opened by a swipe on this screen.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // Retry re-checks the connection. When online it runs init, which hides the status panel
        // and refetches.
        retry.setOnClickListener {
            checkInternet()
        }
    }

    /**
     * Each resume runs checkInternetAlert and then init, which rebuilds the progress dialog and
     * User, rereads the extras and reloads the record, so every listener set in updateList is
     * bound again.
     */
    override fun onResume() {
        super.onResume()
        checkInternetAlert()
    }

    /**
     * The drawer header's views are updated only when a header is set; this screen has none, so
     * header stays null and those lines are skipped.
     */
    private fun checkLogin(){
        user = User(this@ListDetailActivity);
        if(user.getLogInState()) {
            header?.findViewById<LinearLayout>(R.id.not_login)?.visibility = View.GONE
            header?.findViewById<LinearLayout>(R.id.loged_in)?.visibility = View.VISIBLE
            setLogInNav()
        } else {
            header?.findViewById<LinearLayout>(R.id.not_login)?.visibility = View.VISIBLE
            header?.findViewById<LinearLayout>(R.id.loged_in)?.visibility = View.GONE
        }
    }

    /**
     * Reached only from checkLogin when the stored state is logged in. It loads the avatar URL
     * with Glide and sets the full name.
     */
    private fun setLogInNav() {
        Log.e("userAvatar",user.getUserAvatar())
        Glide.with(this).load(user.getUserAvatar()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(header?.findViewById<CircleImageView>(R.id.avatar))
        header?.findViewById<TextView>(R.id.fullname)?.text = user.getUserFullname()
    }


    /**
     * Calls the Facebook SDK logout only when the stored login type is "fb". It then clears the
     * stored user data and reruns checkLogin, which builds a new User so the branch reads the
     * logged-out state.
     */
    fun logout(){
        if(user.getLogInType() == "fb") {
            LoginManager.getInstance().logOut();
        }
        user.clearUserData()
        checkLogin()
    }

    /**
     * Offline shows the status panel with the no_internet text and stops there; online goes
     * straight to init.
     */
    private fun checkInternetAlert(){
        if (!iService.isInternetConnected(this@ListDetailActivity)) {
            val tmp_str = resources.getString(R.string.no_internet)
            show_status(true,tmp_str)
        } else {
            init()
        }
    }
    /**
     * Both branches end the same way as checkInternetAlert: the offline branch delegates to it,
     * which checks the connection a second time.
     */
    private fun checkInternet(){
        if (!iService.isInternetConnected(this@ListDetailActivity)) {
            checkInternetAlert()
        } else {
            init()
        }
    }
    /**
     * tmp_str is used only when showing; hiding ignores it.
     */
    private fun show_status(isShow: Boolean, tmp_str: String = ""){
        if(isShow){
            show_status.visibility = View.VISIBLE
            text_status.text = tmp_str
        } else {
            show_status.visibility = View.GONE
        }
    }

    /**
     * Member return request. It sets uid, id, cid and status "11" on the shared gsobj and posts
     * updateStatus. On a "success" reply it opens ListActivity in "single" mode and finishes;
     * otherwise it shows a toast. The progress dialog is dismissed in both cases.
     */
    private fun sendDataReturn(){
        showProgress(true)
        gsobj.uid = user.getUserId()
        // id must hold a number. An empty or non-numeric id throws NumberFormatException before
        // anything is sent.
        gsobj.id = id.toInt()
        gsobj.cid = cid
        // The status is fixed here and does not read status_choose. The date fields are not
        // touched, so whatever an earlier sendData left in gsobj is sent as well.
        gsobj.status = "11"
        json = gson.toJson(gsobj)
        Log.e("sendDataReturn",json)
        val service = HttpService("updateStatus", json)
        // execute runs on the worker thread and the reply is handled on the main thread inside
        // uiThread.
        doAsync {
            val str = service.execute()
            uiThread {
                Log.e(">>>",str)
                json = str
                // The reply must be a JSON object with a string "status". A non-object reply
                // throws on the cast, and a missing key leaves get returning null before asString.
                val jObj = JsonParser().parse(json) as JsonObject
                var status = jObj.get("status").asString
                if(status == "success"){
                    val intent = Intent(applicationContext, ListActivity::class.java)
                    intent.putExtra("mode", "single")
                    startActivity(intent)
                    // finish removes this detail screen from the back stack once ListActivity has
                    // been started.
                    finish()

                } else {
                    Toast.makeText(this@ListDetailActivity, "เกิดข้อผิดพลาดในการอัพเดทสถานะ", Toast.LENGTH_LONG).show()
                }
                showProgress(false)
            }
        }
    }

    /**
     * setup_progress must run first, because the submit listeners wired below call showProgress.
     * Extras only overwrite id, cid and sign when present, so a missing extra keeps the value from
     * an earlier init. The callGetSync reply is posted back to the main thread, so updateList runs
     * after init returns and after printBtn is wired.
     */
    private fun init(){
        setup_progress()
        user = User(this@ListDetailActivity)
        // Members get member_block and a return button bound to sendDataReturn; every other class
        // gets admin_block. updateList later sets btn_return's visibility again, by category and
        // status.
        if (user.getUserClass() == "member") {
            admin_block.visibility = View.GONE
            member_block.visibility = View.VISIBLE
            btn_return.setOnClickListener {
                sendDataReturn()
            }
        } else {
            admin_block.visibility = View.VISIBLE
            member_block.visibility = View.GONE
        }
        // When hasExtra is true but the value is not a String, getString returns null and the !!
        // throws.
        if (intent.hasExtra("id")) {
            id = intent.extras!!.getString("id")!!
        }
        if (intent.hasExtra("cid")) {
            cid = intent.extras!!.getString("cid")!!
        }
        if (intent.hasExtra("sign")) {
            sign = intent.extras!!.getString("sign")!!
        }
        // Same three-way mapping as the print path below: any cid other than "physical" or
        // "ambulance" gets the material title.
        if (cid == "physical")
            title_menu.text = getString(R.string.title_admin_physical)
        else if (cid == "ambulance")
            title_menu.text = getString(R.string.title_admin_ambulance)
        else
            title_menu.text = getString(R.string.title_admin_material)

        btn_ic_back.setOnClickListener {
            finish()
        }
        show_status(false)

        // Shown only for non-members. updateList hides it again for material status "10" and for
        // physical or ambulance status "6".
        callGetSync()
        if (user.getUserClass() != "member") {
            printBtn.visibility = View.VISIBLE
            printBtn.setOnClickListener {
                Toast.makeText(this,"\u0e2b\u0e21\u0e32\u0e22\u0e40\u0e2b\u0e15\u0e38 : \u0e41\u0e1a\u0e1a\u0e1f\u0e2d\u0e23\u0e4c\u0e21\u0e19\u0e35\u0e49\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e1b\u0e23\u0e34\u0e4a\u0e19\u0e44\u0e14\u0e49\u0e1c\u0e48\u0e32\u0e19\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e0a\u0e31\u0e48\u0e19\u0e40\u0e27\u0e47\u0e1a\u0e40\u0e17\u0e48\u0e32\u0e19\u0e31\u0e49\u0e19", Toast.LENGTH_LONG).show()
                var tmpPath : String = ""
                if (cid == "physical") {
                    tmpPath = "physical"
                } else if (cid == "ambulance") {
                    tmpPath = "ambulance"
                } else {
                    tmpPath = "material"
                }
                // The form id joins the record id and cid with an underscore. For example id "12"
                // with cid "physical" gives "12_physical".
                var webUrlPrint = Uri.parse(BaseURL().webURL + "/$tmpPath/printForm?id=" + id + "_" + cid)
                val intent = Intent(Intent.ACTION_VIEW, webUrlPrint)
                // When no app handles the print URL, startActivity throws
                // ActivityNotFoundException and the catch opens the base web URL instead.
                try {
                    startActivity(intent)
                }catch (e : ActivityNotFoundException){
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(BaseURL().webURL)))
                }
            }
        }
    }
    /**
     * Resets start and refetches. onItemsLoadComplete is empty and runs right away, not after the
     * reply arrives.
     */
    private fun refreshItems() {
        start = 0
        callGetSync()
        onItemsLoadComplete()
    }
    private fun onItemsLoadComplete() {}
    /**
     * Any argument other than "show" hides the bar.
     */
    private fun toggleProcessing(status : String) {
        if (status == "show"){
            progressBar?.visibility = View.VISIBLE
        } else {
            progressBar?.visibility = View.GONE
        }
    }
    /**
     * The network call runs in runLongTask on a worker thread, and updateList gets the raw reply
     * on the main thread. isLoadMore is set to true first.
     */
    private fun callGetSync(){
        isLoadMore = true
        toggleProcessing("show")
        doAsync {
            val resultJson = runLongTask()
            uiThread {
                updateList(resultJson)
            }
        }
    }
    /**
     * Passes the URL to DialogShowImage as the "img" argument and shows it with an empty tag.
     */
    private fun showImageFull(img: String) {
        val fm = supportFragmentManager
        val image = DialogShowImage()
        val bundle = Bundle()
        bundle.putString("img",img)
        image.setArguments(bundle)
        image.show(fm, "")
    }

    /**
     * Views are set in order, so the last write to a view wins. Worked case, material record,
     * admin, status "5": the material block hides ln_send_date, btn_sign, btn_submit and
     * status_spinner_block and shows tv_status and ln_sign_block; the admin block further down
     * hides ln_sign_block and tv_status and shows status_spinner_block again, while btn_submit
     * stays hidden. Every field read with get(...).asString must be present and not JSON null, or
     * the read throws.
     */
    @SuppressLint("SetTextI18n")
    fun updateList(result: String){
        toggleProcessing("hide")
        val jObj = JsonParser().parse(result) as JsonObject
        tv_create_date.text = jObj.get("create_date").asString
        tv_fullname.text = jObj.get("fullname").asString
        tv_phone.text = jObj.get("phone").asString
        tv_cate_name.text = jObj.get("cate_name").asString
        tv_patient_name.text = jObj.get("patient_name").asString
        tv_patient_citizen_id.text = jObj.get("patient_citizen_id").asString
        tv_address.text = jObj.get("address").asString
        tv_patient_age.text = jObj.get("patient_age").asString
        // For members, two server status names are replaced with shorter labels. Other users and
        // other names show the server text, and one exact name also reveals the contact view.
        if (user.getUserClass() == "member" && jObj.get("status_name").asString == "รอนายกอนุมัติ") {
            tv_member_status.text = "รออนุมัติ"
        } else if (user.getUserClass() == "member" && jObj.get("status_name").asString == "นายกอนุมัติแล้ว") {
            tv_member_status.text = "อนุมัติแล้ว"
        } else {
            tv_member_status.text = jObj.get("status_name").asString
            if (jObj.get("status_name").asString == "อนุมัติ") {
                tv_member_contact_view.visibility = View.VISIBLE
            }
        }
        // An empty id-card URL makes the image INVISIBLE, which keeps its space. An empty proof
        // URL hides the whole docProveView with GONE. Each click listener shows the same URL full
        // screen.
        if (jObj.get("patient_id_card_img").asString != "") {
            idCardImg.visibility = View.VISIBLE
            Glide.with(this).load(jObj.get("patient_id_card_img").asString).diskCacheStrategy(DiskCacheStrategy.ALL).into(idCardImg)
            idCardImg.setOnClickListener {
                showImageFull(jObj.get("patient_id_card_img").asString)
            }
        } else {
            idCardImg.visibility = View.INVISIBLE
        }
        if (jObj.get("patient_doc_prove_img").asString != "") {
            docProveImg.visibility = View.VISIBLE
            Glide.with(this).load(jObj.get("patient_doc_prove_img").asString).diskCacheStrategy(DiskCacheStrategy.ALL).into(
                docProveImg
            )
            docProveImg.setOnClickListener {
                showImageFull(jObj.get("patient_doc_prove_img").asString)
            }
        } else {
            docProveView.visibility = View.GONE
        }

        // Color.parseColor throws IllegalArgumentException when "color" is not a form it accepts,
        // such as "#RRGGBB".
        tv_member_status.setTextColor(ColorStateList.valueOf(Color.parseColor(jObj.get("color").asString)))
        // Both fields start equal. Only the spinner listener changes status_choose afterwards.
        status_choose = jObj.get("status").asString
        status_choose_current = jObj.get("status").asString
        var latitude = jObj.get("latitude").asString
        var longitude = jObj.get("longitude").asString
        check_send_date = jObj.get("send_date").asString
        check_return_date = jObj.get("return_date").asString
        var sign_citizen = jObj.get("sign_citizen").asString
        var sign_admin = jObj.get("sign_admin").asString
        var sign_citizen_return = jObj.get("sign_citizen_return").asString
        var sign_admin_return = jObj.get("sign_admin_return").asString


        // getCurDate sets today for each date that is still empty; the return check below reads the
        // reply's own return_date, so a return date set today here still counts as empty there.
        if (check_send_date == "") {
            getCurDate()
        }
        else {
            tv_send_date.text = jObj.get("send_date_thai").asString
            tv_member_send_date.text = jObj.get("send_date_thai").asString
        }

        // At this point check_send_date is already filled, either from the reply or by the call
        // above. This call therefore only fills the return date, and only for non-members; members
        // see the wait text instead.
        if (jObj.get("return_date").asString == "") {
            if (user.getUserClass() == "member") {
                tv_member_return_date.text = getString(R.string.wait_admin)
            } else getCurDate()
        }
        else {
            tv_return_date.text = jObj.get("return_date_thai").asString
            tv_member_return_date.text = jObj.get("return_date_thai").asString
        }

        // Builds a maps directions URL with "latitude,longitude" as the destination, using the
        // strings from the reply.
        tv_navigation.setOnClickListener {
            var tmppara = "https://www.google.com/maps/dir/?api=1&destination=" + latitude + "," + longitude
            var gmmIntentUri = Uri.parse(tmppara)
            var mapIntent = Intent(Intent.ACTION_VIEW).setData(gmmIntentUri)
            startActivity(mapIntent)
        }
        // The spinner request is chosen by the reply's cid. The rest of the screen, including
        // setSpinnerStatus's sign rule and the spinner listener, reads the cid extra.
        var jsonCid = jObj.get("cid").asString
        if (jsonCid == "physical") setSpinnerStatus("physical")
        else if (jsonCid == "ambulance") setSpinnerStatus("ambulance")
        else  {
            setSpinnerStatus("material")
            // Material layout for statuses "4" to "7", applied before the role-specific blocks
            // below, which can override it.
            if (status_choose == "4") {
                ln_member_send_date.visibility = View.VISIBLE
            }
            if (status_choose == "5") {
                ln_send_date.visibility = View.GONE
                btn_sign.visibility = View.GONE
                btn_submit.visibility = View.GONE
                status_spinner_block.visibility = View.GONE
                tv_status.visibility = View.VISIBLE
                tv_status.text = getString(R.string.material_status_5)
                ln_sign_block.visibility = View.VISIBLE
                // In this status the signature dialogs open with an empty date caption, because no
                // date is passed to showImage.
                tv_sign_citizen.setOnClickListener {
                    if (sign_citizen != "") showImage(sign_citizen)
                }
                tv_sign_admin.setOnClickListener {
                    if (sign_admin != "") showImage(sign_admin)
                }
            }

            if (status_choose == "6") {
                ln_member_return_date.visibility = View.VISIBLE
                btn_return.visibility = View.GONE
                ln_return_date.visibility = View.GONE
                status_spinner_block.visibility = View.VISIBLE
                tv_status.visibility = View.GONE
                btn_sign_return.visibility = View.GONE
            }

            if (status_choose == "7") {
                ln_member_return_date.visibility = View.VISIBLE
                btn_return.visibility = View.GONE
                ln_return_date.visibility = View.GONE
                status_spinner_block.visibility = View.VISIBLE
                tv_status.visibility = View.GONE
                btn_sign_return.visibility = View.GONE
            }

            if (status_choose == "7") {

            }
        }

        // These listeners are replaced on every updateList call. For status "12", the no-op set on
        // choose_return_date further down overrides this one only because it comes later.
        choose_send_date.setOnClickListener {
            openSendDate()
        }

        choose_return_date.setOnClickListener {
            openReturnDate()
        }

        btn_submit.setOnClickListener {
            sendData()
        }

        // Each SignatureActivity launch passes fullname, uploadKey and cid. Delivery signing adds
        // isTwoSign "1"; return signing also adds menu "returnStatus" and an empty approve_admin.
        // Nothing is read back here: the next onResume refetches the record.
        btn_sign.setOnClickListener {
            var intent = Intent(this@ListDetailActivity, SignatureActivity::class.java)
            intent.putExtra("fullname",jObj.get("fullname").asString)
            intent.putExtra("uploadKey", jObj.get("uploadKey").asString)
            intent.putExtra("cid", jsonCid)
            intent.putExtra("isTwoSign", "1")
            startActivity(intent)
        }

        btn_sign_return.setOnClickListener {
            var intent = Intent(this@ListDetailActivity, SignatureActivity::class.java)
            intent.putExtra("fullname",jObj.get("fullname").asString)
            intent.putExtra("uploadKey", jObj.get("uploadKey").asString)
            intent.putExtra("menu","returnStatus")
            intent.putExtra("approve_admin","")
            intent.putExtra("cid", jsonCid)
            intent.putExtra("isTwoSign", "1")
            startActivity(intent)

        }

        // Users of class "nayok" get the approve button and lose the status view, whatever the
        // category.
        if (user.getUserClass() == "nayok") {
            statusView.visibility = View.GONE
            textUserClass.text = "สำหรับนายก"
            btn_sign_approve.visibility = View.VISIBLE
        }


        // The approve launch sends menu "nayok" and no isTwoSign.
        btn_sign_approve.setOnClickListener {
            var intent = Intent(this@ListDetailActivity, SignatureActivity::class.java)
            intent.putExtra("fullname",jObj.get("fullname").asString)
            intent.putExtra("uploadKey", jObj.get("uploadKey").asString)
            intent.putExtra("menu","nayok")
            intent.putExtra("cid", jsonCid)
            startActivity(intent)
        }

        // The admin approve launch sends the category as menu and approve_admin "1".
        btn_sign_approve_admin.setOnClickListener {
            Log.e("btn_sign_approve_admin",jsonCid.toString())
            var intent = Intent(this@ListDetailActivity, SignatureActivity::class.java)
            intent.putExtra("fullname",jObj.get("fullname").asString)
            intent.putExtra("uploadKey", jObj.get("uploadKey").asString)
            intent.putExtra("menu",jsonCid)
            intent.putExtra("cid", jsonCid)
            intent.putExtra("approve_admin", "1")
            startActivity(intent)
        }



        // titleReturn is only ever made visible here, for material records. The status and role
        // blocks below may hide both views again.
        if (jObj.get("cid").asString != "physical" && jObj.get("cid").asString != "ambulance") {
            btn_return.visibility = View.VISIBLE
            titleReturn.visibility = View.VISIBLE
        } else {
            btn_return.visibility = View.GONE
        }

        // Admins see no approve button at load for physical or ambulance. The spinner listener
        // shows it again when status "2" is picked.
        if (user.getUserClass() == "superadmin" || user.getUserClass() == "admin") {
            if (jObj.get("cid").asString == "physical" || jObj.get("cid").asString == "ambulance") {
                btn_sign_approve_admin.visibility = View.GONE
                Log.e("wtf","aaa")
            }
        }

        if(status_choose == "6") {
            Log.e("aaa","aaa")
            btn_return.visibility = View.GONE
            Log.e("bbb","bbb")
        }

        var car_date = jObj.get("car_date").asString
        var car_time = jObj.get("car_time").asString

        // Shown when either part is set. If only car_date is set, the text ends with a trailing
        // space.
        if (car_date != "" || car_time != "") {
            dateView.visibility = View.VISIBLE
            tv_car_date.text = car_date+" "+car_time
        }

        Log.e("aaaa",jsonCid)
        // Material rules by user class. The status "10" block at the end of this branch applies to
        // every class.
        if (jsonCid != "physical" && jsonCid != "ambulance") {
            if (user.getUserClass() == "admin" || user.getUserClass() == "superadmin") {
                if (status_choose == "1") {
                    btn_submit.visibility = View.GONE
                }
                if (status_choose == "3") {
                    btn_submit.visibility = View.GONE
                }
                if (status_choose == "5") {
                    ln_sign_block.visibility = View.GONE
                    tv_status.visibility = View.GONE
                    status_spinner_block.visibility = View.VISIBLE
                }

                // Status "9" for admins: read-only, with the delivery signatures opening alongside
                // their sign dates.
                if (status_choose == "9") {
                    btn_submit.visibility = View.GONE
                    btn_sign.visibility = View.GONE
                    tv_status.visibility = View.VISIBLE
                    returnView.visibility = View.VISIBLE
                    tv_status_return.text = "รอรับคืน"
                    tv_status.text = jObj.get("status_name_admin").asString
                    ln_sign_block.visibility = View.VISIBLE
                    status_spinner_block.visibility = View.GONE
                    tv_sign_citizen.setOnClickListener {
                        if (sign_citizen != "") {
                            var sign_date_citizen = jObj.get("sign_citizen_date").asString
                            showImage(sign_citizen,sign_date_citizen)
                        }
                    }
                    tv_sign_admin.setOnClickListener {
                        if (sign_admin != "") {
                            var sign_date_admin = jObj.get("sign_admin_date").asString
                            showImage(sign_admin,sign_date_admin)
                        }
                    }
                }

                if (status_choose == "10") {
                    textUserClass.visibility = View.GONE
                    printBtn.visibility = View.GONE
                    btn_submit.visibility = View.GONE
                    status_spinner_block.visibility = View.GONE
                    tv_status.visibility = View.VISIBLE
                    tv_status.text = jObj.get("status_name_admin").asString
                    tv_status.setTextColor(ColorStateList.valueOf(Color.parseColor(jObj.get("color").asString)))
                }

                // Status "11" for admins: submit and the return-date row are shown, and the
                // delivery signatures are moved to the second pair of signature views.
                if (status_choose == "11") {
                    btn_submit.visibility = View.VISIBLE
                    btn_sign.visibility = View.GONE
                    tv_status.visibility = View.GONE
                    returnView.visibility = View.GONE
                    textUserClass.text = "แจ้งคืน"
                    tv_status.text = "ส่งมอบเรียบร้อยแล้ว"
                    tv_status.text = jObj.get("status_name_admin").asString
                    ln_return_date.visibility = View.VISIBLE
                    status_spinner_block.visibility = View.VISIBLE
                    returnView2.visibility = View.VISIBLE

                    tv_sign_citizen2.setOnClickListener {
                        if (sign_citizen != "") {
                            var sign_date_citizen = jObj.get("sign_citizen_date").asString
                            showImage(sign_citizen,sign_date_citizen)
                        }
                    }
                    tv_sign_admin2.setOnClickListener {
                        if (sign_admin != "") {
                            var sign_date_admin = jObj.get("sign_admin_date").asString
                            showImage(sign_admin,sign_date_admin)
                        }
                    }
                }

                // Status "12" for admins: the second pair shows the delivery signatures and the
                // first pair shows the return signatures, each with its own date field.
                if (status_choose == "12") {
                    btn_submit.visibility = View.GONE
                    btn_sign.visibility = View.GONE
                    tv_status.visibility = View.VISIBLE
                    returnView.visibility = View.GONE
                    textUserClass.text = "แจ้งคืน"
                    tv_status.text = jObj.get("status_name_admin").asString
                    ln_return_date.visibility = View.VISIBLE
                    status_spinner_block.visibility = View.GONE
                    ln_sign_block.visibility = View.VISIBLE
                    // Disable choosing the return date
                    choose_return_date.setOnClickListener { }
                    returnView2.visibility = View.VISIBLE

                    tv_sign_citizen2.setOnClickListener {
                        if (sign_citizen != "") {
                            var sign_date_citizen = jObj.get("sign_citizen_date").asString
                            showImage(sign_citizen,sign_date_citizen)
                        }
                    }
                    tv_sign_admin2.setOnClickListener {
                        if (sign_admin != "") {
                            var sign_date_admin = jObj.get("sign_admin_date").asString
                            showImage(sign_admin,sign_date_admin)
                        }
                    }

                    tv_sign_citizen.setOnClickListener {
                        if (sign_citizen_return != "") {
                            var sign_date_citizen = jObj.get("sign_citizen_return_date").asString
                            showImage(sign_citizen_return,sign_date_citizen)
                        }
                    }
                    tv_sign_admin.setOnClickListener {
                        if (sign_admin_return != "") {
                            var sign_date_citizen = jObj.get("sign_admin_return_date").asString
                            showImage(sign_admin_return,sign_date_citizen)
                        }
                    }
                }


            }

            // Class "nayok" on material: status "4" hides submit, and status "5" hides the approve
            // button and the sign block.
            if (user.getUserClass() == "nayok") {
                if (status_choose == "4") {
                    btn_submit.visibility = View.GONE
                }

                if (status_choose == "5") {
                    btn_sign_approve.visibility = View.GONE
                    ln_sign_block.visibility = View.GONE
                    textUserClass.visibility = View.GONE
                }
            }

            // Member rules for material. Each status hides the admin-side blocks that the earlier
            // steps may have shown.
            if (user.getUserClass() == "member") {
                if(status_choose == "1") {
                    returnStatusView.visibility = View.GONE
                    titleReturn.visibility = View.GONE
                    btn_return.visibility = View.GONE
                }
                if(status_choose == "6") {
                    returnView.visibility = View.GONE
                    admin_block.visibility = View.GONE
                    ln_member_return_date.visibility = View.GONE
                    titleReturn.visibility = View.GONE
                }

                if(status_choose == "7") {
                    returnView.visibility = View.GONE
                    admin_block.visibility = View.GONE
                    ln_member_return_date.visibility = View.GONE
                    btn_return.visibility = View.GONE
                    titleReturn.visibility = View.GONE
                }

                if(status_choose == "8") {
                    returnView.visibility = View.GONE
                    admin_block.visibility = View.GONE
                    ln_member_return_date.visibility = View.GONE
                    btn_return.visibility = View.GONE
                    titleReturn.visibility = View.GONE
                    ln_member_send_date.visibility = View.VISIBLE
                }

                Log.e("aaaaaaaaaaaaaa",returnView.visibility.toString())
                // Status "11" also shows the return date. Both "11" and "12" replace the member
                // status text and the color set earlier with a fixed label and a fixed green.
                if(status_choose == "11") {
                    returnDateView.visibility = View.VISIBLE
                    tv_return_date2.text = jObj.get("return_date_thai").asString
                }

                if(status_choose == "11" || status_choose == "12") {
                    returnStatusView.visibility = View.VISIBLE
                    tv_return_status.setTextColor(ColorStateList.valueOf(Color.parseColor(jObj.get("color").asString)))
                    tv_return_status.text = jObj.get("status_name_admin").asString
                    tv_member_status.text = "ส่งมอบเรียบร้อย"
                    tv_member_status.setTextColor(ColorStateList.valueOf(Color.parseColor("#09CC14")))
                    btn_return.visibility = View.GONE
                }
            }

            // Applies to every user class: the record becomes read-only and shows the admin-facing
            // status name in its color.
            if (status_choose == "10") {
                titleReturn.visibility = View.GONE
                btn_return.visibility = View.GONE
                printBtn.visibility = View.GONE
                btn_submit.visibility = View.GONE
                status_spinner_block.visibility = View.GONE
                tv_status.visibility = View.VISIBLE
                tv_status.text = jObj.get("status_name_admin").asString
                tv_status.setTextColor(ColorStateList.valueOf(Color.parseColor(jObj.get("color").asString)))
            }
            /* End check Material */
        } else {
            //Physical + Ambulance
            if (status_choose == "2") {
                // For physical and ambulance, statuses "2" and "4" hide submit for every user
                // class.
                btn_submit.visibility = View.GONE
            }

            if (status_choose == "4") {
                btn_submit.visibility = View.GONE
            }

            if (user.getUserClass() == "nayok") {
                if (status_choose == "3") {
                    btn_submit.visibility = View.GONE
                }

                // Class "nayok" at statuses "4" to "6" gets a read-only status block in place of
                // the action buttons.
                if (status_choose == "4" || status_choose == "5" || status_choose == "6") {
                    tv_nayok_status.setTextColor(ColorStateList.valueOf(Color.parseColor(jObj.get("color").asString)))
                    tv_nayok_status.text = jObj.get("status_name").asString
                    nayok_block_status.visibility = View.VISIBLE
                    textUserClass.visibility = View.GONE
                    btn_submit.visibility = View.GONE
                    btn_sign_approve.visibility = View.GONE
                }
            }

            // Status "6" is read-only for every class, with the print and submit buttons hidden.
            if (status_choose == "6") {
                titleReturn.visibility = View.GONE
                btn_return.visibility = View.GONE
                textUserClass.visibility = View.GONE
                printBtn.visibility = View.GONE
                btn_submit.visibility = View.GONE
                status_spinner_block.visibility = View.GONE
                tv_status.visibility = View.VISIBLE
                tv_status.text = jObj.get("status_name").asString
                tv_status.setTextColor(ColorStateList.valueOf(Color.parseColor(jObj.get("color").asString)))
            }
            /* End Check Physical */
        }
    }

    /**
     * date defaults to empty, so callers that pass no date get a blank caption. The close button
     * dismisses the dialog that is created and shown just before it.
     */
    private fun showImage(url: String,date : String = ""){
        var alert = AlertDialog.Builder(this@ListDetailActivity)
        val inflater = LayoutInflater.from(this@ListDetailActivity)
        val viewDlg = inflater.inflate(R.layout.dialog_sign, null)
        alert.setView(viewDlg)

        val img = viewDlg.findViewById<ImageView>(R.id.img_sign)
        val tvDate = viewDlg.findViewById<TextView>(R.id.dateText)
        Glide.with(this@ListDetailActivity).load(url).centerCrop().crossFade()
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(img)
        tvDate.text = date
        val dialog = alert.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // window is non-null once create has returned. The transparent background leaves only the
        // layout's own background visible.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
        viewDlg.findViewById<ImageView>(R.id.dg_close).setOnClickListener { dialog.dismiss() }
    }

    /**
     * Fills each date that is still empty, text and stored value, with today's date. The shown day
     * is not padded, while the stored one is. For example, day 5 of month 3 shows as "5" with the
     * third month name and a two-digit year, and is stored as "05-03-" plus the four-digit year.
     */
    private fun getCurDate() {
        val c = Calendar.getInstance()
        val day = c.get(Calendar.DATE) // day of month
        val month = c.get(Calendar.MONTH) + 1 // 1,2,...,12
        // The offset year is used both for display and for the stored value. For a four-digit
        // result, substring(2) keeps the last two digits.
        val year = c.get(Calendar.YEAR) + 543
        val x_year = year.toString()
        val xx = x_year.substring(2)
        val monthArr = arrayOf("ม.ค.", "ก.พ.", "มี.ค.", "เม.ย.", "พ.ค.", "มิ.ย.", "ก.ค.", "ส.ค.", "ก.ย.", "ต.ค.", "พ.ย.", "ธ.ค.")
        val tmp_month = monthArr[month-1]
        val date = "%02d".format(day)
        val x_month = "%02d".format(month)
        // Each date is filled only while empty, so a value from the reply or from a picker is
        // never replaced here.
        if (check_send_date == "") {
            tv_send_date.text = day.toString() + " " + tmp_month + " " + xx
            check_send_date = date + "-" + x_month + "-" + year.toString()
        }
        if (check_return_date == "") {
            tv_return_date.text = day.toString() + " " + tmp_month + " " + xx
            check_return_date = date + "-" + x_month + "-" + year.toString()
        }
        Log.e("check_send_date",check_send_date)
    }


    /**
     * Runs on the worker thread started by callGetSync. It serializes the request through initSync
     * and returns the raw reply, which updateList parses.
     */
    fun runLongTask(): String {
        json = initSync()
        Log.e("json", json)
        Log.e("functionName", functionName)
        val service = HttpServiceCompetition(functionName,json)
        return service.execute()
    }
    /**
     * Sets only id and cid on the shared object before serializing it.
     */
    private fun initSync(): String {
        gsobj.id =  id.toInt()
        gsobj.cid =  cid
        return gson.toJson(gsobj)
    }

    /**
     * Sends only what the user can see. A hidden spinner sends an empty status, and a hidden date
     * row sends an empty date. Example: an admin picks material status "5", the listener hides
     * ln_send_date, so send_date goes out as "". The reply handling matches sendDataReturn.
     */
    private fun sendData() {
        showProgress(true)
        gsobj.uid = user.getUserId()
        gsobj.id =  id.toInt()
        gsobj.cid =  cid
        // This checks spinner_status itself, which only updateSpinnerStatus makes visible, and not
        // status_spinner_block.
        if (spinner_status.visibility == View.GONE) gsobj.status = ""
        else gsobj.status = status_choose

        if (ln_send_date.visibility == View.GONE) gsobj.send_date = ""
        else gsobj.send_date = check_send_date

        if (ln_return_date.visibility == View.GONE) gsobj.return_date = ""
        else gsobj.return_date = check_return_date

        json = gson.toJson(gsobj)
        Log.e("jsonjsonjson",json)
        val service = HttpService("updateStatus", json)
        doAsync {
            val str = service.execute()
            uiThread {
                Log.e(">>>",str)
                json = str
                val jObj = JsonParser().parse(json) as JsonObject
                var status = jObj.get("status").asString
                if(status == "success"){
                    val intent = Intent(applicationContext, ListActivity::class.java)
                    intent.putExtra("mode", "single")
                    startActivity(intent)
                    finish()

                } else {
                    Toast.makeText(this@ListDetailActivity, "เกิดข้อผิดพลาดในการอัพเดทสถานะ", Toast.LENGTH_LONG).show()
                }
                showProgress(false)
            }
        }
    }

    /**
     * A new non-cancelable dialog is built on each init, so a request in flight cannot be
     * dismissed by the user.
     */
    private fun setup_progress(){
        loadingDialog = ProgressDialog(this)
        loadingDialog.setCancelable(false)
        loadingDialog.setMessage("กรุณารอสักครู่... ")
        loadingDialog.isIndeterminate = true
    }

    fun showProgress(boo:Boolean){
        if(boo) loadingDialog.show() else loadingDialog.dismiss()
    }

    /**
     * Builds the categoryMatList request with the category, the server's current status and a sign
     * flag. For ambulance, or physical with a non-member, the sign extra "1" sends "" and any
     * other value sends "1". Members on physical and all material records send "". The reply goes
     * to updateSpinnerStatus on the main thread.
     */
    private fun setSpinnerStatus(cmd:String) {
        var spinnerObj = GsonObject()
        spinnerObj.cmd = cmd
        spinnerObj.currentStatus = status_choose_current
        if (cid == "ambulance" || (cid == "physical" && (user.getUserClass() != "member"))) {
            if (sign == "1") {
                spinnerObj.sign = ""
            } else {
                spinnerObj.sign = "1"
            }
        } else {
            spinnerObj.sign = ""
        }
        val json2 = gson.toJson(spinnerObj)
        Log.e("tttcid",cid)
        Log.e("tttsign",sign)
        Log.e("tttjson",json2.toString())
        val service = HttpService("categoryMatList", json2)
        doAsync {
            val str = service.execute()
            uiThread {
                updateSpinnerStatus(str)
            }
        }

    }

    /**
     * Each array entry must be a JSON object string with "subject" and "id". JSObject!! throws
     * when the array cannot be read. An empty array leaves the spinner's visibility and adapter as
     * they were.
     */
    fun updateSpinnerStatus(result: String) {
        catelist = ArrayList()
        cateid = ArrayList()
        alistCate = JSArrayObject(result).JSObject!!
        if (alistCate.size > 0) {
            spinner_status.visibility = View.VISIBLE
            Log.e("dev dev dev",alistCate.size.toString())
            for (item in alistCate) {
                val obj = JsonParser().parse(item) as JsonObject
                val status = obj.get("subject")
                catelist.add(status.asString)
                val cid = obj.get("id")
                cateid.add(cid.asString)
            }
            var adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, catelist)
            spinner_status.adapter = adapter
            // Each pick stores cateid at that position in status_choose and applies the button
            // rules for the category extra: one rule set for physical and ambulance, another for
            // everything else.
            spinner_status.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: android.view.View?,
                    position: Int,
                    id: Long
                ) {
                    status_choose = cateid[position]

                    if (cid == "ambulance" || cid == "physical") {
                        Log.e("status_choose_current",status_choose_current)
                        // btn_sign_approve_admin is set GONE and then VISIBLE, so it ends visible
                        // for status "2".
                        if (status_choose == "2") {
                            btn_submit.visibility = View.GONE
                            btn_sign_approve_admin.visibility = View.GONE
                            btn_sign_approve_admin.visibility = View.VISIBLE
                        }

                        if (status_choose == "3") {
                            btn_submit.visibility = View.VISIBLE
                            btn_sign_approve_admin.visibility = View.GONE
                        }

                        if (status_choose == "4") {
                            btn_submit.visibility = View.GONE
                            btn_sign_approve_admin.visibility = View.GONE
                        }

                        if (status_choose == "5") {
                            btn_submit.visibility = View.VISIBLE
                            btn_sign_approve_admin.visibility = View.GONE
                        }

                        if (status_choose == "6") {
                            btn_submit.visibility = View.VISIBLE
                            btn_sign_approve_admin.visibility = View.GONE
                        }
                    } else {
                        Log.e("status_choose_current",status_choose_current)
                        if (status_choose == "1") {
                            btn_submit.visibility = View.GONE
                            btn_sign_approve_admin.visibility = View.GONE
                        }

                        if (status_choose == "2") {
                            btn_submit.visibility = View.GONE
                            btn_sign_approve_admin.visibility = View.VISIBLE
                        }

                        if (status_choose == "3") {
                            btn_submit.visibility = View.GONE
                        }

                        if (status_choose == "4") {
                            btn_submit.visibility = View.VISIBLE
                        }

                        if (status_choose == "5") {
                            btn_submit.visibility = View.GONE
                            ln_send_date.visibility = View.GONE
                        }

                        if (status_choose == "6") {
                            btn_submit.visibility = View.VISIBLE
                            ln_send_date.visibility = View.GONE
                        }

                        if (status_choose == "7") {
                            btn_submit.visibility = View.VISIBLE
                            ln_send_date.visibility = View.GONE
                        }

                        if (status_choose == "8") {
                            btn_submit.visibility = View.VISIBLE
                            ln_send_date.visibility = View.VISIBLE
                        }

                        if (status_choose == "9") {
                            btn_submit.visibility = View.GONE
                            ln_send_date.visibility = View.GONE
                            btn_sign.visibility = View.VISIBLE
                        }

                        if (status_choose == "10") {
                            btn_submit.visibility = View.VISIBLE
                            btn_sign_approve_admin.visibility = View.GONE
                            ln_send_date.visibility = View.GONE
                            btn_sign.visibility = View.GONE
                        }

                        if (status_choose == "11") {
                            btn_sign_return.visibility = View.GONE
                            btn_submit.visibility = View.VISIBLE
                        }

                        if (status_choose == "12") {
                            btn_sign_return.visibility = View.VISIBLE
                            btn_submit.visibility = View.GONE
                        }

                    }
                    Log.e("aaaaaaaaaaaaaa2",returnView.visibility.toString())
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
            // Preselects the server's status, so its button rules run again through
            // onItemSelected. When the code is not among the ids, indexOf returns -1.
            if (status_choose != "") {
                val index = cateid.indexOf(status_choose)
                spinner_status.setSelection(index)
            }
        }
    }

    /**
     * Opens on the stored send date when there is one, otherwise on today. The stored value is
     * reversed into picker units: month minus 1 and year minus 543, so a value starting "05-03-"
     * opens on day 5, month index 2.
     */
    private fun openSendDate(){
        val c = Calendar.getInstance()
        var mYear = c.get(Calendar.YEAR)
        var mMonth = c.get(Calendar.MONTH)
        var mDay = c.get(Calendar.DAY_OF_MONTH)
        if (check_send_date != "") {
            val dateTmpList = check_send_date.split("-")
            mDay = dateTmpList[0].toInt()
            mMonth = dateTmpList[1].toInt() - 1
            mYear = dateTmpList[2].toInt() - 543
        }
        val datePickerDialog = DatePickerDialog(
            this, android.R.style.Theme_Holo_Dialog,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                tmp_day = dayOfMonth
                tmp_month = monthOfYear + 1
                tmp_year = year + 543

                // The picked date is parsed only to set c.time. Both output strings below are
                // built from the picker values directly.
                val start_date = "" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth
                Log.e("dev date", start_date)
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                val date = simpleDateFormat.parse(start_date)

                c.time = date
                val monthArr = arrayOf(
                    "ม.ค.",
                    "ก.พ.",
                    "มี.ค.",
                    "เม.ย.",
                    "พ.ค.",
                    "มิ.ย.",
                    "ก.ค.",
                    "ส.ค.",
                    "ก.ย.",
                    "ต.ค.",
                    "พ.ย.",
                    "ธ.ค."
                )
                // monthOfYear is zero-based, so it indexes the name array without subtracting 1.
                val tmp_start_month = monthArr[monthOfYear]
                val date_send = "%02d".format(tmp_day)
                val month_send = "%02d".format(tmp_month)
                // Same padded format as getCurDate, so openSendDate can parse it back and sendData
                // can send it.
                check_send_date = date_send + "-" + month_send + "-" + tmp_year.toString()
                val x_year = tmp_year.toString()
                val xx = x_year.substring(2)
                tv_send_date.text = dayOfMonth.toString() + " " + tmp_start_month + " " + xx
                Log.e("dev check start date", check_send_date)
            },
            mYear,
            mMonth,
            mDay
        )
        datePickerDialog.show()
    }

    /**
     * Same steps as openSendDate, but it reads and writes check_return_date and tv_return_date.
     */
    private fun openReturnDate(){
        val c = Calendar.getInstance()
        var mYear = c.get(Calendar.YEAR)
        var mMonth = c.get(Calendar.MONTH)
        var mDay = c.get(Calendar.DAY_OF_MONTH)
        if (check_return_date != "") {
            val dateTmpList = check_return_date.split("-")
            mDay = dateTmpList[0].toInt()
            mMonth = dateTmpList[1].toInt() - 1
            mYear = dateTmpList[2].toInt() - 543
        }
        val datePickerDialog = DatePickerDialog(
            this, android.R.style.Theme_Holo_Dialog,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                tmp_day = dayOfMonth
                tmp_month = monthOfYear + 1
                tmp_year = year + 543

                val start_date = "" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth
                Log.e("dev date", start_date)
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                val date = simpleDateFormat.parse(start_date)

                c.time = date
                val monthArr = arrayOf(
                    "ม.ค.",
                    "ก.พ.",
                    "มี.ค.",
                    "เม.ย.",
                    "พ.ค.",
                    "มิ.ย.",
                    "ก.ค.",
                    "ส.ค.",
                    "ก.ย.",
                    "ต.ค.",
                    "พ.ย.",
                    "ธ.ค."
                )
                val tmp_start_month = monthArr[monthOfYear]
                val date_send = "%02d".format(tmp_day)
                val month_send = "%02d".format(tmp_month)
                // Same padded format as getCurDate, so this picker can reopen on it and sendData
                // sends it as return_date.
                check_return_date = date_send + "-" + month_send + "-" + tmp_year.toString()
                val x_year = tmp_year.toString()
                val xx = x_year.substring(2)
                tv_return_date.text = dayOfMonth.toString() + " " + tmp_start_month + " " + xx
                Log.e("dev check start date", check_return_date)
            },
            mYear,
            mMonth,
            mDay
        )
        datePickerDialog.show()
    }

    /**
     * finish runs after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

}
