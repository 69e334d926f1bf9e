/*
 * Holds one record as a flat, mutable bag of properties with no behaviour of its own. Every
 * property is public and writable, and nothing is checked when it is set. All properties start as
 * null except version_description, which starts as an empty string. Numbers, dates and flags are
 * mostly kept as strings, so callers must parse and check them themselves.
 */
package com.cv.edocsbr.app.library.Object

/**
 * This is a plain class, not a data class, so two instances count as equal only when they are the
 * same object, and toString does not list the fields.
 */
class ShowListObject {
    var name: String? = null
    var fullname: String? = null
    var image_reply: String? = null
    var love: String? = null
    /**
     * This is one of the few properties typed as a number rather than text, and like the others it
     * stays null until it is assigned, so reads need a null check.
     */
    var id: Int? = null
    var img: String? = null
    var reply: String? = null
    var phone: String? = null
    var phone2: String? = null
    var phone3: String? = null
    var email: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var subject: String? = null
    var type: String? = null
    var level_id: String? = null
    var form: String? = null
    var owner: String? = null
    /**
     * The start and end day, month and year are six separate strings, and nothing here combines
     * them or checks that they form a valid date.
     */
    var sDay: String? = null
    var sMonth: String? = null
    var sYear: String? = null
    var eDay: String? = null
    var eMonth: String? = null
    var eYear: String? = null
    var owner_name: String? = null
    var comment: String? = null
    var tel: String? = null
    var discount: String? = null
    var image_after: String? = null
    /**
     * display_image and displayImage further down are two independent properties, so writing one
     * leaves the other unchanged.
     */
    var display_image: String? = null
    var position: String? = null
    var num_page: String? = null
    var date: String? = null
    var event_date: String? = null
    var countdown: String? = null
    var time: String? = null
    var reply_by_admin: String? = null
    /**
     * rating and temp are the only Float properties, and they are nullable, so callers must handle
     * null before doing any arithmetic.
     */
    var rating: Float? = null
    var sys: String? = null
    var eventTmpSDate: String? = null
    var eventTmpEDate: String? = null
    var version: String? = null
    /**
     * This is the only non-nullable property, so it can be read without a null check.
     */
    var version_description: String = ""
    var type_id: String? = null
    var address: String? = null
    var detail: String? = null
    var pulse: String? = null
    var tel1: String? = null
    var device_default: String? = null
    var follower_default: String? = null
    var tambon: String? = null
    var tambon_id: String? = null
    var amphur: String? = null
    var amphur_id: String? = null
    var province: String? = null
    var province_id: String? = null
    var station: String? = null
    var hits: String? = null
    var water: String? = null
    var temp: Float? = null
    var displayImage: String? = null
    var error_status: String? = null
    var normal_status: String? = null
    var num: Int? = null
    var title: String? = null
    var title_detail: String? = null
    var brand: String? = null
    var available: String? = null
    var cate_name: String? = null
    var location: String? = null
    var TmpSm: String? = null
    var TmpEm: String? = null
    var link: String? = null
    var index_color: String? = null
    var version_normal_status: String? = null
    var len: String? = null
    /**
     * uploadKey and upload_key are separate properties that do not mirror each other.
     */
    var uploadKey: String? = null
    var sign: String? = null
    var description: String? = null
    var cmd: String? = null
    var tocontact: String? = null
    var cid: String? = null
    var damage_id: String? = null
    var check_date: String? = null
    var check_date_next: String? = null
    var color: String? = null
    var work_place: String? = null
    var place: String? = null
    var emergency1: String? = null
    var emergency_tel1: String? = null
    var emergency2: String? = null
    var emergency_tel2: String? = null
    var user_type_class: String? = null
    /**
     * show_faq can be true, false or null, so an `if` on it needs an explicit comparison or a
     * default.
     */
    var show_faq: Boolean? = null
    var imgcount: String? = null
    var table: String? = null
    var dia: String? = null
    var check_tmp_date: String? = null
    var check_tmp_date_next: String? = null
    var code_tmp_status: String? = null
    var code_tmp: String? = null
    var code: String? = null
    var fn_name: String? = null
    var from: String? = null
    var upload_key: String? = null
    var status_citizen: String? = null
    var near_location: String? = null
    var status_int: String? = null
    var file_len: Int? = null
    var link_video: String? = null
    var read_status: String? = null
    var youtube_id: String? = null
    var controller: String? = null
    var citizen_id: String? = null
    var header: String? = null

    //serial Id
    var serial_number: String? = null
    /**
     * longtitude is separate from longitude, so code that reads one of them does not see values
     * written to the other.
     */
    var longtitude: String? = null
    var status: String? = null
    var result_status_id: String? = null
    var result_status_text: String? = null
    var icon: String? = null
    var cost: String? = null

    //Create Date Time
    var create_date: String? = null
    var create_time: String? = null
    var create_by: String? = null

}
