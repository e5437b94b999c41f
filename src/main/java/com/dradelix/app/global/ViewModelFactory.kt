/*
 * Creates every ViewModel the app asks for through ViewModelProvider, passing each one the
 * dependencies its constructor needs instead of the no-argument constructor that the base
 * NewInstanceFactory would call. The factory's own constructor is injected, so the stores, DAOs,
 * API clients and Context arrive once from the dependency graph and are then shared by every
 * ViewModel this instance builds. The provider calls create with the requested class, create walks
 * a fixed list of known types and returns a new object, and an unlisted class ends in an
 * IllegalArgumentException naming that class.
 */
package com.dradelix.app.global

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dradelix.app.bind.BindManager
import com.dradelix.app.bind.model.dao.RecentDao
import com.dradelix.app.bouncer.AppBouncerSettingActivity
import com.dradelix.app.connection.api.AppRegisterRepository
import com.dradelix.app.home.HomeOnboardingViewModel
import com.dradelix.app.home.HomeViewModel
import com.dradelix.app.legacy.LegacyVpimSelectContactViewModel
import com.dradelix.app.onboarding.store.OnboardingStore
import com.dradelix.app.onboarding.ui.OnboardingViewModel
import com.dradelix.app.settings.AchievementData
import com.dradelix.app.settings.BackupSettingsViewModel
import com.dradelix.app.settings.ExportPasswordViewModel
import com.dradelix.app.settings.SettingsViewModel
import com.dradelix.app.settings.data.AchievementDao
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.settings.developer.CertificateViewModel
import com.dradelix.app.settings.developer.DeveloperCaCertViewModel
import com.dradelix.app.vault.VaultViewModel
import com.dradelix.app.vault.airlogin.RecentViewModel
import com.dradelix.app.vault.autofill.accessibility.RemoteVerifyActivity
import com.dradelix.app.vault.contacts.AddContactViewModel
import com.dradelix.app.vault.contacts.ContactDetailActivity
import com.dradelix.app.vault.contacts.ContactEditActivity
import com.dradelix.app.vault.contacts.GroupEditViewModel
import com.dradelix.app.vault.contacts.ContactSelectViewModel
import com.dradelix.app.vault.contacts.ContactsViewModel
import com.dradelix.app.vault.password.otp.PasswordSearchViewModel
import com.dradelix.app.vault.password.viewmodel.PwdEditViewModel
import com.dradelix.app.vault.password.viewmodel.PwdDetailsViewModel
import com.dradelix.app.vpim.CertViewModel
import com.dradelix.app.vpim.CaCertViewModel
import com.dradelix.app.vpim.RecordListViewModel
import com.dradelix.app.vpim.VpimCertViewModel
import com.dradelix.app.vpim.VpimRecentContactsViewModel
import com.dradelix.app.vpim.VpimSelectContactsViewModel
import com.dradelix.app.vpim.VpimSessionViewModel
import com.dradelix.app.vpim.VpimViewModel
import com.dradelix.app.vpim.VpimViewModelV3
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.GroupDao
import com.dradelix.app.vpim.dao.MessageDao
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.precursor.PrecursorViewModel
import com.dradelix.app.vpim.store.VpimRecentStore
import javax.inject.Inject

/**
 * Each dependency is held for the factory's lifetime and handed unchanged to every ViewModel that
 * needs it, so two ViewModels built by the same factory share the same DAO or store instance.
 */
