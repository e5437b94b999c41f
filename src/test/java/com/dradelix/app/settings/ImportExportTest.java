package com.dradelix.app.settings;

import static com.dradelix.app.vault.database.VaultCalls.run;
import static com.dradelix.app.vault.database.VaultCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.dradelix.app.R;
import com.dradelix.app.global.storage.DatabaseLocations;
import com.dradelix.app.settings.data.SharedPrefsSettings;
import com.dradelix.app.vault.database.VaultDatabaseManager;
import com.dradelix.db.Database;
import com.dradelix.db.VpimEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/**
 * The password entries leave the vault as a KeePass file under a chosen password, and come in as
 * the JSON list the QR carries; the achievements list shows the first password as earned.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    private static final String KEY = "q1ZbPz0w3u+Yb9m7kS2XrA==";

    private final Context context = RuntimeEnvironment.getApplication();
    private final VaultDatabaseManager manager = VaultDatabaseManager.getInstance();

    @Before
    public void openVault() {
        String path = DatabaseLocations.getDatabasePath(context);
        run(r -> manager.createDatabaseAsync(path, KEY, r));
        run(r -> manager.open(context, path, KEY, r));
        run(r -> manager.addEntryAsync(manager.buildEntryFields("Mail", "https://mail.example", "ann",
                "pw1", "inbox", "work,", ""), r));
    }

    @After
    public void tearDown() {
        manager.reset();
    }

    private static Set<String> titles(Iterable<? extends VpimEntry> entries) {
        Set<String> titles = new TreeSet<>();
        for (VpimEntry entry : entries) {
            titles.add(entry.getTitle() + "/" + entry.getPassword());
        }
        return titles;
    }

    @Test
    public void theExportedFileOpensWithItsPassword() throws Exception {
        ExportPasswordActivity activity = Robolectric.buildActivity(ExportPasswordActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.passwordInput)).setText("s3cret");
        ((TextView) activity.findViewById(R.id.passwordAgainInput)).setText("s3cret");
        activity.findViewById(R.id.nextButton).performClick();
        String file = ((TextView) activity.findViewById(R.id.filePathText)).getText().toString()
                + ((TextView) activity.findViewById(R.id.fileNameInput)).getText() + ".kdbx";
        activity.findViewById(R.id.doneButton).performClick();

        ExportPasswordViewModel viewModel = ViewModelProviders.of(activity).get(ExportPasswordViewModel.class);
        waitFor(() -> viewModel.getState().getValue().getStep() == 3);
        Database exported = manager.readDatabase(context, file, "s3cret");
        assertEquals(titles(manager.getPasswordEntries()), titles(exported.getEntries()));
    }

    @Test
    public void aJsonListOfPasswordsIsImported() {
        new SharedPrefsSettings(context).setBackupIdVerified(true);
        String json = "{\"source\":\"Chrome\",\"entries\":[{\"title\":\"Shop\",\"url\":\"https://shop.example\","
                + "\"username\":\"cy\",\"password\":\"pw2\"},{\"title\":\"\",\"url\":\"https://bank.example\","
                + "\"username\":\"dd\",\"password\":\"pw3\"}]}";
        ImportPasswordActivity activity = Robolectric.buildActivity(ImportPasswordActivity.class,
                ImportPasswordActivity.Companion.createIntent(context, json, "")).setup().get();

        waitFor(() -> "2".contentEquals(((TextView) activity.findViewById(R.id.tvReportCount)).getText()));
        Set<String> expected = new TreeSet<>();
        expected.add("Mail/pw1");
        expected.add("Shop/pw2");
        expected.add("https://bank.example/pw3");
        assertEquals(expected, titles(manager.getPasswordEntries()));
    }

    @Test
    public void theAchievementsListShowsItsRowsAndTheEarnedOneOpensItsDetail() {
        AchievementsActivity activity = Robolectric.buildActivity(AchievementsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.achievementsRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == AchievementData.AchievementRegistry.INSTANCE.getAchievements().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals(context.getString(R.string.achievement_first_password_title),
                ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals(context.getString(R.string.achievement_ten_passwords_title),
                ((TextView) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.title)).getText().toString());

        first.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        AchievementDetailActivity screen = Robolectric.buildActivity(AchievementDetailActivity.class, detail).setup().get();
        assertEquals(context.getString(R.string.achievement_first_password_title),
                ((TextView) screen.findViewById(R.id.achievementTitle)).getText().toString());
    }
}
