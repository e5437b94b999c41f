/*
 * Hosts the app's three-page home screen: a ViewPager whose pages are chosen through a bottom bar
 * of vault, vpim and settings tabs, with the selected page mirrored in HomeViewModel. On creation
 * it clears restored fragments, checks the bouncer setting and the vault database, and may
 * redirect to a setup or activation screen and finish. Once the vault opens it creates any missing
 * key and edition entries. Intents arriving at creation or through onNewIntent carry boolean
 * extras that route to copying a password, resetting the page, opening the vpim or contact page,
 * or importing a shared contact. Back presses go to the current page first, then to a double-press
 * exit.
 */
package com.dradelix.app.home

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.dradelix.app.R
import com.dradelix.app.bind.api.BindApi
import com.dradelix.app.bouncer.AppBouncerSettingActivity
import com.dradelix.app.connection.AlertActions
import com.dradelix.app.global.AppGlobals
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.global.getBouncerType
import com.dradelix.app.global.storage.DatabaseLocations
import com.dradelix.app.global.ui.CommonDialogs
import com.dradelix.app.qrscan.CaptureActivity
import com.dradelix.app.settings.AchievementData.AchievementRegistry
import com.dradelix.app.settings.data.AchievementDao
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vault.crypto.KeyStoreCrypto
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vault.database.VaultDatabaseManager.ResultCallback
import com.dradelix.app.vault.edition.EditionActivateActivity
import com.dradelix.app.vault.edition.Editions
import com.dradelix.app.vpim.StartupVpimActivity
import com.dradelix.app.vpim.VpimShareHelper
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.service.ClipboardWatcherService
import com.dradelix.app.vpim.store.VpimRecentStore
import com.dradelix.util.AppSettingsOpener
import com.dradelix.util.AutofillUtils
import com.dradelix.util.FileUtils2
import com.dradelix.util.StatusBarUtils
import com.dradelix.util.crypto.AesCipher
import com.dradelix.util.crypto.RsaCmsCipher
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_home.*
import org.bouncycastle.util.encoders.Base64
import org.greenrobot.eventbus.EventBus
import permissions.dispatcher.PermissionRequest
import timber.log.Timber

class HomeActivity : BaseActivity() {


    @Inject
    lateinit var contactsDao: ContactDao

    @Inject
    lateinit var appSettingsPreferencesStore: SettingsPrefs

    @Inject
    lateinit var achievementsDao: AchievementDao

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Resolved on first access, so viewModelFactory must already be injected when viewModel is
     * first read by initialize() in onCreate; reading a lateinit field before it is set throws.
     */
    private val viewModelLazy = lazy {
        ViewModelProviders.of(this, viewModelFactory).get(HomeViewModel::class.java)
    }

    private val viewModel: HomeViewModel
        get() = viewModelLazy.value

    /**
     * Shared by all three tab listeners, so a click on any tab within 300 ms of the last accepted
     * click is dropped whichever tab it hits: vault accepted at t=1000, settings at t=1200 is
     * ignored, settings at t=1350 is accepted.
     */
    private var lastTabClickTime = 0L

    /**
     * Starts at 0, so the first back press is always more than 3000 ms after it and only shows the
     * exit toast.
     */
    private var lastBackPressTime = 0L

    private var pageScrollState = 0

    @Inject
    lateinit var vpimRecentDataStore: VpimRecentStore

    /**
     * Built in onCreate before setContentView; onBackPressed uses it to reach the fragment of the
     * current page.
     */
    private lateinit var pageAdapter: HomePagerAdapter

    @Inject
    lateinit var caServiceApi: CaServiceApi

    @Inject
    lateinit var bindApi: BindApi