class ViewModelFactory @Inject constructor(
        private val onboaringStore: OnboardingStore,
        private val recentDao: RecentDao,
        private val appSettingsPreferencesStore: SettingsPrefs,
        private val contactsDao: ContactDao,
        private val groupsDao: GroupDao,
        private val vpimRecordsDao: MessageDao,
        private val caServiceApi: CaServiceApi,
        private val vpimRecentDataStore: VpimRecentStore,
        private val bindManager: BindManager,
        private val achievementsDao: AchievementDao,
        private val context: Context,
        private val imApi: AppRegisterRepository
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * The when yields objects of different concrete types, so the result is cast to T with no
     * runtime check because of type erasure; if a branch returned a class unrelated to the
     * request, the failure would show up as a ClassCastException where the caller uses the result,
     * not here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // with makes modelClass the receiver, so each bare isAssignableFrom below asks whether the
        // requested class is the listed class or one of its supertypes.
        return with(modelClass) {
            // Branches are tried top to bottom and the first match wins, so a request for a
            // supertype that several listed classes share, such as a common base class, gets
            // whichever of them appears first; a new ViewModel needs its own branch here, or the
            // else branch throws.
            when {
                isAssignableFrom(HomeOnboardingViewModel::class.java) -> HomeOnboardingViewModel(onboaringStore)
                isAssignableFrom(SettingsViewModel::class.java) -> SettingsViewModel(context, appSettingsPreferencesStore)
                isAssignableFrom(VaultViewModel::class.java) -> VaultViewModel(context, appSettingsPreferencesStore)
                isAssignableFrom(ContactsViewModel::class.java) -> ContactsViewModel(contactsDao, groupsDao)
                isAssignableFrom(AddContactViewModel::class.java) -> AddContactViewModel(context, contactsDao, caServiceApi, appSettingsPreferencesStore)
                // HomeViewModel, ExportPasswordViewModel and PasswordSearchViewModel take no
                // arguments and are listed only so that the else branch does not reject them.
                isAssignableFrom(HomeViewModel::class.java) -> HomeViewModel()
                isAssignableFrom(CertViewModel::class.java) -> CertViewModel(context, caServiceApi)
                // PrecursorViewModel and VpimViewModel receive the same seven dependencies in the
                // same order.
                isAssignableFrom(PrecursorViewModel::class.java) -> PrecursorViewModel(context, appSettingsPreferencesStore, contactsDao, vpimRecordsDao, achievementsDao,
                        vpimRecentDataStore, caServiceApi)
                isAssignableFrom(VpimRecentContactsViewModel::class.java) -> VpimRecentContactsViewModel(appSettingsPreferencesStore, contactsDao, vpimRecentDataStore, caServiceApi)
                isAssignableFrom(VpimViewModel::class.java) -> VpimViewModel(context, appSettingsPreferencesStore, contactsDao, vpimRecordsDao, achievementsDao,
                        vpimRecentDataStore, caServiceApi)
                // View models nested inside activities are named through their outer class.
                isAssignableFrom(ContactDetailActivity.ContactDetailViewModel::class.java) -> ContactDetailActivity.ContactDetailViewModel(contactsDao)
                isAssignableFrom(ContactEditActivity.ContactEditViewModel::class.java) -> ContactEditActivity.ContactEditViewModel(contactsDao, groupsDao, appSettingsPreferencesStore)
                isAssignableFrom(GroupEditViewModel::class.java) -> GroupEditViewModel(context, contactsDao, groupsDao, appSettingsPreferencesStore)
                isAssignableFrom(ContactSelectViewModel::class.java) -> ContactSelectViewModel(contactsDao)
                isAssignableFrom(LegacyVpimSelectContactViewModel::class.java) -> LegacyVpimSelectContactViewModel(contactsDao, groupsDao, vpimRecentDataStore)
                isAssignableFrom(VpimSelectContactsViewModel::class.java) -> VpimSelectContactsViewModel(context, contactsDao, groupsDao, vpimRecentDataStore)
                isAssignableFrom(CaCertViewModel::class.java) -> CaCertViewModel(context, caServiceApi, contactsDao, appSettingsPreferencesStore)
                isAssignableFrom(CertificateViewModel::class.java) -> CertificateViewModel(context, caServiceApi, appSettingsPreferencesStore)
                isAssignableFrom(DeveloperCaCertViewModel::class.java) -> DeveloperCaCertViewModel(context, caServiceApi, contactsDao, appSettingsPreferencesStore)
                // Only RecentViewModel uses recentDao and bindManager.
                isAssignableFrom(RecentViewModel::class.java) -> RecentViewModel(recentDao, bindManager)
                isAssignableFrom(VpimViewModelV3::class.java) -> VpimViewModelV3(context, appSettingsPreferencesStore, contactsDao, caServiceApi)
                isAssignableFrom(RecordListViewModel::class.java) -> RecordListViewModel(contactsDao, appSettingsPreferencesStore, vpimRecordsDao)
                isAssignableFrom(VpimSessionViewModel::class.java) -> VpimSessionViewModel(contactsDao, appSettingsPreferencesStore, vpimRecordsDao)
                isAssignableFrom(BackupSettingsViewModel::class.java) -> BackupSettingsViewModel(context, appSettingsPreferencesStore)
                // AchievementData is built by this factory too, and it takes context last rather
                // than first like most other branches.
                isAssignableFrom(AchievementData::class.java) -> AchievementData(achievementsDao, appSettingsPreferencesStore, context)
                isAssignableFrom(ExportPasswordViewModel::class.java) -> ExportPasswordViewModel()
                // imApi is passed only to the bouncer view model.
                isAssignableFrom(AppBouncerSettingActivity.BouncerViewModel::class.java) -> AppBouncerSettingActivity.BouncerViewModel(context, imApi)
                // OnboardingViewModel and HomeOnboardingViewModel get the same OnboardingStore
                // instance from this factory, so any state in that store is shared between them.
                isAssignableFrom(OnboardingViewModel::class.java) -> OnboardingViewModel(onboaringStore)
                isAssignableFrom(RemoteVerifyActivity.RemoteViewModel::class.java) -> RemoteVerifyActivity.RemoteViewModel(context)
                isAssignableFrom(VpimCertViewModel::class.java) -> VpimCertViewModel(context, caServiceApi, contactsDao, appSettingsPreferencesStore)
                isAssignableFrom(PasswordSearchViewModel::class.java) -> PasswordSearchViewModel()
                isAssignableFrom(PwdDetailsViewModel::class.java) -> PwdDetailsViewModel(context)
                isAssignableFrom(PwdEditViewModel::class.java) -> PwdEditViewModel(context)
                else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
            }
        } as T
    }
}
