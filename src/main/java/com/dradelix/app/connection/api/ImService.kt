/*
 * Retrofit declaration of the public-key registration call.
 */
package com.dradelix.app.connection.api

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface ImService {
    /**
     * The absolute URL takes the place of any Retrofit base URL, and the body is sent as JSON.
     */
    @Headers("Content-Type: application/json")
    @POST("https://im-api.service.example/api/v2/im/publicKey")
    fun registerPublicKey(@Body appRegisterInfo: AppRegisterInfo): Observable<Response>
}
