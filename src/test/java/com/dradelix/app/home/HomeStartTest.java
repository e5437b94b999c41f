package com.dradelix.app.home;

import static com.dradelix.app.vault.database.VaultCalls.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.dradelix.app.R;
import com.dradelix.app.bouncer.AppBouncerSettingActivity;
import com.dradelix.app.global.AppPreferencesKtKt;
import com.dradelix.app.global.storage.DatabaseLocations;
import com.dradelix.app.onboarding.store.OnboardingStoreImpl;
import com.dradelix.app.onboarding.ui.OnboardingActivityNew2;
import com.dradelix.app.settings.SettingsFragment;
import com.dradelix.app.vault.VaultFragment;
import com.dradelix.app.vault.crypto.KeyStoreCrypto;
import com.dradelix.app.vault.database.VaultDatabaseManager;
import com.dradelix.app.vpim.StartupVpimActivity;
import com.dradelix.app.vpim.VpimShareHelper;
import com.dradelix.app.vpim.service.ClipboardWatcherService;
import com.dradelix.stubs.ca.CaServer;
import com.dradelix.util.NetworkUtils;
import com.dradelix.util.mnemonic.MnemonicCodec;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * The start of the app: the launcher's choice, the first run from the backup phrase to a vault on
 * disk, home with its three tabs, and the clipboard watcher home starts.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final VaultDatabaseManager manager = VaultDatabaseManager.getInstance();

    @After
    public void tearDown() {
        manager.reset();
    }

    /** The screens the activity started, by class name, in order. */
    private static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    private static Intent startedOf(Activity activity, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError("did not start " + type.getSimpleName());
    }

    /** Waits until a screen is started with the extra; gives its intent. */
    private static Intent startedWith(Activity activity, String extra) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.hasExtra(extra)) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void pauseBetweenTaps() throws InterruptedException {
        Thread.sleep(350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
    }

    @Test
    public void launcherOpensOnboardingWhenDueElseHomeWithTheSplash() {
        LaunchActivity first = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        List<String> firstScreens = started(first);
        assertTrue(first.isFinishing());
        assertTrue(firstScreens.contains(HomeActivity.class.getName()));
        assertTrue(firstScreens.contains(OnboardingActivityNew2.class.getName()));
        assertFalse(firstScreens.contains(SplashActivity.class.getName()));

        new OnboardingStoreImpl(context).markOnboardingShown();
        LaunchActivity later = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        List<String> laterScreens = started(later);
        assertTrue(laterScreens.contains(HomeActivity.class.getName()));
        assertTrue(laterScreens.contains(SplashActivity.class.getName()));
        assertFalse(laterScreens.contains(OnboardingActivityNew2.class.getName()));
    }

    @Test
    public void firstRunTurnsTheConfirmedPhraseIntoAVaultWithKeysThenHomeOpensIt() {
        GenerateBackupIdActivity phraseScreen =
                Robolectric.buildActivity(GenerateBackupIdActivity.class).setup().get();
        String phrase = ((TextView) phraseScreen.findViewById(R.id.tvRecoverKey)).getText().toString();
        String[] words = phrase.split(" ");
        assertEquals(12, words.length);
        phraseScreen.findViewById(R.id.nextButton).performClick();
        Intent next = startedOf(phraseScreen, GenerateBackupIdConfirmActivity.class);

        GenerateBackupIdConfirmActivity confirm =
                Robolectric.buildActivity(GenerateBackupIdConfirmActivity.class, next).setup().get();
        int[] buttons = {R.id.button00, R.id.button01, R.id.button02, R.id.button10, R.id.button11,
                R.id.button12, R.id.button20, R.id.button21, R.id.button22, R.id.button30, R.id.button31,
                R.id.button32};
        for (String word : words) {
            for (int id : buttons) {
                TextView button = confirm.findViewById(id);
                if (button.isEnabled() && button.getText().toString().equals(word)) {
                    button.performClick();
                    break;
                }
            }
        }
        confirm.findViewById(R.id.done).performClick();

        waitFor(() -> confirm.isFinishing() && manager.getAskEntries().size() == 1
                && manager.getDskEntries().size() == 1 && manager.getVpimAesKeyEntries().size() == 1
                && manager.getEditionGroupEntries().size() == 1);
        assertTrue(new File(DatabaseLocations.getDatabasePath(context)).isFile());
        assertArrayEquals(MnemonicCodec.fromMnemonic(phrase), KeyStoreCrypto.getAesKey(context));
        startedOf(confirm, AppBouncerSettingActivity.class);

        // the app lock is set up next; home then opens the new vault instead of asking for a phrase
        AppPreferencesKtKt.setBouncerType(context, 1);
        manager.reset();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(manager::isLoaded);
        assertFalse(home.isFinishing());
        assertEquals(1, manager.getAskEntries().size());
    }

    @Test
    public void theKeyIsWrittenIntoAPictureOnceStorageIsAllowed() throws Exception {
        GenerateBackupIdActivity phraseScreen =
                Robolectric.buildActivity(GenerateBackupIdActivity.class).setup().get();
        String phrase = ((TextView) phraseScreen.findViewById(R.id.tvRecoverKey)).getText().toString();
        phraseScreen.findViewById(R.id.writeImageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the user allows storage access when asked
        ShadowActivity.PermissionsRequest request = shadowOf(phraseScreen).getLastRequestedPermission();
        shadowOf(phraseScreen.getApplication()).grantPermissions(request.requestedPermissions);
        phraseScreen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        byte[] bytes = Files.readAllBytes(pictures[0].toPath());
        assertArrayEquals(MnemonicCodec.fromMnemonic(phrase), Arrays.copyOfRange(bytes, bytes.length - 16, bytes.length));
    }

    /** A vault on disk under a keystore key, and the app lock set up, as after the first run. */
    private void createVault() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        KeyStoreCrypto.saveKpsmp(context, key);
        boolean[] created = new boolean[1];
        manager.createDatabaseAsync(DatabaseLocations.getDatabasePath(context),
                Base64.getEncoder().encodeToString(key), new VaultDatabaseManager.ResultCallbackAdapter() {
                    @Override
                    public void onComplete() {
                        created[0] = true;
                    }
                });
        waitFor(() -> created[0]);
        manager.reset();
        AppPreferencesKtKt.setBouncerType(context, 1);
    }

    @Test
    public void homeShowsTheThreeTabsAndSwitchesBetweenThem() throws Exception {
        createVault();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(manager::isLoaded);
        assertFalse(home.isFinishing());
        ViewPager pager = home.findViewById(R.id.contentView);
        HomePagerAdapter adapter = (HomePagerAdapter) pager.getAdapter();
        assertEquals(3, adapter.getCount());
        assertTrue(adapter.fragmentAt(0) instanceof VaultFragment);
        assertTrue(adapter.fragmentAt(2) instanceof SettingsFragment);
        assertEquals(0, pager.getCurrentItem());

        home.findViewById(R.id.bottomSettingsTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertFalse(home.findViewById(R.id.bottomSettingsTab).isEnabled());
        assertTrue(home.findViewById(R.id.bottomVaultTab).isEnabled());

        pauseBetweenTaps();
        home.findViewById(R.id.bottomVaultTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());

        // no identity yet: the vpim tab starts the vpim setup instead of its page
        pauseBetweenTaps();
        home.findViewById(R.id.bottomVpimTab).performClick();
        startedOf(home, StartupVpimActivity.class);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void anInviteCopiedAfterTheLauncherStartOpensHomesReceiveDialog() throws Exception {
        CaServer ca = new CaServer(folder.newFolder("ca"));
        System.setProperty(NetworkUtils.SERVER_HOST_PROPERTY, "127.0.0.1:" + ca.start(0));
        try {
            createVault();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                    startedOf(launcher, HomeActivity.class)).setup().get();
            waitFor(manager::isLoaded);
            Intent watcher = shadowOf(home).getNextStartedService();
            assertEquals(ClipboardWatcherService.class.getName(), watcher.getComponent().getClassName());
            ClipboardWatcherService service =
                    Robolectric.buildService(ClipboardWatcherService.class, watcher).create().get();

            // a contact shares an invite and the text is copied
            VpimShareHelper.INSTANCE.shareContact(home, "alice@mail.example", "from Alice", service.caApi);
            String text = startedWith(home, Intent.EXTRA_INTENT)
                    .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("", text));

            Robolectric.buildActivity(HomeActivity.class, startedWith(home, "extra_vpim_invite_data")).setup();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("alice@mail.example", ((TextView) dialog.findViewById(R.id.tvInviter)).getText().toString());
        } finally {
            System.clearProperty(NetworkUtils.SERVER_HOST_PROPERTY);
            ca.stop();
        }
    }
}
