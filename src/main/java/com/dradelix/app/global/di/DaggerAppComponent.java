/*
 * Builds the application-wide dependency graph behind ApplicationComponent and uses it to fill
 * members on the app and on its activities, fragments and services. A caller gets the private
 * Builder from builder(), supplies the Application and the DradelixApplication, and calls build().
 * The component's initialize() then wires provider fields in dependency order. DoubleCheck-wrapped
 * providers, such as the two databases, OkHttpClient, Retrofit, BindManager and the push objects,
 * give one object per component, while the private get methods make most other objects again on
 * each call. inject(DradelixApplication) gives the app three dispatching injectors that share one
 * class-keyed map of builder providers. When a listed class is injected, its provider yields a new
 * builder, which is seeded and built, and the inner subcomponent's inject sets that object's
 * members from the parent's getters and providers.
 */
package com.dradelix.app.global.di;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.dradelix.app.bind.BindIntroduceActivity;
import com.dradelix.app.bind.BindIntroduceActivityInjector;
import com.dradelix.app.bind.BindManager;
import com.dradelix.app.bind.BindTestActivity;
import com.dradelix.app.bind.BindTestActivityInjector;
import com.dradelix.app.bind.api.BindApi;
import com.dradelix.app.bind.api.BindApi_Factory;
import com.dradelix.app.bind.api.BindService;
import com.dradelix.app.bind.di.BindManagerFactory;
import com.dradelix.app.bind.di.BindModule;
import com.dradelix.app.bind.model.dao.RecentDao;
import com.dradelix.app.bind.model.db.BindDatabase;
import com.dradelix.app.bouncer.AppBouncerSettingActivity;
import com.dradelix.app.bouncer.AppBouncerSettingActivityInjector;
import com.dradelix.app.bouncer.VerifyGuardActivity;
import com.dradelix.app.connection.TestSocketActivity;
import com.dradelix.app.connection.TestSocketActivityInjector;
import com.dradelix.app.connection.WebSocketService;
import com.dradelix.app.connection.WebSocketServiceInjector;
import com.dradelix.app.connection.api.AppRegisterRepository;
import com.dradelix.app.connection.api.ImService;
import com.dradelix.app.global.DradelixApplication;
import com.dradelix.app.global.DradelixApplicationInjector;
import com.dradelix.app.global.ViewModelFactory;
import com.dradelix.app.global.db.AppDatabase;
import com.dradelix.app.global.job.JobBuilder;
import com.dradelix.app.home.GenerateBackupIdActivity;
import com.dradelix.app.home.GenerateBackupIdActivityMembersInjector;
import com.dradelix.app.home.GenerateBackupIdConfirmActivity;
import com.dradelix.app.home.GenerateBackupIdConfirmActivityMembersInjector;
import com.dradelix.app.home.HomeActivity;
import com.dradelix.app.home.HomeActivityMembersInjector;
import com.dradelix.app.home.LaunchActivity;
import com.dradelix.app.home.LaunchActivityMembersInjector;
import com.dradelix.app.legacy.LegacyVpimSelectContactActivity;
import com.dradelix.app.legacy.LegacyVpimSelectContactInjector;
import com.dradelix.app.network.NetworkModule;
import com.dradelix.app.network.NetworkModuleBindServiceFactory;
import com.dradelix.app.network.NetworkModuleConnectionApiFactory;
import com.dradelix.app.network.NetworkModuleApiRequestInterceptorFactory;
import com.dradelix.app.network.NetworkModuleApiSignInterceptorFactory;
import com.dradelix.app.network.NetworkModuleOkHttpClientFactory;
import com.dradelix.app.network.NetworkModuleRetrofitFactory;
import com.dradelix.app.network.NetworkModuleSettingsApiFactory;
import com.dradelix.app.network.NetworkModuleVaultEditionApiFactory;
import com.dradelix.app.network.NetworkModuleVpimApiFactory;
import com.dradelix.app.onboarding.OnboardingActivityInjector;
import com.dradelix.app.onboarding.OnboardingActivityNew;
import com.dradelix.app.onboarding.store.OnboardingStoreImpl;
import com.dradelix.app.onboarding.ui.OnboardingActivityNew2;
import com.dradelix.app.onboarding.ui.OnboardingActivityNew2Injector;
import com.dradelix.app.push.PushDispatcher;
import com.dradelix.app.push.PushManager;
import com.dradelix.app.push.di.PushDispatcherFactory;
import com.dradelix.app.push.di.PushModule;
import com.dradelix.app.push.di.PushServiceFactory;
import com.dradelix.app.qrscan.CaptureActivity;
import com.dradelix.app.qrscan.CaptureActivityInjector;
import com.dradelix.app.settings.AchievementDetailActivity;
import com.dradelix.app.settings.AchievementDetailInjector;
import com.dradelix.app.settings.AchievementsActivity;
import com.dradelix.app.settings.AchievementsInjector;
import com.dradelix.app.settings.BackupDataHistoryActivity;
import com.dradelix.app.settings.BackupDataHistoryInjector;
import com.dradelix.app.settings.BackupEnableActivity;
import com.dradelix.app.settings.BackupEnableConfirmActivity;
import com.dradelix.app.settings.BackupEnableConfirmInjector;
import com.dradelix.app.settings.BackupSettingsActivity;
import com.dradelix.app.settings.BackupSettingsInjector;
import com.dradelix.app.settings.ConfirmRestoreKeyActivity;
import com.dradelix.app.settings.ConfirmRestoreKeyInjector;
import com.dradelix.app.settings.ExportPasswordActivity;
import com.dradelix.app.settings.ExportPasswordInjector;
import com.dradelix.app.settings.FillSettingsActivity;
import com.dradelix.app.settings.FillSettingsInjector;
import com.dradelix.app.settings.ImportPasswordActivity;
import com.dradelix.app.settings.ImportPasswordInjector;
import com.dradelix.app.settings.RestoreDataActivity;
import com.dradelix.app.settings.RestoreDataInjector;
import com.dradelix.app.settings.SecureSettingsActivity;
import com.dradelix.app.settings.SecureSettingsInjector;
import com.dradelix.app.settings.SettingsFragment;
import com.dradelix.app.settings.SettingsFragmentInjector;
import com.dradelix.app.settings.api.BackupClient;
import com.dradelix.app.settings.api.BackupService;
import com.dradelix.app.settings.data.AchievementDao;
import com.dradelix.app.settings.data.SettingsPrefs;
import com.dradelix.app.settings.developer.ChangeVpimIdActivity;
import com.dradelix.app.settings.developer.ChangeVpimIdActivityInjector;
import com.dradelix.app.settings.developer.CustomizeVpimIdActivity;
import com.dradelix.app.settings.developer.CustomizeVpimIdActivityInjector;
import com.dradelix.app.settings.developer.DeveloperSettingsActivity;
import com.dradelix.app.settings.developer.DeveloperSettingsActivityInjector;
import com.dradelix.app.settings.developer.ImportPrivateKeyActivity;
import com.dradelix.app.settings.developer.ImportPrivateKeyActivityInjector;
import com.dradelix.app.settings.job.BackupJobScheduler;
import com.dradelix.app.settings.job.BackupJobService;
import com.dradelix.app.settings.job.BackupJobServiceInjector;
import com.dradelix.app.settings.job.BackupTask;
import com.dradelix.app.vault.VaultFragment;
import com.dradelix.app.vault.VaultFragmentInjector;
import com.dradelix.app.vault.VerifyBackupIdAddPassword;
import com.dradelix.app.vault.VerifyBackupIdAddPasswordInjector;
import com.dradelix.app.vault.airlogin.AirloginActivity;
import com.dradelix.app.vault.airlogin.AirloginActivityInjector;
import com.dradelix.app.vault.airlogin.AutoLoginActivity;
import com.dradelix.app.vault.airlogin.AutoLoginActivityInjector;
import com.dradelix.app.vault.autofill.accessibility.RemoteVerifyActivity;
import com.dradelix.app.vault.autofill.accessibility.ViewModelFactoryInjector;
import com.dradelix.app.vault.contacts.AddContactActivity;
import com.dradelix.app.vault.contacts.AddContactActivityInjector;
import com.dradelix.app.vault.contacts.ContactDetailActivity;
import com.dradelix.app.vault.contacts.ContactDetailInjector;
import com.dradelix.app.vault.contacts.ContactEditActivity;
import com.dradelix.app.vault.contacts.ContactEditInjector;
import com.dradelix.app.vault.contacts.ContactSelectActivity;
import com.dradelix.app.vault.contacts.ContactSelectInjector;
import com.dradelix.app.vault.contacts.ContactsActivity;
import com.dradelix.app.vault.contacts.ContactsActivityInjector;
import com.dradelix.app.vault.contacts.ContactsFragment;
import com.dradelix.app.vault.contacts.ContactsFragmentInjector;
import com.dradelix.app.vault.contacts.GroupDetailActivity;
import com.dradelix.app.vault.contacts.GroupDetailInjector;
import com.dradelix.app.vault.contacts.GroupEditActivity;
import com.dradelix.app.vault.contacts.GroupEditInjector;
import com.dradelix.app.vault.contacts.GroupListActivity;
import com.dradelix.app.vault.contacts.GroupListInjector;
import com.dradelix.app.vault.edition.EditionActivateActivity;
import com.dradelix.app.vault.edition.EditionActivateInjector;
import com.dradelix.app.vault.edition.api.FeeGrantClient;
import com.dradelix.app.vault.edition.api.FeeService;
import com.dradelix.app.vault.password.MijiSearchIntroductionActivity;
import com.dradelix.app.vault.password.MijiSearchIntroductionInjector;
import com.dradelix.app.vault.password.PasswordDetailActivity;
import com.dradelix.app.vault.password.PasswordDetailInjector;
import com.dradelix.app.vault.password.PasswordEditActivity;
import com.dradelix.app.vault.password.PasswordEditInjector;
import com.dradelix.app.vault.password.otp.OtpSelectPasswordActivity;
import com.dradelix.app.vpim.ApplyVpimIdActivity;
import com.dradelix.app.vpim.ApplyVpimIdDialogInjector;
import com.dradelix.app.vpim.LocalCipherToolActivity;
import com.dradelix.app.vpim.LocalCipherToolInjector;
import com.dradelix.app.vpim.ShowDecryptFileActivity;
import com.dradelix.app.vpim.ShowDecryptFileInjector;
import com.dradelix.app.vpim.SignCertificationActivity;
import com.dradelix.app.vpim.SignCertificationInjector;
import com.dradelix.app.vpim.StartupVpimActivity;
import com.dradelix.app.vpim.StartupVpimInjector;
import com.dradelix.app.vpim.VpimFragmentV3;
import com.dradelix.app.vpim.VpimFragmentV3Injector;
import com.dradelix.app.vpim.VpimGuideActivity;
import com.dradelix.app.vpim.VpimHistoryActivity;
import com.dradelix.app.vpim.VpimHistoryInjector;
import com.dradelix.app.vpim.VpimSelectContactsActivity;
import com.dradelix.app.vpim.VpimSelectContactsInjector;
import com.dradelix.app.vpim.VpimSessionActivity;
import com.dradelix.app.vpim.VpimSessionInjector;
import com.dradelix.app.vpim.VpimShortCodeSkinSelectActivity;
import com.dradelix.app.vpim.VpimShortCodeSkinSelectInjector;
import com.dradelix.app.vpim.VpimTutorialActivity;
import com.dradelix.app.vpim.VpimTutorialInjector;
import com.dradelix.app.vpim.api.CaApi;
import com.dradelix.app.vpim.api.CaServiceApi;
import com.dradelix.app.vpim.api.CaServiceApiFactory;
import com.dradelix.app.vpim.dao.ContactDao;
import com.dradelix.app.vpim.dao.GroupDao;
import com.dradelix.app.vpim.dao.MessageDao;
import com.dradelix.app.vpim.service.ClipboardWatcherService;
import com.dradelix.app.vpim.service.ClipboardWatcherServiceInjector;
import com.dradelix.app.vpim.service.EncryptService;
import com.dradelix.app.vpim.service.EncryptServiceInjector;
import com.dradelix.app.vpim.store.VpimRecentStoreImpl;
import com.google.common.collect.ImmutableMap;
import com.squareup.moshi.Moshi;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements ApplicationComponent {
  /**
   * Each field ending in SubcomponentFactory holds a Provider whose get() returns a new builder
   * for one injectable class. All of them are assigned in initialize() and read by
   * getMapOfClassOfAndProviderOfFactoryOf(), which keys each one under the class its subcomponent
   * injects. A field still null when the map is built would make ImmutableMap.Builder.put throw a
   * NullPointerException, because Guava maps reject null values.
   */
  private Provider<AndroidBindingModule_GroupDetailActivity.Subcomponent2.Builder> groupDetailActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_GroupEditActivity.Subcomponent2.Builder> groupEditActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_ContactSelectActivity.Subcomponent2.Builder> contactSelectActivitySubcomponentFactory;

  /**
   * Keyed in the map under LegacyVpimSelectContactActivity. Its builder type is nested in a
   * subcomponent named after that activity rather than in Subcomponent2, which changes only the
   * type name, not how the provider is stored or looked up.
   */
  private Provider<AndroidBindingModule_LegacyVpimSelectContactActivity.LegacyVpimSelectContactActivitySubcomponent.Builder> legacyVpimSelectContactActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_ImportPrivateKeyActivity.Subcomponent2.Builder> importPrivateKeyActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_ImportPasswordActivity.Subcomponent2.Builder> importPasswordActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_PasswordDetailActivity.PasswordDetailActivitySubcomponent.Builder> passwordDetailActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_EncryptService.Subcomponent2.Builder> encryptServiceSubcomponentFactory;

  private Provider<AndroidBindingModule_ClipboardWatcherService.Subcomponent2.Builder> clipboardWatcherServiceSubcomponentFactory;

  private Provider<AndroidBindingModule_SecureSettingsActivity.SecureSettingsActivitySubcomponent.Builder> secureSettingsActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_ApplyVpimIdActivity.Subcomponent2.Builder> applyVpimIdActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_ChangeVpimIdActivity.Subcomponent2.Builder> changeVpimIdActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_CustomizeVpimIdActivity.Subcomponent2.Builder> customizeVpimIdActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_DeveloperSettingsActivity.Subcomponent2.Builder> developerSettingsActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_VpimTutorialActivity.VpimTutorialActivitySubcomponent.Builder> vpimTutorialActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_CaptureActivity.Subcomponent2.Builder> captureActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_GenerateBackupIdActivity.Subcomponent2.Builder> generateBackupIdActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_GenerateBackupIdConfirmActivity.Subcomponent2.Builder> generateBackupIdConfirmActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_MijiSearchIntroductionActivity.MijiSearchIntroductionActivitySubcomponent.Builder> mijiSearchIntroductionActivitySubcomponentFactory;

  /**
   * Keyed under the nested class ApplyVpimIdActivity.ApplyVpimIdDialog, apart from
   * ApplyVpimIdActivity itself. Injecting the dialog therefore runs a different subcomponent from
   * injecting its enclosing activity, and only the dialog's subcomponent sets any members.
   */
  private Provider<AndroidBindingModule_ApplyVpimIdDialog.Subcomponent2.Builder> applyVpimIdDialogSubcomponentFactory;

  private Provider<AndroidBindingModule_ContactsActivity.Subcomponent2.Builder> contactsActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_AirloginActivity.Subcomponent2.Builder> airloginActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_VpimSelectContactsActivity.VpimSelectContactsActivitySubcomponent.Builder> vpimSelectContactsActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_VpimHistoryActivity.VpimHistoryActivitySubcomponent.Builder> vpimHistoryActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_VpimSessionActivity.VpimSessionActivitySubcomponent.Builder> vpimSessionActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_BackupSettingsActivity.Subcomponent2.Builder> backupSettingsActivitySubcomponentFactory;

  /**
   * Memoized by DoubleCheck in initialize(), so every Retrofit service made in this component
   * comes from this one Retrofit instance per component: BackupService, CaApi, ImService,
   * BindService, and the bind, CaApi and edition factories. That instance in turn wraps the single
   * memoized OkHttpClient.
   */
  private Provider<Retrofit> retrofit;

  /**
   * A second, separately memoized database, distinct from appDatabase. In this class only
   * getRecentDao() reads it. The contact, group, message and achievement DAOs all come from
   * appDatabase instead.
   */
  private Provider<BindDatabase> bindDatabase;

  /**
   * Unscoped factory over the shared Retrofit. It is handed only to bindApiFactory.
   * getBindService() does not use this field; it calls the static provideBindService on the same
   * factory class with retrofit.get().
   */
  private NetworkModuleBindServiceFactory bindService;

  /**
   * Unscoped BindApi factory, shared as a Provider by bindRepository, pushNotifier and pushClient.
   * Nothing in this class memoizes it. The BindApi given to HomeActivity and BindTestActivity
   * comes from getBindApi() and not from this field, so those screens never hold the instance
   * these three providers received.
   */
  private BindApi_Factory bindApiFactory;

  /**
   * The one BindManager per component. DoubleCheck makes every bindRepository.get() in this class
   * return the same object, whether it is called for a view model factory or for a direct
   * BindManager injection. For example, PasswordEditActivity receives one BindManager directly and
   * another inside its factory, and both are this same instance.
   */
  private Provider<BindManager> bindRepository;

  /**
   * Built from VpimFirstDaoFactory over appDatabase, the same factory class getContactDao() calls
   * statically. Its only reader in this class is the pushNotifier provider, which receives this
   * factory itself rather than a DAO.
   */
  private VpimFirstDaoFactory vpimAccountDao;

  /**
   * Built from VpimSecondDaoFactory over appDatabase, the factory class that getGroupDao() also
   * uses. Like vpimAccountDao, it is read only by the pushNotifier provider.
   */
  private VpimSecondDaoFactory vpimKeyDao;

  /**
   * Unscoped factory for the CaApi Retrofit service, read only by vpimApi below. getCaApi() makes
   * the same kind of service by calling the static provideVpimApi directly instead.
   */
  private NetworkModuleVpimApiFactory vpimApiService;

  /**
   * CaServiceApi factory over vpimApiService, handed to the pushNotifier provider. Everywhere else
   * in this class a CaServiceApi is built by hand through one of the getCaService() methods, so
   * screens and the push objects use different CaServiceApi instances.
   */
  private CaServiceApiFactory vpimApi;

  /**
   * Memoized PushDispatcher, built from context, the bind API factory, the BindManager, both DAO
   * factories and the CaServiceApi factory. pushClient depends on it, so initialize() assigns this
   * field first.
   */
  private Provider<PushDispatcher> pushNotifier;

  /**
   * Memoized PushManager. BindTestActivity and CaptureActivity both receive this same object for
   * the component's lifetime, and whichever asks first triggers its construction.
   */
  private Provider<PushManager> pushClient;

  /**
   * Memoized Gson from JsonModule. In this class only WebSocketService receives it. Retrofit is
   * built with moshi, not with this Gson.
   */
  private Provider<com.google.gson.Gson> gson;

  /**
   * Memoized FeeService on the shared Retrofit. Only EditionActivateActivity's getFeeGrantClient()
   * reads it, and each injection wraps this same FeeService in a new FeeGrantClient.
   */
  private Provider<FeeService> editionApi;

  private Provider<AndroidBindingModule_AchievementsActivity.AchievementsActivitySubcomponent.Builder> achievementsActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_AchievementDetailActivity.Subcomponent2.Builder> achievementDetailActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_VpimGuideActivity.VpimGuideActivitySubcomponent.Builder> vpimGuideActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_SettingsFragment.SettingsFragmentSubcomponent.Builder> settingsFragmentSubcomponentFactory;

  private Provider<AndroidBindingModule_VpimShortCodeSkinSelectActivity.VpimShortCodeSkinSelectActivitySubcomponent.Builder> vpimShortCodeSkinSelectActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_VerifyBackupIdAddPassword.VerifyBackupIdAddPasswordSubcomponent.Builder> verifyBackupIdAddPasswordSubcomponentFactory;

  private Provider<AndroidBindingModule_ConfirmRestoreKeyActivity.Subcomponent2.Builder> confirmRestoreKeyActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_ExportPasswordActivity.Subcomponent2.Builder> exportPasswordActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_RemoteVerifyActivity.RemoteVerifyActivitySubcomponent.Builder> remoteVerifyActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_BackupDataHistoryActivity.Subcomponent2.Builder> backupDataHistoryActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_LocalCipherToolActivity.LocalCipherToolActivitySubcomponent.Builder> localCipherToolActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_StartupVpimActivity.StartupVpimActivitySubcomponent.Builder> startupVpimActivitySubcomponentFactory;

  /**
   * Keyed under WebSocketService. Its subcomponent injects the shared BindManager, a new
   * AppRegisterRepository and the shared Gson.
   */
  private Provider<AndroidBindingModule_WebsocketService.WebSocketServiceSubcomponent.Builder> websocketServiceSubcomponentFactory;

  /**
   * Keyed under TestSocketActivity. The type name AndroidBindingModule_Test is used as it stands,
   * and its subcomponent sets only an AppRegisterRepository.
   */
  private Provider<AndroidBindingModule_Test.TestSocketActivitySubcomponent.Builder> testSocketActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_OtpSelectPasswordActitvy.OtpSelectPasswordActivitySubcomponent.Builder> otpSelectPasswordActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_ShowDecryptFileActitvy.ShowDecryptFileActivitySubcomponent.Builder> showDecryptFileActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_EditionActivateActivity.Subcomponent2.Builder> editionActivateActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_FillSettingsActivity.Subcomponent2.Builder> fillSettingsActivitySubcomponentFactory;

  /**
   * Holds the Application passed to Builder.application(). InstanceFactory returns that exact
   * object on every get().
   */
  private Provider<Application> application;

  /**
   * The same Application, typed as Context. Every context.get() in this class yields the
   * Application and never the activity or service being injected. That includes the one passed to
   * each ViewModelFactory and each BackupTask.
   */
  private Provider<Context> context;

  /**
   * Memoized so that every BackupJobScheduler built by getBackupJobScheduler() shares one
   * JobScheduler, even though each of those schedulers is itself a new object.
   */
  private Provider<JobScheduler> jobScheduler;

  /**
   * Memoized AppDatabase. The four DAO getters and the two DAO factory fields all read from it, so
   * every one of those DAOs sits on a single database object per component.
   */
  private Provider<AppDatabase> appDatabase;

  /**
   * Unscoped interceptor factory built from NetworkModule and context. Its only consumer is the
   * okHttpClient provider.
   */
  private NetworkModuleApiRequestInterceptorFactory apiRequestInterceptor;

  /**
   * Second unscoped interceptor factory, also consumed only by okHttpClient. The two are passed to
   * the client factory in this order: request interceptor, then sign interceptor.
   */
  private NetworkModuleApiSignInterceptorFactory apiSignInterceptor;

  /**
   * Memoized OkHttpClient that takes context and both interceptor factories. retrofit is assigned
   * after it because it receives this provider as a dependency.
   */
  private Provider<OkHttpClient> okHttpClient;

  /**
   * Memoized Moshi from JsonModule, consumed only by the Retrofit provider.
   */
  private Provider<Moshi> moshi;

  /**
   * Copied from the builder in the constructor so that getSettingsPrefs() can call the module on
   * every request. initialize() reads builder.settingsModule directly, and both refer to the same
   * object.
   */
  private SettingsModule settingsModule;

  /**
   * Used by the four appDatabase DAO getters and by getRecentDao(). The DAO factory fields built
   * in initialize() received the same module object from the builder.
   */
  private DaoModule daoModule;

  /**
   * Keyed under LaunchActivity. Its subcomponent sets a view model factory and a new
   * BackupJobScheduler.
   */
  private Provider<AndroidBindingModule_LaunchActivity.Subcomponent2.Builder> launchActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_AppBouncerSettingActivity.Subcomponent2.Builder> appBouncerSettingActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_VerifyGuardActivity.Subcomponent2.Builder> verifyGuardActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_OnboardingActivity2.OnboardingActivityNew2Subcomponent.Builder> onboardingActivity2SubcomponentFactory;

  private Provider<AndroidBindingModule_OnboardingActivityNew.OnboardingActivityNewSubcomponent.Builder> onboardingActivityNewSubcomponentFactory;

  private Provider<AndroidBindingModule_HomeActivity.Subcomponent2.Builder> homeActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_AutoLoginActivity.Subcomponent2.Builder> autoLoginActivitySubcomponentFactory;

  /**
   * Keyed under BindTestActivity in the injector map. Its builder and subcomponent are named
   * BindActivity but are seeded with, and inject, a BindTestActivity.
   */
  private Provider<AndroidBindingModule_BindActivity.Subcomponent2.Builder> bindActivitySubcomponentFactory;

  /**
   * Keyed under PasswordEditActivity. Its builder and subcomponent carry a NoPassword prefix but
   * are seeded with, and inject, PasswordEditActivity.
   */
  private Provider<AndroidBindingModule_NoPasswordeditActitvy.PasswordEditActivitySubcomponent.Builder> noPasswordEditActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_BindIntroduceActivity.Subcomponent2.Builder> bindIntroduceActivitySubcomponentFactory;

  /**
   * Used by the getters that create Retrofit services on demand: getBackupService, getCaApi,
   * getImService and getBindService. The provider fields built in initialize() got the same module
   * from the builder.
   */
  private NetworkModule networkModule;

  private Provider<AndroidBindingModule_VaultFragment.VaultFragmentSubcomponent.Builder> vaultFragmentSubcomponentFactory;

  private Provider<AndroidBindingModule_ContactsFragment.Subcomponent2.Builder> contactsFragmentSubcomponentFactory;

  private Provider<AndroidBindingModule_AddContactActivity.Subcomponent2.Builder> addContactActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_BackupEnableActivity.Subcomponent2.Builder> backupEnableActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_BackupEnableConfirmActivity.Subcomponent2.Builder> backupEnableConfirmActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_BackupJobService.Subcomponent2.Builder> backupJobServiceSubcomponentFactory;

  private Provider<AndroidBindingModule_RestoreDataActivity.RestoreDataActivitySubcomponent.Builder> restoreDataActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_SignCertificationActivity.SignCertificationActivitySubcomponent.Builder> signCertificationActivitySubcomponentFactory;


  private Provider<AndroidBindingModule_VpimFragmentV3.VpimFragmentV3Subcomponent.Builder> vpimFragmentV3SubcomponentFactory;

  private Provider<AndroidBindingModule_ContactDetailActivity.Subcomponent2.Builder> contactDetailActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_ContactEditActivity.Subcomponent2.Builder> contactEditActivitySubcomponentFactory;

  private Provider<AndroidBindingModule_GroupListActivity.Subcomponent2.Builder> groupListActivitySubcomponentFactory;

  /**
   * Copies the three modules the on-demand getters need, then builds every provider. The copy has
   * to happen here because the getters read these fields and never the builder. Without it,
   * getSettingsPrefs() and the DAO and service getters would pass a null module.
   */
  private DaggerAppComponent(Builder builder) {
    this.settingsModule = builder.settingsModule;
    this.daoModule = builder.daoModule;
    this.networkModule = builder.networkModule;
    // Until this returns, every provider field is still null. No getter or subcomponent can run
    // before it, since the constructor is private and build() is the only caller.
    initialize(builder);
  }

  /**
   * Entry point for creating the component. The caller chains application(...), seedInstance(...)
   * and build() on the returned builder, and build() throws IllegalStateException if either value
   * was never supplied.
   */
  public static ApplicationComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Builds the map behind dispatching injection: each injectable class maps to the Provider that
   * yields a fresh builder for its subcomponent, 66 entries in all. The raw casts let a Provider
   * of a specific builder type sit in a map typed Provider<AndroidInjector.Factory<?>>, which
   * Java's invariant generics would refuse. A new ImmutableMap is built on every call, and Guava's
   * build() throws IllegalArgumentException if any class were put twice.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>>
      getMapOfClassOfAndProviderOfFactoryOf() {
    // Lookup goes by the injected object's class. For example, when a VaultFragment is injected,
    // the fragment dispatcher finds VaultFragment.class and calls
    // vaultFragmentSubcomponentFactory.get() for a new VaultFragmentSubcomponentBuilder. It then
    // seeds that builder, builds a VaultFragmentSubcomponentImpl and calls its inject. The order
    // of the put calls has no effect on lookup.
    return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>builder()
            .put(LaunchActivity.class, (Provider) launchActivitySubcomponentFactory)
            .put(
                AppBouncerSettingActivity.class,
                (Provider) appBouncerSettingActivitySubcomponentFactory)
            .put(VerifyGuardActivity.class, (Provider) verifyGuardActivitySubcomponentFactory)
            .put(OnboardingActivityNew2.class, (Provider) onboardingActivity2SubcomponentFactory)
            .put(OnboardingActivityNew.class, (Provider) onboardingActivityNewSubcomponentFactory)
            .put(HomeActivity.class, (Provider) homeActivitySubcomponentFactory)
            .put(AutoLoginActivity.class, (Provider) autoLoginActivitySubcomponentFactory)
            .put(BindTestActivity.class, (Provider) bindActivitySubcomponentFactory)
            .put(PasswordEditActivity.class, (Provider) noPasswordEditActivitySubcomponentFactory)
            .put(BindIntroduceActivity.class, (Provider) bindIntroduceActivitySubcomponentFactory)
            .put(VaultFragment.class, (Provider) vaultFragmentSubcomponentFactory)
            .put(ContactsFragment.class, (Provider) contactsFragmentSubcomponentFactory)
            .put(AddContactActivity.class, (Provider) addContactActivitySubcomponentFactory)
            .put(BackupEnableActivity.class, (Provider) backupEnableActivitySubcomponentFactory)
            .put(
                BackupEnableConfirmActivity.class,
                (Provider) backupEnableConfirmActivitySubcomponentFactory)
            .put(BackupJobService.class, (Provider) backupJobServiceSubcomponentFactory)
            .put(RestoreDataActivity.class, (Provider) restoreDataActivitySubcomponentFactory)
            .put(
                SignCertificationActivity.class,
                (Provider) signCertificationActivitySubcomponentFactory)
            .put(VpimFragmentV3.class, (Provider) vpimFragmentV3SubcomponentFactory)
            .put(ContactDetailActivity.class, (Provider) contactDetailActivitySubcomponentFactory)
            .put(ContactEditActivity.class, (Provider) contactEditActivitySubcomponentFactory)
            .put(GroupListActivity.class, (Provider) groupListActivitySubcomponentFactory)
            .put(GroupDetailActivity.class, (Provider) groupDetailActivitySubcomponentFactory)
            .put(GroupEditActivity.class, (Provider) groupEditActivitySubcomponentFactory)
            .put(ContactSelectActivity.class, (Provider) contactSelectActivitySubcomponentFactory)
            .put(
                LegacyVpimSelectContactActivity.class,
                (Provider) legacyVpimSelectContactActivitySubcomponentFactory)
            .put(
                ImportPrivateKeyActivity.class,
                (Provider) importPrivateKeyActivitySubcomponentFactory)
            .put(
                ImportPasswordActivity.class,
                (Provider) importPasswordActivitySubcomponentFactory)
            .put(
                PasswordDetailActivity.class,
                (Provider) passwordDetailActivitySubcomponentFactory)
            .put(EncryptService.class, (Provider) encryptServiceSubcomponentFactory)
            .put(
                ClipboardWatcherService.class,
                (Provider) clipboardWatcherServiceSubcomponentFactory)
            .put(
                SecureSettingsActivity.class,
                (Provider) secureSettingsActivitySubcomponentFactory)
            .put(ApplyVpimIdActivity.class, (Provider) applyVpimIdActivitySubcomponentFactory)
            .put(ChangeVpimIdActivity.class, (Provider) changeVpimIdActivitySubcomponentFactory)
            .put(
                CustomizeVpimIdActivity.class,
                (Provider) customizeVpimIdActivitySubcomponentFactory)
            .put(
                DeveloperSettingsActivity.class,
                (Provider) developerSettingsActivitySubcomponentFactory)
            .put(
                VpimTutorialActivity.class,
                (Provider) vpimTutorialActivitySubcomponentFactory)
            .put(CaptureActivity.class, (Provider) captureActivitySubcomponentFactory)
            .put(
                GenerateBackupIdActivity.class,
                (Provider) generateBackupIdActivitySubcomponentFactory)
            .put(
                GenerateBackupIdConfirmActivity.class,
                (Provider) generateBackupIdConfirmActivitySubcomponentFactory)
            .put(
                MijiSearchIntroductionActivity.class,
                (Provider) mijiSearchIntroductionActivitySubcomponentFactory)
            .put(
                ApplyVpimIdActivity.ApplyVpimIdDialog.class,
                (Provider) applyVpimIdDialogSubcomponentFactory)
            .put(ContactsActivity.class, (Provider) contactsActivitySubcomponentFactory)
            .put(AirloginActivity.class, (Provider) airloginActivitySubcomponentFactory)
            .put(
                VpimSelectContactsActivity.class,
                (Provider) vpimSelectContactsActivitySubcomponentFactory)
            .put(VpimHistoryActivity.class, (Provider) vpimHistoryActivitySubcomponentFactory)
            .put(VpimSessionActivity.class, (Provider) vpimSessionActivitySubcomponentFactory)
            .put(
                BackupSettingsActivity.class,
                (Provider) backupSettingsActivitySubcomponentFactory)
            .put(AchievementsActivity.class, (Provider) achievementsActivitySubcomponentFactory)
            .put(
                AchievementDetailActivity.class,
                (Provider) achievementDetailActivitySubcomponentFactory)
            .put(VpimGuideActivity.class, (Provider) vpimGuideActivitySubcomponentFactory)
            .put(SettingsFragment.class, (Provider) settingsFragmentSubcomponentFactory)
            .put(
                VpimShortCodeSkinSelectActivity.class,
                (Provider) vpimShortCodeSkinSelectActivitySubcomponentFactory)
            .put(
                VerifyBackupIdAddPassword.class,
                (Provider) verifyBackupIdAddPasswordSubcomponentFactory)
            .put(
                ConfirmRestoreKeyActivity.class,
                (Provider) confirmRestoreKeyActivitySubcomponentFactory)
            .put(
                ExportPasswordActivity.class,
                (Provider) exportPasswordActivitySubcomponentFactory)
            .put(
                RemoteVerifyActivity.class,
                (Provider) remoteVerifyActivitySubcomponentFactory)
            .put(
                BackupDataHistoryActivity.class,
                (Provider) backupDataHistoryActivitySubcomponentFactory)
            .put(
                LocalCipherToolActivity.class,
                (Provider) localCipherToolActivitySubcomponentFactory)
            .put(
                StartupVpimActivity.class,
                (Provider) startupVpimActivitySubcomponentFactory)
            .put(WebSocketService.class, (Provider) websocketServiceSubcomponentFactory)
            .put(TestSocketActivity.class, (Provider) testSocketActivitySubcomponentFactory)
            .put(
                OtpSelectPasswordActivity.class,
                (Provider) otpSelectPasswordActivitySubcomponentFactory)
            .put(
                ShowDecryptFileActivity.class,
                (Provider) showDecryptFileActivitySubcomponentFactory)
            .put(
                EditionActivateActivity.class,
                (Provider) editionActivateActivitySubcomponentFactory)
            .put(
                FillSettingsActivity.class,
                (Provider) fillSettingsActivitySubcomponentFactory)
            .build();
  }

  /**
   * Activity dispatcher handed to DradelixApplication. It receives the whole map, fragment and
   * service entries included; the type parameter only limits what its inject() accepts. The empty
   * second map means no entries are keyed by class-name string, so only the class keys above can
   * match.
   */
  private DispatchingAndroidInjector<Activity>
      getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.<Activity>newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOf(), ImmutableMap.<String, Provider<AndroidInjector.Factory<?>>>of());
  }

  /**
   * Fragment dispatcher over the same entries, typed for the androidx Fragment. VaultFragment,
   * ContactsFragment, VpimFragmentV3 and SettingsFragment are among its keys. It gets its own
   * freshly built copy of the map.
   */
  private DispatchingAndroidInjector<Fragment>
      getDispatchingAndroidInjectorOfFragment() {
    return DispatchingAndroidInjector_Factory.<Fragment>newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOf(), ImmutableMap.<String, Provider<AndroidInjector.Factory<?>>>of());
  }

  /**
   * Service dispatcher over the same entries. EncryptService, ClipboardWatcherService,
   * BackupJobService and WebSocketService are among its keys. As with the other two dispatchers, a
   * third copy of the map is built for it.
   */
  private DispatchingAndroidInjector<Service>
      getDispatchingAndroidInjectorOfService() {
    return DispatchingAndroidInjector_Factory.<Service>newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOf(), ImmutableMap.<String, Provider<AndroidInjector.Factory<?>>>of());
  }

  /**
   * Asks SettingsModule on every call, passing the shared Application. Nothing here caches the
   * result, so whether callers share one SettingsPrefs depends on the module method. Many
   * injections reach this twice: once directly and once inside a ViewModelFactory.
   */
  private SettingsPrefs getSettingsPrefs() {
    return PreferencesStoreFactory.providePreferencesStore(
        settingsModule, context.get());
  }

  /**
   * Reads the memoized appDatabase, so each call asks the module for a contact DAO over the same
   * database object. The group, message and achievement getters below work the same way.
   */
  private ContactDao getContactDao() {
    return VpimFirstDaoFactory.provideVpimFirstDao(daoModule, appDatabase.get());
  }

  /**
   * Group DAO from VpimSecondDaoFactory. The vpimKeyDao field built in initialize() uses the same
   * factory class for the push notifier.
   */
  private GroupDao getGroupDao() {
    return VpimSecondDaoFactory.provideVpimSecondDao(daoModule, appDatabase.get());
  }

  /**
   * Message DAO from VpimThirdDaoFactory. EncryptService, RestoreDataActivity and
   * BackupDataHistoryActivity receive it through members named VpimRecordsDao. It is also the
   * fifth BackupTask argument and the sixth ViewModelFactory argument.
   */
  private MessageDao getMessageDao() {
    return VpimThirdDaoFactory.provideVpimThirdDao(daoModule, appDatabase.get());
  }

  /**
   * Achievement DAO from SettingsDaoFactory on appDatabase. DradelixApplication, every BackupTask,
   * every ViewModelFactory and many screens take one, each through a separate call here.
   */
  private AchievementDao getAchievementDao() {
    return SettingsDaoFactory.provideSettingsDao(daoModule, appDatabase.get());
  }

  /**
   * Creates the Retrofit BackupService through NetworkModule on the shared Retrofit. Only
   * getSettingsApi() calls it.
   */
  private BackupService getBackupService() {
    return NetworkModuleSettingsApiFactory.provideSettingsApi(networkModule, retrofit.get());
  }

  /**
   * Each call wraps a fresh getBackupService() result in a new BackupClient. RestoreDataActivity,
   * BackupDataHistoryActivity and every BackupTask receive one.
   */
  private BackupClient getSettingsApi() {
    return new BackupClient(getBackupService());
  }

  /**
   * Assembles a new BackupTask from seven dependencies each time: the Application, SettingsPrefs,
   * the contact, group, message and achievement DAOs, and a new BackupClient. Java evaluates the
   * arguments left to right, so the module calls run in that order. BackupJobService and every
   * BackupJobScheduler each end up with their own task.
   */
  private BackupTask getBackupTask() {
    return new BackupTask(
        context.get(),
        getSettingsPrefs(),
        getContactDao(),
        getGroupDao(),
        getMessageDao(),
        getAchievementDao(),
        getSettingsApi());
  }

  /**
   * A new BackupJobScheduler per call, combining a new JobBuilder, the one memoized JobScheduler
   * and a new BackupTask. Because the JobScheduler is shared, every scheduler handed out by this
   * class works through the same JobScheduler object, even though the schedulers themselves are
   * distinct.
   */
  private BackupJobScheduler getBackupJobScheduler() {
    return new BackupJobScheduler(
        new JobBuilder(), jobScheduler.get(), getBackupTask());
  }

  /**
   * A new OnboardingStoreImpl on each call, built on the Application. It is the first argument of
   * every ViewModelFactory.
   */
  private OnboardingStoreImpl getOnboardingStore() {
    return new OnboardingStoreImpl(context.get());
  }

  /**
   * The only getter that reads bindDatabase instead of appDatabase. Its result is the second
   * ViewModelFactory argument and goes nowhere else in this class.
   */
  private RecentDao getRecentDao() {
    return BindDaoFactory.provideBindDao(daoModule, bindDatabase.get());
  }

  /**
   * Creates CaApi from the shared Retrofit through NetworkModule on every call. Each
   * getCaService() in this class wraps one of these in a CaServiceApi.
   */
  private CaApi getCaApi() {
    return NetworkModuleVpimApiFactory.provideVpimApi(networkModule, retrofit.get());
  }

  /**
   * A new VpimRecentStoreImpl over the Application on every call. HomeActivity, EncryptService,
   * VpimTutorialActivity, RestoreDataActivity, BackupDataHistoryActivity and every
   * ViewModelFactory therefore get separate store objects.
   */
  private VpimRecentStoreImpl getVpimRecentStore() {
    return new VpimRecentStoreImpl(context.get());
  }

  /**
   * Creates ImService from the shared Retrofit. Each subcomponent's getAppRegisterRepository()
   * wraps one in a new AppRegisterRepository.
   */
  private ImService getImService() {
    return NetworkModuleConnectionApiFactory.provideConnectionApi(networkModule, retrofit.get());
  }

  /**
   * BindService from the shared Retrofit through the static provideBindService. Only getBindApi()
   * calls it.
   */
  private BindService getBindService() {
    return NetworkModuleBindServiceFactory.provideBindService(networkModule, retrofit.get());
  }

  /**
   * A new BindApi around a new BindService lookup on each call. HomeActivity and BindTestActivity
   * receive these, while the BindManager and the push objects get their BindApi from
   * bindApiFactory instead.
   */
  private BindApi getBindApi() {
    return new BindApi(getBindService());
  }

  /**
   * New CaServiceApi on each call. Four subcomponents declare their own private getCaService() with the
   * same body, and both forms produce equivalent fresh objects.
   */
  private CaServiceApi getCaService() {
    return new CaServiceApi(getCaApi());
  }

  /**
   * Wires every provider field in dependency order. The subcomponent builder providers come first,
   * since they depend on nothing when created; the graph rooted at the Application follows. Each
   * create() captures the provider fields passed to it, so a field must be assigned before any
   * later create() names it, or the dependent factory would hold null. DoubleCheck.provider builds
   * the object on the first get() and returns that same object afterwards.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void initialize(final Builder builder) {
    // Each anonymous Provider below returns a brand-new builder on every get(). Each dispatch
    // therefore gets its own builder and subcomponent, and no seeded instance carries over from
    // one injection to the next.
    this.launchActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_LaunchActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_LaunchActivity.Subcomponent2.Builder get() {
            return new LaunchActivitySubcomponentBuilder();
          }
        };
    this.appBouncerSettingActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_AppBouncerSettingActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_AppBouncerSettingActivity.Subcomponent2.Builder get() {
            return new AppBouncerSettingActivitySubcomponentBuilder();
          }
        };
    this.verifyGuardActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_VerifyGuardActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_VerifyGuardActivity.Subcomponent2.Builder get() {
            return new VerifyGuardActivitySubcomponentBuilder();
          }
        };
    this.onboardingActivity2SubcomponentFactory =
        new Provider<AndroidBindingModule_OnboardingActivity2.OnboardingActivityNew2Subcomponent.Builder>() {
          @Override
          public AndroidBindingModule_OnboardingActivity2.OnboardingActivityNew2Subcomponent.Builder get() {
            return new OnboardingActivity2SubcomponentBuilder();
          }
        };
    this.onboardingActivityNewSubcomponentFactory =
        new Provider<AndroidBindingModule_OnboardingActivityNew.OnboardingActivityNewSubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_OnboardingActivityNew.OnboardingActivityNewSubcomponent.Builder get() {
            return new OnboardingActivityNewSubcomponentBuilder();
          }
        };
    this.homeActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_HomeActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_HomeActivity.Subcomponent2.Builder get() {
            return new HomeActivitySubcomponentBuilder();
          }
        };
    this.autoLoginActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_AutoLoginActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_AutoLoginActivity.Subcomponent2.Builder get() {
            return new AutoLoginActivitySubcomponentBuilder();
          }
        };
    // This provider's builder is seeded with a BindTestActivity, matching the map entry that keys
    // it under BindTestActivity.class.
    this.bindActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_BindActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_BindActivity.Subcomponent2.Builder get() {
            return new BindActivitySubcomponentBuilder();
          }
        };
    // Returns the NoPasswordEdit builder, which injects PasswordEditActivity.
    this.noPasswordEditActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_NoPasswordeditActitvy.PasswordEditActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_NoPasswordeditActitvy.PasswordEditActivitySubcomponent.Builder get() {
            return new NoPasswordEditActivitySubcomponentBuilder();
          }
        };
    this.bindIntroduceActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_BindIntroduceActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_BindIntroduceActivity.Subcomponent2.Builder get() {
            return new BindIntroduceActivitySubcomponentBuilder();
          }
        };
    this.vaultFragmentSubcomponentFactory =
        new Provider<AndroidBindingModule_VaultFragment.VaultFragmentSubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_VaultFragment.VaultFragmentSubcomponent.Builder get() {
            return new VaultFragmentSubcomponentBuilder();
          }
        };
    this.contactsFragmentSubcomponentFactory =
        new Provider<AndroidBindingModule_ContactsFragment.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_ContactsFragment.Subcomponent2.Builder get() {
            return new ContactsFragmentSubcomponentBuilder();
          }
        };
    this.addContactActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_AddContactActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_AddContactActivity.Subcomponent2.Builder get() {
            return new AddContactActivitySubcomponentBuilder();
          }
        };
    this.backupEnableActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_BackupEnableActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_BackupEnableActivity.Subcomponent2.Builder get() {
            return new BackupEnableActivitySubcomponentBuilder();
          }
        };
    this.backupEnableConfirmActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_BackupEnableConfirmActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_BackupEnableConfirmActivity.Subcomponent2.Builder get() {
            return new BackupEnableConfirmActivitySubcomponentBuilder();
          }
        };
    this.backupJobServiceSubcomponentFactory =
        new Provider<AndroidBindingModule_BackupJobService.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_BackupJobService.Subcomponent2.Builder get() {
            return new BackupJobServiceSubcomponentBuilder();
          }
        };
    this.restoreDataActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_RestoreDataActivity.RestoreDataActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_RestoreDataActivity.RestoreDataActivitySubcomponent.Builder get() {
            return new RestoreDataActivitySubcomponentBuilder();
          }
        };
    this.signCertificationActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_SignCertificationActivity.SignCertificationActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_SignCertificationActivity.SignCertificationActivitySubcomponent.Builder get() {
            return new SignCertificationActivitySubcomponentBuilder();
          }
        };
    this.vpimFragmentV3SubcomponentFactory =
        new Provider<AndroidBindingModule_VpimFragmentV3.VpimFragmentV3Subcomponent.Builder>() {
          @Override
          public AndroidBindingModule_VpimFragmentV3.VpimFragmentV3Subcomponent.Builder get() {
            return new VpimFragmentV3SubcomponentBuilder();
          }
        };
    this.contactDetailActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_ContactDetailActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_ContactDetailActivity.Subcomponent2.Builder get() {
            return new ContactDetailActivitySubcomponentBuilder();
          }
        };
    this.contactEditActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_ContactEditActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_ContactEditActivity.Subcomponent2.Builder get() {
            return new ContactEditActivitySubcomponentBuilder();
          }
        };
    this.groupListActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_GroupListActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_GroupListActivity.Subcomponent2.Builder get() {
            return new GroupListActivitySubcomponentBuilder();
          }
        };
    this.groupDetailActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_GroupDetailActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_GroupDetailActivity.Subcomponent2.Builder get() {
            return new GroupDetailActivitySubcomponentBuilder();
          }
        };
    this.groupEditActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_GroupEditActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_GroupEditActivity.Subcomponent2.Builder get() {
            return new GroupEditActivitySubcomponentBuilder();
          }
        };
    this.contactSelectActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_ContactSelectActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_ContactSelectActivity.Subcomponent2.Builder get() {
            return new ContactSelectActivitySubcomponentBuilder();
          }
        };
    this.legacyVpimSelectContactActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_LegacyVpimSelectContactActivity.LegacyVpimSelectContactActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_LegacyVpimSelectContactActivity.LegacyVpimSelectContactActivitySubcomponent.Builder get() {
            return new LegacyVpimSelectContactActivitySubcomponentBuilder();
          }
        };
    this.importPrivateKeyActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_ImportPrivateKeyActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_ImportPrivateKeyActivity.Subcomponent2.Builder get() {
            return new ImportPrivateKeyActivitySubcomponentBuilder();
          }
        };
    this.importPasswordActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_ImportPasswordActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_ImportPasswordActivity.Subcomponent2.Builder get() {
            return new ImportPasswordActivitySubcomponentBuilder();
          }
        };
    this.passwordDetailActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_PasswordDetailActivity.PasswordDetailActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_PasswordDetailActivity.PasswordDetailActivitySubcomponent.Builder get() {
            return new PasswordDetailActivitySubcomponentBuilder();
          }
        };
    this.encryptServiceSubcomponentFactory =
        new Provider<AndroidBindingModule_EncryptService.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_EncryptService.Subcomponent2.Builder get() {
            return new EncryptServiceSubcomponentBuilder();
          }
        };
    this.clipboardWatcherServiceSubcomponentFactory =
        new Provider<AndroidBindingModule_ClipboardWatcherService.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_ClipboardWatcherService.Subcomponent2.Builder get() {
            return new ClipboardWatcherServiceSubcomponentBuilder();
          }
        };
    this.secureSettingsActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_SecureSettingsActivity.SecureSettingsActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_SecureSettingsActivity.SecureSettingsActivitySubcomponent.Builder get() {
            return new SecureSettingsActivitySubcomponentBuilder();
          }
        };
    this.applyVpimIdActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_ApplyVpimIdActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_ApplyVpimIdActivity.Subcomponent2.Builder get() {
            return new ApplyVpimIdActivitySubcomponentBuilder();
          }
        };
    this.changeVpimIdActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_ChangeVpimIdActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_ChangeVpimIdActivity.Subcomponent2.Builder get() {
            return new ChangeVpimIdActivitySubcomponentBuilder();
          }
        };
    this.customizeVpimIdActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_CustomizeVpimIdActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_CustomizeVpimIdActivity.Subcomponent2.Builder get() {
            return new CustomizeVpimIdActivitySubcomponentBuilder();
          }
        };
    this.developerSettingsActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_DeveloperSettingsActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_DeveloperSettingsActivity.Subcomponent2.Builder get() {
            return new DeveloperSettingsActivitySubcomponentBuilder();
          }
        };
    this.vpimTutorialActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_VpimTutorialActivity.VpimTutorialActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_VpimTutorialActivity.VpimTutorialActivitySubcomponent.Builder get() {
            return new VpimTutorialActivitySubcomponentBuilder();
          }
        };
    this.captureActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_CaptureActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_CaptureActivity.Subcomponent2.Builder get() {
            return new CaptureActivitySubcomponentBuilder();
          }
        };
    this.generateBackupIdActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_GenerateBackupIdActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_GenerateBackupIdActivity.Subcomponent2.Builder get() {
            // The builder and subcomponent classes for this entry drop the word Activity from
            // their names but still target GenerateBackupIdActivity.
            return new GenerateBackupIdSubcomponentBuilder();
          }
        };
    this.generateBackupIdConfirmActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_GenerateBackupIdConfirmActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_GenerateBackupIdConfirmActivity.Subcomponent2.Builder get() {
            return new GenerateBackupIdConfirmSubcomponentBuilder();
          }
        };
    this.mijiSearchIntroductionActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_MijiSearchIntroductionActivity.MijiSearchIntroductionActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_MijiSearchIntroductionActivity.MijiSearchIntroductionActivitySubcomponent.Builder get() {
            return new MijiSearchIntroductionSubcomponentBuilder();
          }
        };
    // Its builder is seeded with the nested ApplyVpimIdActivity.ApplyVpimIdDialog, not with the
    // enclosing activity.
    this.applyVpimIdDialogSubcomponentFactory =
        new Provider<AndroidBindingModule_ApplyVpimIdDialog.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_ApplyVpimIdDialog.Subcomponent2.Builder get() {
            return new ApplyVpimIdDialogSubcomponentBuilder();
          }
        };
    this.contactsActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_ContactsActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_ContactsActivity.Subcomponent2.Builder get() {
            return new ContactsActivitySubcomponentBuilder();
          }
        };
    this.airloginActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_AirloginActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_AirloginActivity.Subcomponent2.Builder get() {
            return new AirloginActivitySubcomponentBuilder();
          }
        };
    this.vpimSelectContactsActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_VpimSelectContactsActivity.VpimSelectContactsActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_VpimSelectContactsActivity.VpimSelectContactsActivitySubcomponent.Builder get() {
            return new VpimSelectContactsActivitySubcomponentBuilder();
          }
        };
    this.vpimHistoryActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_VpimHistoryActivity.VpimHistoryActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_VpimHistoryActivity.VpimHistoryActivitySubcomponent.Builder get() {
            return new VpimHistoryActivitySubcomponentBuilder();
          }
        };
    this.vpimSessionActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_VpimSessionActivity.VpimSessionActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_VpimSessionActivity.VpimSessionActivitySubcomponent.Builder get() {
            return new VpimSessionActivitySubcomponentBuilder();
          }
        };
    this.backupSettingsActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_BackupSettingsActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_BackupSettingsActivity.Subcomponent2.Builder get() {
            return new BackupSettingsActivitySubcomponentBuilder();
          }
        };
    this.achievementsActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_AchievementsActivity.AchievementsActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_AchievementsActivity.AchievementsActivitySubcomponent.Builder get() {
            return new AchievementsSubcomponentBuilder();
          }
        };
    this.achievementDetailActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_AchievementDetailActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_AchievementDetailActivity.Subcomponent2.Builder get() {
            return new AchievementDetailSubcomponentBuilder();
          }
        };
    this.vpimGuideActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_VpimGuideActivity.VpimGuideActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_VpimGuideActivity.VpimGuideActivitySubcomponent.Builder get() {
            return new VpimGuideActivitySubcomponentBuilder();
          }
        };
    this.settingsFragmentSubcomponentFactory =
        new Provider<AndroidBindingModule_SettingsFragment.SettingsFragmentSubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_SettingsFragment.SettingsFragmentSubcomponent.Builder get() {
            return new SettingsFragmentSubcomponentBuilder();
          }
        };
    this.vpimShortCodeSkinSelectActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_VpimShortCodeSkinSelectActivity.VpimShortCodeSkinSelectActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_VpimShortCodeSkinSelectActivity.VpimShortCodeSkinSelectActivitySubcomponent.Builder get() {
            return new VpimShortCodeSkinSelectActivitySubcomponentBuilder();
          }
        };
    this.verifyBackupIdAddPasswordSubcomponentFactory =
        new Provider<AndroidBindingModule_VerifyBackupIdAddPassword.VerifyBackupIdAddPasswordSubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_VerifyBackupIdAddPassword.VerifyBackupIdAddPasswordSubcomponent.Builder get() {
            return new VerifyBackupIdAddPasswordSubcomponentBuilder();
          }
        };
    this.confirmRestoreKeyActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_ConfirmRestoreKeyActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_ConfirmRestoreKeyActivity.Subcomponent2.Builder get() {
            return new ConfirmRestoreKeyActivitySubcomponentBuilder();
          }
        };
    this.exportPasswordActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_ExportPasswordActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_ExportPasswordActivity.Subcomponent2.Builder get() {
            return new ExportPasswordActivitySubcomponentBuilder();
          }
        };
    this.remoteVerifyActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_RemoteVerifyActivity.RemoteVerifyActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_RemoteVerifyActivity.RemoteVerifyActivitySubcomponent.Builder get() {
            return new RemoteVerifyActivitySubcomponentBuilder();
          }
        };
    this.backupDataHistoryActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_BackupDataHistoryActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_BackupDataHistoryActivity.Subcomponent2.Builder get() {
            return new BackupDataHistoryActivitySubcomponentBuilder();
          }
        };
    this.localCipherToolActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_LocalCipherToolActivity.LocalCipherToolActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_LocalCipherToolActivity.LocalCipherToolActivitySubcomponent.Builder get() {
            return new LocalCipherToolActivitySubcomponentBuilder();
          }
        };
    this.startupVpimActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_StartupVpimActivity.StartupVpimActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_StartupVpimActivity.StartupVpimActivitySubcomponent.Builder get() {
            return new StartupVpimActivitySubcomponentBuilder();
          }
        };
    this.websocketServiceSubcomponentFactory =
        new Provider<AndroidBindingModule_WebsocketService.WebSocketServiceSubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_WebsocketService.WebSocketServiceSubcomponent.Builder get() {
            return new WebSocketServiceSubcomponentBuilder();
          }
        };
    this.testSocketActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_Test.TestSocketActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_Test.TestSocketActivitySubcomponent.Builder get() {
            return new TestSocketActivitySubcomponentBuilder();
          }
        };
    this.otpSelectPasswordActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_OtpSelectPasswordActitvy.OtpSelectPasswordActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_OtpSelectPasswordActitvy.OtpSelectPasswordActivitySubcomponent.Builder get() {
            return new OtpSelectPasswordActivitySubcomponentBuilder();
          }
        };
    this.showDecryptFileActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_ShowDecryptFileActitvy.ShowDecryptFileActivitySubcomponent.Builder>() {
          @Override
          public AndroidBindingModule_ShowDecryptFileActitvy.ShowDecryptFileActivitySubcomponent.Builder get() {
            return new ShowDecryptFileActivitySubcomponentBuilder();
          }
        };
    this.editionActivateActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_EditionActivateActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_EditionActivateActivity.Subcomponent2.Builder get() {
            return new EditionActivateActivitySubcomponentBuilder();
          }
        };
    this.fillSettingsActivitySubcomponentFactory =
        new Provider<AndroidBindingModule_FillSettingsActivity.Subcomponent2.Builder>() {
          @Override
          public AndroidBindingModule_FillSettingsActivity.Subcomponent2.Builder get() {
            return new FillSettingsActivitySubcomponentBuilder();
          }
        };
    // The Application from the builder becomes the root of the graph. InstanceFactory.create
    // throws NullPointerException on null, a case that application() and build() have already
    // ruled out.
    this.application = InstanceFactory.create(builder.application);
    // The raw cast turns Provider<Application> into Provider<Context>, which holds at run time
    // because an Application is a Context. Wrapping an InstanceFactory in DoubleCheck just returns
    // the same Application on every get().
    this.context = DoubleCheck.provider((Provider) application);
    // JobScheduler, and AppDatabase on the next line, are each memoized and depend only on
    // context, so context must be assigned before either of them.
    this.jobScheduler =
        DoubleCheck.provider(JobSchedulerFactory.create(builder.jobsModule, context));
    this.appDatabase = DoubleCheck.provider(AppDatabaseFactory.create(builder.databaseModule, context));
    // Both interceptor factories stay unscoped and feed only okHttpClient, which is why they are
    // assigned just before it.
    this.apiRequestInterceptor =
        NetworkModuleApiRequestInterceptorFactory.create(builder.networkModule, context);
    this.apiSignInterceptor =
        NetworkModuleApiSignInterceptorFactory.create(
            builder.networkModule, context);
    // OkHttpClient is memoized and takes context plus both interceptor providers. It has to exist
    // before retrofit, which depends on it.
    this.okHttpClient =
        DoubleCheck.provider(
            NetworkModuleOkHttpClientFactory.create(
                builder.networkModule, context, apiRequestInterceptor, apiSignInterceptor));
    // Moshi must be assigned before retrofit, which receives this provider.
    this.moshi = DoubleCheck.provider(MoshiFactory.create(builder.jsonModule));
    // Retrofit is memoized over okHttpClient and moshi. Every Retrofit service provider below and
    // every on-demand service getter reads this one instance.
    this.retrofit =
        DoubleCheck.provider(
            NetworkModuleRetrofitFactory.create(
                builder.networkModule, okHttpClient, moshi));
    // A second memoized database over context, separate from appDatabase. Only getRecentDao()
    // reads it.
    this.bindDatabase =
        DoubleCheck.provider(
            BindDatabaseFactory.create(builder.databaseModule, context));
    // These three lines form a chain: bindService, then bindApiFactory, which takes it, then
    // bindRepository, which takes bindApiFactory plus context and BindModule. Swapping any two
    // would pass a null provider forward.
    this.bindService = NetworkModuleBindServiceFactory.bindService(builder.networkModule, retrofit);
    this.bindApiFactory = BindApi_Factory.create(bindService);
    this.bindRepository =
        DoubleCheck.provider(BindManagerFactory.create(builder.bindModule, context, bindApiFactory));
    // These two DAO factories, the CaApi factory and the CaServiceApi factory exist in this class
    // only to feed pushNotifier below. They must all be assigned before it.
    this.vpimAccountDao = VpimFirstDaoFactory.create(builder.daoModule, appDatabase);
    this.vpimKeyDao = VpimSecondDaoFactory.create(builder.daoModule, appDatabase);
    this.vpimApiService =
        NetworkModuleVpimApiFactory.create(builder.networkModule, retrofit);
    this.vpimApi = CaServiceApiFactory.create(vpimApiService);
    // PushDispatcher takes the bind API factory, the memoized BindManager, both DAO factories and
    // the CaServiceApi factory. It is memoized, so the module builds it once, on first use.
    this.pushNotifier =
        DoubleCheck.provider(
            PushServiceFactory.create(
                builder.pushModule,
                context,
                bindApiFactory,
                bindRepository,
                vpimAccountDao,
                vpimKeyDao,
                vpimApi));
    // PushManager takes pushNotifier as a dependency and must follow it. Its first get() also
    // triggers construction of the PushDispatcher if that has not happened yet.
    this.pushClient =
        DoubleCheck.provider(
            PushDispatcherFactory.create(
                builder.pushModule, bindApiFactory, context, pushNotifier));
    // Gson and the FeeService provider depend on nothing assigned after them, so they come last.
    // FeeService uses the shared Retrofit.
    this.gson = DoubleCheck.provider(GsonFactory.create(builder.jsonModule));
    this.editionApi =
        DoubleCheck.provider(
            NetworkModuleVaultEditionApiFactory.create(
                builder.networkModule, retrofit));
  }

  /**
   * Called with the application instance. It delegates to injectDradelixApplication and does not
   * use the instance seeded in the builder.
   */
  @Override
  public void inject(DradelixApplication application) {
    injectDradelixApplication(application);
  }

  /**
   * Sets six members on the application in a fixed order: the three dispatching injectors, then a
   * fresh BackupJobScheduler, SettingsPrefs and AchievementDao. Each dispatcher call rebuilds the
   * map, so three maps of 66 entries are made per injection. No subcomponent builder is created
   * yet; that happens only when a class is later looked up.
   */
  private DradelixApplication injectDradelixApplication(
      DradelixApplication instance) {
    // Activities injected later go through this dispatcher, which finds their builder provider in
    // the map by class.
    DradelixApplicationInjector.injectActivityInjector(
        instance, getDispatchingAndroidInjectorOfActivity());
    DradelixApplicationInjector.injectSupportFragmentInjector(
        instance, getDispatchingAndroidInjectorOfFragment());
    DradelixApplicationInjector.injectServiceInjector(
        instance, getDispatchingAndroidInjectorOfService());
    // This BackupJobScheduler is a separate object from any scheduler later injected into a
    // screen, although all of them share the memoized JobScheduler.
    DradelixApplicationInjector.injectBackupJobScheduler(
        instance, getBackupJobScheduler());
    DradelixApplicationInjector.injectAppSettings(instance, getSettingsPrefs());
    DradelixApplicationInjector.injectAchievementsDao(
        instance, getAchievementDao());
    return instance;
  }

  /**
   * The only way to create the component. No method in this class sets the eight module fields, so
   * build() always fills them with default instances. The caller must supply the Application and
   * the DradelixApplication.
   */
  private static final class Builder extends ApplicationComponent.Builder {
    private JobsModule jobsModule;

    private SettingsModule settingsModule;

    private DaoModule daoModule;

    private DatabaseModule databaseModule;

    private NetworkModule networkModule;

    private JsonModule jsonModule;

    private BindModule bindModule;

    private PushModule pushModule;

    private DradelixApplication dradelixApplication;

    private Application application;

    /**
     * Rejects null at once with NullPointerException and returns this builder so the calls can be
     * chained.
     */
    @Override
    public Builder application(Application application) {
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    /**
     * Each call creates a separate DaggerAppComponent with its own memoized databases, HTTP
     * client, Retrofit and BindManager. Calling build twice on one builder reuses its module
     * objects but shares none of those single instances.
     */
    @Override
    public ApplicationComponent build() {
      if (jobsModule == null) {
        this.jobsModule = new JobsModule();
      }
      if (settingsModule == null) {
        this.settingsModule = new SettingsModule();
      }
      if (daoModule == null) {
        this.daoModule = new DaoModule();
      }
      if (databaseModule == null) {
        this.databaseModule = new DatabaseModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (jsonModule == null) {
        this.jsonModule = new JsonModule();
      }
      if (bindModule == null) {
        this.bindModule = new BindModule();
      }
      if (pushModule == null) {
        this.pushModule = new PushModule();
      }
      // Both checks throw IllegalStateException when their value was never set, so the caller must
      // call both application() and seedInstance() before build(). The Application is the one the
      // component wraps. The DradelixApplication is read nowhere after this check.
      Preconditions.checkBuilderRequirement(dradelixApplication, DradelixApplication.class);
      Preconditions.checkBuilderRequirement(application, Application.class);
      // The component constructor reads settingsModule, daoModule and networkModule from this
      // builder, and initialize() reads the other modules and the Application. Every one of them
      // must therefore be non-null by this point.
      return new DaggerAppComponent(this);
    }

    /**
     * Rejects null with NullPointerException. The stored value only satisfies the requirement
     * check in build().
     */
    @Override
    public void seedInstance(DradelixApplication application) {
      this.dradelixApplication = Preconditions.checkNotNull(application);
    }
  }

  /**
   * Builder for one LaunchActivity injection. In dagger.android, AndroidInjector.Builder.create()
   * calls seedInstance() and then build(), so the instance is already set when build() runs.
   * Calling build() directly without seeding throws IllegalStateException. Every builder class
   * below follows this same pattern for its own target type.
   */
  private final class LaunchActivitySubcomponentBuilder
      extends AndroidBindingModule_LaunchActivity.Subcomponent2.Builder {
    private LaunchActivity seedInstance;

    @Override
    public AndroidBindingModule_LaunchActivity.Subcomponent2 build() {
      // The seeded activity is checked but not passed on. The subcomponent receives the builder,
      // ignores it, and gets the activity again as the argument to inject().
      Preconditions.checkBuilderRequirement(seedInstance, LaunchActivity.class);
      return new LaunchActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(LaunchActivity arg0) {
      // Null is rejected here with NullPointerException, before build() could see it.
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * A non-static inner class, so each subcomponent reaches the parent's providers and getters
   * through DaggerAppComponent.this. It keeps no state, and a new one is made for every injection.
   */
  private final class LaunchActivitySubcomponentImpl
      implements AndroidBindingModule_LaunchActivity.Subcomponent2 {
    /**
     * The builder argument is ignored; nothing from it is stored.
     */
    private LaunchActivitySubcomponentImpl(LaunchActivitySubcomponentBuilder builder) {}

    /**
     * Same body as the component's getCaService(); each call makes a new CaServiceApi on a per-call
     * CaApi.
     */
    private CaServiceApi getCaService() {
      return new CaServiceApi(DaggerAppComponent.this.getCaApi());
    }

    /**
     * A new AppRegisterRepository over a freshly created ImService on each call. It becomes the
     * last ViewModelFactory argument.
     */
    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    /**
     * Builds a new ViewModelFactory from twelve arguments, evaluated left to right. The onboarding
     * store, the recent DAO, SettingsPrefs, the four appDatabase DAOs, the CaServiceApi, the
     * VpimRecentStore and the AppRegisterRepository are all fetched or built anew per call. Only
     * the BindManager and the Application are component-wide memoized objects, so two factories
     * share those two but nothing else. Each getViewModelFactory() in this class passes this same
     * argument list in this order.
     */
    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    /**
     * Called once the subcomponent is built. It fills members on the given instance, and the
     * returned instance is discarded.
     */
    @Override
    public void inject(LaunchActivity instance) {
      injectLaunchActivity(instance);
    }

    /**
     * Sets a fresh ViewModelFactory and then a fresh BackupJobScheduler, whose BackupTask is also
     * a new object. Each LaunchActivity injection therefore makes one CaApi and one ImService
     * lookup for the factory, plus the BackupService lookup inside the task.
     */
    private LaunchActivity injectLaunchActivity(LaunchActivity instance) {
      LaunchActivityMembersInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      LaunchActivityMembersInjector.injectBackupJobScheduler(
          instance, DaggerAppComponent.this.getBackupJobScheduler());
      return instance;
    }
  }

  /**
   * Same seed-then-build contract as the LaunchActivity builder, for AppBouncerSettingActivity.
   */
  private final class AppBouncerSettingActivitySubcomponentBuilder
      extends AndroidBindingModule_AppBouncerSettingActivity.Subcomponent2.Builder {
    private AppBouncerSettingActivity seedInstance;

    @Override
    public AndroidBindingModule_AppBouncerSettingActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, AppBouncerSettingActivity.class);
      return new AppBouncerSettingActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(AppBouncerSettingActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * Injects only a view model factory. It keeps its own getCaService() rather than calling the
   * component's.
   */
  private final class AppBouncerSettingActivitySubcomponentImpl
      implements AndroidBindingModule_AppBouncerSettingActivity.Subcomponent2 {
    private AppBouncerSettingActivitySubcomponentImpl(
        AppBouncerSettingActivitySubcomponentBuilder builder) {}

    /**
     * A new CaServiceApi over a new CaApi lookup on each call. Here it is used only as the seventh
     * ViewModelFactory argument.
     */
    private CaServiceApi getCaService() {
      return new CaServiceApi(DaggerAppComponent.this.getCaApi());
    }

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(AppBouncerSettingActivity instance) {
      injectAppBouncerSettingActivity(instance);
    }

    /**
     * Exactly one member is set: the view model factory.
     */
    private AppBouncerSettingActivity injectAppBouncerSettingActivity(
        AppBouncerSettingActivity instance) {
      AppBouncerSettingActivityInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  /**
   * Seeded with a VerifyGuardActivity. The builder checks the seed even though the subcomponent it
   * builds uses nothing.
   */
  private final class VerifyGuardActivitySubcomponentBuilder
      extends AndroidBindingModule_VerifyGuardActivity.Subcomponent2.Builder {
    private VerifyGuardActivity seedInstance;

    @Override
    public AndroidBindingModule_VerifyGuardActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, VerifyGuardActivity.class);
      return new VerifyGuardActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(VerifyGuardActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * Registered in the map so that a VerifyGuardActivity injection finds an entry, but its inject()
   * sets nothing.
   */
  private final class VerifyGuardActivitySubcomponentImpl
      implements AndroidBindingModule_VerifyGuardActivity.Subcomponent2 {
    private VerifyGuardActivitySubcomponentImpl(VerifyGuardActivitySubcomponentBuilder builder) {}

    /**
     * Leaves every member of the activity untouched; the activity receives nothing from the graph.
     */
    @Override
    public void inject(VerifyGuardActivity arg0) {}
  }

  private final class OnboardingActivity2SubcomponentBuilder
      extends AndroidBindingModule_OnboardingActivity2.OnboardingActivityNew2Subcomponent.Builder {
    private OnboardingActivityNew2 seedInstance;

    @Override
    public AndroidBindingModule_OnboardingActivity2.OnboardingActivityNew2Subcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, OnboardingActivityNew2.class);
      return new OnboardingActivity2SubcomponentImpl(this);
    }

    @Override
    public void seedInstance(OnboardingActivityNew2 arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * Subcomponent for OnboardingActivityNew2. It sets only the view model factory, through
   * OnboardingActivityNew2Injector.
   */
  private final class OnboardingActivity2SubcomponentImpl
      implements AndroidBindingModule_OnboardingActivity2.OnboardingActivityNew2Subcomponent {
    private OnboardingActivity2SubcomponentImpl(OnboardingActivity2SubcomponentBuilder builder) {}

    /**
     * Like the LaunchActivity subcomponent, it builds its CaServiceApi locally from the parent's
     * getCaApi().
     */
    private CaServiceApi getCaService() {
      return new CaServiceApi(DaggerAppComponent.this.getCaApi());
    }

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(OnboardingActivityNew2 instance) {
      injectOnboardingActivity2(instance);
    }

    /**
     * The single member set is the view model factory; no BindManager or DAO is injected directly.
     */
    private OnboardingActivityNew2 injectOnboardingActivity2(OnboardingActivityNew2 instance) {
      OnboardingActivityNew2Injector.injectViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  private final class OnboardingActivityNewSubcomponentBuilder
      extends AndroidBindingModule_OnboardingActivityNew.OnboardingActivityNewSubcomponent.Builder {
    private OnboardingActivityNew seedInstance;

    @Override
    public AndroidBindingModule_OnboardingActivityNew.OnboardingActivityNewSubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, OnboardingActivityNew.class);
      return new OnboardingActivityNewSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(OnboardingActivityNew arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * Subcomponent for OnboardingActivityNew. It sets only the view model factory, through
   * OnboardingActivityInjector.
   */
  private final class OnboardingActivityNewSubcomponentImpl
      implements AndroidBindingModule_OnboardingActivityNew.OnboardingActivityNewSubcomponent {
    private OnboardingActivityNewSubcomponentImpl(OnboardingActivityNewSubcomponentBuilder builder) {}

    private CaServiceApi getCaService() {
      return new CaServiceApi(DaggerAppComponent.this.getCaApi());
    }

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(OnboardingActivityNew instance) {
      injectOnboardingActivityNew(instance);
    }

    /**
     * One member: a fresh ViewModelFactory carrying its own CaServiceApi and
     * AppRegisterRepository.
     */
    private OnboardingActivityNew injectOnboardingActivityNew(OnboardingActivityNew instance) {
      OnboardingActivityInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  /**
   * Seeded with the HomeActivity being injected, with the same null and missing-seed checks as
   * every other builder here.
   */
  private final class HomeActivitySubcomponentBuilder
      extends AndroidBindingModule_HomeActivity.Subcomponent2.Builder {
    private HomeActivity seedInstance;

    @Override
    public AndroidBindingModule_HomeActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, HomeActivity.class);
      return new HomeActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(HomeActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * HomeActivity's subcomponent sets seven members, mixing direct dependencies with a view model
   * factory. For example, one injection makes four Retrofit service lookups: CaApi for the direct
   * CaServiceApi, CaApi and ImService inside the factory, and BindService for the BindApi.
   */
  private final class HomeActivitySubcomponentImpl
      implements AndroidBindingModule_HomeActivity.Subcomponent2 {
    private HomeActivitySubcomponentImpl(HomeActivitySubcomponentBuilder builder) {}

    private CaServiceApi getCaService() {
      return new CaServiceApi(DaggerAppComponent.this.getCaApi());
    }

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(HomeActivity instance) {
      injectHomeActivity(instance);
    }

    /**
     * getCaService, getContactDao, getVpimRecentStore, getAchievementDao and getSettingsPrefs each
     * run twice per inject: once here and once inside the ViewModelFactory. For example, the
     * CaServiceApi in the activity's CaServiceApi field is a different object from the one its view
     * models use.
     */
    private HomeActivity injectHomeActivity(HomeActivity instance) {
      HomeActivityMembersInjector.injectContactsDao(
          instance, DaggerAppComponent.this.getContactDao());
      HomeActivityMembersInjector.injectCaServiceApi(
          instance, getCaService());
      HomeActivityMembersInjector.injectVpimRecentDataStore(
          instance, DaggerAppComponent.this.getVpimRecentStore());
      HomeActivityMembersInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      HomeActivityMembersInjector.injectAchievementsDao(
          instance, DaggerAppComponent.this.getAchievementDao());
      HomeActivityMembersInjector.injectAppSettingsPreferencesStore(
          instance, DaggerAppComponent.this.getSettingsPrefs());
      // BindApi comes from getBindApi(), a new object around a new BindService lookup, and not
      // from the bind API factory the BindManager was built with.
      HomeActivityMembersInjector.injectBindApi(instance, DaggerAppComponent.this.getBindApi());
      return instance;
    }
  }

  private final class AutoLoginActivitySubcomponentBuilder
      extends AndroidBindingModule_AutoLoginActivity.Subcomponent2.Builder {
    private AutoLoginActivity seedInstance;

    @Override
    public AndroidBindingModule_AutoLoginActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, AutoLoginActivity.class);
      return new AutoLoginActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(AutoLoginActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * Sets the achievement DAO and the component-wide BindManager. No view model factory is built.
   */
  private final class AutoLoginActivitySubcomponentImpl
      implements AndroidBindingModule_AutoLoginActivity.Subcomponent2 {
    private AutoLoginActivitySubcomponentImpl(AutoLoginActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(AutoLoginActivity instance) {
      injectAutoLoginActivity(instance);
    }

    private AutoLoginActivity injectAutoLoginActivity(AutoLoginActivity instance) {
      AutoLoginActivityInjector.injectAchievementsDao(
          instance, DaggerAppComponent.this.getAchievementDao());
      AutoLoginActivityInjector.injectBindManager(
          instance, DaggerAppComponent.this.bindRepository.get());
      return instance;
    }
  }

  /**
   * Seeded with a BindTestActivity. The requirement check names BindTestActivity, the same class
   * used as its map key.
   */
  private final class BindActivitySubcomponentBuilder
      extends AndroidBindingModule_BindActivity.Subcomponent2.Builder {
    private BindTestActivity seedInstance;

    @Override
    public AndroidBindingModule_BindActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, BindTestActivity.class);
      return new BindActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(BindTestActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * Sets a new BindApi, the memoized PushManager and the memoized BindManager on BindTestActivity.
   */
  private final class BindActivitySubcomponentImpl
      implements AndroidBindingModule_BindActivity.Subcomponent2 {
    private BindActivitySubcomponentImpl(BindActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(BindTestActivity instance) {
      injectBindTestActivity(instance);
    }

    private BindTestActivity injectBindTestActivity(BindTestActivity instance) {
      BindTestActivityInjector.injectBindApi(instance, DaggerAppComponent.this.getBindApi());
      // pushClient.get() builds the PushManager, and with it the PushDispatcher, on first use.
      // Later calls return the same object.
      BindTestActivityInjector.injectPushManager(
          instance, DaggerAppComponent.this.pushClient.get());
      BindTestActivityInjector.injectBindManager(
          instance, DaggerAppComponent.this.bindRepository.get());
      return instance;
    }
  }

  private final class NoPasswordEditActivitySubcomponentBuilder
      extends AndroidBindingModule_NoPasswordeditActitvy.PasswordEditActivitySubcomponent.Builder {
    private PasswordEditActivity seedInstance;

    @Override
    public AndroidBindingModule_NoPasswordeditActitvy.PasswordEditActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, PasswordEditActivity.class);
      return new NoPasswordEditActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(PasswordEditActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * PasswordEditActivity's subcomponent. Unlike LaunchActivity's subcomponent, it calls the
   * component's getCaService() instead of a local copy, which yields the same kind of new object.
   */
  private final class NoPasswordEditActivitySubcomponentImpl
      implements AndroidBindingModule_NoPasswordeditActitvy.PasswordEditActivitySubcomponent {
    private NoPasswordEditActivitySubcomponentImpl(
        NoPasswordEditActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(PasswordEditActivity instance) {
      injectPasswordEditActivity(instance);
    }

    /**
     * Sets the achievement DAO, then the view model factory, then the BindManager. The BindManager
     * set directly is the same object that sits inside that factory, while the two achievement
     * DAOs come from separate lookups.
     */
    private PasswordEditActivity injectPasswordEditActivity(PasswordEditActivity instance) {
      PasswordEditInjector.injectAchievementsDao(
          instance, DaggerAppComponent.this.getAchievementDao());
      PasswordEditInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      PasswordEditInjector.injectBindManager(
          instance, DaggerAppComponent.this.bindRepository.get());
      return instance;
    }
  }

  private final class BindIntroduceActivitySubcomponentBuilder
      extends AndroidBindingModule_BindIntroduceActivity.Subcomponent2.Builder {
    private BindIntroduceActivity seedInstance;

    @Override
    public AndroidBindingModule_BindIntroduceActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, BindIntroduceActivity.class);
      return new BindIntroduceActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(BindIntroduceActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * Sets only the shared BindManager.
   */
  private final class BindIntroduceActivitySubcomponentImpl
      implements AndroidBindingModule_BindIntroduceActivity.Subcomponent2 {
    private BindIntroduceActivitySubcomponentImpl(BindIntroduceActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(BindIntroduceActivity instance) {
      injectBindIntroduceActivity(instance);
    }

    private BindIntroduceActivity injectBindIntroduceActivity(BindIntroduceActivity instance) {
      BindIntroduceActivityInjector.injectBindManager(
          instance, DaggerAppComponent.this.bindRepository.get());
      return instance;
    }
  }

  private final class VaultFragmentSubcomponentBuilder
      extends AndroidBindingModule_VaultFragment.VaultFragmentSubcomponent.Builder {
    private VaultFragment seedInstance;

    @Override
    public AndroidBindingModule_VaultFragment.VaultFragmentSubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, VaultFragment.class);
      return new VaultFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(VaultFragment arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * Sets three members on VaultFragment, which the fragment dispatcher reaches through the map key
   * VaultFragment.
   */
  private final class VaultFragmentSubcomponentImpl
      implements AndroidBindingModule_VaultFragment.VaultFragmentSubcomponent {
    private VaultFragmentSubcomponentImpl(VaultFragmentSubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(VaultFragment instance) {
      injectVaultFragment(instance);
    }

    /**
     * The BindManager set directly equals the one inside the factory. The BackupJobScheduler,
     * however, is new and distinct from the one on DradelixApplication.
     */
    private VaultFragment injectVaultFragment(VaultFragment instance) {
      VaultFragmentInjector.injectViewModelFactory(instance, getViewModelFactory());
      VaultFragmentInjector.injectBindManager(
          instance, DaggerAppComponent.this.bindRepository.get());
      VaultFragmentInjector.injectBackupJobScheduler(
          instance, DaggerAppComponent.this.getBackupJobScheduler());
      return instance;
    }
  }

  private final class ContactsFragmentSubcomponentBuilder
      extends AndroidBindingModule_ContactsFragment.Subcomponent2.Builder {
    private ContactsFragment seedInstance;

    @Override
    public AndroidBindingModule_ContactsFragment.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, ContactsFragment.class);
      return new ContactsFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ContactsFragment arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * Injects ContactsFragment. The CaServiceApi and ContactDao set directly are separate lookups from
   * those inside the view model factory.
   */
  private final class ContactsFragmentSubcomponentImpl
      implements AndroidBindingModule_ContactsFragment.Subcomponent2 {
    private ContactsFragmentSubcomponentImpl(ContactsFragmentSubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(ContactsFragment instance) {
      injectContactsFragment(instance);
    }

    /**
     * The factory is set first, so its internal lookups run before the direct CaServiceApi and
     * contact DAO lookups.
     */
    private ContactsFragment injectContactsFragment(ContactsFragment instance) {
      ContactsFragmentInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      ContactsFragmentInjector.injectCaServiceApi(
          instance, DaggerAppComponent.this.getCaService());
      ContactsFragmentInjector.injectContactsDao(
          instance, DaggerAppComponent.this.getContactDao());
      return instance;
    }
  }

  private final class AddContactActivitySubcomponentBuilder
      extends AndroidBindingModule_AddContactActivity.Subcomponent2.Builder {
    private AddContactActivity seedInstance;

    @Override
    public AndroidBindingModule_AddContactActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, AddContactActivity.class);
      return new AddContactActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(AddContactActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class AddContactActivitySubcomponentImpl
      implements AndroidBindingModule_AddContactActivity.Subcomponent2 {
    private AddContactActivitySubcomponentImpl(AddContactActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(AddContactActivity instance) {
      injectAddContactActivity(instance);
    }

    /**
     * The achievement DAO here is a second lookup; the factory received its own.
     */
    private AddContactActivity injectAddContactActivity(AddContactActivity instance) {
      AddContactActivityInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      AddContactActivityInjector.injectAchievementsDao(
          instance, DaggerAppComponent.this.getAchievementDao());
      return instance;
    }
  }

  private final class BackupEnableActivitySubcomponentBuilder
      extends AndroidBindingModule_BackupEnableActivity.Subcomponent2.Builder {
    private BackupEnableActivity seedInstance;

    @Override
    public AndroidBindingModule_BackupEnableActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, BackupEnableActivity.class);
      return new BackupEnableActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(BackupEnableActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * Empty inject: the class is registered so its injection succeeds, but no member is set.
   */
  private final class BackupEnableActivitySubcomponentImpl
      implements AndroidBindingModule_BackupEnableActivity.Subcomponent2 {
    private BackupEnableActivitySubcomponentImpl(BackupEnableActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(BackupEnableActivity arg0) {}
  }

  private final class BackupEnableConfirmActivitySubcomponentBuilder
      extends AndroidBindingModule_BackupEnableConfirmActivity.Subcomponent2.Builder {
    private BackupEnableConfirmActivity seedInstance;

    @Override
    public AndroidBindingModule_BackupEnableConfirmActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, BackupEnableConfirmActivity.class);
      return new BackupEnableConfirmActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(BackupEnableConfirmActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class BackupEnableConfirmActivitySubcomponentImpl
      implements AndroidBindingModule_BackupEnableConfirmActivity.Subcomponent2 {
    private BackupEnableConfirmActivitySubcomponentImpl(
        BackupEnableConfirmActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(BackupEnableConfirmActivity instance) {
      injectBackupEnableConfirmActivity(instance);
    }

    /**
     * Sets a view model factory and then a new BackupJobScheduler with its own BackupTask.
     */
    private BackupEnableConfirmActivity injectBackupEnableConfirmActivity(
        BackupEnableConfirmActivity instance) {
      BackupEnableConfirmInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      BackupEnableConfirmInjector.injectBackupJobScheduler(
          instance, DaggerAppComponent.this.getBackupJobScheduler());
      return instance;
    }
  }

  private final class BackupJobServiceSubcomponentBuilder
      extends AndroidBindingModule_BackupJobService.Subcomponent2.Builder {
    private BackupJobService seedInstance;

    @Override
    public AndroidBindingModule_BackupJobService.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, BackupJobService.class);
      return new BackupJobServiceSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(BackupJobService arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * Service subcomponent reached through the service dispatcher. It hands the service a brand-new
   * BackupTask.
   */
  private final class BackupJobServiceSubcomponentImpl
      implements AndroidBindingModule_BackupJobService.Subcomponent2 {
    private BackupJobServiceSubcomponentImpl(BackupJobServiceSubcomponentBuilder builder) {}

    @Override
    public void inject(BackupJobService instance) {
      injectBackupJobService(instance);
    }

    /**
     * This task comes from getBackupTask() alone, not through a BackupJobScheduler, so it is not
     * the task held by any scheduler.
     */
    private BackupJobService injectBackupJobService(BackupJobService instance) {
      BackupJobServiceInjector.injectBackupTask(
          instance, DaggerAppComponent.this.getBackupTask());
      return instance;
    }
  }

  private final class RestoreDataActivitySubcomponentBuilder
      extends AndroidBindingModule_RestoreDataActivity.RestoreDataActivitySubcomponent.Builder {
    private RestoreDataActivity seedInstance;

    @Override
    public AndroidBindingModule_RestoreDataActivity.RestoreDataActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, RestoreDataActivity.class);
      return new RestoreDataActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(RestoreDataActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class RestoreDataActivitySubcomponentImpl
      implements AndroidBindingModule_RestoreDataActivity.RestoreDataActivitySubcomponent {
    private RestoreDataActivitySubcomponentImpl(RestoreDataActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(RestoreDataActivity instance) {
      injectRestoreDataActivity(instance);
    }

    /**
     * Seven data sources and no view model factory: a new BackupClient, the contact, group and
     * message DAOs (the last as VpimRecordsDao), SettingsPrefs, a new VpimRecentStore and the
     * achievement DAO. BackupDataHistoryActivity is injected with the same seven in the same
     * order.
     */
    private RestoreDataActivity injectRestoreDataActivity(RestoreDataActivity instance) {
      RestoreDataInjector.injectBackupClient(
          instance, DaggerAppComponent.this.getSettingsApi());
      RestoreDataInjector.injectContactsDao(
          instance, DaggerAppComponent.this.getContactDao());
      RestoreDataInjector.injectGroupsDao(
          instance, DaggerAppComponent.this.getGroupDao());
      RestoreDataInjector.injectVpimRecordsDao(
          instance, DaggerAppComponent.this.getMessageDao());
      RestoreDataInjector.injectAppSettingsPreferencesStore(
          instance, DaggerAppComponent.this.getSettingsPrefs());
      RestoreDataInjector.injectVpimRecentDataStore(
          instance, DaggerAppComponent.this.getVpimRecentStore());
      RestoreDataInjector.injectAchievementsDao(
          instance, DaggerAppComponent.this.getAchievementDao());
      return instance;
    }
  }

  private final class SignCertificationActivitySubcomponentBuilder
      extends AndroidBindingModule_SignCertificationActivity.SignCertificationActivitySubcomponent
          .Builder {
    private SignCertificationActivity seedInstance;

    @Override
    public AndroidBindingModule_SignCertificationActivity.SignCertificationActivitySubcomponent
        build() {
      Preconditions.checkBuilderRequirement(seedInstance, SignCertificationActivity.class);
      return new SignCertificationActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SignCertificationActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * Sets only a view model factory, through SignCertificationInjector.
   */
  private final class SignCertificationActivitySubcomponentImpl
      implements AndroidBindingModule_SignCertificationActivity.SignCertificationActivitySubcomponent {
    private SignCertificationActivitySubcomponentImpl(
        SignCertificationActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(SignCertificationActivity instance) {
      injectSignCertificationActivity(instance);
    }

    private SignCertificationActivity injectSignCertificationActivity(
        SignCertificationActivity instance) {
      SignCertificationInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  private final class VpimFragmentV3SubcomponentBuilder
      extends AndroidBindingModule_VpimFragmentV3.VpimFragmentV3Subcomponent.Builder {
    private VpimFragmentV3 seedInstance;

    @Override
    public AndroidBindingModule_VpimFragmentV3.VpimFragmentV3Subcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, VpimFragmentV3.class);
      return new VpimFragmentV3SubcomponentImpl(this);
    }

    @Override
    public void seedInstance(VpimFragmentV3 arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * Fragment subcomponent that sets only a view model factory.
   */
  private final class VpimFragmentV3SubcomponentImpl
      implements AndroidBindingModule_VpimFragmentV3.VpimFragmentV3Subcomponent {
    private VpimFragmentV3SubcomponentImpl(VpimFragmentV3SubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(VpimFragmentV3 instance) {
      injectVpimFragmentV3(instance);
    }

    /**
     * One new ViewModelFactory per fragment injection, so each fragment instance holds its own
     * factory.
     */
    private VpimFragmentV3 injectVpimFragmentV3(VpimFragmentV3 instance) {
      VpimFragmentV3Injector.injectViewModelFactory(instance, getViewModelFactory());
      return instance;
    }
  }

  private final class ContactDetailActivitySubcomponentBuilder
      extends AndroidBindingModule_ContactDetailActivity.Subcomponent2.Builder {
    private ContactDetailActivity seedInstance;

    @Override
    public AndroidBindingModule_ContactDetailActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, ContactDetailActivity.class);
      return new ContactDetailActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ContactDetailActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class ContactDetailActivitySubcomponentImpl
      implements AndroidBindingModule_ContactDetailActivity.Subcomponent2 {
    private ContactDetailActivitySubcomponentImpl(ContactDetailActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(ContactDetailActivity instance) {
      injectContactDetailActivity(instance);
    }

    /**
     * Sets only the view model factory.
     */
    private ContactDetailActivity injectContactDetailActivity(ContactDetailActivity instance) {
      ContactDetailInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  private final class ContactEditActivitySubcomponentBuilder
      extends AndroidBindingModule_ContactEditActivity.Subcomponent2.Builder {
    private ContactEditActivity seedInstance;

    @Override
    public AndroidBindingModule_ContactEditActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, ContactEditActivity.class);
      return new ContactEditActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ContactEditActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class ContactEditActivitySubcomponentImpl
      implements AndroidBindingModule_ContactEditActivity.Subcomponent2 {
    private ContactEditActivitySubcomponentImpl(ContactEditActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(ContactEditActivity instance) {
      injectContactEditActivity(instance);
    }

    /**
     * Sets only the view model factory.
     */
    private ContactEditActivity injectContactEditActivity(ContactEditActivity instance) {
      ContactEditInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  private final class GroupListActivitySubcomponentBuilder
      extends AndroidBindingModule_GroupListActivity.Subcomponent2.Builder {
    private GroupListActivity seedInstance;

    @Override
    public AndroidBindingModule_GroupListActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, GroupListActivity.class);
      return new GroupListActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(GroupListActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class GroupListActivitySubcomponentImpl
      implements AndroidBindingModule_GroupListActivity.Subcomponent2 {
    private GroupListActivitySubcomponentImpl(GroupListActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(GroupListActivity instance) {
      injectGroupListActivity(instance);
    }

    /**
     * Sets only a group DAO; no view model factory is built.
     */
    private GroupListActivity injectGroupListActivity(GroupListActivity instance) {
      GroupListInjector.injectGroupsDao(instance, DaggerAppComponent.this.getGroupDao());
      return instance;
    }
  }

  private final class GroupDetailActivitySubcomponentBuilder
      extends AndroidBindingModule_GroupDetailActivity.Subcomponent2.Builder {
    private GroupDetailActivity seedInstance;

    @Override
    public AndroidBindingModule_GroupDetailActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, GroupDetailActivity.class);
      return new GroupDetailActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(GroupDetailActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class GroupDetailActivitySubcomponentImpl
      implements AndroidBindingModule_GroupDetailActivity.Subcomponent2 {
    private GroupDetailActivitySubcomponentImpl(GroupDetailActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(GroupDetailActivity instance) {
      injectGroupDetailActivity(instance);
    }

    /**
     * Sets the group DAO first, then the contact DAO, both from the shared AppDatabase.
     */
    private GroupDetailActivity injectGroupDetailActivity(GroupDetailActivity instance) {
      GroupDetailInjector.injectGroupsDao(instance, DaggerAppComponent.this.getGroupDao());
      GroupDetailInjector.injectContactsDao(
          instance, DaggerAppComponent.this.getContactDao());
      return instance;
    }
  }

  private final class GroupEditActivitySubcomponentBuilder
      extends AndroidBindingModule_GroupEditActivity.Subcomponent2.Builder {
    private GroupEditActivity seedInstance;

    @Override
    public AndroidBindingModule_GroupEditActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, GroupEditActivity.class);
      return new GroupEditActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(GroupEditActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class GroupEditActivitySubcomponentImpl
      implements AndroidBindingModule_GroupEditActivity.Subcomponent2 {
    private GroupEditActivitySubcomponentImpl(GroupEditActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(GroupEditActivity instance) {
      injectGroupEditActivity(instance);
    }

    /**
     * Sets only the view model factory.
     */
    private GroupEditActivity injectGroupEditActivity(GroupEditActivity instance) {
      GroupEditInjector.injectViewModelFactory(instance, getViewModelFactory());
      return instance;
    }
  }

  private final class ContactSelectActivitySubcomponentBuilder
      extends AndroidBindingModule_ContactSelectActivity.Subcomponent2.Builder {
    private ContactSelectActivity seedInstance;

    @Override
    public AndroidBindingModule_ContactSelectActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, ContactSelectActivity.class);
      return new ContactSelectActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ContactSelectActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class ContactSelectActivitySubcomponentImpl
      implements AndroidBindingModule_ContactSelectActivity.Subcomponent2 {
    private ContactSelectActivitySubcomponentImpl(ContactSelectActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(ContactSelectActivity instance) {
      injectContactSelectActivity(instance);
    }

    /**
     * Sets only the view model factory.
     */
    private ContactSelectActivity injectContactSelectActivity(ContactSelectActivity instance) {
      ContactSelectInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  private final class LegacyVpimSelectContactActivitySubcomponentBuilder
      extends AndroidBindingModule_LegacyVpimSelectContactActivity.LegacyVpimSelectContactActivitySubcomponent
          .Builder {
    private LegacyVpimSelectContactActivity seedInstance;

    @Override
    public AndroidBindingModule_LegacyVpimSelectContactActivity.LegacyVpimSelectContactActivitySubcomponent
        build() {
      Preconditions.checkBuilderRequirement(seedInstance, LegacyVpimSelectContactActivity.class);
      return new LegacyVpimSelectContactActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(LegacyVpimSelectContactActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * Keyed under LegacyVpimSelectContactActivity. It sets only a view model factory.
   */
  private final class LegacyVpimSelectContactActivitySubcomponentImpl
      implements AndroidBindingModule_LegacyVpimSelectContactActivity.LegacyVpimSelectContactActivitySubcomponent {
    private LegacyVpimSelectContactActivitySubcomponentImpl(
        LegacyVpimSelectContactActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(LegacyVpimSelectContactActivity instance) {
      injectLegacyVpimSelectContactActivity(instance);
    }

    private LegacyVpimSelectContactActivity injectLegacyVpimSelectContactActivity(
        LegacyVpimSelectContactActivity instance) {
      LegacyVpimSelectContactInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  private final class ImportPrivateKeyActivitySubcomponentBuilder
      extends AndroidBindingModule_ImportPrivateKeyActivity.Subcomponent2.Builder {
    private ImportPrivateKeyActivity seedInstance;

    @Override
    public AndroidBindingModule_ImportPrivateKeyActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, ImportPrivateKeyActivity.class);
      return new ImportPrivateKeyActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ImportPrivateKeyActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * Injects ImportPrivateKeyActivity with a new CaServiceApi only.
   */
  private final class ImportPrivateKeyActivitySubcomponentImpl
      implements AndroidBindingModule_ImportPrivateKeyActivity.Subcomponent2 {
    private ImportPrivateKeyActivitySubcomponentImpl(
        ImportPrivateKeyActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(ImportPrivateKeyActivity instance) {
      injectImportPrivateKeyActivity(instance);
    }

    private ImportPrivateKeyActivity injectImportPrivateKeyActivity(
        ImportPrivateKeyActivity instance) {
      // The CaServiceApi comes from the component's getCaService(), so it wraps a CaApi made on
      // this call.
      ImportPrivateKeyActivityInjector.injectCaServiceApi(
          instance, DaggerAppComponent.this.getCaService());
      return instance;
    }
  }

  private final class ImportPasswordActivitySubcomponentBuilder
      extends AndroidBindingModule_ImportPasswordActivity.Subcomponent2.Builder {
    private ImportPasswordActivity seedInstance;

    @Override
    public AndroidBindingModule_ImportPasswordActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, ImportPasswordActivity.class);
      return new ImportPasswordActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ImportPasswordActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class ImportPasswordActivitySubcomponentImpl
      implements AndroidBindingModule_ImportPasswordActivity.Subcomponent2 {
    private ImportPasswordActivitySubcomponentImpl(
        ImportPasswordActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(ImportPasswordActivity instance) {
      injectImportPasswordActivity(instance);
    }

    /**
     * Sets the BindManager, the achievement DAO and SettingsPrefs. No view model factory is built.
     */
    private ImportPasswordActivity injectImportPasswordActivity(ImportPasswordActivity instance) {
      ImportPasswordInjector.injectBindManager(
          instance, DaggerAppComponent.this.bindRepository.get());
      ImportPasswordInjector.injectAchievementsDao(
          instance, DaggerAppComponent.this.getAchievementDao());
      ImportPasswordInjector.injectAppSettingsPreferencesStore(
          instance, DaggerAppComponent.this.getSettingsPrefs());
      return instance;
    }
  }

  private final class PasswordDetailActivitySubcomponentBuilder
      extends AndroidBindingModule_PasswordDetailActivity.PasswordDetailActivitySubcomponent.Builder {
    private PasswordDetailActivity seedInstance;

    @Override
    public AndroidBindingModule_PasswordDetailActivity.PasswordDetailActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, PasswordDetailActivity.class);
      return new PasswordDetailActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(PasswordDetailActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class PasswordDetailActivitySubcomponentImpl
      implements AndroidBindingModule_PasswordDetailActivity.PasswordDetailActivitySubcomponent {
    private PasswordDetailActivitySubcomponentImpl(
        PasswordDetailActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(PasswordDetailActivity instance) {
      injectPasswordDetailActivity(instance);
    }

    /**
     * The order differs from PasswordEditActivity's: DAO, then BindManager, then factory. The
     * BindManager set directly is the same object that goes into the factory.
     */
    private PasswordDetailActivity injectPasswordDetailActivity(PasswordDetailActivity instance) {
      PasswordDetailInjector.injectAchievementsDao(
          instance, DaggerAppComponent.this.getAchievementDao());
      PasswordDetailInjector.injectBindManager(
          instance, DaggerAppComponent.this.bindRepository.get());
      PasswordDetailInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  private final class EncryptServiceSubcomponentBuilder
      extends AndroidBindingModule_EncryptService.Subcomponent2.Builder {
    private EncryptService seedInstance;

    @Override
    public AndroidBindingModule_EncryptService.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, EncryptService.class);
      return new EncryptServiceSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(EncryptService arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class EncryptServiceSubcomponentImpl
      implements AndroidBindingModule_EncryptService.Subcomponent2 {
    private EncryptServiceSubcomponentImpl(EncryptServiceSubcomponentBuilder builder) {}

    @Override
    public void inject(EncryptService instance) {
      injectEncryptService(instance);
    }

    /**
     * Service injection with six members and no view model factory. The member named CaApi
     * receives a CaServiceApi from getCaService(), not a raw CaApi.
     */
    private EncryptService injectEncryptService(EncryptService instance) {
      EncryptServiceInjector.injectContactsDao(
          instance, DaggerAppComponent.this.getContactDao());
      EncryptServiceInjector.injectVpimRecordsDao(
          instance, DaggerAppComponent.this.getMessageDao());
      EncryptServiceInjector.injectVpimRecentDataStore(
          instance, DaggerAppComponent.this.getVpimRecentStore());
      EncryptServiceInjector.injectAchievementsDao(
          instance, DaggerAppComponent.this.getAchievementDao());
      // A new CaServiceApi per service injection, wrapping a CaApi created on the shared Retrofit
      // during this call.
      EncryptServiceInjector.injectCaApi(
          instance, DaggerAppComponent.this.getCaService());
      EncryptServiceInjector.injectAppSettings(
          instance, DaggerAppComponent.this.getSettingsPrefs());
      return instance;
    }
  }

  private final class ClipboardWatcherServiceSubcomponentBuilder
      extends AndroidBindingModule_ClipboardWatcherService.Subcomponent2.Builder {
    private ClipboardWatcherService seedInstance;

    @Override
    public AndroidBindingModule_ClipboardWatcherService.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, ClipboardWatcherService.class);
      return new ClipboardWatcherServiceSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ClipboardWatcherService arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * Injects ClipboardWatcherService with a new CaServiceApi and a contact DAO lookup.
   */
  private final class ClipboardWatcherServiceSubcomponentImpl
      implements AndroidBindingModule_ClipboardWatcherService.Subcomponent2 {
    private ClipboardWatcherServiceSubcomponentImpl(
        ClipboardWatcherServiceSubcomponentBuilder builder) {}

    @Override
    public void inject(ClipboardWatcherService instance) {
      injectClipboardWatcherService(instance);
    }

    private ClipboardWatcherService injectClipboardWatcherService(ClipboardWatcherService instance) {
      ClipboardWatcherServiceInjector.injectCaApi(
          instance, DaggerAppComponent.this.getCaService());
      ClipboardWatcherServiceInjector.injectContactsDao(
          instance, DaggerAppComponent.this.getContactDao());
      return instance;
    }
  }

  private final class SecureSettingsActivitySubcomponentBuilder
      extends AndroidBindingModule_SecureSettingsActivity.SecureSettingsActivitySubcomponent.Builder {
    private SecureSettingsActivity seedInstance;

    @Override
    public AndroidBindingModule_SecureSettingsActivity.SecureSettingsActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, SecureSettingsActivity.class);
      return new SecureSettingsActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SecureSettingsActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class SecureSettingsActivitySubcomponentImpl
      implements AndroidBindingModule_SecureSettingsActivity.SecureSettingsActivitySubcomponent {
    private SecureSettingsActivitySubcomponentImpl(
        SecureSettingsActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(SecureSettingsActivity instance) {
      injectSecureSettingsActivity(instance);
    }

    /**
     * Sets a view model factory and then a separate SettingsPrefs lookup.
     */
    private SecureSettingsActivity injectSecureSettingsActivity(SecureSettingsActivity instance) {
      SecureSettingsInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      SecureSettingsInjector.injectAppSettingsPreferencesStore(
          instance, DaggerAppComponent.this.getSettingsPrefs());
      return instance;
    }
  }

  private final class ApplyVpimIdActivitySubcomponentBuilder
      extends AndroidBindingModule_ApplyVpimIdActivity.Subcomponent2.Builder {
    private ApplyVpimIdActivity seedInstance;

    @Override
    public AndroidBindingModule_ApplyVpimIdActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, ApplyVpimIdActivity.class);
      return new ApplyVpimIdActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ApplyVpimIdActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * Empty inject: the activity itself gets nothing. Its nested ApplyVpimIdDialog has its own map
   * entry, which sets a view model factory and an achievement DAO.
   */
  private final class ApplyVpimIdActivitySubcomponentImpl
      implements AndroidBindingModule_ApplyVpimIdActivity.Subcomponent2 {
    private ApplyVpimIdActivitySubcomponentImpl(ApplyVpimIdActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(ApplyVpimIdActivity arg0) {}
  }

  private final class ChangeVpimIdActivitySubcomponentBuilder
      extends AndroidBindingModule_ChangeVpimIdActivity.Subcomponent2.Builder {
    private ChangeVpimIdActivity seedInstance;

    @Override
    public AndroidBindingModule_ChangeVpimIdActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, ChangeVpimIdActivity.class);
      return new ChangeVpimIdActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ChangeVpimIdActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class ChangeVpimIdActivitySubcomponentImpl
      implements AndroidBindingModule_ChangeVpimIdActivity.Subcomponent2 {
    private ChangeVpimIdActivitySubcomponentImpl(ChangeVpimIdActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(ChangeVpimIdActivity instance) {
      injectChangeVpimIdActivity(instance);
    }

    /**
     * Sets only the view model factory.
     */
    private ChangeVpimIdActivity injectChangeVpimIdActivity(ChangeVpimIdActivity instance) {
      ChangeVpimIdActivityInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  private final class CustomizeVpimIdActivitySubcomponentBuilder
      extends AndroidBindingModule_CustomizeVpimIdActivity.Subcomponent2.Builder {
    private CustomizeVpimIdActivity seedInstance;

    @Override
    public AndroidBindingModule_CustomizeVpimIdActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, CustomizeVpimIdActivity.class);
      return new CustomizeVpimIdActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(CustomizeVpimIdActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class CustomizeVpimIdActivitySubcomponentImpl
      implements AndroidBindingModule_CustomizeVpimIdActivity.Subcomponent2 {
    private CustomizeVpimIdActivitySubcomponentImpl(
        CustomizeVpimIdActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(CustomizeVpimIdActivity instance) {
      injectCustomizeVpimIdActivity(instance);
    }

    /**
     * Sets only the view model factory.
     */
    private CustomizeVpimIdActivity injectCustomizeVpimIdActivity(CustomizeVpimIdActivity instance) {
      CustomizeVpimIdActivityInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  private final class DeveloperSettingsActivitySubcomponentBuilder
      extends AndroidBindingModule_DeveloperSettingsActivity.Subcomponent2.Builder {
    private DeveloperSettingsActivity seedInstance;

    @Override
    public AndroidBindingModule_DeveloperSettingsActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, DeveloperSettingsActivity.class);
      return new DeveloperSettingsActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(DeveloperSettingsActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class DeveloperSettingsActivitySubcomponentImpl
      implements AndroidBindingModule_DeveloperSettingsActivity.Subcomponent2 {
    private DeveloperSettingsActivitySubcomponentImpl(
        DeveloperSettingsActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(DeveloperSettingsActivity instance) {
      injectDeveloperSettingsActivity(instance);
    }

    /**
     * Four direct members and no view model factory: a new CaServiceApi, SettingsPrefs, the
     * contact DAO and the shared BindManager.
     */
    private DeveloperSettingsActivity injectDeveloperSettingsActivity(
        DeveloperSettingsActivity instance) {
      DeveloperSettingsActivityInjector.injectCaServiceApi(
          instance, DaggerAppComponent.this.getCaService());
      DeveloperSettingsActivityInjector.injectAppSettingsPreferencesStore(
          instance, DaggerAppComponent.this.getSettingsPrefs());
      DeveloperSettingsActivityInjector.injectContactsDao(
          instance, DaggerAppComponent.this.getContactDao());
      DeveloperSettingsActivityInjector.injectBindManager(
          instance, DaggerAppComponent.this.bindRepository.get());
      return instance;
    }
  }

  private final class VpimTutorialActivitySubcomponentBuilder
      extends AndroidBindingModule_VpimTutorialActivity.VpimTutorialActivitySubcomponent.Builder {
    private VpimTutorialActivity seedInstance;

    @Override
    public AndroidBindingModule_VpimTutorialActivity.VpimTutorialActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, VpimTutorialActivity.class);
      return new VpimTutorialActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(VpimTutorialActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class VpimTutorialActivitySubcomponentImpl
      implements AndroidBindingModule_VpimTutorialActivity.VpimTutorialActivitySubcomponent {
    private VpimTutorialActivitySubcomponentImpl(
        VpimTutorialActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(VpimTutorialActivity instance) {
      injectVpimTutorialActivity(instance);
    }

    /**
     * Sets only a new VpimRecentStore over the Application.
     */
    private VpimTutorialActivity injectVpimTutorialActivity(
        VpimTutorialActivity instance) {
      VpimTutorialInjector.injectVpimRecentDataStore(
          instance, DaggerAppComponent.this.getVpimRecentStore());
      return instance;
    }
  }

  private final class CaptureActivitySubcomponentBuilder
      extends AndroidBindingModule_CaptureActivity.Subcomponent2.Builder {
    private CaptureActivity seedInstance;

    @Override
    public AndroidBindingModule_CaptureActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, CaptureActivity.class);
      return new CaptureActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(CaptureActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class CaptureActivitySubcomponentImpl
      implements AndroidBindingModule_CaptureActivity.Subcomponent2 {
    private CaptureActivitySubcomponentImpl(CaptureActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(CaptureActivity instance) {
      injectCaptureActivity(instance);
    }

    /**
     * Receives the shared PushManager. If this is the component's first pushClient.get(), the
     * PushManager and its PushDispatcher are built now.
     */
    private CaptureActivity injectCaptureActivity(CaptureActivity instance) {
      CaptureActivityInjector.injectPushManager(
          instance, DaggerAppComponent.this.pushClient.get());
      return instance;
    }
  }

  private final class GenerateBackupIdSubcomponentBuilder
      extends AndroidBindingModule_GenerateBackupIdActivity.Subcomponent2.Builder {
    private GenerateBackupIdActivity seedInstance;

    @Override
    public AndroidBindingModule_GenerateBackupIdActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, GenerateBackupIdActivity.class);
      return new GenerateBackupIdSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(GenerateBackupIdActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class GenerateBackupIdSubcomponentImpl
      implements AndroidBindingModule_GenerateBackupIdActivity.Subcomponent2 {
    private GenerateBackupIdSubcomponentImpl(GenerateBackupIdSubcomponentBuilder builder) {}

    @Override
    public void inject(GenerateBackupIdActivity instance) {
      injectGenerateBackupIdActivity(instance);
    }

    /**
     * Sets a BackupJobScheduler first, then SettingsPrefs. The confirm screen below is injected
     * with the same two, each as a separate lookup.
     */
    private GenerateBackupIdActivity injectGenerateBackupIdActivity(
        GenerateBackupIdActivity instance) {
      GenerateBackupIdActivityMembersInjector.injectBackupJobScheduler(
          instance, DaggerAppComponent.this.getBackupJobScheduler());
      GenerateBackupIdActivityMembersInjector.injectAppSettingsPreferencesStore(
          instance, DaggerAppComponent.this.getSettingsPrefs());
      return instance;
    }
  }

  private final class GenerateBackupIdConfirmSubcomponentBuilder
      extends AndroidBindingModule_GenerateBackupIdConfirmActivity.Subcomponent2.Builder {
    private GenerateBackupIdConfirmActivity seedInstance;

    @Override
    public AndroidBindingModule_GenerateBackupIdConfirmActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, GenerateBackupIdConfirmActivity.class);
      return new GenerateBackupIdConfirmSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(GenerateBackupIdConfirmActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class GenerateBackupIdConfirmSubcomponentImpl
      implements AndroidBindingModule_GenerateBackupIdConfirmActivity.Subcomponent2 {
    private GenerateBackupIdConfirmSubcomponentImpl(
        GenerateBackupIdConfirmSubcomponentBuilder builder) {}

    @Override
    public void inject(GenerateBackupIdConfirmActivity instance) {
      injectGenerateBackupIdConfirmActivity(instance);
    }

    private GenerateBackupIdConfirmActivity injectGenerateBackupIdConfirmActivity(
        GenerateBackupIdConfirmActivity instance) {
      // Same two members as GenerateBackupIdActivity, so the two screens hold distinct schedulers
      // over the one shared JobScheduler.
      GenerateBackupIdConfirmActivityMembersInjector.injectBackupJobScheduler(
          instance, DaggerAppComponent.this.getBackupJobScheduler());
      GenerateBackupIdConfirmActivityMembersInjector.injectAppSettingsPreferencesStore(
          instance, DaggerAppComponent.this.getSettingsPrefs());
      return instance;
    }
  }

  private final class MijiSearchIntroductionSubcomponentBuilder
      extends AndroidBindingModule_MijiSearchIntroductionActivity.MijiSearchIntroductionActivitySubcomponent.Builder {
    private MijiSearchIntroductionActivity seedInstance;

    @Override
    public AndroidBindingModule_MijiSearchIntroductionActivity.MijiSearchIntroductionActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, MijiSearchIntroductionActivity.class);
      return new MijiSearchIntroductionSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MijiSearchIntroductionActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class MijiSearchIntroductionSubcomponentImpl
      implements AndroidBindingModule_MijiSearchIntroductionActivity.MijiSearchIntroductionActivitySubcomponent {
    private MijiSearchIntroductionSubcomponentImpl(
        MijiSearchIntroductionSubcomponentBuilder builder) {}

    @Override
    public void inject(MijiSearchIntroductionActivity instance) {
      injectMijiSearchIntroductionActivity(instance);
    }

    /**
     * Sets the shared BindManager, then the achievement DAO.
     */
    private MijiSearchIntroductionActivity injectMijiSearchIntroductionActivity(
        MijiSearchIntroductionActivity instance) {
      MijiSearchIntroductionInjector.injectBindManager(
          instance, DaggerAppComponent.this.bindRepository.get());
      MijiSearchIntroductionInjector.injectAchievementsDao(
          instance, DaggerAppComponent.this.getAchievementDao());
      return instance;
    }
  }

  /**
   * Seeded with the nested dialog class, and the requirement check names
   * ApplyVpimIdActivity.ApplyVpimIdDialog.
   */
  private final class ApplyVpimIdDialogSubcomponentBuilder
      extends AndroidBindingModule_ApplyVpimIdDialog.Subcomponent2.Builder {
    private ApplyVpimIdActivity.ApplyVpimIdDialog seedInstance;

    @Override
    public AndroidBindingModule_ApplyVpimIdDialog.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(
          seedInstance, ApplyVpimIdActivity.ApplyVpimIdDialog.class);
      return new ApplyVpimIdDialogSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ApplyVpimIdActivity.ApplyVpimIdDialog arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class ApplyVpimIdDialogSubcomponentImpl
      implements AndroidBindingModule_ApplyVpimIdDialog.Subcomponent2 {
    private ApplyVpimIdDialogSubcomponentImpl(ApplyVpimIdDialogSubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(ApplyVpimIdActivity.ApplyVpimIdDialog instance) {
      injectApplyVpimIdDialog(instance);
    }

    /**
     * Sets a view model factory and then an achievement DAO, the latter separate from the one
     * inside the factory.
     */
    private ApplyVpimIdActivity.ApplyVpimIdDialog injectApplyVpimIdDialog(
        ApplyVpimIdActivity.ApplyVpimIdDialog instance) {
      ApplyVpimIdDialogInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      ApplyVpimIdDialogInjector.injectAchievementsDao(
          instance, DaggerAppComponent.this.getAchievementDao());
      return instance;
    }
  }

  private final class ContactsActivitySubcomponentBuilder
      extends AndroidBindingModule_ContactsActivity.Subcomponent2.Builder {
    private ContactsActivity seedInstance;

    @Override
    public AndroidBindingModule_ContactsActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, ContactsActivity.class);
      return new ContactsActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ContactsActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class ContactsActivitySubcomponentImpl
      implements AndroidBindingModule_ContactsActivity.Subcomponent2 {
    private ContactsActivitySubcomponentImpl(ContactsActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(ContactsActivity instance) {
      injectContactsActivity(instance);
    }

    /**
     * Same three members as ContactsFragment: a factory, a CaServiceApi and a contact DAO, each
     * from a separate lookup.
     */
    private ContactsActivity injectContactsActivity(ContactsActivity instance) {
      ContactsActivityInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      ContactsActivityInjector.injectCaServiceApi(
          instance, DaggerAppComponent.this.getCaService());
      ContactsActivityInjector.injectContactsDao(
          instance, DaggerAppComponent.this.getContactDao());
      return instance;
    }
  }

  private final class AirloginActivitySubcomponentBuilder
      extends AndroidBindingModule_AirloginActivity.Subcomponent2.Builder {
    private AirloginActivity seedInstance;

    @Override
    public AndroidBindingModule_AirloginActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, AirloginActivity.class);
      return new AirloginActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(AirloginActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class AirloginActivitySubcomponentImpl
      implements AndroidBindingModule_AirloginActivity.Subcomponent2 {
    private AirloginActivitySubcomponentImpl(AirloginActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(AirloginActivity instance) {
      injectAirloginActivity(instance);
    }

    /**
     * Sets only the view model factory.
     */
    private AirloginActivity injectAirloginActivity(AirloginActivity instance) {
      AirloginActivityInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  private final class VpimSelectContactsActivitySubcomponentBuilder
      extends AndroidBindingModule_VpimSelectContactsActivity.VpimSelectContactsActivitySubcomponent
          .Builder {
    private VpimSelectContactsActivity seedInstance;

    @Override
    public AndroidBindingModule_VpimSelectContactsActivity.VpimSelectContactsActivitySubcomponent
        build() {
      Preconditions.checkBuilderRequirement(seedInstance, VpimSelectContactsActivity.class);
      return new VpimSelectContactsActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(VpimSelectContactsActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class VpimSelectContactsActivitySubcomponentImpl
      implements AndroidBindingModule_VpimSelectContactsActivity.VpimSelectContactsActivitySubcomponent {
    private VpimSelectContactsActivitySubcomponentImpl(
        VpimSelectContactsActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(VpimSelectContactsActivity instance) {
      injectVpimSelectContactsActivity(instance);
    }

    /**
     * Sets only the view model factory.
     */
    private VpimSelectContactsActivity injectVpimSelectContactsActivity(
        VpimSelectContactsActivity instance) {
      VpimSelectContactsInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  private final class VpimHistoryActivitySubcomponentBuilder
      extends AndroidBindingModule_VpimHistoryActivity.VpimHistoryActivitySubcomponent.Builder {
    private VpimHistoryActivity seedInstance;

    @Override
    public AndroidBindingModule_VpimHistoryActivity.VpimHistoryActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, VpimHistoryActivity.class);
      return new VpimHistoryActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(VpimHistoryActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class VpimHistoryActivitySubcomponentImpl
      implements AndroidBindingModule_VpimHistoryActivity.VpimHistoryActivitySubcomponent {
    private VpimHistoryActivitySubcomponentImpl(VpimHistoryActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(VpimHistoryActivity instance) {
      injectVpimHistoryActivity(instance);
    }

    /**
     * Sets only the view model factory.
     */
    private VpimHistoryActivity injectVpimHistoryActivity(VpimHistoryActivity instance) {
      VpimHistoryInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  private final class VpimSessionActivitySubcomponentBuilder
      extends AndroidBindingModule_VpimSessionActivity.VpimSessionActivitySubcomponent.Builder {
    private VpimSessionActivity seedInstance;

    @Override
    public AndroidBindingModule_VpimSessionActivity.VpimSessionActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, VpimSessionActivity.class);
      return new VpimSessionActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(VpimSessionActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class VpimSessionActivitySubcomponentImpl
      implements AndroidBindingModule_VpimSessionActivity.VpimSessionActivitySubcomponent {
    private VpimSessionActivitySubcomponentImpl(VpimSessionActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(VpimSessionActivity instance) {
      injectVpimSessionActivity(instance);
    }

    /**
     * Sets only the view model factory.
     */
    private VpimSessionActivity injectVpimSessionActivity(VpimSessionActivity instance) {
      VpimSessionInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  private final class BackupSettingsActivitySubcomponentBuilder
      extends AndroidBindingModule_BackupSettingsActivity.Subcomponent2.Builder {
    private BackupSettingsActivity seedInstance;

    @Override
    public AndroidBindingModule_BackupSettingsActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, BackupSettingsActivity.class);
      return new BackupSettingsActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(BackupSettingsActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class BackupSettingsActivitySubcomponentImpl
      implements AndroidBindingModule_BackupSettingsActivity.Subcomponent2 {
    private BackupSettingsActivitySubcomponentImpl(
        BackupSettingsActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(BackupSettingsActivity instance) {
      injectBackupSettingsActivity(instance);
    }

    /**
     * Sets a view model factory and then a new BackupJobScheduler.
     */
    private BackupSettingsActivity injectBackupSettingsActivity(BackupSettingsActivity instance) {
      BackupSettingsInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      BackupSettingsInjector.injectBackupJobScheduler(
          instance, DaggerAppComponent.this.getBackupJobScheduler());
      return instance;
    }
  }

  private final class AchievementsSubcomponentBuilder
      extends AndroidBindingModule_AchievementsActivity.AchievementsActivitySubcomponent.Builder {
    private AchievementsActivity seedInstance;

    @Override
    public AndroidBindingModule_AchievementsActivity.AchievementsActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, AchievementsActivity.class);
      return new AchievementsSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(AchievementsActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class AchievementsSubcomponentImpl
      implements AndroidBindingModule_AchievementsActivity.AchievementsActivitySubcomponent {
    private AchievementsSubcomponentImpl(AchievementsSubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(AchievementsActivity instance) {
      injectAchievementsActivity(instance);
    }

    /**
     * injectAppSettings takes a SettingsPrefs obtained separately from the one inside the factory.
     */
    private AchievementsActivity injectAchievementsActivity(AchievementsActivity instance) {
      AchievementsInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      AchievementsInjector.injectAppSettings(instance, DaggerAppComponent.this.getSettingsPrefs());
      return instance;
    }
  }

  private final class AchievementDetailSubcomponentBuilder
      extends AndroidBindingModule_AchievementDetailActivity.Subcomponent2.Builder {
    private AchievementDetailActivity seedInstance;

    @Override
    public AndroidBindingModule_AchievementDetailActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, AchievementDetailActivity.class);
      return new AchievementDetailSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(AchievementDetailActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class AchievementDetailSubcomponentImpl
      implements AndroidBindingModule_AchievementDetailActivity.Subcomponent2 {
    private AchievementDetailSubcomponentImpl(AchievementDetailSubcomponentBuilder builder) {}

    @Override
    public void inject(AchievementDetailActivity instance) {
      injectAchievementDetailActivity(instance);
    }

    /**
     * Sets only SettingsPrefs.
     */
    private AchievementDetailActivity injectAchievementDetailActivity(
        AchievementDetailActivity instance) {
      AchievementDetailInjector.injectAppSettings(
          instance, DaggerAppComponent.this.getSettingsPrefs());
      return instance;
    }
  }

  private final class VpimGuideActivitySubcomponentBuilder
      extends AndroidBindingModule_VpimGuideActivity.VpimGuideActivitySubcomponent.Builder {
    private VpimGuideActivity seedInstance;

    @Override
    public AndroidBindingModule_VpimGuideActivity.VpimGuideActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, VpimGuideActivity.class);
      return new VpimGuideActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(VpimGuideActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * Empty inject: the class is registered so dispatch finds it, but the activity receives nothing.
   */
  private final class VpimGuideActivitySubcomponentImpl
      implements AndroidBindingModule_VpimGuideActivity.VpimGuideActivitySubcomponent {
    private VpimGuideActivitySubcomponentImpl(VpimGuideActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(VpimGuideActivity arg0) {}
  }

  private final class SettingsFragmentSubcomponentBuilder
      extends AndroidBindingModule_SettingsFragment.SettingsFragmentSubcomponent.Builder {
    private SettingsFragment seedInstance;

    @Override
    public AndroidBindingModule_SettingsFragment.SettingsFragmentSubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, SettingsFragment.class);
      return new SettingsFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SettingsFragment arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class SettingsFragmentSubcomponentImpl
      implements AndroidBindingModule_SettingsFragment.SettingsFragmentSubcomponent {
    private SettingsFragmentSubcomponentImpl(SettingsFragmentSubcomponentBuilder builder) {}

    @Override
    public void inject(SettingsFragment instance) {
      injectSettingsFragment(instance);
    }

    /**
     * Sets only SettingsPrefs, on a fragment reached through the fragment dispatcher.
     */
    private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
      SettingsFragmentInjector.injectAppSettingsPreferencesStore(
          instance, DaggerAppComponent.this.getSettingsPrefs());
      return instance;
    }
  }

  private final class VpimShortCodeSkinSelectActivitySubcomponentBuilder
      extends AndroidBindingModule_VpimShortCodeSkinSelectActivity.VpimShortCodeSkinSelectActivitySubcomponent
          .Builder {
    private VpimShortCodeSkinSelectActivity seedInstance;

    @Override
    public AndroidBindingModule_VpimShortCodeSkinSelectActivity.VpimShortCodeSkinSelectActivitySubcomponent
        build() {
      Preconditions.checkBuilderRequirement(seedInstance, VpimShortCodeSkinSelectActivity.class);
      return new VpimShortCodeSkinSelectActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(VpimShortCodeSkinSelectActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class VpimShortCodeSkinSelectActivitySubcomponentImpl
      implements AndroidBindingModule_VpimShortCodeSkinSelectActivity.VpimShortCodeSkinSelectActivitySubcomponent {
    private VpimShortCodeSkinSelectActivitySubcomponentImpl(
        VpimShortCodeSkinSelectActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(VpimShortCodeSkinSelectActivity instance) {
      injectVpimShortCodeSkinSelectActivity(instance);
    }

    /**
     * Sets only SettingsPrefs.
     */
    private VpimShortCodeSkinSelectActivity injectVpimShortCodeSkinSelectActivity(
        VpimShortCodeSkinSelectActivity instance) {
      VpimShortCodeSkinSelectInjector.injectAppSettings(
          instance, DaggerAppComponent.this.getSettingsPrefs());
      return instance;
    }
  }

  private final class VerifyBackupIdAddPasswordSubcomponentBuilder
      extends AndroidBindingModule_VerifyBackupIdAddPassword.VerifyBackupIdAddPasswordSubcomponent
          .Builder {
    private VerifyBackupIdAddPassword seedInstance;

    @Override
    public AndroidBindingModule_VerifyBackupIdAddPassword.VerifyBackupIdAddPasswordSubcomponent
        build() {
      Preconditions.checkBuilderRequirement(seedInstance, VerifyBackupIdAddPassword.class);
      return new VerifyBackupIdAddPasswordSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(VerifyBackupIdAddPassword arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class VerifyBackupIdAddPasswordSubcomponentImpl
      implements AndroidBindingModule_VerifyBackupIdAddPassword.VerifyBackupIdAddPasswordSubcomponent {
    private VerifyBackupIdAddPasswordSubcomponentImpl(
        VerifyBackupIdAddPasswordSubcomponentBuilder builder) {}

    @Override
    public void inject(VerifyBackupIdAddPassword instance) {
      injectVerifyBackupIdAddPassword(instance);
    }

    /**
     * Sets only SettingsPrefs.
     */
    private VerifyBackupIdAddPassword injectVerifyBackupIdAddPassword(
        VerifyBackupIdAddPassword instance) {
      VerifyBackupIdAddPasswordInjector.injectAppSettingsPreferencesStore(
          instance, DaggerAppComponent.this.getSettingsPrefs());
      return instance;
    }
  }

  private final class ConfirmRestoreKeyActivitySubcomponentBuilder
      extends AndroidBindingModule_ConfirmRestoreKeyActivity.Subcomponent2.Builder {
    private ConfirmRestoreKeyActivity seedInstance;

    @Override
    public AndroidBindingModule_ConfirmRestoreKeyActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, ConfirmRestoreKeyActivity.class);
      return new ConfirmRestoreKeyActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ConfirmRestoreKeyActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class ConfirmRestoreKeyActivitySubcomponentImpl
      implements AndroidBindingModule_ConfirmRestoreKeyActivity.Subcomponent2 {
    private ConfirmRestoreKeyActivitySubcomponentImpl(
        ConfirmRestoreKeyActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(ConfirmRestoreKeyActivity instance) {
      injectConfirmRestoreKeyActivity(instance);
    }

    /**
     * Sets only SettingsPrefs.
     */
    private ConfirmRestoreKeyActivity injectConfirmRestoreKeyActivity(
        ConfirmRestoreKeyActivity instance) {
      ConfirmRestoreKeyInjector.injectAppSettingsPreferencesStore(
          instance, DaggerAppComponent.this.getSettingsPrefs());
      return instance;
    }
  }

  private final class ExportPasswordActivitySubcomponentBuilder
      extends AndroidBindingModule_ExportPasswordActivity.Subcomponent2.Builder {
    private ExportPasswordActivity seedInstance;

    @Override
    public AndroidBindingModule_ExportPasswordActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, ExportPasswordActivity.class);
      return new ExportPasswordActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ExportPasswordActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class ExportPasswordActivitySubcomponentImpl
      implements AndroidBindingModule_ExportPasswordActivity.Subcomponent2 {
    private ExportPasswordActivitySubcomponentImpl(
        ExportPasswordActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(ExportPasswordActivity instance) {
      injectExportPasswordActivity(instance);
    }

    /**
     * Sets only the view model factory.
     */
    private ExportPasswordActivity injectExportPasswordActivity(ExportPasswordActivity instance) {
      ExportPasswordInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  private final class RemoteVerifyActivitySubcomponentBuilder
      extends AndroidBindingModule_RemoteVerifyActivity.RemoteVerifyActivitySubcomponent.Builder {
    private RemoteVerifyActivity seedInstance;

    @Override
    public AndroidBindingModule_RemoteVerifyActivity.RemoteVerifyActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, RemoteVerifyActivity.class);
      return new RemoteVerifyActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(RemoteVerifyActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class RemoteVerifyActivitySubcomponentImpl
      implements AndroidBindingModule_RemoteVerifyActivity.RemoteVerifyActivitySubcomponent {
    private RemoteVerifyActivitySubcomponentImpl(
        RemoteVerifyActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(RemoteVerifyActivity instance) {
      injectRemoteVerifyActivity(instance);
    }

    /**
     * Uses the ViewModelFactoryInjector imported from the autofill accessibility package, whose
     * setter is named setViewModelFactory.
     */
    private RemoteVerifyActivity injectRemoteVerifyActivity(RemoteVerifyActivity instance) {
      ViewModelFactoryInjector.setViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  private final class BackupDataHistoryActivitySubcomponentBuilder
      extends AndroidBindingModule_BackupDataHistoryActivity.Subcomponent2.Builder {
    private BackupDataHistoryActivity seedInstance;

    @Override
    public AndroidBindingModule_BackupDataHistoryActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, BackupDataHistoryActivity.class);
      return new BackupDataHistoryActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(BackupDataHistoryActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class BackupDataHistoryActivitySubcomponentImpl
      implements AndroidBindingModule_BackupDataHistoryActivity.Subcomponent2 {
    private BackupDataHistoryActivitySubcomponentImpl(
        BackupDataHistoryActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(BackupDataHistoryActivity instance) {
      injectBackupDataHistoryActivity(instance);
    }

    /**
     * Same seven members as RestoreDataActivity, in the same order, each a fresh lookup.
     */
    private BackupDataHistoryActivity injectBackupDataHistoryActivity(
        BackupDataHistoryActivity instance) {
      BackupDataHistoryInjector.injectBackupClient(
          instance, DaggerAppComponent.this.getSettingsApi());
      BackupDataHistoryInjector.injectContactsDao(
          instance, DaggerAppComponent.this.getContactDao());
      BackupDataHistoryInjector.injectGroupsDao(
          instance, DaggerAppComponent.this.getGroupDao());
      BackupDataHistoryInjector.injectVpimRecordsDao(
          instance, DaggerAppComponent.this.getMessageDao());
      BackupDataHistoryInjector.injectAppSettingsPreferencesStore(
          instance, DaggerAppComponent.this.getSettingsPrefs());
      BackupDataHistoryInjector.injectVpimRecentDataStore(
          instance, DaggerAppComponent.this.getVpimRecentStore());
      BackupDataHistoryInjector.injectAchievementsDao(
          instance, DaggerAppComponent.this.getAchievementDao());
      return instance;
    }
  }

  private final class LocalCipherToolActivitySubcomponentBuilder
      extends AndroidBindingModule_LocalCipherToolActivity.LocalCipherToolActivitySubcomponent
          .Builder {
    private LocalCipherToolActivity seedInstance;

    @Override
    public AndroidBindingModule_LocalCipherToolActivity.LocalCipherToolActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, LocalCipherToolActivity.class);
      return new LocalCipherToolActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(LocalCipherToolActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class LocalCipherToolActivitySubcomponentImpl
      implements AndroidBindingModule_LocalCipherToolActivity.LocalCipherToolActivitySubcomponent {
    private LocalCipherToolActivitySubcomponentImpl(
        LocalCipherToolActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(LocalCipherToolActivity instance) {
      injectLocalCipherToolActivity(instance);
    }

    /**
     * Sets a view model factory and then a contact DAO separate from the factory's.
     */
    private LocalCipherToolActivity injectLocalCipherToolActivity(LocalCipherToolActivity instance) {
      LocalCipherToolInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      LocalCipherToolInjector.injectContactsDao(
          instance, DaggerAppComponent.this.getContactDao());
      return instance;
    }
  }

  private final class StartupVpimActivitySubcomponentBuilder
      extends AndroidBindingModule_StartupVpimActivity.StartupVpimActivitySubcomponent.Builder {
    private StartupVpimActivity seedInstance;

    @Override
    public AndroidBindingModule_StartupVpimActivity.StartupVpimActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, StartupVpimActivity.class);
      return new StartupVpimActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(StartupVpimActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class StartupVpimActivitySubcomponentImpl
      implements AndroidBindingModule_StartupVpimActivity.StartupVpimActivitySubcomponent {
    private StartupVpimActivitySubcomponentImpl(
        StartupVpimActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(StartupVpimActivity instance) {
      injectStartupVpimActivity(instance);
    }

    /**
     * Sets only the view model factory.
     */
    private StartupVpimActivity injectStartupVpimActivity(StartupVpimActivity instance) {
      StartupVpimInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  private final class WebSocketServiceSubcomponentBuilder
      extends AndroidBindingModule_WebsocketService.WebSocketServiceSubcomponent.Builder {
    private WebSocketService seedInstance;

    @Override
    public AndroidBindingModule_WebsocketService.WebSocketServiceSubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, WebSocketService.class);
      return new WebSocketServiceSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(WebSocketService arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class WebSocketServiceSubcomponentImpl
      implements AndroidBindingModule_WebsocketService.WebSocketServiceSubcomponent {
    private WebSocketServiceSubcomponentImpl(WebSocketServiceSubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    @Override
    public void inject(WebSocketService instance) {
      injectWebSocketService(instance);
    }

    /**
     * The BindManager and the Gson are the component-wide memoized objects. The
     * AppRegisterRepository set as ImApi is new for each service injection.
     */
    private WebSocketService injectWebSocketService(WebSocketService instance) {
      WebSocketServiceInjector.injectBindManager(
          instance, DaggerAppComponent.this.bindRepository.get());
      WebSocketServiceInjector.injectImApi(instance, getAppRegisterRepository());
      // The first gson.get() in the component builds the Gson through JsonModule; later calls
      // return it unchanged.
      WebSocketServiceInjector.injectGson(instance, DaggerAppComponent.this.gson.get());
      return instance;
    }
  }

  private final class TestSocketActivitySubcomponentBuilder
      extends AndroidBindingModule_Test.TestSocketActivitySubcomponent.Builder {
    private TestSocketActivity seedInstance;

    @Override
    public AndroidBindingModule_Test.TestSocketActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, TestSocketActivity.class);
      return new TestSocketActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(TestSocketActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class TestSocketActivitySubcomponentImpl
      implements AndroidBindingModule_Test.TestSocketActivitySubcomponent {
    private TestSocketActivitySubcomponentImpl(TestSocketActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    @Override
    public void inject(TestSocketActivity instance) {
      injectTestSocketActivity(instance);
    }

    /**
     * Sets only a new AppRegisterRepository, as the ImApi member.
     */
    private TestSocketActivity injectTestSocketActivity(TestSocketActivity instance) {
      TestSocketActivityInjector.injectImApi(instance, getAppRegisterRepository());
      return instance;
    }
  }

  private final class OtpSelectPasswordActivitySubcomponentBuilder
      extends AndroidBindingModule_OtpSelectPasswordActitvy.OtpSelectPasswordActivitySubcomponent
          .Builder {
    private OtpSelectPasswordActivity seedInstance;

    @Override
    public AndroidBindingModule_OtpSelectPasswordActitvy.OtpSelectPasswordActivitySubcomponent
        build() {
      Preconditions.checkBuilderRequirement(seedInstance, OtpSelectPasswordActivity.class);
      return new OtpSelectPasswordActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(OtpSelectPasswordActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class OtpSelectPasswordActivitySubcomponentImpl
      implements AndroidBindingModule_OtpSelectPasswordActitvy.OtpSelectPasswordActivitySubcomponent {
    private OtpSelectPasswordActivitySubcomponentImpl(
        OtpSelectPasswordActivitySubcomponentBuilder builder) {}

    private AppRegisterRepository getAppRegisterRepository() {
      return new AppRegisterRepository(DaggerAppComponent.this.getImService());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(
          DaggerAppComponent.this.getOnboardingStore(),
          DaggerAppComponent.this.getRecentDao(),
          DaggerAppComponent.this.getSettingsPrefs(),
          DaggerAppComponent.this.getContactDao(),
          DaggerAppComponent.this.getGroupDao(),
          DaggerAppComponent.this.getMessageDao(),
          DaggerAppComponent.this.getCaService(),
          DaggerAppComponent.this.getVpimRecentStore(),
          DaggerAppComponent.this.bindRepository.get(),
          DaggerAppComponent.this.getAchievementDao(),
          DaggerAppComponent.this.context.get(),
          getAppRegisterRepository());
    }

    @Override
    public void inject(OtpSelectPasswordActivity instance) {
      injectOtpSelectPasswordActivity(instance);
    }

    private OtpSelectPasswordActivity injectOtpSelectPasswordActivity(
        OtpSelectPasswordActivity instance) {
      // The fully qualified name is needed because the simple name ViewModelFactoryInjector is
      // already imported from the autofill accessibility package; this injector is in the otp
      // package.
      com.dradelix.app.vault.password.otp.ViewModelFactoryInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  private final class ShowDecryptFileActivitySubcomponentBuilder
      extends AndroidBindingModule_ShowDecryptFileActitvy.ShowDecryptFileActivitySubcomponent
          .Builder {
    private ShowDecryptFileActivity seedInstance;

    @Override
    public AndroidBindingModule_ShowDecryptFileActitvy.ShowDecryptFileActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, ShowDecryptFileActivity.class);
      return new ShowDecryptFileActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ShowDecryptFileActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  /**
   * Injects ShowDecryptFileActivity with a new CaServiceApi only.
   */
  private final class ShowDecryptFileActivitySubcomponentImpl
      implements AndroidBindingModule_ShowDecryptFileActitvy.ShowDecryptFileActivitySubcomponent {
    private ShowDecryptFileActivitySubcomponentImpl(
        ShowDecryptFileActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(ShowDecryptFileActivity instance) {
      injectShowDecryptFileActivity(instance);
    }

    private ShowDecryptFileActivity injectShowDecryptFileActivity(ShowDecryptFileActivity instance) {
      // A new CaServiceApi is the only member set.
      ShowDecryptFileInjector.injectCaServiceApi(
          instance, DaggerAppComponent.this.getCaService());
      return instance;
    }
  }

  private final class EditionActivateActivitySubcomponentBuilder
      extends AndroidBindingModule_EditionActivateActivity.Subcomponent2.Builder {
    private EditionActivateActivity seedInstance;

    @Override
    public AndroidBindingModule_EditionActivateActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, EditionActivateActivity.class);
      return new EditionActivateActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(EditionActivateActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class EditionActivateActivitySubcomponentImpl
      implements AndroidBindingModule_EditionActivateActivity.Subcomponent2 {
    private EditionActivateActivitySubcomponentImpl(
        EditionActivateActivitySubcomponentBuilder builder) {}

    /**
     * A new FeeGrantClient per call, over the single memoized FeeService.
     */
    private FeeGrantClient getFeeGrantClient() {
      return new FeeGrantClient(DaggerAppComponent.this.editionApi.get());
    }

    @Override
    public void inject(EditionActivateActivity instance) {
      injectEditionActivateActivity(instance);
    }

    /**
     * Sets the fee client, SettingsPrefs and then a new BackupJobScheduler.
     */
    private EditionActivateActivity injectEditionActivateActivity(
        EditionActivateActivity instance) {
      EditionActivateInjector.injectFeeApi(instance, getFeeGrantClient());
      EditionActivateInjector.injectAppSettingsPreferencesStore(
          instance, DaggerAppComponent.this.getSettingsPrefs());
      EditionActivateInjector.injectBackupJobScheduler(
          instance, DaggerAppComponent.this.getBackupJobScheduler());
      return instance;
    }
  }

  private final class FillSettingsActivitySubcomponentBuilder
      extends AndroidBindingModule_FillSettingsActivity.Subcomponent2.Builder {
    private FillSettingsActivity seedInstance;

    @Override
    public AndroidBindingModule_FillSettingsActivity.Subcomponent2 build() {
      Preconditions.checkBuilderRequirement(seedInstance, FillSettingsActivity.class);
      return new FillSettingsActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(FillSettingsActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }
  }

  private final class FillSettingsActivitySubcomponentImpl
      implements AndroidBindingModule_FillSettingsActivity.Subcomponent2 {
    private FillSettingsActivitySubcomponentImpl(
        FillSettingsActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(FillSettingsActivity instance) {
      injectFillSettingsActivity(instance);
    }

    /**
     * Sets only SettingsPrefs.
     */
    private FillSettingsActivity injectFillSettingsActivity(FillSettingsActivity instance) {
      FillSettingsInjector.injectAppSettings(
          instance, DaggerAppComponent.this.getSettingsPrefs());
      return instance;
    }
  }
}
