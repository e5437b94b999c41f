package com.dradelix.app.push

import android.content.Context
import android.content.Intent
import com.dradelix.app.bind.BindManager
import com.dradelix.app.bind.api.BindApi
import com.dradelix.app.bind.channel.PushData
import com.dradelix.app.bind.channel.ResponseData
import com.dradelix.app.connection.message.MessageFactory
import com.dradelix.app.settings.ImportPasswordActivity
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.GroupDao
import com.google.gson.JsonParser
import timber.log.Timber

/**
 * Acts on a message the bound extension left on the channel (v1): msg is {action, errcode, errMsg,
 * data}, data plain JSON or sealed under the binding's keys as MessageFactory seals it.
 */
class PushDispatcher(private val context: Context,
                     private val bindManager: BindManager,
                     private val bindApi: BindApi,
                     private val contactDao: ContactDao,
                     private val groupDao: GroupDao,
                     private val caApi: CaServiceApi) {

    /**
     * Gives false when the message does not come from the bound extension, true once handled.
     * Throws JSONException for a msg that is no channel message.
     */
    fun dispatch(message: ResponseData): Boolean {
        val binding = bindManager.currentBind()
        if (binding == null || binding.extensionId != message.from) {
            Timber.d("push message from ${message.from}, which is not bound")
            return false
        }
        val push = PushData.parse(message.msg)
        val data = MessageFactory.open(JsonParser().parse(push.data), binding.aesKey, binding.hmacKey)?.toString() ?: "{}"
        when (push.action) {
            ACTION_IMPORT_PASSWORD -> {
                val intent = ImportPasswordActivity.createIntent(context, data, message.id)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            else -> Timber.w("push action ${push.action} not handled")
        }
        return true
    }

    companion object {
        const val ACTION_IMPORT_PASSWORD = "importPassword"
    }
}
