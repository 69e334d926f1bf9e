package com.cv.edocsbr.app.library.service

class BaseURL {
    internal val baseurl = "http://edocument.example/"

    val appURL: String = baseurl + "app_api_v1/"
    val webURL: String = "http://edocument.example"

    internal val baseurl_competition = "http://edocument.example/"

    val competitionURL: String = baseurl_competition + "app_api_v1/"
    val local_id: String = "1"
}
