/*
 * Shows the settings page with a back button and an edit_profile item that opens
 * EditProfileActivity. LoginActivity opens this page after a login that carries the
 * "SettingActivity" redirect.
 */
package com.cv.edocsbr.app.setting

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cv.edocsbr.app.R
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        title_menu.text = getString(R.string.title_setting)
        btn_ic_back.setOnClickListener { finish() }
        edit_profile.setOnClickListener {
            startActivity(Intent(this, EditProfileActivity::class.java))
        }
    }
}
