/*
 * Shows images full screen in a ViewPager, either a list fetched from a service or a single image
 * passed in the intent. onCreate reads the intent extras. If table and uploadkey are both set, it
 * builds a JSON request, fetches on a background thread and builds the pager back on the UI
 * thread. Otherwise it shows one_img alone. init adds an "n / total" page label, while
 * init_one_img blanks it.
 */
package com.cv.edocsbr.app.travel

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.adapter.FullScreenImageAdapter
import com.cv.edocsbr.app.library.service.HttpService
import com.cv.edocsbr.app.library.service.JSArrayObject
import com.google.gson.Gson
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class FullscreenActivity : AppCompatActivity() {



    private var start_position = 0
    private var fn_name = "getImage"
    private var table = ""
    private var uploadkey = ""
    private var one_img = ""
    private var gsobj = GsonObject()
    private var gson = Gson()
    private var json = ""


    /**
     * Holds the pager's image entries; callSyncGet replaces the whole list with the parsed
     * response.
     */
    var imgList =  ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen)


        // The !! throws if the activity was started without any extras.
        table = intent.extras!!.getString("table","")
        uploadkey = intent.extras!!.getString("uploadkey","")
        start_position = intent.extras!!.getInt("position",0)
        one_img = intent.extras!!.getString("one_img","");

        // The fetch needs both keys; if either is empty, only one_img is used, and if that is
        // empty too the pager gets no adapter.
        if(table != "" && uploadkey != ""){
            // multiple image
            gsobj = GsonObject()
            gson = Gson()
            gsobj.table = table
            gsobj.uploadKey = uploadkey
            json = gson.toJson(gsobj)

            callSyncGet()
        }else{

            if(one_img != ""){

                // one image
                imgList.add(one_img)
                if(imgList.size != 0){
                    init_one_img()
                }

            }
        }

        findViewById<ImageView>(R.id.action_back).setOnClickListener { backClick() }





    }



    fun init_one_img(){
        val myAdapter = FullScreenImageAdapter(this)

        myAdapter.addDataArray(imgList)

        (findViewById<ViewPager>(R.id.pager)).adapter = myAdapter

        (findViewById<TextView>(R.id.page_image)).text = ""

    }

    private fun backClick() {
       finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        backClick()
    }


    /**
     * The label is one-based, so a start_position of 0 with 4 images shows "1 / 4".
     */
    fun init(){
        val myAdapter = FullScreenImageAdapter(this)

        myAdapter.addDataArray(imgList)

        (findViewById<ViewPager>(R.id.pager)).adapter = myAdapter
        (findViewById<ViewPager>(R.id.pager)).currentItem = start_position

        (findViewById<TextView>(R.id.page_image)).text = (start_position + 1).toString() + " / " + imgList.size

        (findViewById<ViewPager>(R.id.pager)).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {


            }

            // Receives the zero-based index, so position 2 of 5 images shows "3 / 5".
            override fun onPageSelected(position: Int) {

                (findViewById<TextView>(R.id.page_image)).text = (position + 1).toString() + " / " + imgList.size
            }
        })
    }



    private fun callSyncGet() {
        val httpService = HttpService(fn_name, json);

        // execute runs on the background thread; the view updates are posted through uiThread.
        doAsync {
            val result = httpService.execute()
            uiThread {
                // An empty response or the literal "[]" leaves the pager without an adapter.
                if(result.count() > 0 ) {
                    if(result != "[]"){
                        val jsObject = JSArrayObject(result)
                        imgList = jsObject.JSObject!!
                        // If the parsed list is empty, init_one_img is given that empty list, so
                        // no label appears.
                        if(imgList.size > 0){
                            init()
                        }else{
                            init_one_img()
                        }

                    }
                }

            }
        }

    }

}
