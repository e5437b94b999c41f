/*
 * Runs an activation screen that takes a six-digit code across six one-character fields and
 * exchanges signed requests with a fee-grant server. Both requests are signed with SHA256withRSA,
 * using the private key of the vault's first ask entry over the HMAC of the keystore AES key plus
 * a fresh 8-byte salt. On start it fetches existing grants. Submitting a full code uploads a grant
 * request. A successful response goes to activateEditions, which rewrites the first edition group
 * entry and, on reaching a "free" edition, starts a backup and opens HomeActivity.
 */
package com.dradelix.app.vault.edition

import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import com.dradelix.app.BuildConfig
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ui.KeyboardAwareEditText
import com.dradelix.app.global.privateKeyPem
import com.dradelix.app.global.publicKeyPem
import com.dradelix.app.global.view.SimpleTextWatcher
import com.dradelix.app.global.view.hide
import com.dradelix.app.global.view.hideKeyboard
import com.dradelix.app.global.view.show
import com.dradelix.app.home.HomeActivity
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.settings.job.BackupJobScheduler
import com.dradelix.app.settings.job.BackupTask
import com.dradelix.app.vault.crypto.KeyStoreCrypto
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vault.edition.api.FeeGrantClient
import com.dradelix.app.vault.edition.api.GetEditionGroupResponseBody
import com.dradelix.app.vault.edition.api.ResponseEditionData
import com.dradelix.util.EncodingUtils
import com.dradelix.util.crypto.RsaCmsCipher

