/*
 * Parses a JSON array string into a list of its elements as strings when constructed, and throws
 * JSONException if the text is not an array.
 */
package com.cv.edocsbr.app.library.service

import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException

class JSArrayObject @Throws(JSONException::class)
constructor(jsString: String) {

    var json: ArrayList<String>? = null
    get () {return field}

    init {
            json = jsonStringToArray(jsString)
    }

    val JSObject: ArrayList<String>?
        get() {
            return json
        }

    val array: ArrayList<String>?
        get() {
            return json
        }

    /**
     * This throws if json has been set to null, because the property is publicly writable.
     */
    fun getCount(): Int {
        return json!!.size
    }

    @Throws(JSONException::class)
    private fun jsonStringToArray(jsonString: String): ArrayList<String> {
        val list = ArrayList<String>()
        val jsonArr = JSONArray(jsonString)

        val count = jsonArr.length()
        for (i in 0 until count) {
            // getString returns non-string elements as their text, so [1, true] gives "1" and
            // "true".
            list.add(jsonArr.getString(i))
        }

        return list
    }
}
