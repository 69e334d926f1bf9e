/*
 * Dialog that inflates dialog_sign, loads one image URL into it with Glide's disk cache, and
 * closes from its close icon.
 */
package com.cv.edocsbr.app.library.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cv.edocsbr.app.R

/**
 * Shows the image URL given under the "img" argument; the close icon dismisses it.
 */
class DialogShowImage : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_sign, container, false)
        // The caller must put the URL into the arguments under "img" before showing the dialog.
        // requireActivity succeeds here because onCreateView runs only while the fragment is
        // attached.
        Glide.with(requireActivity()).load(arguments?.getString("img")).diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(v.findViewById<ImageView>(R.id.img_sign))
        v.findViewById<ImageView>(R.id.dg_close).setOnClickListener { dismiss() }
        return v
    }
}