import timber.log.Timber

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.security.SecureRandom
import java.security.Signature

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_edition_activate.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditionActivateActivity : BaseActivity() {

    /**
     * Ordered as fields 0 to 5; each listener finds its own field's position with indexOf, so the
     * order here decides where focus moves and how the code string is concatenated.
     */
    private val verifyCodeEdits = ArrayList<KeyboardAwareEditText>()

    @Inject
    lateinit var appSettingsPreferencesStore: SettingsPrefs

    @Inject
    lateinit var backupJobScheduler: BackupJobScheduler

    @Inject
    lateinit var feeApi : FeeGrantClient


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the other calls, since they read views from this layout through
        // synthetic properties.
        setContentView(R.layout.activity_edition_activate)
        bindVerifyCodeEdits()
        setupHelpLinks()
        fetchEditionGroup()
    }

    private fun fetchEditionGroup(){
        progressBarContainer.show()
        // Needs at least one ask entry, because indexing an empty list throws before any request
        // is made.
        val ask = VaultDatabaseManager.getInstance().askEntries[0]
        val askPublic = ask.publicKeyPem

        val skBytes = ask.privateKeyPem
        val sk = RsaCmsCipher.privateKeyFromBytes(RsaCmsCipher.fromPem(skBytes))

        val keyAES = KeyStoreCrypto.getAesKey(this@EditionActivateActivity)
        // The same keyHash string is both decoded for the signed bytes and sent as-is to
        // fetchGrant, so the server can rebuild the signed payload.
        val keyHash = Editions.EditionCodec.computeHmac(keyAES)

        val publicBytes = EncodingUtils.decode(keyHash)
        val salt = ByteArray(8)
        // The salt is new on every call, so two fetches never sign identical bytes; it is sent
        // encoded alongside the signature.
        SecureRandom().nextBytes(salt)

        val saltBytes = EncodingUtils.encode(salt)

        // Payload is hash bytes followed by salt; e.g. if keyHash decodes to 32 bytes, the buffer
        // is 40 bytes with the salt at offset 32.
        val signature = ByteArray(publicBytes.size + salt.size)
        System.arraycopy(publicBytes, 0, signature, 0, publicBytes.size)
        System.arraycopy(salt, 0, signature, publicBytes.size, salt.size)

        val s = Signature.getInstance("SHA256withRSA")
        s.initSign(sk)
        s.update(signature)
        val signatureBytes = s.sign()
        val sig = EncodingUtils.encode(signatureBytes)

        HomeActivity.newIntent(this@EditionActivateActivity)

        feeApi.fetchGrant(keyHash,saltBytes, sig, object :
            Callback<GetEditionGroupResponseBody> {
            override fun onFailure(call: Call<GetEditionGroupResponseBody>, t: Throwable) {
                Timber.d("fetch edition Failed")
                progressBarContainer.hide()
            }

            override fun onResponse(
                call: Call<GetEditionGroupResponseBody>,
                response: Response<GetEditionGroupResponseBody>
            ) {
                Timber.d("fetch edition finished: %s", response.body()?.success)
                progressBarContainer.hide()
                // The comparison with true also covers a null body, which falls to the else
                // branch; the non-null assertion below relies on this check.
                if (response.body()?.success == true) {
                    Timber.d("fetch edition success")
                    val data = response.body()!!.data
                    activateEditions(data)
                } else {
                    Timber.d("activate edition failed ${response.code()}")
                }
            }
        })

    }

    private fun bindVerifyCodeEdits() {
        verifyCodeEdits.addAll(
            listOf(
                verifyCodeEdit0,
                verifyCodeEdit1,
                verifyCodeEdit2,
                verifyCodeEdit3,
                verifyCodeEdit4,
                verifyCodeEdit5
            )
        )

        for (codeEdit in verifyCodeEdits) {
            // Back consumes the event, hides the keyboard and parks focus on focusDummy, so no
            // code field keeps focus.
            codeEdit.setOnBackKeyListener(object : KeyboardAwareEditText.OnBackKeyListener {
                override fun onBackKey(): Boolean {
                    codeEdit.hideKeyboard()
                    focusDummy.requestFocus()
                    return true
                }
            })
            codeEdit.setOnKeyListener(object : View.OnKeyListener{
                override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                    // Handled on key release only. A non-blank field is cleared first; an already
                    // empty field passes focus to the previous one. E.g. with "1","2","" focused
                    // on index 2, Delete moves to index 1, and a second Delete clears "2".
                    if(keyCode == KeyEvent.KEYCODE_DEL){
                        if(event!!.action == KeyEvent.ACTION_UP){
                            if(codeEdit.text!!.isNotBlank()){
                                codeEdit.setText("")
                            }else{
                                val pos = verifyCodeEdits.indexOf(codeEdit)
                                if(pos > 0) {
                                    verifyCodeEdits[pos - 1].requestFocus()
                                }
                            }
                        }
                    }
                    // Returning false lets the default delete handling still run after this
                    // listener.
                    return false
                }
            })
            codeEdit.onFocusChangeListener = FocusNoOpListener
            codeEdit.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    val input = s
                    // Also makes the setText("") from the delete handler a no-op here, since
                    // clearing a field yields empty input.
                    if(input.isNotEmpty()) {
                        if(input.length > 1){
                            // Keeps only the first character, so a field never holds more than
                            // one; e.g. pasting "47" leaves "4".
                            codeEdit.setText(input[0].toString())
                        }

                        val pos = verifyCodeEdits.indexOf(codeEdit)
                        // Filling any field but the last moves focus forward; filling index 5
                        // hides the keyboard and triggers submission.
                        if (pos < verifyCodeEdits.size - 1) {
                            verifyCodeEdits[pos + 1].requestFocus()
                        } else {
                            codeEdit.hideKeyboard()
                            focusDummy.requestFocus()
                            submitVerifyCode()
                        }
                    }
                }
            })
            codeEdit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // GO or Enter advances focus, wrapping from the last field back to index 0,
                    // and always attempts submission, which does nothing until all six characters
                    // are present.
                    if (actionId == EditorInfo.IME_ACTION_GO || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                        val pos = verifyCodeEdits.indexOf(codeEdit)
                        if (pos < verifyCodeEdits.size - 1) {
                            verifyCodeEdits[pos + 1].requestFocus()
                        } else {
                            verifyCodeEdits[0].requestFocus()
                        }
                        submitVerifyCode()
                        return true
                    }
                    return false
                }
            })
        }

    }


    private fun setupHelpLinks() {
        // Assigning flags replaces every other paint flag on these views, leaving only underline.
        tvHelp.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvInvitationBack.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        // The two links swap which of the invitation and help containers is shown.
        tvHelp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                invitationContainer.hide()
                helpContainer.show()
            }
        })
        tvInvitationBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                invitationContainer.show()
                helpContainer.hide()
            }
        })

        // The help link starts hidden, so only tvInvitationBack is visible once layout is set.
        tvHelp.hide()
    }

    fun submitVerifyCode() {
        var input = ""
        for (edit in verifyCodeEdits) {
            input += edit.text
        }
        // Because each field holds at most one character, length 6 means every field is filled;
        // e.g. "12345" returns without doing anything.
        if (input.length == 6) {
            when {
                // The production flavor always goes to the server; other flavors do too, except
                // for the exact code "000000".
                BuildConfig.FLAVOR == "production" || input != "000000" -> {
                    val askPublic = VaultDatabaseManager.getInstance().askEntries[0].publicKeyPem
                    val ask = VaultDatabaseManager.getInstance().askEntries[0]
                    val sk = RsaCmsCipher.privateKeyFromBytes(
                        RsaCmsCipher.fromPem(
                            ask.privateKeyPem
                        )
                    )
                    val keyAES = KeyStoreCrypto.getAesKey(this@EditionActivateActivity)
                    val keyHash = Editions.EditionCodec.computeHmac(keyAES)
                    val publicBytes = EncodingUtils.decode(keyHash)
                    val inputBytes = input.toByteArray()
                    val compBytes = "free".toByteArray()
                    val salt = ByteArray(8)
                    SecureRandom().nextBytes(salt)
                    val saltBytes = EncodingUtils.encode(salt)
                    // Payload is hash bytes, then the code, then "free", then salt. E.g. with a
                    // 32-byte hash and ASCII digits, the parts land at offsets 0, 32, 38 and 42 of
                    // a 50-byte array.
                    val signature =
                        ByteArray(publicBytes.size + inputBytes.size + compBytes.size + salt.size)
                    System.arraycopy(publicBytes, 0, signature, 0, publicBytes.size)
                    System.arraycopy(inputBytes, 0, signature, publicBytes.size, inputBytes.size)
                    System.arraycopy(
                        compBytes,
                        0,
                        signature,
                        publicBytes.size + inputBytes.size,
                        compBytes.size
                    )
                    System.arraycopy(
                        salt,
                        0,
                        signature,
                        publicBytes.size + inputBytes.size + compBytes.size,
                        salt.size
                    )

                    val s = Signature.getInstance("SHA256withRSA")
                    s.initSign(sk)
                    s.update(signature)
                    val signatureBytes = s.sign()
                    val sig = EncodingUtils.encode(signatureBytes)
                    // The uploaded fields mirror the signed parts, with the ask public key added
                    // so the signature can be checked.
                    feeApi.uploadGrant(
                        keyHash,
                        input,
                        "free",
                        saltBytes,
                        askPublic,
                        sig,
                        object : Callback<GetEditionGroupResponseBody> {
                            // A transport failure only logs; no error is shown to the user.
                            override fun onFailure(call: Call<GetEditionGroupResponseBody>, t: Throwable) {
                                Timber.d("activate edition Failed")
                            }

                            override fun onResponse(
                                call: Call<GetEditionGroupResponseBody>,
                                response: Response<GetEditionGroupResponseBody>
                            ) {
                                Timber.d(
                                    "Upload file Finished: %s",
                                    response.body()?.success
                                )
                                if (response.body()?.success == true) {
                                    Timber.d("activate edition success")
                                    val data = response.body()!!.data
                                    // A success response can still fail locally when
                                    // activateEditions finds no "free" edition, which shows an
                                    // error instead of the toast.
                                    val succ = activateEditions(data)
                                    if(succ){
                                        Toast.makeText(this@EditionActivateActivity, "激活成功",
                                            Toast.LENGTH_SHORT).show()
                                    }else{
                                        showError("未知错误")
                                    }
                                } else {
                                    // Shown for every unsuccessful response, including a null
                                    // body; the status code only changes the log line.
                                    showError("激活失败")
                                    if (response.code() == 400) {
                                        Timber.d("activate edition failed 400")
                                    } else {
                                        Timber.d("activate edition failed ${response.code()}")
                                    }
                                }
                            }

                        })

                }
                else -> {
                    // Test code "000000" activates locally unless the flavor is "production"
                    val toast = Toast.makeText(this, "激活成功", Toast.LENGTH_SHORT)
                    toast.show()
                    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
                    // The flag is written with apply, which stores it asynchronously, before the
                    // screen switches to HomeActivity.
                    prefs.edit()
                        .putBoolean(activationPrefKey, true)
                        .apply()
                    finish()
                    startActivity(HomeActivity.newIntent(this))
                    overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out)
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun activateEditions(grants: List<ResponseEditionData>) : Boolean{
        val editions = arrayListOf<Editions.Edition>()
        var free = false
        for(data in grants){
            val edition = Editions.Edition()
            edition.editionName = data.grantGroupId
            edition.expire = data.expire
            editions.add(edition)
            // This match is exact and case-sensitive, while the loop below lowercases. So a grant
            // named "FREE" still gets the default edition appended, yet matches "free" later.
            if(edition.editionName == "free")free = true
        }
        // With no "free" grant, a default Edition is appended; its name comes from the Edition
        // constructor.
        if(!free){
            val edition = Editions.Edition()
            editions.add(edition)
        }
        // The whole list is serialized and written over the first edition group entry, so grants
        // missing from this response are not kept.
        val editionsJson = Editions.EditionCodec.serializeEditions(editions)
        val args = VaultDatabaseManager
            .getInstance()
            .buildEditionFields(editionsJson)
        val groupEntry = VaultDatabaseManager
            .getInstance()
            .editionGroupEntries[0]
        VaultDatabaseManager
            .getInstance()
            .updateEntryAsync(groupEntry, args)
        // Marks settings data as changed after the asynchronous update is queued.
        appSettingsPreferencesStore.isDataDirty = true
        // Stops at the first edition whose lowercased name is "free"; later editions are not
        // examined.
        editions.forEach {
            when(it.editionName!!.toLowerCase()){
                "free" -> {
                    // The backup runs on BackupTask's executor with any network type. The
                    // Disposable is dropped, which the CheckResult suppression above covers.
                    backupJobScheduler.startBackupWithFlag(JobInfo.NETWORK_TYPE_ANY)
                        .subscribeOn(Schedulers.from(BackupTask.executor))
                        .subscribe(NoOpAction, ErrorLogConsumer)

                    finish()
                    startActivity(HomeActivity.newIntent(this@EditionActivateActivity))
                    overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out)
                    return true
                }
            }
        }
        // Reached when no edition matched, leaving this activity open.
        return false
    }

    /**
     * Nothing in this class hides tvError again, so an error stays visible until another showError
     * call replaces its text.
     */
    private fun showError(err: String){
        tvError.visibility = View.VISIBLE
        tvError.text = err
    }

    /**
     * Installed on every code field, replacing any earlier focus listener with one that does
     * nothing.
     */
    private object FocusNoOpListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // NoOp
        }
    }

    /**
     * Completion of the backup needs no follow-up.
     */
    private object NoOpAction : Action {
        override fun run() {

        }
    }

    /**
     * Writes a fixed warning; the throwable's own details are not included.
     */
    private object ErrorLogConsumer : Consumer<Throwable> {
        override fun accept(error: Throwable?) {
            logError(error)
        }

        private fun logError(t: Throwable?) {
            Timber.w("Failed to backup data")
        }
    }

    companion object {
        /**
         * Used only by the local test-code branch, which sets it to true in the default shared
         * preferences.
         */
        private val activationPrefKey = "key_app_activation"
        fun newIntent(context: Context): Intent = Intent(context, EditionActivateActivity::class.java)
    }
}
