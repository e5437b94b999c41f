/*
 * Declares the Retrofit endpoints of one certificate service, each with an absolute URL, so no
 * base URL applies. Every method returns an unexecuted Call, which the caller must run with
 * execute or enqueue. POST methods take a prebuilt RequestBody and send JSON Content-Type and
 * Accept headers. Replies are parsed into the response envelope classes by the Retrofit instance's
 * converter.
 */
package com.dradelix.app.vpim.api

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CaApi {

    /**
     * Uses a fixed key in the path and returns the same type as getCertByKey.
     */
    @GET("https://ca.service.example/api/v1/ca/cert/vendor_ca_g1a")
    fun fetchRootCert(): Call<CaCertResponseBody>

    /**
     * Retrofit URL-encodes key before putting it into the path segment.
     */
    @GET("https://ca.service.example/api/v1/ca/cert/{key}")
    fun getCertByKey(@Path("key") key: String): Call<CaCertResponseBody>

    @GET("https://ca.service.example/user/cert/activate")
    fun activateCert(@Query("code") code: String, @Query("id") id: String): Call<CaResponseBody>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("https://ca.service.example/api/signNew")
    fun signNewCert(@Body body: RequestBody): Call<CaResponseBody>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("https://ca.service.example/api/v1/app/url")
    fun createShortUrlCode(@Body body: RequestBody, @Query("from") from: String): Call<CaGetShortUrlCodeResponseBody>

    /**
     * Uses the same path as createShortUrlCode, but with GET and two query parameters.
     */
    @GET("https://ca.service.example/api/v1/app/url")
    fun getShortUrlContent(
        @Query("code") code: String,
        @Query("cn") cn: String
    ): Call<CaGetShortUrlContentResponseBody>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("https://ca.service.example/api/fetchCert")
    fun fetchCert(@Body body: RequestBody): Call<CaFetchCertResponseBody>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("https://ca.service.example/api/v1/ca/cn/proposal")
    fun proposeVpimId(@Body body: RequestBody): Call<CaVpimIdProposalResponseBody>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("https://ca.service.example/api/v1/ca/cert")
    fun issueCert(@Body body: RequestBody): Call<CaCertResponseBody>

}
