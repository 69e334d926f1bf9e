/*
 * Derives the API, web and competition URLs from one server root at construction; competitionURL
 * always equals appURL because both append the same path to the same root.
 */
package com.cv.edocsbr.app.library.service

class BaseURL {
    // The system property "edocs.baseurl" points the app at another server root, such as a test server.
    internal val baseurl: String = System.getProperty("edocs.baseurl", "https://edocument.example/")

    val appURL: String = baseurl + "app_api_v1/"
    /**
     * removeSuffix drops only one trailing slash.
     */
    val webURL: String = baseurl.removeSuffix("/")

    internal val baseurl_competition = baseurl

    val competitionURL: String = baseurl_competition + "app_api_v1/"
    val local_id: String = "1"
}
