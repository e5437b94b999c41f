/*
 * Retrofit declarations for a multipart PUT and a query-map GET on the same grant endpoint.
 */
package com.dradelix.app.vault.edition.api

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PUT
import retrofit2.http.PartMap
import retrofit2.http.QueryMap

interface FeeService {
    /**
     * The absolute URL overrides any base URL set on the Retrofit instance.
     */
    @PUT("https://ca.service.example/api/fee/v1/user/grant")
    @Multipart
    fun putEditionGroup(@PartMap body: Map<String, @JvmSuppressWildcards RequestBody>): Call<GetEditionGroupResponseBody>

    @GET("https://ca.service.example/api/fee/v1/user/grant")
    fun getEditionGroup(@QueryMap body: Map<String, @JvmSuppressWildcards String>): Call<GetEditionGroupResponseBody>
}
