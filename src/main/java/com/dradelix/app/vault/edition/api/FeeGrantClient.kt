/*
 * Sends grant requests through the injected FeeService and hands each asynchronous result to the
 * caller's callback. uploadGrant sends six string fields as multipart parts in a PUT. fetchGrant
 * sends a GET with query parameters. Both return GetEditionGroupResponseBody, and neither blocks
 * the calling thread.
 */
package com.dradelix.app.vault.edition.api

import java.util.HashMap
import javax.inject.Inject
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Callback

class FeeGrantClient @Inject constructor(private val feeService: FeeService) {
    fun uploadGrant(
            userId: String,
            activationCode: String,
            grantGroupId: String,
            nonce: String,
            publicKey: String,
            sign: String,
            cb: Callback<GetEditionGroupResponseBody>
    ) {
        // Each value is wrapped as a part with media type "form-data", and its map key becomes the
        // part name on the wire.
        val userIdRB = RequestBody.create(MediaType.parse("form-data"), userId)
        val body = HashMap<String, RequestBody>()
        body.put("userId", userIdRB)
        body.put("activationCode", RequestBody.create(MediaType.parse("form-data"), activationCode))
        body.put("grantGroupId", RequestBody.create(MediaType.parse("form-data"), grantGroupId))
        body.put("nonce", RequestBody.create(MediaType.parse("form-data"), nonce))
        body.put("publicKey", RequestBody.create(MediaType.parse("form-data"), publicKey))
        body.put("sign", RequestBody.create(MediaType.parse("form-data"), sign))
        // enqueue runs the call in the background; cb receives either the parsed body or the
        // failure.
        val call = feeService.putEditionGroup(body)
        call.enqueue(cb)
    }

    fun fetchGrant(
            userId: String,
            nonce: String,
            sign: String,
            cb: Callback<GetEditionGroupResponseBody>
    ) {
        // The query is built from this map alone, so the request looks like ?userId=u1.
        val body = HashMap<String, String>()
        body["userId"] = userId
        val call = feeService.getEditionGroup(body)
        call.enqueue(cb)
    }
}
