/*
 * Checks that the user can rebuild a recovery phrase by tapping its shuffled words into twelve
 * slots in order, then sets up a new vault from the key decoded from that phrase. The click and
 * focus listeners share editTexts, buttons and currentIndex: a button tap fills the next slot, and
 * tapping a filled slot takes its word back out. When the phrase matches, saveMasterKey runs on a
 * background thread and creates the database. It then reopens the database through loadMainDb with
 * initCallback, which adds any missing key entries, turns on backup and moves on.
 */
package com.dradelix.app.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.dradelix.app.R
import com.dradelix.app.bouncer.AppBouncerSettingActivity
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.storage.DatabaseLocations
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.settings.job.BackupJobScheduler
import com.dradelix.app.settings.job.BackupTask
import com.dradelix.app.vault.crypto.KeyStoreCrypto
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vault.edition.Editions
import com.dradelix.util.FileUtils2
import com.dradelix.util.StatusBarUtils
import com.dradelix.util.crypto.AesCipher
import com.dradelix.util.crypto.RsaCmsCipher
import com.dradelix.util.mnemonic.MnemonicCodec
import io.reactivex.schedulers.Schedulers
import io.sentry.Sentry
import java.security.InvalidParameterException
import java.util.Collections
import java.util.Random
import javax.inject.Inject
import org.bouncycastle.util.encoders.Base64
import org.jetbrains.anko.doAsync
import timber.log.Timber

class GenerateBackupIdConfirmActivity : BaseActivity() {
  @Inject
  lateinit var appSettingsPreferencesStore: SettingsPrefs

  @Inject
  lateinit var backupJobScheduler: BackupJobScheduler

