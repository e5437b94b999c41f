/*
 * Adapts a Kotlin error-handling lambda to the RxJava Function interface, which is the form
 * onErrorResumeNext accepts.
 */
package com.dradelix.app.connection.api

import io.reactivex.Observable
import io.reactivex.functions.Function

internal class FunctionWrapper(private val function: (Throwable) -> Observable<Response>) :
    Function<Throwable, Observable<Response>> {
    override fun apply(t: Throwable) = function(t)
}
