package com.dradelix.app.connection.api

import com.dradelix.app.network.ApiExceptionMapper
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class AppRegisterRepository @Inject constructor(private val imService: ImService) {
    /**
     * Subscribers only ever see ApiExceptionMapper's mapped error, never the raw Throwable; the
     * request runs on the io scheduler.
     */
    fun registerPublicKey(mobileAppId: String, publicKey: String): Observable<Response> =
        imService.registerPublicKey(AppRegisterInfo(mobileAppId, publicKey))
            .onErrorResumeNext(FunctionWrapper(errorMapper()))
            .subscribeOn(Schedulers.io())

    /**
     * Hands out one shared, stateless mapper instead of allocating one per call.
     */
    private fun errorMapper() = ExceptionMapper

    // Turns any request failure into an error carrying the app's own exception type
    private object ExceptionMapper : (Throwable) -> Observable<Response> {
        override fun invoke(t: Throwable): Observable<Response> = mapException(t)
        fun mapException(e: Throwable) = Observable.error<Response>(ApiExceptionMapper.toApiException(e))
    }
}
