/*
 * Wraps the BindService calls so that each returned Observable subscribes on the RxJava IO
 * scheduler and fails with the exception that ApiExceptionMapper produces, not the raw error. All
 * three calls use the same steps: make the service request, remap errors with onErrorResumeNext,
 * then set subscribeOn.
 */
package com.dradelix.app.bind.api

import com.dradelix.app.bind.channel.AppInfo
import com.dradelix.app.bind.channel.ChannelRequestV1
import com.dradelix.app.bind.channel.ChannelResponse
import com.dradelix.app.network.ApiExceptionMapper
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class BindApi @Inject constructor(private val bindService: BindService) {

    /**
     * Builds a new lambda on each call. Any upstream error is swapped for a stream that fails with
     * the mapped exception, so subscribers see only that converted type.
     */
    private fun exceptionHandle(): (Throwable) -> Observable<ChannelResponse> {
        return { e ->
            Observable.error(ApiExceptionMapper.toApiException(e))
        }
    }

    fun uploadInfo(appInfo: AppInfo): Observable<ChannelResponse> {
        return bindService.uploadClientInfoV1(appInfo)
            .onErrorResumeNext(exceptionHandle())
            .subscribeOn(Schedulers.io())
    }

    fun channel(message: ChannelRequestV1): Observable<ChannelResponse> {
        return bindService.channelV1(message)
            .onErrorResumeNext(exceptionHandle())
            .subscribeOn(Schedulers.io())
    }

    fun getPushMessage(dataId: String): Observable<ChannelResponse> {
        return bindService.getPushMessageV1(dataId)
            .onErrorResumeNext(exceptionHandle())
            .subscribeOn(Schedulers.io())
    }
}
