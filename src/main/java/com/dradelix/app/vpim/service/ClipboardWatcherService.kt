/*
 * Watches the clipboard for shared invite text, resolves it into a VpimInviteData and either opens
 * HomeActivity directly or posts a notification. Text flows through hasShareKeyword, then
 * VpimShareHelper.parseShareCode, then the caApi short-URL lookup, then Gson validation, then a
 * contact lookup on a background thread, and finally a main-thread decision. onCreate ties the
 * clipboard listener to the foreground LiveData. In the foreground the listener is dropped and the
 * clipboard is checked once. In the background the listener is registered again. Notification id
 * 10101 is shared: showNotification posts it, and the foreground path cancels it.
 */
package com.dradelix.app.vpim.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.text.TextUtils

import com.dradelix.app.R
import com.dradelix.app.bind.channel.VpimInviteData
import com.dradelix.app.global.AppGlobals
import com.dradelix.app.global.AppUtils
import com.dradelix.app.home.HomeActivity
import com.dradelix.app.vpim.VpimShareHelper
import com.dradelix.app.vpim.VpimUtils
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.api.CaGetShortUrlContentResponseBody
import com.dradelix.app.vpim.dao.ContactDao

import dagger.android.AndroidInjection

import timber.log.Timber

import com.google.gson.Gson

import io.sentry.Sentry

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Started service that is also the clipboard listener, so it registers and removes itself with the
 * ClipboardManager.
 */
class ClipboardWatcherService : Service(),ClipboardManager.OnPrimaryClipChangedListener{
    @Inject lateinit var caApi: CaServiceApi
    @Inject lateinit var contactsDao: ContactDao

    private val clipboardManager by lazy {
        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    private val notificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }


    /**
     * A null foreground value counts as background, so a clip change caught by the listener ends
     * in a notification unless the flag is true.
     */
    override fun onPrimaryClipChanged() {
        processClipboard(AppGlobals.UserPrefs.isForeground().value ?: false)
    }

    /**
     * Cheap filter run before any parsing or network call. It returns true only when the text
     * holds at least one of the two keyword resources and also a literal "$". Text with keyword 1
     * but no "$" returns false.
     */
    private fun hasShareKeyword(data:String):Boolean{
        val share1 = getString(R.string.share_id_keyword_1)
        val share2 = getString(R.string.share_id_keyword_2)

        if (!data.contains(share1)&&!data.contains(share2)){
            return false
        }
        if (!data.contains("$")){
            return false
        }
        return true
    }

