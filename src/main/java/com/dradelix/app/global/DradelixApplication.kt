package com.dradelix.app.global

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.Fragment
import com.dradelix.app.bouncer.AppBouncer
import com.dradelix.app.global.di.DaggerAppComponent
import com.dradelix.app.settings.data.AchievementDao
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.settings.job.BackupJobScheduler
import com.dradelix.app.update.AppVersion
import com.dradelix.app.vault.crypto.KeyStoreCrypto
import com.dradelix.app.vault.password.data.WebSite
import com.dradelix.app.vault.password.data.WebStep
import com.dradelix.update.util.ActivityTracker
import com.dradelix.util.NetworkUtils
import com.parse.Parse
import com.parse.ParseObject
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector
import dagger.android.HasServiceInjector
import dagger.android.support.HasSupportFragmentInjector
import org.matomo.sdk.Matomo
import org.matomo.sdk.TrackerBuilder
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The Application: builds the component and injects itself (the activity, fragment and service
 * injectors come from it), then starts what nothing else starts: the app's id, the keystore, Parse,
 * the tracker, pinyin, the update library's activity tracking, the app state and lock hooks, the
 * backup job.
 */
open class DradelixApplication : Application(), HasActivityInjector, HasSupportFragmentInjector,
    HasServiceInjector {

    @Inject
    lateinit var activityInjector: DispatchingAndroidInjector<Activity>

    @Inject
    lateinit var supportFragmentInjector: DispatchingAndroidInjector<Fragment>

    @Inject
    lateinit var serviceInjector: DispatchingAndroidInjector<Service>

    @Inject
    lateinit var backupJobScheduler: BackupJobScheduler

    @Inject
    lateinit var appSettings: SettingsPrefs

    @Inject
    lateinit var achievementsDao: AchievementDao

    /** Asks for the app lock when the app comes back; VerifyGuardActivity unlocks it. */
    val appBouncer = AppBouncer()

    override fun onCreate() {
        super.onCreate()
        // The app's own id (key registration, pairing, signed requests): made once, then kept.
        if (getAppId(this).isEmpty()) {
            saveAppId(this, UUID.randomUUID().toString())
        }
        DaggerAppComponent.builder()
            .application(this)
            .apply { seedInstance(this@DradelixApplication) }
            .build()
            .inject(this)

        KeyStoreCrypto.initKeyStore(this)
        initParse()
        EventTracker.init(
            TrackerBuilder.createDefault(TRACKER_URL, TRACKER_SITE_ID).build(Matomo.getInstance(this)),
            getSharedPreferences(TRACKER_PREFS, Context.MODE_PRIVATE)
        )
        EventTracker.trackInstall()
        PinyinHelper.initPinyin(this)
        ActivityTracker.getInstance().init(this)
        registerActivityLifecycleCallbacks(LifecycleHooks())

        backupJobScheduler.scheduleBackupJob(this)
    }

    private fun initParse() {
        ParseObject.registerSubclass(AppVersion::class.java)
        ParseObject.registerSubclass(WebSite::class.java)
        ParseObject.registerSubclass(WebStep::class.java)
        Parse.initialize(
            Parse.Configuration.Builder(this)
                .applicationId(PARSE_APP_ID)
                .server(NetworkUtils.mapServerUrl(PARSE_SERVER))
                .enableLocalDataStore()
                .build()
        )
    }

    /** Called once a pairing QR code has been read. */
    fun onQrScanned() {
        EventTracker.trackPluginRequestScan()
    }

    override fun activityInjector(): AndroidInjector<Activity> = activityInjector

    override fun supportFragmentInjector(): AndroidInjector<Fragment> = supportFragmentInjector

    override fun serviceInjector(): AndroidInjector<Service> = serviceInjector

    /**
     * Feeds AppGlobals, the tracker's sessions and the app lock. The lock is asked for when a screen
     * outside the whitelist starts while the bouncer is reset: at the first screen of a run and
     * whenever the app comes back from the background (leaving it resets the bouncer). Coming back
     * ends the verified session only after the chosen lock time away (getLockTime, minutes).
     */
    private inner class LifecycleHooks : Application.ActivityLifecycleCallbacks {
        private var started = 0

        /** SystemClock.elapsedRealtime() when the app last went to the background; 0 when in front. */
        private var backgroundSince = 0L

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            AppGlobals.activityCreated(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            AppGlobals.activityStarted(activity)
            if (started++ == 0) {
                EventTracker.startSession()
                if (backgroundSince != 0L && SystemClock.elapsedRealtime() - backgroundSince >=
                    TimeUnit.MINUTES.toMillis(getLockTime(activity).toLong())) {
                    AppGlobals.markUnverified()
                }
                backgroundSince = 0L
            }
            if (appBouncer.isReset() && !appBouncer.isWhitelisted(activity)) {
                appBouncer.requestKeyguardActivity(activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {
            AppGlobals.activityStopped(activity)
            if (--started == 0 && !activity.isChangingConfigurations) {
                EventTracker.trackAppDuration()
                backgroundSince = SystemClock.elapsedRealtime()
                if (!appBouncer.isCanceling()) {
                    appBouncer.resetState()
                }
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            AppGlobals.activityDestroyed(activity)
        }
    }

    companion object {
        private const val PARSE_APP_ID = "dradelix"
        private const val PARSE_SERVER = "https://parse-app.vault-service.example/parse/"
        private const val TRACKER_URL = "https://analytics.vault-service.example/matomo.php"
        private const val TRACKER_SITE_ID = 1
        private const val TRACKER_PREFS = "event_tracker"
    }
}