  /**
   * Slots in the order listed in setupInputs; they are empty until setupInputs runs, so the
   * listeners must not fire before then.
   */
  private val editTexts = ArrayList<EditText>()
  private val buttons = ArrayList<TextView>()
  /**
   * Index of the next empty slot, which also equals the number of filled slots; it ranges from 0
   * to editTexts.size, and size means every slot is full.
   */
  private var currentIndex = 0
  private var mnemonic = ""
  /**
   * Replaced in onCreate by the bytes decoded from the phrase; saveMasterKey reads it later.
   */
  private var masterKey: ByteArray? = ByteArray(16)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // FLAG_SECURE stops screenshots and screen capture of the phrase.
    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)

    setContentView(R.layout.activity_generate_backup_id_confirm)
    // A missing or blank phrase shows a toast and then throws, so the activity fails during
    // creation.
    mnemonic = intent.getStringExtra("MNEMONIC_STRING") ?: ""
    if (mnemonic.isBlank()) {
      ToastUtils.showToast(this, "Something wrong!!", Toast.LENGTH_LONG)
      throw InvalidParameterException()
    }

    // A null result means the codec could not decode the phrase; this takes the same failure path.
    masterKey = MnemonicCodec.fromMnemonic(mnemonic)
    if (masterKey == null) {
      ToastUtils.showToast(this, "Something wrong!!", Toast.LENGTH_LONG)
      throw InvalidParameterException()
    }

    setupToolbar()
    setupInputs()
  }

  private fun setupToolbar() {
    StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar)!!)
    findViewById<Toolbar>(R.id.toolbar)!!.title = ""
    findViewById<ImageView>(R.id.cancel)!!.setOnClickListener {
      onBackPressed()
    }
  }

  // Tapping a filled slot removes its word, shifts the later words back and re-enables the word's button
  private val focusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
    if (v is EditText) {
      // Slots cannot be typed into, so focus only arrives from a tap or from requestFocus; the
      // blank check skips empty slots, including the ones focused in code.
      if (hasFocus) {
        val text = v.text.toString()
        if (text.isNullOrBlank()) {
          return@OnFocusChangeListener
        }
        val idx = editTexts.indexOf(v)
        // Example: slots 0 to 4 are filled and currentIndex is 5; tapping slot 1 copies slots 2 to
        // 4 into slots 1 to 3, clears slot 4, sets currentIndex to 4 and focuses that empty slot.
        if (idx < currentIndex && currentIndex > 0) {
          for (i in idx until (currentIndex - 1)) {
            editTexts[i].setText(editTexts[i + 1].text)
          }
          editTexts[currentIndex - 1].setText("")
          currentIndex -= 1
          editTexts[currentIndex].requestFocus()

          // When a word appears more than once, only the first disabled button with that text is
          // turned back on.
          buttons.firstOrNull {
            it.text == text && it.isEnabled.not()
          }?.isEnabled = true
        }
        updateDoneButton()
      }
    }
  }

  private val buttonClickListener = View.OnClickListener { v ->
    if (v is TextView) {
      // Once every slot is full, taps do not change the slots and only reset the prompt.
      if (currentIndex in 0..(editTexts.size - 1)) {
        editTexts[currentIndex].setText(v.text.toString())
        // Disabling the button keeps each button to one use until its word is removed.
        v.isEnabled = false
        currentIndex += 1
        if (currentIndex < editTexts.size) {
          editTexts[currentIndex].requestFocus()
        }
        else {
          // After the last slot is filled, focus moves off every slot so that tapping any filled
          // slot, including the last, still fires the focus listener.
          findViewById<View>(R.id.focusDummy)!!.requestFocus()
        }
      }

      // Restores the normal prompt after a wrong attempt.
      findViewById<TextView>(R.id.prompt)!!.text =
          getString(R.string.backup_enable_confirm_prompt)

      updateDoneButton()
    }
  }

  private fun setupInputs() {
    findViewById<TextView>(R.id.done)!!.setOnClickListener {
      // Example: slots "a", "b" give "a b " and then "a b" after trimming; this must equal the
      // phrase from the intent exactly.
      val sb = StringBuilder()
      editTexts.forEach {
        sb.append(it.text).append(" ")
      }
      val enteredMnemonic = sb.toString().trim()
      if (enteredMnemonic == mnemonic) {
        val progress = findViewById<ConstraintLayout>(R.id.progressBarContainer)!!
        ViewUtils.show(progress)
        // The overlay is shown first, and doAsync moves database work off the main thread.
        doAsync {
          saveMasterKey()
        }
      }
      else {
        // A wrong attempt reshuffles the words, turns all buttons back on, clears the slots and
        // shows the red prompt.
        val shuffledMnemonic = mnemonic.split(" ").toMutableList().shuffle()
        shuffledMnemonic.forEachIndexed { index, s ->
          if (index < buttons.size) {
            buttons[index].text = s
            buttons[index].isEnabled = true
            buttons[index].setOnClickListener(buttonClickListener)
          }
        }
        currentIndex = 0
        editTexts.forEach {
          it.setText("")
        }

        findViewById<TextView>(R.id.prompt)!!.text =
            getString(R.string.backup_enable_confirm_wrong_prompt)
        findViewById<TextView>(R.id.prompt)!!.setTextColor(resources.getColor(R.color.commonRed))

        updateDoneButton()
      }
    }

    // The order of this list sets the slot order, and so the order of the words compared on Done.
    editTexts.addAll(
        listOf(
            findViewById<EditText>(R.id.textView00)!!,
            findViewById<EditText>(R.id.textView01)!!,
            findViewById<EditText>(R.id.textView02)!!,
            findViewById<EditText>(R.id.textView10)!!,
            findViewById<EditText>(R.id.textView11)!!,
            findViewById<EditText>(R.id.textView12)!!,
            findViewById<EditText>(R.id.textView20)!!,
            findViewById<EditText>(R.id.textView21)!!,
            findViewById<EditText>(R.id.textView22)!!,
            findViewById<EditText>(R.id.textView30)!!,
            findViewById<EditText>(R.id.textView31)!!,
            findViewById<EditText>(R.id.textView32)!!
        )
    )

    buttons.addAll(
        listOf(
            findViewById<TextView>(R.id.button00)!!,
            findViewById<TextView>(R.id.button01)!!,
            findViewById<TextView>(R.id.button02)!!,
            findViewById<TextView>(R.id.button10)!!,
            findViewById<TextView>(R.id.button11)!!,
            findViewById<TextView>(R.id.button12)!!,
            findViewById<TextView>(R.id.button20)!!,
            findViewById<TextView>(R.id.button21)!!,
            findViewById<TextView>(R.id.button22)!!,
            findViewById<TextView>(R.id.button30)!!,
            findViewById<TextView>(R.id.button31)!!,
            findViewById<TextView>(R.id.button32)!!
        )
    )

    currentIndex = 0
    editTexts.forEach {
      // TYPE_NULL stops the keyboard, so only the word buttons can fill slots.
      it.inputType = InputType.TYPE_NULL
      it.onFocusChangeListener = focusChangeListener
    }
    // Slot 0 is empty, so the focus listener returns at once here.
    editTexts[currentIndex].requestFocus()

    // Only the first buttons.size words get a button.
    mnemonic.split(" ").toMutableList().shuffle().forEachIndexed { index, s ->
      if (index < buttons.size) {
        buttons[index].text = s
        buttons[index].setOnClickListener(buttonClickListener)
      }
    }

    updateDoneButton()
  }

  /**
   * Works in place: each position i is swapped with a random index in the whole list, and the same
   * list is returned. As a member extension it is chosen over the standard library's shuffle,
   * which returns Unit, so calls can be chained.
   */
  private fun MutableList<String>.shuffle(): MutableList<String> {
    val len = size
    val random = Random()

    for (i in 0 until len) {
      Collections.swap(this, i, random.nextInt(len))
    }
    return this
  }

  private fun updateDoneButton() {
    // Done is enabled only when there is at least one slot and every slot holds non-blank text.
    findViewById<TextView>(R.id.done)!!.isEnabled = editTexts.isNotEmpty() &&
        editTexts.all {
          it.text.toString().isNotBlank()
        }
  }

  /**
   * Runs on the doAsync background thread. It deletes any database file at the main path, stores
   * the key with saveKpsmp, and creates the database with the Base64 text of the key as its
   * password. When creation completes it reopens the file with initCallback.
   */
  private fun saveMasterKey() {
    val key = masterKey
    if (key == null || key.all { it.toInt() == 0 }) {
      val toast = Toast.makeText(this, "Something wrong", Toast.LENGTH_SHORT)
      toast.show()
      return
    }

    val mainKeepassDb = DatabaseLocations.getDatabasePath(this)
    // Deleting first means createDatabaseAsync starts on a new file, and whatever the old file
    // held is lost.
    if (FileUtils2.exists(mainKeepassDb)) {
      FileUtils2.delete(mainKeepassDb)
    }

    KeyStoreCrypto.saveKpsmp(this, key)
    // loadMainDb rebuilds this password from KeyStoreCrypto.getAesKey, so open succeeds only if
    // that returns the same bytes.
    val password = String(Base64.encode(key))
    VaultDatabaseManager.getInstance().createDatabaseAsync(mainKeepassDb, password,
        object : VaultDatabaseManager.ResultCallback {
          override fun onComplete() {
            loadMainDb(initCallback)
          }

          override fun onError(errorCode: Int) {
            throw IllegalStateException("WTF!! Create Main file failed")
          }
        })
  }

  private fun navigateAfterBackup() {
    // Starts the close intent for GenerateBackupIdActivity and then the bouncer settings screen,
    // and finishes this one.
    val intent = GenerateBackupIdActivity.createCloseIntent(this)
    startActivity(intent)
    startActivity(AppBouncerSettingActivity.newIntent(this))
    finish()
  }

  @SuppressLint("CheckResult")
  private val initCallback = object : VaultDatabaseManager.ResultCallback {
    override fun onComplete() {
      val getDsk = VaultDatabaseManager.getInstance().dskEntries
      if (getDsk.size == 0) {
        // dsk rsa key pair generating
        val pair = RsaCmsCipher.generateRsaKeyPair()
        val pubKeyBytes = pair.public.encoded
        val pubKey = RsaCmsCipher.toPem("RSA PUBLIC KEY", pubKeyBytes)
        val privKeyBytes = pair.private.encoded
        val privKey = RsaCmsCipher.toPem("RSA PRIVATE KEY", privKeyBytes)

        val dskMap = VaultDatabaseManager.getInstance().buildDskFields(pubKey, privKey)
        VaultDatabaseManager.getInstance().addEntryAsync(dskMap, null)
      }

      // vpim aes key generating
      val getVpimAesKey = VaultDatabaseManager.getInstance().vpimAesKeyEntries
      if (getVpimAesKey.size == 0) {
        // The new AES key is stored as Base64 text.
        val aesKey = AesCipher.generateAesKey()
        val aesKeyStr = String(Base64.encode(aesKey.encoded))
        val vpimAesKeyMap = VaultDatabaseManager.getInstance().buildVpimAesKeyFields(aesKeyStr)
        VaultDatabaseManager.getInstance().addEntryAsync(vpimAesKeyMap, null)
      }

      // ask rsa key pair generating
      val getAsk = VaultDatabaseManager.getInstance().askEntries
      if (getAsk.size == 0) {
        val askPair = RsaCmsCipher.generateRsaKeyPair()
        val askPubKeyBytes = askPair.public.encoded
        val askPubKey = RsaCmsCipher.toPem("RSA PUBLIC KEY", askPubKeyBytes)
        val askPrivKeyBytes = askPair.private.encoded
        val askPrivKey = RsaCmsCipher.toPem("RSA PRIVATE KEY", askPrivKeyBytes)
        val askMap = VaultDatabaseManager.getInstance().buildAskFields(askPubKey, askPrivKey)
        VaultDatabaseManager.getInstance().addEntryAsync(askMap, null)
      }

      val getEditionGroups = VaultDatabaseManager.getInstance().editionGroupEntries
      if (getEditionGroups.size == 0) {
        // edition group build
        val edition = Editions.Edition()
        val editions = mutableListOf<Editions.Edition>()
        editions.add(edition)
        val jsonStr = Editions.EditionCodec.serializeEditions(editions)
        val editionGroupMap = VaultDatabaseManager.getInstance().buildEditionFields(jsonStr)
        VaultDatabaseManager.getInstance().addEntryAsync(editionGroupMap, null)
      }

      // Turns backup on, marks the data dirty and resets the last success time, then starts a
      // backup. Failures are only logged, and navigation does not wait for the result.
      appSettingsPreferencesStore.isBackupEnabled = true
      appSettingsPreferencesStore.isDataDirty = true
      appSettingsPreferencesStore.lastBackupSuccessTime = 0
      backupJobScheduler.startBackupWithFlag(2)
          .observeOn(Schedulers.from(BackupTask.executor))
          .subscribe({
          }, {
            Timber.w("Failed to backup data")
          })

      navigateAfterBackup()
    }

    override fun onError(errorCode: Int) {
      throw IllegalStateException ("WTF!! Create DSK failed")
    }
  }

  /**
   * Any exception while finding the path, reading the key or opening the database is printed and
   * sent to Sentry. The overlay is hidden and a toast shown on the UI thread, because the caller
   * is on a background thread.
   */
  private fun loadMainDb(callback: VaultDatabaseManager.ResultCallback) {
    try {
      val mainKeepassDb = DatabaseLocations.getDatabasePath(this)
      val key = KeyStoreCrypto.getAesKey(this)
      val password = String(Base64.encode(key))
      VaultDatabaseManager.getInstance().open(this, mainKeepassDb, password, callback)
    } catch (e: Exception) {
      e.printStackTrace()
      Sentry.capture("load main keepass db exception" + e.stackTrace.joinToString("\n"))
      runOnUiThread {
        findViewById<ConstraintLayout>(R.id.progressBarContainer)?.visibility = View.GONE
        ToastUtils.showToast(this, "Something wrong!!", Toast.LENGTH_LONG)
      }
    }
  }

  companion object {
  }
}
