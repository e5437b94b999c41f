package com.dradelix.app.settings

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradelix.app.R
import com.dradelix.app.global.AppUtils
import com.dradelix.app.settings.data.AchievementDao
import com.dradelix.app.settings.data.AchievementEntity
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.settings.data.SharedPrefsSettings
import com.dradelix.app.vault.contacts.AddContactActivity
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vault.password.PasswordEditActivity
import io.reactivex.schedulers.Schedulers

/**
 * The achievements list: every known achievement with whether the achievements table holds its id.
 * Room is read and written on the io scheduler; the state is posted to the main thread.
 */
class AchievementData(private val achievementsDao: AchievementDao,
                      private val appSettings: SettingsPrefs,
                      private val context: Context) : ViewModel() {

    class Achievement(val id: Int, val titleRes: Int, val descriptionRes: Int, val imageRes: Int)

    /**
     * action runs when the row's button is tapped; it leads to where the achievement is earned.
     */
    class AchievementItem(val achievement: Achievement, val isAchieved: Boolean, val action: (Context) -> Unit)

    data class AchievementsState(val items: List<AchievementItem> = emptyList())

    val state = MutableLiveData<AchievementsState>()

    /**
     * Records what was earned since the last look (prefs flags, vault size), then publishes the list.
     */
    fun start(context: Context) {
        Schedulers.io().scheduleDirect {
            AchievementRegistry.recordEarned(context, achievementsDao, appSettings)
            val achieved = achievementsDao.all.map { it.achievementId }.toSet()
            val items = AchievementRegistry.getAchievements().values.map {
                AchievementItem(it, achieved.contains(it.id), AchievementRegistry.actionOf(it.id))
            }
            state.postValue(AchievementsState(items))
        }
    }

    object AchievementRegistry {
        const val FIRST_PASSWORD = 1001
        const val TEN_PASSWORDS = 1003
        const val FIRST_CONTACT = 1005
        const val AIR_LOGIN = 1007
        const val ENCRYPTION_CHAT = 1009
        const val AUTO_FILL = 1011
        const val ASSIST_FILL = 1013

        private val achievements = linkedMapOf(
                FIRST_PASSWORD to Achievement(FIRST_PASSWORD, R.string.achievement_first_password_title,
                        R.string.achievement_first_password_description, R.drawable.ic_achievement),
                TEN_PASSWORDS to Achievement(TEN_PASSWORDS, R.string.achievement_ten_passwords_title,
                        R.string.achievement_ten_passwords_description, R.drawable.ic_achievement),
                FIRST_CONTACT to Achievement(FIRST_CONTACT, R.string.achievement_first_contact_title,
                        R.string.achievement_first_contact_description, R.drawable.ic_achievement),
                AIR_LOGIN to Achievement(AIR_LOGIN, R.string.achievement_air_login_title,
                        R.string.achievement_air_login_description, R.drawable.ic_achievement),
                ENCRYPTION_CHAT to Achievement(ENCRYPTION_CHAT, R.string.achievement_encryption_chat_title,
                        R.string.achievement_encryption_chat_description, R.drawable.ic_achievement),
                AUTO_FILL to Achievement(AUTO_FILL, R.string.achievement_auto_fill_title,
                        R.string.achievement_auto_fill_description, R.drawable.ic_achievement),
                ASSIST_FILL to Achievement(ASSIST_FILL, R.string.achievement_assist_fill_title,
                        R.string.achievement_assist_fill_description, R.drawable.ic_achievement)
        )

        @JvmStatic
        fun getAchievements(): Map<Int, Achievement> = achievements

        fun actionOf(id: Int): (Context) -> Unit = when (id) {
            FIRST_PASSWORD, TEN_PASSWORDS -> { ctx -> ctx.startActivity(PasswordEditActivity.createIntent(ctx)) }
            FIRST_CONTACT -> { ctx -> ctx.startActivity(AddContactActivity.createIntent(ctx)) }
            AUTO_FILL -> { ctx -> AppUtils.openAutofillSettings(ctx) }
            ASSIST_FILL -> { ctx -> ctx.startActivity(FillSettingsActivity.createIntent(ctx)) }
            else -> { _ -> }
        }

        /** An air login was confirmed. */
        @JvmStatic
        fun unlock(context: Context, dao: AchievementDao) = unlockAsync(dao, AIR_LOGIN)

        @JvmStatic
        fun unlockVpimAchievement(context: Context, dao: AchievementDao) = unlockAsync(dao, ENCRYPTION_CHAT)

        @JvmStatic
        fun onContactAdded(context: Context, dao: AchievementDao) = unlockAsync(dao, FIRST_CONTACT)

        /** Checks the password counts and the flags that services without Room access set. */
        @JvmStatic
        fun checkAchievements(context: Context, dao: AchievementDao) {
            val appContext = context.applicationContext
            Schedulers.io().scheduleDirect { recordEarned(appContext, dao, SharedPrefsSettings(appContext)) }
        }

        internal fun recordEarned(context: Context, dao: AchievementDao, settings: SettingsPrefs) {
            val manager = VaultDatabaseManager.getInstance()
            val passwordCount = if (manager.isLoaded) manager.passwordEntries.size else 0
            if (passwordCount >= 1) unlockNow(dao, FIRST_PASSWORD)
            if (passwordCount >= 10) unlockNow(dao, TEN_PASSWORDS)
            if (settings.isAsyncAchievementAutoFill) unlockNow(dao, AUTO_FILL)
            if (settings.isAsyncAchievementAccessibility) unlockNow(dao, ASSIST_FILL)
            if (settings.isAsyncAchievementEncryptionChat) unlockNow(dao, ENCRYPTION_CHAT)
        }

        private fun unlockAsync(dao: AchievementDao, id: Int) {
            Schedulers.io().scheduleDirect { unlockNow(dao, id) }
        }

        /** Inserts the id once; the table refuses a second insert of the same id. */
        private fun unlockNow(dao: AchievementDao, id: Int) {
            if (dao.findById(id) == null) {
                dao.insert(AchievementEntity(id))
            }
        }
    }

    companion object {
        @JvmStatic
        fun sync(context: Context, dao: AchievementDao) = AchievementRegistry.checkAchievements(context, dao)

        /** A contact was added. */
        @JvmStatic
        fun unlockAchievement(context: Context, dao: AchievementDao) = AchievementRegistry.onContactAdded(context, dao)
    }
}
