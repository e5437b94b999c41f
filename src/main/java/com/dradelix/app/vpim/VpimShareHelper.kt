package com.dradelix.app.vpim

import android.content.Context
import android.widget.Toast
import com.dradelix.app.R
import com.dradelix.app.bind.channel.VpimInviteData
import com.dradelix.app.global.EventTracker
import com.dradelix.app.global.ui.CommonDialogs
import com.dradelix.app.settings.AchievementData
import com.dradelix.app.settings.data.AchievementDao
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.api.CaGetShortUrlCodeResponseBody
import com.dradelix.app.vpim.dao.ContactDao
import com.google.gson.Gson
import com.google.gson.JsonParseException
import io.sentry.Sentry
import org.jetbrains.anko.share
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import timber.log.Timber

object VpimShareHelper {

    fun shareContactText(context: Context, code: String): String {
        return context.getString(R.string.share_vpim_contact_template, code)
    }

    fun addContactText(context: Context, code: String): String {
        return context.getString(R.string.add_contact_template, code)
    }

    // Returns the text between the first and the last '$', or "" if there is none.
    fun parseShareCode(shareText: String): String {
        val firstPos = shareText.indexOf('$')
        val firstIndex = if (firstPos == -1) firstPos else firstPos + 1

        val lastPos = shareText.lastIndexOf('$')
        val lastIndex = if (lastPos == -1) lastPos else lastPos

        if (isValidRange(firstIndex, lastIndex)) {
            return shareText.substring(
                firstIndex,
                lastIndex
            )
        }
        return ""
    }

    private fun isValidRange(firstIndex: Int, lastIndex: Int): Boolean {
        return firstIndex != -1 && lastIndex != -1 && firstIndex < lastIndex
    }


    fun shareContact(
        context: Context,
        certCN: String,
        comments: String,
        caServiceApi: CaServiceApi
    ) {
        EventTracker.trackInviteContact()
        val data = VpimInviteData(certCN, comments)
        val dataString = Gson().toJson(data)

        caServiceApi.createShortUrlAsync(
            "share",
            dataString,
            sender = "",
            receivers = arrayListOf(),
            validFromTimestamp = -1,
            expireTimestamp = -1,
            callback = object : Callback<CaGetShortUrlCodeResponseBody> {
                override fun onFailure(call: Call<CaGetShortUrlCodeResponseBody>, t: Throwable) {
                    Timber.d("onFailure() called with: call = [$call], t = [$t]")
                    Sentry.capture(t)
                    Toast.makeText(
                        context,
                        R.string.unknown_api_error,
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onResponse(
                    call: Call<CaGetShortUrlCodeResponseBody>,
                    response: Response<CaGetShortUrlCodeResponseBody>
                ) {
                    if (response.code() == 200) {
                        val body = response.body()
                        if (body != null && body.success) {
                            val code = body.data.code
                            if (code.isNotBlank()) {
                                context.share(
                                    VpimShareHelper.shareContactText(
                                        context,
                                        code
                                    )
                                )
                            }
                        }
                    }
                }
            })
    }

    fun importSharedContact(
        context: Context,
        contactsDao: ContactDao,
        achievementsDao: AchievementDao,
        caServiceApi: CaServiceApi,
        shareContactData: String
    ) {

        val hasEnabledAccessibility = VpimUtils.isAccessibilityServiceEnabled(context)

        val data = (try {
            Gson().fromJson(shareContactData, VpimInviteData::class.java)
        } catch (e: JsonParseException) {
            null
        }) ?: return
        val certCN = data.certCN
        if (certCN != null) {
            CommonDialogs.showReceiveInviteDialog(
                context,
                certCN,
                data.comments.orEmpty(),
                callback = {

                    ContactCertificateImporter(context).importContact(
                        contactsDao,
                        caServiceApi,
                        certCN, it
                    )
                        .subscribe({
                            Timber.d("add finished")
                            if (hasEnabledAccessibility) {
                                CommonDialogs.showAddContactSuccessDialog(
                                    context,
                                    certCN,
                                    caServiceApi,
                                    contactsDao
                                )
                                AchievementData.AchievementRegistry.onContactAdded(
                                    context,
                                    achievementsDao
                                )
                            }
                        }, {
                            if (it is HttpException) {
                                if (it.code() == 400) {
                                    Toast.makeText(
                                        context,
                                        R.string.unknown_api_error,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    Toast.makeText(
                                        context,
                                        context.getString(
                                            R.string.error_vpim_add_contact_failed
                                        ),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else if (it is IllegalArgumentException) {
                                Toast.makeText(
                                    context,
                                    context.getString(
                                        R.string.error_vpim_add_contact_exisit
                                    ),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                    context,
                                    context.getString(
                                        R.string.error_vpim_add_contact_failed
                                    ),
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                            Sentry.capture(it)
                        })
                    if (!hasEnabledAccessibility) {
                        context.startActivity(StartupVpimActivity.createIntent(context))
                    }
                })

        }
    }
}
