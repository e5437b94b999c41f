package com.dradelix.app.vault;

import static com.dradelix.app.vault.database.VaultCalls.run;
import static com.dradelix.app.vault.database.VaultCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dradelix.app.global.KeePassFieldsKt;
import com.dradelix.app.global.storage.DatabaseLocations;
import com.dradelix.app.settings.data.SharedPrefsSettings;
import com.dradelix.app.vault.database.VaultDatabaseManager;
import com.dradelix.app.vault.password.viewmodel.PwdDetailsViewModel;
import com.dradelix.db.VpimEntry;
import com.dradelix.otp.AuthInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The vault screens through their view models, on a real vault file: search, the detail of an
 * edited entry with a one-time code attached, and a tag rename.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultScreensTest {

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
        run(r -> manager.addEntryAsync(manager.buildEntryFields("Bank", "", "bob", "pw2", "",
                "work,money,", ""), r));
    }

    @After
    public void tearDown() {
        manager.reset();
    }

    private VpimEntry entry(String title) {
        for (VpimEntry entry : manager.getPasswordEntries()) {
            if (entry.getTitle().equals(title)) {
                return entry;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    @Test
    public void searchFindsByUserNameAndOffersTheKeywordAsANewPassword() {
        VaultViewModel viewModel = new VaultViewModel(context, new SharedPrefsSettings(context));
        viewModel.enterSearchMode();

        viewModel.search("bob");
        waitFor(() -> !viewModel.getViewState().getValue().getSearchResultData().isEmpty());
        List<VpimEntry> found = viewModel.getViewState().getValue().getSearchResultData();
        assertEquals(1, found.size());
        assertEquals("Bank", found.get(0).getTitle());

        viewModel.search("shop");
        waitFor(() -> {
            List<VpimEntry> list = viewModel.getViewState().getValue().getSearchResultData();
            return list.size() == 1 && list.get(0).getTitle().equals("shop");
        });
        VpimEntry addRow = viewModel.getViewState().getValue().getSearchResultData().get(0);
        assertEquals("FakeTypeAddPassword", KeePassFieldsKt.getEType(addRow));
    }

    @Test
    public void anEditedEntryShowsInTheDetailAndAScannedCodeIsStoredWithIt() throws Exception {
        VpimEntry mail = entry("Mail");
        run(r -> manager.updateEntryWithCallback(mail, manager.buildEntryFields("Mail2",
                "https://mail.example", "ann", "pw9", "inbox", "work,", ""), r));

        PwdDetailsViewModel viewModel = new PwdDetailsViewModel(context);
        String uuid = entry("Mail2").getUUID().toString();
        viewModel.loadEntry(-1, uuid);
        waitFor(() -> "Mail2".equals(viewModel.requireViewState().getCardState().getTitle()));
        assertEquals("pw9", viewModel.requireViewState().getCardState().getPassword());

        AuthInfo code = AuthInfo.parse("otpauth://totp/Mail:ann?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&issuer=Mail");
        final boolean[] saved = {false};
        viewModel.getEvents().observeForever(event -> {
            if (event == PwdDetailsViewModel.PwdDetailsEvent.OtpSaved.INSTANCE) {
                saved[0] = true;
            }
        });
        viewModel.handleAuthInfo(code);
        waitFor(() -> saved[0]);
        assertEquals(code.toOtpString(), KeePassFieldsKt.getOtpString(entry("Mail2")));
        assertEquals("pw9", entry("Mail2").getPassword());
    }

    @Test
    public void renamingATagMovesEveryEntryUnderTheNewName() {
        run(r -> manager.editTag("", Collections.emptyList(), "work", "job", r));

        assertEquals("job,", manager.getEntryTags(entry("Mail")));
        assertTrue(manager.getEntryTags(entry("Bank")).contains("job,"));
        assertTrue(manager.getEntryTags(entry("Bank")).contains("money,"));
        assertTrue(!manager.getEntryTags(entry("Bank")).contains("work"));
    }
}
