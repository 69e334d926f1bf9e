/*
 * Collects picked images across calls. It rebuilds a JSON string from all of them each time
 * dataToString is read.
 */
package com.cv.edocsbr.app.library.adapter

import android.content.Context
import com.darsh.multipleimageselect.models.Image
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The pictures picked for the avatar, handed on as a JSON array of {"img": path}.
 */
class AttachAvatarAdapter(parent_view: Context) {

    private val images = ArrayList<Image>()

    fun addDataArray(al: ArrayList<Image>) {
        images.addAll(al)
    }

    /**
     * Two picked images at /a and /b give [{"img":"/a"},{"img":"/b"}], and nothing picked gives
     * [].
     */
    val dataToString: String
        get() {
            val array = JsonArray()
            images.forEach { image -> array.add(JsonObject().apply { addProperty("img", image.path) }) }
            return array.toString()
        }
}