    override fun onCreate() {
        Timber.d("onCreate() called ")
        AndroidInjection.inject(this)
        super.onCreate()
        // When the app comes to the foreground, the listener is dropped and the current clip is
        // processed at once. In the background, the remove-then-add keeps repeated transitions
        // from stacking registrations.
        AppGlobals.UserPrefs.isForeground().observeForever {
            if (AppGlobals.UserPrefs.isForeground().value ?: false) {
                Timber.d("clipwatcher fore")
                clipboardManager.removePrimaryClipChangedListener(this)
                processClipboard(true)
            } else {
                Timber.d("clipwatcher back")
                clipboardManager.removePrimaryClipChangedListener(this)
                clipboardManager.addPrimaryClipChangedListener(this)
            }
        }
        // This runs after observeForever. If the observer has just removed the listener, it is
        // registered again here, so it ends up attached when onCreate finishes.
        clipboardManager.removePrimaryClipChangedListener(this)
        clipboardManager.addPrimaryClipChangedListener(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("onStartCommand() called with: intent = [$intent], flags = [$flags], startId = [$startId]")
        // Keeps the default restart behaviour from Service.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Only the first clip item is read. Each filter returns early with no side effect.
     * isForeground is captured now and used later in the asynchronous callback, so the route is
     * chosen by the state at call time, not by the state when the response arrives.
     */
    private fun processClipboard(isForeground:Boolean) {
        Timber.d("onProcessClipboard() called with: isForeground = [$isForeground]")
        clipboardManager.primaryClip?.let {
            it.getItemAt(0)?.let {clipData ->
                Timber.d("primary clipData = $clipData")
                Timber.d("clipDate Count = ${it.itemCount}")
                val text = clipData.text
                if (TextUtils.isEmpty(text)) {
                    return
                }

                if (!hasShareKeyword(text.toString())){
                    return
                }
                val shortUrlCode  = VpimShareHelper.parseShareCode(text.toString())
                if (shortUrlCode.isEmpty()){
                    return
                }
                Timber.d("short url code = $shortUrlCode")
                caApi.fetchShortContentAsync(shortUrlCode,"",object : Callback<CaGetShortUrlContentResponseBody> {
                    override fun onFailure(call: Call<CaGetShortUrlContentResponseBody>, t: Throwable) {
                        Timber.e(t)
                    }
                    override fun onResponse(call: Call<CaGetShortUrlContentResponseBody>, response: Response<CaGetShortUrlContentResponseBody>) {
                        // Only an exact 200 counts as success. Any other code, even another 2xx,
                        // is just logged and nothing is shown.
                        if (response.code() != 200){
                            Timber.d("Network error when get cms data by short url")
                        }else {
                            // A missing body, data or content becomes "". Gson then returns null,
                            // calling isIllegal on it throws, and the catch below reports it.
                            val msg = response.body()?.data?.content ?: ""
                            Timber.d("msg = $msg")
                            //Check data format, report and stop on invalid data
                            val shareData = try {
                                val data = Gson().fromJson<VpimInviteData>(msg,VpimInviteData::class.java)
                                if (data.isIllegal()){
                                    throw IllegalStateException("shareData invealid")
                                }
                                data
                            }catch (e:Exception){
                                // This return leaves onResponse. Invalid or illegal data is
                                // reported together with the raw JSON, and the user sees nothing.
                                Sentry.capture("receive share error =$e + JSON = $msg")
                                return
                            }
                            //Stop if this user is already in contacts
                            this@ClipboardWatcherService.doAsync {
                                // The contact lookup uses certCN as the email key. A null certCN
                                // falls back to "".
                                val isExist = contactsDao.findByEmail(shareData?.certCN?:"") != null
                                uiThread {
                                    if (isExist){
                                        Timber.d("${shareData.certCN} already is your contact")
                                        return@uiThread
                                    }
                                    Timber.d("receive legal share msg = $shareData")
                                    if (isForeground) {
                                        val clipIntent = HomeActivity.newVpimShareIntent(this@ClipboardWatcherService, msg)
                                        // NEW_TASK is required to start an activity from a service
                                        // context.
                                        clipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        startActivity(clipIntent)
                                        // Removes any earlier share notification posted under the
                                        // same id, because the share is now being handled
                                        // directly.
                                        notificationManager.cancel(10101)
                                    } else {
                                        showNotification(msg, shareData)
                                    }
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Builds the "add friend" hint. The no_sign variant is used when this user's own mnemonic is
     * empty. Text inside 「」 is highlighted and used as the title.
     */
    private fun showNotification(json:String, vpimShareData:VpimInviteData){
        Timber.d("showNotification() called with: json = [$json], vpimShareData = [$vpimShareData]")
        val clipIntent = HomeActivity.newVpimShareIntent(this@ClipboardWatcherService, json)
        val hint = if (VpimUtils.getMyCertCNMnemonic().isEmpty()){
            getString(R.string.vpim_add_friend_from_share_no_sign,vpimShareData.certCN)
        }else{
            getString(R.string.vpim_add_friend_from_share,vpimShareData.certCN)
        }

        val span = AppUtils.highlightBracketed(hint, '「', '」')

        val notification: Notification
        // Android O and later need a channel. Calling createNotificationChannel again with the
        // same id does not create a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Request code 0 together with FLAG_UPDATE_CURRENT means a later share replaces the
            // JSON extra in the earlier pending intent.
            val pendingIntent = PendingIntent.getActivity(this@ClipboardWatcherService, 0, clipIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            val channel = NotificationChannel("com.dradelix.app.clip", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            notificationManager.createNotificationChannel(channel)
            notification = Notification.Builder(this@ClipboardWatcherService, channel.id)
                    .setTicker(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_about_version_logo)
                    .setContentTitle(span)
                    .setContentIntent(pendingIntent)
                    .build()
            // ONLY_ALERT_ONCE stops a repost under id 10101 from alerting again. AUTO_CANCEL
            // dismisses the notification when it is tapped.
            notification.flags = notification.flags or Notification.FLAG_ONLY_ALERT_ONCE
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        } else {
            // Before Android O there is no channel. FLAG_ONE_SHOT lets this pending intent be sent
            // only once.
            val pendingIntent = PendingIntent.getActivity(this@ClipboardWatcherService, 0, clipIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)
            notification = Notification.Builder(this@ClipboardWatcherService)
                    .setTicker(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_about_version_logo)
                    .setContentTitle(span)
                    .setContentIntent(pendingIntent).build()
            notification.flags = notification.flags or Notification.FLAG_ONLY_ALERT_ONCE
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        }
        // Because the id is fixed, each new share replaces the previous notification instead of
        // adding another.
        notificationManager.notify(10101, notification)

    }

    override fun onDestroy() {
        // Detaches the listener so clip changes stop reaching a destroyed service.
        clipboardManager.removePrimaryClipChangedListener(this)
        Timber.d("onDestroy() called")
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        // Binding is not supported. The service is only started, using the intent from
        // createIntent.
        return null
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, ClipboardWatcherService::class.java)
        }
    }

}
