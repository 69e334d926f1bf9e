/*
 * Plain holder with two mutable nullable fields and no behaviour of its own.
 */
package com.cv.edocsbr.app.library.Object

/**
 * One image of a pager: its position in the list and its URL, both null until set.
 */
class ImageListObject {
    var id: Int? = null
    var img: String? = null
}
