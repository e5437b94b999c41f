/*
 * Declares the Retrofit endpoints for binding. Two of them POST a JSON body: the client's push
 * info and a channel message. A GET puts dataId into the path. Each one returns an Observable of
 * ChannelResponse. Because the URLs are absolute, Retrofit ignores any base URL for these calls.
 */
package com.dradelix.app.bind.api

import com.dradelix.app.bind.channel.AppInfo
import com.dradelix.app.bind.channel.ChannelRequestV1
import com.dradelix.app.bind.channel.ChannelResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface BindService {

    @POST("https://im-api.service.example/api/v1/app/pushinfo")
    @Headers("Content-Type: application/json")
    fun uploadClientInfoV1(@Body appInfo: AppInfo): Observable<ChannelResponse>

    @POST("https://im-channel.service.example/api/v1/im/message")
    @Headers("Content-Type: application/json")
    fun channelV1(@Body message: ChannelRequestV1): Observable<ChannelResponse>

    @GET("https://im-api.service.example/api/v1/im/message/{dataId}")
    fun getPushMessageV1(@Path("dataId") dataId: String): Observable<ChannelResponse>
}
