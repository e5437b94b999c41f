/*
 * Loads website records and their WebStep lists through Parse queries, preferring the network and
 * falling back to the local datastore, and pins network results locally for later offline reads.
 * loadReadyWebSites publishes into one shared LiveData twice, first the cached public sites and
 * then the fresh ones, through two continuations chained on the UI executor. findWebSiteByHost and
 * loadWebSteps report through the Callback interface. The host lookup may call itself once more
 * with the www prefix toggled before giving up.
 */
package com.dradelix.app.vault.password.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bolts.Continuation
import bolts.Task
import com.dradelix.util.UrlUtils
import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import timber.log.Timber

object WebSiteRepository {

    /**
     * Shared by every loadReadyWebSites call, so each observer sees the latest of the cached or
     * network list.
     */
    private val websites = MutableLiveData<List<WebSite>>()

    fun loadReadyWebSites(): LiveData<List<WebSite>> {
        val parseQuery = ParseQuery.getQuery(WebSite::class.java).setLimit(10000).whereEqualTo("status", "ready")
        parseQuery.fromLocalDatastore().findInBackground().continueWithTask(PublicWebSitesContinuation(parseQuery), Task.UI_THREAD_EXECUTOR).continueWithTask(PinPublicWebSitesContinuation, Task.UI_THREAD_EXECUTOR)
        return websites
    }

    /**
     * Receives the outcome of findWebSiteByHost and loadWebSteps.
     */
    interface Callback<T> {
        fun onSuccess(value: T)
        fun onError(error: Exception)
    }

    fun findWebSiteByHost(hostName: String, callback: Callback<WebSite>, wwwTried: Boolean = false) {
        val host = if (wwwTried) {
            if (hostName.startsWith("www.")) {
                hostName.substringAfter("www.")
            } else {
                "www.$hostName"
            }
        } else {
            extractHost(hostName)
        }
        val webSiteQuery = ParseQuery(WebSite::class.java).fromNetwork().whereEqualTo("siteHost", host)
        webSiteQuery.findInBackground(WebSiteByHostCallback(callback, host, wwwTried, hostName))
    }

    fun loadWebSteps(uid: String, callback: Callback<List<WebStep>>) {
        val webStepQuery = ParseQuery(WebStep::class.java).fromNetwork().whereEqualTo("siteUid", uid).orderByAscending("sequence")
        webStepQuery.findInBackground(WebStepsCallback(callback, uid))
    }

    private class WebStepsCallback(private val callback: Callback<List<WebStep>>, private val siteUid: String) : FindCallback<WebStep> {
        override fun done(objects: MutableList<WebStep>?, e: ParseException?) {
            if (e == null) {
                Timber.d("getWebStepsBySiteUid fromNetwork $objects")
                // Success is reported before the steps are unpinned and pinned again, which
                // refreshes the local copy that the fallback below reads.
                callback.onSuccess(objects as List<WebStep>)
                ParseObject.unpinAll(objects)
                ParseObject.pinAll(objects)
            } else {
                Timber.d("getWebStepsBySiteUid localError $e")
                val query = ParseQuery(WebStep::class.java).fromLocalDatastore().whereEqualTo("siteUid", siteUid).orderByAscending("sequence")
                query.findInBackground(object : FindCallback<WebStep> {
                    override fun done(objects: MutableList<WebStep>?, localError: ParseException?) {
                        if (localError == null) {
                            Timber.d("getWebStepsBySiteUid fromLocal $objects")
                            callback.onSuccess(objects as List<WebStep>)
                        } else {
                            Timber.d("getWebStepsBySiteUid Error = $localError")
                            // If the local read also fails, the caller gets the original network
                            // error, not the local one.
                            callback.onError(e)
                        }
                    }
                })
            }
        }
    }

    private class WebSiteByHostCallback(private val callback: Callback<WebSite>,
                                        private val siteHost: String,
                                        private val wwwTried: Boolean,
                                        private val hostName: String) : FindCallback<WebSite> {
        override fun done(objects: MutableList<WebSite>?, e: ParseException?) {
            // An empty network result is treated like a failure, so the lookup still goes to the
            // local datastore.
            if (e == null && objects?.isNotEmpty() == true) {
                Timber.d("getWebSiteByHost fromNetwork $objects")
                callback.onSuccess(objects[0])
                ParseObject.unpinAll(objects)
                ParseObject.pinAll(objects)
            } else {
                Timber.d("getWebSiteByHost localError $e")
                val query = ParseQuery(WebSite::class.java).fromLocalDatastore().whereEqualTo("siteHost", siteHost)
                query.findInBackground(object : FindCallback<WebSite> {
                    override fun done(objects: MutableList<WebSite>?, localError: ParseException?) {
                        if (localError == null && objects?.isNotEmpty() == true) {
                            Timber.d("getWebSiteByHost fromLocal $objects")
                            callback.onSuccess(objects[0])
                        } else {
                            Timber.d("$wwwTried getWebSiteByHost Error = $localError")
                            if (wwwTried) {
                                // After both host forms fail, the network error is passed on, or a
                                // new exception when the network answered without matches.
                                callback.onError(e ?: IllegalStateException("getWebSiteByHost find nothing"))
                            } else {
                                // Retries with the already extracted host and wwwTried set, so at
                                // most two hosts are tried and four queries run in total.
                                findWebSiteByHost(siteHost, callback, true)
                            }
                        }
                    }
                })
            }
        }
    }

    private class PublicWebSitesContinuation(val query: ParseQuery<WebSite>) : Continuation<List<WebSite>, Task<List<WebSite>>> {
        override fun then(task: Task<List<WebSite>>): Task<List<WebSite>> {
            Timber.d("getReadyAutoLoginWebSite task 1 completed " + task.result)
            // Cached sites are posted at once so the list can show before the network answers;
            // only records whose access field equals public are kept.
            val result = task.result.filter { it.get("access") == "public" }
            websites.postValue(result)
            // The same query object is reused, and fromNetwork switches its source for this second
            // step.
            return query.fromNetwork().findInBackground()
        }
    }

    private object PinPublicWebSitesContinuation : Continuation<List<WebSite>, Task<Void>> {
        override fun then(task: Task<List<WebSite>>): Task<Void> {
            Timber.d("getReadyAutoLoginWebSite task 2 completed " + task.result)
            // On a network failure the cached list already posted stays in place, and the chain
            // ends with a completed task holding null.
            if (task.isFaulted || task.result == null) {
                Timber.e(task.error, "getReadyAutoLoginWebSite network load failed")
                return Task.forResult<Void>(null)
            }
            val result = task.result.filter { it.get("access") == "public" }
            websites.postValue(result)
            // Old pins under the label are dropped only when the network returned sites; then the
            // full result, including non-public records, is pinned under the label.
            if (task.result.isNotEmpty()) {
                ParseObject.unpinAll("label_website")
            }
            return ParseObject.pinAllInBackground("label_website", task.result)
        }
    }

    private fun extractHost(url: String): String {
        return UrlUtils.getHost(url)
    }

}