    /**
     * A reused instance re-runs the edition check and routes the new intent's extras exactly as
     * onCreate does; the intent is passed directly because getIntent() still returns the one that
     * created the activity.
     */
    @SuppressLint("CheckResult")
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        checkEditionActivation()
        handleIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Drops every fragment the manager restored, so the adapter created below builds fresh
        // pages instead of attaching stale ones; commitAllowingStateLoss lets the removal go
        // through even if state was already saved.
        val fragments = supportFragmentManager.fragments
        val transaction = supportFragmentManager.beginTransaction()
        for (fragment in fragments) {
            transaction.remove(fragment)
        }

        transaction.commitAllowingStateLoss()

        // Runs before the adapter is built, because the adapter is handed this view model.
        viewModel.initialize()
        pageAdapter = HomePagerAdapter(supportFragmentManager, viewModel)
        // Must precede any use of the layout's views below, such as bottomNavigationBar and
        // contentView.
        setContentView(R.layout.activity_home)

        // 预热
        bottomNavigationBar.postDelayed(WarmUpTask, 500L)

        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite, true)
        // Both checks may start another screen and call finish(); onCreate still runs to the end,
        // so the receiver registered below exists for onDestroy to unregister.
        checkKeyguard()
        checkBackupId()

        // Set before setupTabs, which moves the pager with setCurrentItem.
        contentView.adapter = pageAdapter

        observeViewModel()
        setupTabs()

        // Results of the tutorial arrive on this action and are stored by TutorialReceiver; the
        // registration is undone in onDestroy.
        val filter = IntentFilter()
        filter.addAction("com.dradelix.app.TUTORIAL")
        registerReceiver(tutorialReceiver, filter)

        // Routed last, once the pager and tabs exist, because several branches change the current
        // page.
        handleIntent(intent)
    }

    /**
     * Branches on the stored bouncer type: 0 opens the bouncer setup and closes home, 2 requires a
     * secure system lock screen, and 1 or any other value does nothing. In case 2 with no secure
     * lock, a non-cancelable dialog either closes home or opens security settings with request
     * 1000; onActivityResult then calls this again, so the dialog returns until a lock is set.
     */
    private fun checkKeyguard()
    {
        when(getBouncerType(this))
        {
            // no bouncer configured yet
            0 ->
            {
                val intent = AppBouncerSettingActivity.newIntent(this)
                startActivity(intent)
                finish()
            }
            1 ->
            {

            }
            // bouncer relies on the system lock screen
            2 ->
            {
                val mgr = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                if (!mgr.isKeyguardSecure)
                {
                    // Posted to the view's message queue so the dialog is shown after onCreate
                    // returns rather than during it.
                    bottomNavigationBar.post()
                    {
                        CommonDialogs.buildDialog(this)
                        {
                            cancelable(false)
                            content(getString(R.string.bouncer_dialog_close_system_password))
                            contentGravity(GravityEnum.CENTER)
                            negativeText("关闭")
                            onNegative() { dialog, which ->
                                finish()
                            }
                            positiveText(R.string.go_setting)
                            onPositive() { dialog, which ->
                                val securitySettingsIntent = Intent(Settings.ACTION_SECURITY_SETTINGS)
                                // Request code 1000 is matched in onActivityResult to repeat this
                                // check.
                                startActivityForResult(securitySettingsIntent, 1000)
                            }
                        }.show()
                    }
                }

            }
            else ->
            {

            }

        }
    }

    /**
     * When the flag is false, only the first edition-group entry's notes are parsed, and any
     * edition named "free" in them sets it; if it stays false the activation screen is started and
     * this activity finishes.
     */
    private fun checkEditionActivation()
    {
        // constant comparison, always true here
        var hasFreeEdition = "free" == "free"

        if (!hasFreeEdition)
        {
            if (VaultDatabaseManager.getInstance().editionGroupEntries.size > 0)
            {
                val rawEditionData = VaultDatabaseManager.getInstance().editionGroupEntries[0].notes
                val editions = Editions.EditionCodec.parseEditions(rawEditionData)
                for (edition in editions)
                {
                    if (edition.editionName == "free")
                    {
                        hasFreeEdition = true
                    }
                }
            }
        }

        if (!hasFreeEdition)
        {
            startActivity(EditionActivateActivity.newIntent(this))
            finish()
        }
    }


    override fun onResume() {
        super.onResume()
        // Started while home is in front (a start from the background would be refused); it reads
        // the clipboard for a contact invite whenever the app comes to the foreground.
        startService(ClipboardWatcherService.createIntent(this))
        // 更新"自动填充"红点显示
        if (appSettingsPreferencesStore.isAutoFillDotNotice) {
            // The dot stays only while the notice flag is set, autofill is supported and no
            // autofill service is enabled; otherwise the flag is cleared for good, so later
            // resumes skip this block.
            val hasEnabledAutofill = AutofillUtils.hasEnabledAutofillServices(this)
            if (AutofillUtils.isAutofillSupported(this)
                && (!hasEnabledAutofill)
            ) {
                ViewUtils.show(ivNoticeDot)
            } else {
                appSettingsPreferencesStore.isAutoFillDotNotice = false
                ViewUtils.gone(ivNoticeDot)
            }
        }
    }

    /**
     * START_FOR_FINISH is checked on its own; the other extras are tried in order copyPassword,
     * RESET_HOME_PAGE, OPEN_VPIM, OPEN_CONTACT, then invite data, and only the first match runs. A
     * null intent does nothing.
     */
    private fun handleIntent(intent: Intent?) {
        intent?.also()
        {

            if(intent.getBooleanExtra("START_FOR_FINISH", false))
            {
                this@HomeActivity.finishAndRemoveTask()
            }
            if (intent.getBooleanExtra("copyPassword", false)) {
                Timber.d("EXTRA_COPY_PASSWORD isIdle :" + AppGlobals.UserPrefs.isIdle())
                // Both extras are required: a copyPassword intent lacking either throws here, and
                // newCopyPasswordIntent always sets both.
                val sessionId = intent.getStringExtra("sessionId")!!
                val parentUUID = intent.getStringExtra("uuid")!!
                // The returned action takes the activity and is run only when the user is idle;
                // otherwise it is not invoked.
                AlertActions.copyPasswordAction(parentUUID, sessionId)
                    .also {
                        if (AppGlobals.UserPrefs.isIdle()) {
                            it(this@HomeActivity)
                        }
                    }

            } else if (intent.getBooleanExtra("RESET_HOME_PAGE", false)) {
                resetHomePage()

            } else if (intent.getBooleanExtra("OPEN_VPIM", false)) {
                openVpimPage()

                // Only read alongside OPEN_VPIM, as newContactAddedIntent sets both; CONTACT_CN
                // must be present or the !! below throws.
                if (intent.getBooleanExtra("ADD_CONTACT_SUCCESS", false)) {
                    val cn = intent.getStringExtra("CONTACT_CN")
                    // Runs 300 ms later on the main thread, after the page switch above has been
                    // requested.
                    AndroidSchedulers.mainThread().scheduleDirect(Runnable {
                        CommonDialogs.showAddContactSuccessDialog(this@HomeActivity, cn!!, caServiceApi, contactsDao)
                    }, 300, TimeUnit.MILLISECONDS)
                }

            } else if (intent.getBooleanExtra("OPEN_CONTACT", false)) {
                openContactPage()

            } else {
                // A missing extra becomes an empty string, which imports nothing.
                val vpimShareData = intent.getStringExtra("extra_vpim_invite_data") ?: ""
                if(!TextUtils.isEmpty(vpimShareData))
                {
                    // 清空剪贴板
                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Emptying the clipboard keeps the watcher started in onResume from finding
                    // the same invite again.
                    clipboard.setPrimaryClip(ClipData(ClipData.newPlainText("", "")))

                    VpimShareHelper.importSharedContact(this@HomeActivity, contactsDao, achievementsDao, caServiceApi, vpimShareData)
                }
            }

        }
    }


    /**
     * With no database file or no keystore AES key, the backup-id setup screen is started and home
     * finishes. Otherwise the vault is opened, and on completion each missing kind of entry is
     * created: an RSA pair for dsk, an AES key for vpim, an RSA pair for ask, and a default
     * edition list. Every addition marks the data dirty, and the edition check runs last.
     */
    private fun checkBackupId() {
        if (!FileUtils2.exists(DatabaseLocations.getDatabasePath(this))
            || KeyStoreCrypto.getAesKey(this) == null
        ) {
            startActivity(GenerateBackupIdActivity.newIntent(this))
            finish()
        } else {
            loadKeePassData(object : ResultCallback {
                override fun onComplete() {
                    if (VaultDatabaseManager.getInstance().dskEntries.size == 0) {
                        // A fresh pair is generated for each missing kind, and both halves are
                        // stored as PEM text under the labels shown.
                        val keyPair = RsaCmsCipher.generateRsaKeyPair()
                        var publicKey = RsaCmsCipher.toPem("RSA PUBLIC KEY", keyPair.public.encoded)
                        var privateKey = RsaCmsCipher.toPem("RSA PRIVATE KEY", keyPair.private.encoded)
                        var entry = VaultDatabaseManager.getInstance().buildDskFields(publicKey, privateKey)
                        VaultDatabaseManager.getInstance().addEntryAsync(entry, null)
                        appSettingsPreferencesStore.isDataDirty = true
                    }

                    if (VaultDatabaseManager.getInstance().vpimAesKeyEntries.size == 0) {
                        val aesKey = AesCipher.generateAesKey()
                        // The raw AES key bytes are stored as Base64 text.
                        val vpimAesKey = String(Base64.encode(aesKey.encoded))
                        val entry = VaultDatabaseManager.getInstance().buildVpimAesKeyFields(vpimAesKey)
                        VaultDatabaseManager.getInstance().addEntryAsync(entry, null)
                        appSettingsPreferencesStore.isDataDirty = true
                    }

                    if (VaultDatabaseManager.getInstance().askEntries.size == 0) {
                        val keyPair = RsaCmsCipher.generateRsaKeyPair()
                        var publicKey = RsaCmsCipher.toPem("RSA PUBLIC KEY", keyPair.public.encoded)
                        var privateKey = RsaCmsCipher.toPem("RSA PRIVATE KEY", keyPair.private.encoded)
                        var entry = VaultDatabaseManager.getInstance()
                            .buildAskFields(publicKey, privateKey)
                        VaultDatabaseManager.getInstance().addEntryAsync(entry, null)
                        appSettingsPreferencesStore.isDataDirty = true
                    }

                    if (VaultDatabaseManager.getInstance().editionGroupEntries.size == 0) {
                        // A list holding one default Edition is serialised as the initial edition
                        // data.
                        val mainEdition = Editions.Edition()
                        val editions = arrayListOf<Editions.Edition>()
                        editions.add(mainEdition)
                        val rawEditions = Editions.EditionCodec.serializeEditions(editions)
                        var entry = VaultDatabaseManager.getInstance()
                            .buildEditionFields(rawEditions)
                        VaultDatabaseManager.getInstance().addEntryAsync(entry, null)
                        appSettingsPreferencesStore.isDataDirty = true
                    }

                    checkEditionActivation()
                }

                // May be called off the main thread, so the toast is posted with runOnUiThread;
                // the vault stays closed and no screen change follows.
                override fun onError(errorCode: Int) {
                    Timber.e("vault database open failed: %d", errorCode)
                    runOnUiThread {
                        Toast.makeText(this@HomeActivity, "vault database open failed ($errorCode)", Toast.LENGTH_LONG).show()
                    }
                }
            })
        }
    }

    /**
     * The database password is the keystore AES key Base64-encoded to text; checkBackupId has
     * already checked that this key is not null. The outcome arrives only through the callback.
     */
    private fun loadKeePassData(callback: ResultCallback) {
        val backupActualPath = DatabaseLocations.getDatabasePath(this)
        val key = String(
            Base64.encode(
                KeyStoreCrypto.getAesKey(this)
            )
        )
        VaultDatabaseManager.getInstance()
            .open(this, backupActualPath, key, callback)
    }


    private fun observeViewModel() {
        // Any non-null selection refreshes the tabs; the value itself is unused because
        // updateTabStates reads the pager's current item.
        viewModel.pageSelection.observe(this, object: Observer<Int?> {
            override fun onChanged(t: Int?) {
                t?.let {
                    updateTabStates()
                }
            }
        })
    }


    private fun setupTabs() {
        // A limit of 3 exceeds the two neighbours any page can have, so all three pages stay
        // alive.
        contentView.offscreenPageLimit = 3

        contentView.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Feeds the view model, whose pageSelection observer in observeViewModel updates the
            // tab states; tab clicks and the open* methods reach the tabs through this same path.
            override fun onPageSelected(position: Int) {
                viewModel.selectPage(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                pageScrollState = state
            }

        })

        bottomVaultTab.setOnClickListener {
            if (System.currentTimeMillis() - lastTabClickTime < 300L) {
                return@setOnClickListener
            }
            lastTabClickTime = System.currentTimeMillis()
            contentView.setCurrentItem(0, false)
        }

        bottomVpimTab.setOnClickListener {
            if (System.currentTimeMillis() - lastTabClickTime < 300L) {
                return@setOnClickListener
            }
            lastTabClickTime = System.currentTimeMillis()
            // With no vpim entries the pager does not move and the vpim startup screen opens
            // instead, the same rule openVpimPage applies.
            if (VaultDatabaseManager.getInstance().vpimEntries.size > 0) {
                contentView.setCurrentItem(1, false)
            } else {
                startActivity(StartupVpimActivity.createIntent(this))
            }

        }

        bottomSettingsTab.setOnClickListener {
            if (System.currentTimeMillis() - lastTabClickTime < 300L) {
                return@setOnClickListener
            }
            lastTabClickTime = System.currentTimeMillis()
            contentView.setCurrentItem(2, false)
            // Opening settings clears the autofill notice for good and hides the dot at once.
            if (appSettingsPreferencesStore.isAutoFillDotNotice) {
                appSettingsPreferencesStore.isAutoFillDotNotice = false
            }
            ViewUtils.gone(ivNoticeDot)
        }

        contentView.setCurrentItem(0, false)
    }

    /**
     * The tab of the shown page is disabled and the others enabled: with currentItem 1, vault and
     * settings are enabled and vpim is disabled.
     */
    private fun updateTabStates() {
        // Set selected/unselect states

        bottomVaultTab.isEnabled = (contentView.currentItem != 0)
        bottomVpimTab.isEnabled = (contentView.currentItem != 1)
        bottomSettingsTab.isEnabled = (contentView.currentItem != 2)
    }

    /**
     * The current page's fragment gets the press first if it implements BackPressHandler; a false
     * return, a fragment that does not implement it, or any exception while looking it up falls
     * back to the exit confirmation.
     */
    override fun onBackPressed() {
        try {
            pageAdapter.fragmentAt(contentView.currentItem).let {
                if ( it is BackPressHandler) {
                    if (!it.handleBackPressed()) {
                        handleDefaultBackPress()
                    }
                } else {
                    handleDefaultBackPress()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            handleDefaultBackPress()
        }
    }

    fun handleDefaultBackPress() {
        exitConfirm()
    }

    /**
     * The first press shows a toast and starts a 3000 ms window; a second press inside it runs the
     * default back action. Presses at 10000 and 12500 exit; presses at 10000 and 14000 only show
     * the toast again, restarting the window.
     */
    private fun exitConfirm() {
        if (System.currentTimeMillis() - lastBackPressTime > 3000) {
            Toast.makeText(this, getString(R.string.exit_leak0_app), Toast.LENGTH_SHORT).show()
            lastBackPressTime = System.currentTimeMillis()
        } else {
            lastBackPressTime = System.currentTimeMillis()
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(tutorialReceiver)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode)
        {
            1000 ->
            {
                // Back from security settings, the lock screen state is checked again.
                checkKeyguard()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHandler.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    fun openCaptureScreen() {
        startActivity(CaptureActivity.createNormalIntent(this))
    }

    fun showCameraPermissionDenied() {
        Toast.makeText(this, "camera permission denied", Toast.LENGTH_SHORT).show()
    }

    fun showManualPermissionDialog() {
        MaterialDialog.Builder(this)
            .content(R.string.manual_grant_permission)
            .negativeText(R.string.cancel)
            .positiveText(R.string.go_setting)
            .onPositive { dialog, which ->
                AppSettingsOpener(this).openAppSettings()
            }
            .show()
    }

    /**
     * Continues the pending permission request at once, without showing a rationale.
     */
    fun handlePermissionRequest(request: PermissionRequest) {
        request.proceed()
    }

    fun resetHomePage() {
        contentView.setCurrentItem(0, false)
    }

    /**
     * Unlocks the vpim achievement only when the page is actually shown; with no vpim entries the
     * startup screen opens instead.
     */
    fun openVpimPage() {
        if (VaultDatabaseManager.getInstance().vpimEntries.size > 0) {
            contentView.setCurrentItem(1, false)
            AchievementRegistry.unlockVpimAchievement(this, achievementsDao)
        } else {
            startActivity(StartupVpimActivity.createIntent(this))
        }
    }

    fun openContactPage()
    {
        // Animates to the first page, unlike the other page changes, which jump.
        contentView.setCurrentItem(0, true)
    }

    interface BackPressHandler {
        /**
         * Returns true when the page consumed the press; false lets the activity run its exit
         * confirmation.
         */
        fun handleBackPressed(): Boolean
    }

    class TutorialReceiver(private val activity: HomeActivity): BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {

            // A null intent gives null and a missing extra gives 0; neither matches a branch, so
            // nothing is stored.
            var result = intent?.getIntExtra("result", 0)

            when(result) {

                1 -> {
                    activity.vpimRecentDataStore.markTutorialPlayed()
                }

                2 -> {
                    // Result 2 also marks the tutorial played, then sets the flag.
                    activity.vpimRecentDataStore.markTutorialPlayed()
                    activity.vpimRecentDataStore.isGotoWechat = true
                }
            }
        }
    }

    /**
     * Created with the activity and used only when a broadcast arrives, which needs the injected
     * store to be set by then.
     */
    private val tutorialReceiver = TutorialReceiver(this)

    /**
     * Each builder sets the extras handleIntent checks; newIntent sets none, so it lands in the
     * invite branch and imports nothing.
     */
    companion object {

        fun newHomeIntent(context: Context): Intent {
            var intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("RESET_HOME_PAGE", true)
            return intent
        }

        fun newVpimShareIntent(context: Context, vpimShareData: String): Intent {
            var intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("extra_vpim_invite_data", vpimShareData)
            return intent
        }

        fun newVpimIntent(context: Context): Intent {
            var intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("OPEN_VPIM", true)
            return intent
        }

        fun newContactAddedIntent(context: Context, cn: String): Intent {
            var intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("OPEN_VPIM", true)
            intent.putExtra("ADD_CONTACT_SUCCESS", true)
            intent.putExtra("CONTACT_CN", cn)
            return intent
        }

        fun newIntent(context: Context): Intent {
            var intent = Intent(context, HomeActivity::class.java)
            return intent
        }

        fun newCopyPasswordIntent(context: Context, sessionID: String, uuid: String): Intent {
            var intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("copyPassword", true)
            intent.putExtra("sessionId", sessionID)
            intent.putExtra("uuid", uuid)
            return intent
        }
    }

}
