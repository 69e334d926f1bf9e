/*
 * Shows a dialog built from dialog_type_image whose close, file and photo buttons each just
 * dismiss it, and touching outside the dialog does not cancel it.
 */
package com.cv.edocsbr.app

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Suppresses the lint check that flags fragment classes taking constructor arguments, as this one
 * does.
 */
@SuppressLint("ValidFragment")
internal class DialogTypeImage(private val parent_view: FragmentActivity, private val activityFrom: String = "") : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_type_image, container)

        // Outside taps are ignored, so only the buttons set up here or the back key close the
        // dialog.
        dialog!!.setCanceledOnTouchOutside(false)

        init(v)

        v.findViewById<TextView>(R.id.close).setOnClickListener {
            dismiss()
        }
        return v
    }

    private fun init(v: View) {
        v.findViewById<TextView>(R.id.fileBtn).setOnClickListener {
            dismiss()
        }
        v.findViewById<TextView>(R.id.photoBtn).setOnClickListener {
            dismiss()
        }
    }

    private fun Fragment.toast(message: String?){
        Toast.makeText(context,message, Toast.LENGTH_LONG).show()
    }
}
