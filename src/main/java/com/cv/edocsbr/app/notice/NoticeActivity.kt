/*
 * Requests the "noticeList" function with the stored user id as uid and adds each batch of rows to
 * NoticeAdapter. No content view is set here: the title, layout manager, request and adapter all
 * go to loadList, which drives the screen.
 */
package com.cv.edocsbr.app.notice

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.adapter.NoticeAdapter
import com.cv.edocsbr.app.library.module.loadList
import com.cv.edocsbr.app.library.utils.User

/**
 * The signed-in user's notices; the server marks them read as it lists them.
 */
class NoticeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adapter = NoticeAdapter(this)
        val gsobj = GsonObject()
        // When nobody is signed in, userId reads "" and that empty string is sent as uid.
        gsobj.uid = User(this).userId
        loadList(getString(R.string.title_notice), "noticeList", gsobj, LinearLayoutManager(this), adapter) { adapter.addDataArray(it) }
    }
}
