/*
 * Holds a mutable set of optional request or response fields, one property each, with nothing in
 * the class linking them. Every property starts as null and stays null until a caller assigns it,
 * so null marks a field that was never set. Most fields are String?, and eight are Int?: noti,
 * pin, id, page, maxRows, limit, rows and start. The class has no methods and no checks, so
 * callers must set any fields that need to agree with each other.
 */
package com.cv.edocsbr.app.library.Object

/**
 * This is a plain class, not a data class, so it gets only the implicit no-argument constructor,
 * and two instances compare equal only when they are the same object.
 */
class GsonObject {

    var filter_gov: String? = null
    var filter_cid: String? = null
    var serial_number: String? = null
    var device_search: String? = null
    var wantCall: String? = null
    var assign_sdate: String? = null
    /**
     * noti and pin are Int? while their neighbours are strings, so an unset value (null) stays
     * distinct from an explicit 0.
     */
    var noti: Int? = null
    var pin: Int? = null
    var code_tmp: String? = null
    var check_date: String? = null
    /**
     * lat and lng are separate from latitude, longitude and longtitude further down, and assigning
     * one never fills another.
     */
    var lat: String? = null
    var lng: String? = null
    var available: String? = null
    var device_id: String? = null
    var citizen_id: String? = null
    var request_device_id:String? = null
    var parent_id: String? = null
    var brand: String? = null
    var follower_id: String? = null
    var lang: String? = null
    var allId: String? = null
    var token: String? = null
    var code: String? = null
    var start_time: String? = null
    /**
     * longtitude and longitude are two independent properties, so code that reads one will not see
     * a value written to the other.
     */
    var longtitude: String? = null
    var longitude: String? = null
    var latitude: String? = null
    /**
     * userclass here and user_class further down are separate fields that may hold different
     * values.
     */
    var userclass: String? = null
    var detail: String? = null
    var owner: String? = null
    var description: String? = null
    var table: String? = null
    var key: String? = null
    var currentStatus: String? = null
    var edit_tel: String? = null
    var edit_name: String? = null
    var menu: String? = null
    var avatar: String? = null
    var amphur_id: String? = null
    var facebook_id: String? = null
    var tambon: String? = null
    var tambon_id: String? = null
    var numberpost: String? = null
    var telephone: String? = null
    var tel: String? = null
    var place: String? = null
    var otp: String? = null
    var notification: String? = null
    var suggestion: String? = null
    var recommend: String? = null
    var rating: String? = null
    var front: String? = null
    var person_id: String? = null
    var province_id: String? = null
    var confirm_password: String? = null
    var gender: String? = null
    var weight: String? = null
    var age: String? = null
    var sendText: String? = null
    var start_date: String? = null
    var end_date: String? = null
    var title: String? = null
    var status: String? = null
    var type: String? = null
    var platform: String? = null
    var cnumber: String? = null
    var line_id: String? = null
    var sendName: String? = null
    var password: String? = null
    var current_password: String? = null
    var new_password: String? = null
    var p_new_password: String? = null
    var send_date: String? = null
    var tid: String? = null
    var name: String? = null
    var uid: String? = null
    var email: String? = null
    var fb_id: String? = null
    var address: String? = null
    var username: String? = null
    var phone: String? = null
    var area: String? = null
    var fullname: String? = null
    var img_path: String? = null
    var cal: String? = null
    var dia: String? = null
    var dia_a: String? = null
    var dia_b: String? = null
    var sys: String? = null
    var sys_a: String? = null
    var sys_b: String? = null
    var pulse: String? = null
    var pulse_a: String? = null
    var pulse_b: String? = null
    var leak_first: String? = null
    var leak_second: String? = null
    var return_date: String? = null
    var cid: String? = null
    var contact2: String? = null
    var first_name: String? = null
    var last_name: String? = null
    var user_class: String? = null
    var reason: String? = null
    var version: String? = null
    var phone2: String? = null
    var phone3: String? = null
    var fax: String? = null
    var subject: String? = null
    var keyword: String? = null
    var hash_key: String? = null
    var fname: String? = null
    var lname: String? = null
    var fn_name: String? = null

    var local_id: String? = null
    var cityid: String? = null
    var month: String? = null
    var year: String? = null
    var login_type: String? = null
    /**
     * id is Int? even though the other id fields, such as device_id and cid, are strings.
     */
    var id: Int? = null
    var normal_status: String? = null
    var startpage: String? = null

    var sign: String? = null
    /**
     * page, maxRows, limit, rows and start take any Int, including zero or negative values,
     * because nothing here checks their range.
     */
    var page: Int? = null
    var maxRows: Int? = null
    var limit: Int? = null
    var rows: Int? = null
    var start: Int? = null
    var result: String? = null
    var uploadKey: String? = null
    var sort_by: String? = null
    var textSearch: String? = null
    var cmd: String? = null

    /**
     * default is not a reserved word in Kotlin, so it works as a property name without backticks.
     */
    var default: String? = null

}
