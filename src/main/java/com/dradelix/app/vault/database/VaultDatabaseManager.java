/*
 * Holds one process-wide vault database and runs its load, create, save, entry and tag operations,
 * mostly off the main thread through RxJava. Each async operation builds an Observable whose body
 * runs on the io scheduler; searches with a ListCallback run on a private single-thread executor
 * instead. That body calls a worker, usually synchronized on this instance, which edits the
 * in-memory Database and writes the whole file through saveDatabase. The result comes back on the
 * main thread through a ResultCallback, and on success most operations also post a
 * DataChangedEvent. Shared state is the loaded Database, its path, a load-state code and six
 * per-type entry caches that getAllEntryLists rebuilds from the database. Creation, import and the
 * tag methods need open to have completed first, while the copy and add-to-database methods work
 * on any Database and path they are given.
 */
package com.dradelix.app.vault.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.ArrayMap;

import com.dradelix.db.Database;
import com.dradelix.db.EntryV4;
import com.dradelix.db.Group;
import com.dradelix.db.LocalDatabase;
import com.dradelix.db.RootGroup;
import com.dradelix.db.VpimEntry;
import com.dradelix.db.DatabaseFormats;
import com.dradelix.db.load.DatabaseReader;
import com.dradelix.db.save.DatabaseWriter;
import com.dradelix.app.R;
import com.dradelix.app.global.storage.DatabaseLocations;
import com.dradelix.util.CommaListEditor;
import com.dradelix.util.FileUtils2;
import com.dradelix.db.InvalidDBException;
import com.dradelix.db.InvalidKeyFileException;
import com.dradelix.db.InvalidPasswordException;
import com.dradelix.db.PwDbOutputException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages the vault database: loading, creating and saving it, and the entry and tag operations on it.
 */

public class VaultDatabaseManager {

    private static final String TAG = "a";

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, when getInstance first
     * touches this class, with no explicit locking.
     */
    private static class SingletonHolder {
        private static final VaultDatabaseManager INSTANCE = new VaultDatabaseManager();
    }

    /**
     * Empty marker posted on the default EventBus after the loaded data changes, so subscribers
     * can reread the entry getters.
     */
    public static class DataChangedEvent {
    }

    /**
     * Returns the single shared instance; every caller sees the same database, path, state and
     * caches.
     */
    public static VaultDatabaseManager getInstance() {
        return VaultDatabaseManager.SingletonHolder.INSTANCE;
    }

    /**
     * The loaded vault. It is set on the main thread when a load delivers its result, and every
     * worker that writes back to databasePath reads it.
     */
    private Database database;

    /**
     * Path that saves of the loaded database write to. open sets it before the load starts; a
     * failed load, invalid input to open and reset clear it to "".
     */
    private String databasePath = "";

    /**
     * True when the loaded database reports that it is not writable with the master key it was
     * opened with; it is set in handleLoaded and cleared by reset.
     */
    private boolean readOnly = false;

    /**
     * Active entries whose EType is "Password". getAllEntryLists replaces it with a new list, and
     * the search and tag methods walk this list.
     */
    private List<VpimEntry> passwordEntries = new ArrayList<>();

    /**
     * Active entries whose EType is "VPIM", rebuilt with the other caches by getAllEntryLists.
     */
    private List<VpimEntry> vpimEntries = new ArrayList<>();

    /**
     * Active entries whose EType is "DSK", rebuilt with the other caches by getAllEntryLists.
     */
    private List<VpimEntry> dskEntries = new ArrayList<>();

    /**
     * Active entries whose EType is "VpimRecordAesKey", rebuilt with the other caches by
     * getAllEntryLists.
     */
    private List<VpimEntry> vpimAesKeyEntries = new ArrayList<>();

    /**
     * Active entries whose EType is "ASK", rebuilt with the other caches by getAllEntryLists.
     */
    private List<VpimEntry> askEntries = new ArrayList<>();

    /**
     * Active entries whose EType is "EditionGroup", rebuilt with the other caches by
     * getAllEntryLists.
     */
    private List<VpimEntry> editionGroupEntries = new ArrayList<>();

    /**
     * Load state: 0 at start and after reset, 1 while open's background load runs, 2 after it
     * completes, and 3 after invalid input to open or a failed load. isReady requires 2.
     */
    private int state = 0;

    /**
     * One worker thread, so searches started through searchEntriesWithCallback run one at a time,
     * in the order they were started.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Returns a fresh EntryV4 that is not attached to any database or group; createEntryFromMap
     * instead builds its entries under the root group.
     */
    public static EntryV4 newEntry() {
        return new EntryV4();
    }

    private VaultDatabaseManager() {

    }

    /*========================== Public Interfaces ==============================*/
    public boolean isLoaded() {
        // True only after a completed load that left a LocalDatabase and a non-blank path, the
        // same test entry creation and import use.
        return isReady();
    }

    /**
     * Returns the live cached list, not a copy. A later refresh replaces the field with a new
     * list, so a reference taken earlier keeps the old contents.
     */
    public List<VpimEntry> getPasswordEntries() {
        return passwordEntries;
    }

    public List<VpimEntry> getVpimEntries() {
        return vpimEntries;
    }

    public List<VpimEntry> getDskEntries() {
        return dskEntries;
    }

    public List<VpimEntry> getVpimAesKeyEntries() {
        return vpimAesKeyEntries;
    }

    public List<VpimEntry> getAskEntries() {
        return askEntries;
    }

    public List<VpimEntry> getEditionGroupEntries() {
        return editionGroupEntries;
    }

    /**
     * Each async operation here ends by calling onError or onComplete on the main thread; open's
     * input checks call onError directly on the caller's thread. Error code 0 stands for bad input
     * or any failure, and -1 for an open started while a load is still running.
     */
    public interface ResultCallback {
        void onError(int errorCode);

        void onComplete();
    }

    /**
     * A callback that wants the id of the entry it added (PasswordEditActivity.SaveCallback).
     */
    public interface IdResultCallback extends ResultCallback {
        void onSuccessWithId(String uuid);
    }

    /**
     * Receives search results on the main thread; an empty list is also what a failed search
     * delivers.
     */
    public interface ListCallback {
        void finish(List<VpimEntry> list);
    }

    /**
     * No-op ResultCallback, so callers override only the methods they need.
     */
    public static class ResultCallbackAdapter implements ResultCallback {

        @Override
        public void onError(int errorCode) {
        }

        @Override
        public void onComplete() {
        }

        public void onProgress(int progress) {
        }
    }

    /**
     * Observer with empty methods. Each pipeline here subclasses it anonymously and overrides only
     * the events it handles; the private constructor still allows this because those subclasses
     * are nested in the same top-level class.
     */
    static class SimpleSubscriber<T> implements Observer<T> {

        private SimpleSubscriber() {
        }

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(T t) {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    }

    /**
     * Returns state, database, path and the read-only flag to their starting values. The cached
     * entry lists keep their contents until the next refresh.
     */
    public void reset() {
        state = 0;
        database = null;
        databasePath = "";
        readOnly = false;
    }

    /**
     * Validates the input, claims the loading state and starts the background load; the outcome
     * reaches callback on the main thread.
     */
    public void open(Context context, final String filePath, final String masterKey,
                     final ResultCallback callback) {

        // A null context or a blank path or key fails at once with code 0 and clears any loaded
        // database, so isLoaded turns false.
        if (context == null || !isNotBlank(filePath) || !isNotBlank(masterKey)) {
            state = 3;
            database = null;
            databasePath = "";
            readOnly = false;

            if (callback != null) callback.onError(0);
            return;
        }

        // A second open while a load is running fails with -1 and leaves both the running load and
        // its state untouched.
        if (state == 1) {
            Timber.d("Reentry Loading");
            if (callback != null) callback.onError(-1);
            return;
        }

        // State and path are set before the background work starts, so a concurrent open sees 1
        // and the later isReady check uses this path.
        state = 1;
        databasePath = filePath;
        // Key rounds are read from preferences here, on the caller's thread, because the
        // background worker receives no Context.
        long keyRounds = getKeyRounds(context.getApplicationContext());

        openDatabaseAsync(filePath, masterKey, keyRounds, callback);
    }

    public boolean hasDatabaseFile(Context context) {
        // Checks the default location from DatabaseLocations, which need not be the path the
        // current database was opened from.
        String file = DatabaseLocations.getDatabasePath(context);
        return FileUtils2.exists(file);
    }

    /**
     * This finder and the ones below all delegate to findEntriesByType. Each returns a new list of
     * active entries whose EType equals its name, and an empty list for a null or non-local
     * database.
     */
    public List<VpimEntry> findPasswordEntries(Database database) {
        return findEntriesByType(database, "Password");
    }

    public List<VpimEntry> findVpimEntries(Database database) {
        return findEntriesByType(database, "VPIM");
    }

    public List<VpimEntry> findDskEntries(Database database) {
        return findEntriesByType(database, "DSK");
    }

    public List<VpimEntry> findVpimAesKeyEntries(Database database) {
        return findEntriesByType(database, "VpimRecordAesKey");
    }

    public List<VpimEntry> findAskEntries(Database database) {
        return findEntriesByType(database, "ASK");
    }

    public List<VpimEntry> findEditionGroupEntries(Database database) {
        return findEntriesByType(database, "EditionGroup");
    }

    public List<VpimEntry> findContactEntries(Database database) {
        return findEntriesByType(database, "Contact");
    }

    public List<VpimEntry> findVpimRecordEntries(Database database) {
        return findEntriesByType(database, "VpimRecord");
    }

    public List<VpimEntry> findAchievementsEntries(Database database) {
        return findEntriesByType(database, "Achievements");
    }

    public List<VpimEntry> findDestroyMnemonicEntries(Database database) {
        return findEntriesByType(database, "DestroyMnemonic");
    }

    public List<VpimEntry> findVersionEntries(Database database) {
        return findEntriesByType(database, "Version");
    }

    public List<VpimEntry> findStartupVpimVersionEntries(Database database) {
        return findEntriesByType(database, "StartupVpimVersion");
    }

    /**
     * Treats position as a hint into the password cache. When it is in range and the entry there
     * has the id, the scan is skipped; otherwise the list is searched in order. Position 0 never
     * takes the shortcut, but the scan checks that entry first anyway. Returns null for a null id
     * or when no entry matches.
     */
    @Nullable
    public VpimEntry findEntry(int position, UUID id) {
        if (id == null) {
            return null;
        }

        if (position > 0 && position < getPasswordEntries().size()) {
            VpimEntry entry = getPasswordEntries().get(position);
            if (entry.getUUID().equals(id)) {
                return entry;
            }
        }

        for (VpimEntry entry : getPasswordEntries()) {
            if (entry.getUUID().equals(id)) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Runs findEntry on the io scheduler and delivers on the main thread. The RxJava 2 emitter
     * rejects a null onNext value, so an id that is not found reaches the subscriber as an error
     * rather than as an item.
     */
    public Observable<VpimEntry> findEntryAsync(int position, UUID id) {
        return Observable.<VpimEntry>create(emitter -> findEntryOnSubscribe(position, id, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void findEntryOnSubscribe(int position, UUID id, ObservableEmitter<VpimEntry> emitter)
            throws Exception {
        try {
            emitter.onNext(findEntry(position, id));
        } catch (Exception e) {
            emitter.onError(e);
        }
        // After onError the emitter is disposed, so this onComplete only reaches the subscriber
        // when onNext succeeded.
        emitter.onComplete();
    }

    /**
     * Emits the password entries whose URL contains keywords, ignoring case. A null keywords
     * throws inside the filter and ends in onError.
     */
    public Observable<List<VpimEntry>> searchEntriesAsync(String keywords) {

        return Observable.<List<VpimEntry>>create(emitter -> emitSearchResults(keywords, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void emitSearchResults(String keywords, ObservableEmitter<List<VpimEntry>> emitter)
            throws Exception {
        try {
            emitter.onNext(filterEntries(keywords));
        } catch (Exception e) {
            emitter.onError(e);
        }

        emitter.onComplete();
    }

    @NotNull
    private List<VpimEntry> filterEntries(String keywords) {

        // Only the URL is searched here; matchEntries also looks at title, username and tags.
        List<VpimEntry> found = new ArrayList<>();

        for (VpimEntry entry : getPasswordEntries()) {
            if (urlContains(entry, keywords)) {
                found.add(entry);
            }
        }

        return found;
    }

    /**
     * Creates and writes a new, empty database at filePath in the background. It neither opens the
     * database nor changes the loaded state, and it posts no DataChangedEvent.
     */
    public void createDatabaseAsync(final String filePath,
                                    final String masterKey, final ResultCallback callback) {
        createDatabaseInBackground(filePath, masterKey, callback);
    }

    /**
     * Reads and decrypts a database synchronously on the caller's thread with the same key-round
     * retry that open uses, leaving the loaded state and caches alone. try-with-resources closes
     * the file stream even when parsing throws.
     */
    public Database readDatabase(Context context, final String filePath, final String masterKey)
            throws IOException, InvalidDBException {
        long keyRounds = getKeyRounds(context.getApplicationContext());
        try (InputStream is = new FileInputStream(filePath)) {
            return parseDatabase(is, masterKey, null, keyRounds);
        }
    }

    /**
     * Synchronous add on the caller's thread. When the database is not ready, createEntryFromMap
     * adds nothing and returns null; this method does not check that and still refreshes the
     * caches.
     */
    public void addEntry(ArrayMap<String, String> entryFields)
            throws IOException, PwDbOutputException {
        createEntryFromMap(entryFields);
        getAllEntryLists(database);
    }

    /**
     * An entry sits in at most one typed cache, chosen by its EType, but it is removed from all
     * six, so the caller does not need to know which one holds it.
     */
    private void removeFromLists(VpimEntry vpimEntry) {
        getPasswordEntries().remove(vpimEntry);
        getVpimEntries().remove(vpimEntry);
        getDskEntries().remove(vpimEntry);
        getVpimAesKeyEntries().remove(vpimEntry);
        getAskEntries().remove(vpimEntry);
        getEditionGroupEntries().remove(vpimEntry);
    }

    /**
     * Adds in the background; an IdResultCallback also receives the new entry's id.
     */
    public void addEntryAsync(ArrayMap<String, String> entryFields, ResultCallback callback) {
        addEntryInBackground(entryFields, callback);
    }

    /**
     * Appends the active entries of database to the loaded vault in the background; see
     * importEntries.
     */
    public void importDatabaseAsync(Database database, ResultCallback callback) {
        importDatabaseInBackground(database, callback);
    }

    /**
     * With recovery set, only the password is replaced and every other field stays as it was;
     * otherwise every field from the map is applied. Either way the entry is time-stamped and the
     * whole database is saved on the caller's thread.
     */
    public void updateEntry(VpimEntry entry, ArrayMap<String, String> entryFields, boolean recovery)
            throws IOException, PwDbOutputException {
        if (recovery) {
            entry.setPassword(entryFields.get("Password"), database);
        } else {
            applyEntryFields(entry, entryFields);
        }
        markModifiedAndSave(entry);
    }

    /**
     * Sets the five base fields from the map even when a key is missing, so an absent key passes
     * null to its setter. For an EntryV4 the extra fields get defaults: a null LinkedApp or OTP
     * becomes "", a null EType "Password" and a null ESubType "Default".
     */
    private void applyEntryFields(VpimEntry entry, ArrayMap<String, String> entryFields) {
        String s = null;

        entry.setTitle(entryFields.get("Title"), database);
        entry.setUrl(entryFields.get("URL"), database);
        entry.setUsername(entryFields.get("UserName"), database);
        entry.setPassword(entryFields.get("Password"), database);
        entry.setNotes(entryFields.get("Notes"), database);

        if (entry instanceof EntryV4) {
            EntryV4 v4 = (EntryV4) entry;
            // Tags pass through normalizeTags, as on creation, so edited and new entries store the
            // same tag format.
            v4.setStringField("ETags", normalizeTags(entryFields.get("ETags")), false);
            s = entryFields.get("LinkedApp");
            v4.setStringField("LinkedApp", s != null ? s : "", false);
            s = entryFields.get("OTP");
            v4.setStringField("OTP", s != null ? s : "", false);
            s = entryFields.get("EType");
            v4.setStringField("EType", s != null ? s : "Password", false);
            s = entryFields.get("ESubType");
            v4.setStringField("ESubType", s != null ? s : "Default", false);
        }
    }

    /**
     * Update without a callback; a failure is only logged.
     */
    public void updateEntryAsync(VpimEntry entry, ArrayMap<String, String> entryFields) {
        updateEntryInBackground(entry, entryFields, null);
    }

    /**
     * Same background update, reporting the outcome to callback on the main thread.
     */
    public void updateEntryWithCallback(VpimEntry entry, ArrayMap<String, String> entryFields,
                                        ResultCallback callback) {
        updateEntryInBackground(entry, entryFields, callback);
    }

    /**
     * Removes the entries, saves once and posts a DataChangedEvent, all on the caller's thread.
     */
    public void deleteEntries(@NotNull Set<VpimEntry> selectedPasswordEntries)
            throws IOException, PwDbOutputException {
        removeEntries(selectedPasswordEntries);
        postDataChanged();
    }

    /**
     * Deletes in the background without a callback; a failure puts the entry back in memory and is
     * logged.
     */
    public void deleteEntryAsync(VpimEntry vpimEntry) {
        deleteEntryInBackground(vpimEntry, null);
    }

    public void deleteEntryWithCallback(VpimEntry vpimEntry, ResultCallback callback) {
        deleteEntryInBackground(vpimEntry, callback);
    }

    /**
     * Runs matchEntries on the private single-thread executor and hands the result to callback on
     * the main thread. On any error the callback gets an empty list, the same as no match.
     */
    public void searchEntriesWithCallback(String keywords, ListCallback callback) {
        Observable.<List<VpimEntry>>create(e -> emitMatchingEntries(keywords, e))
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<VpimEntry>>() {
                    @Override
                    public void onNext(List<VpimEntry> list) {
                        notifyFinished(list);
                    }

                    public void notifyFinished(List<VpimEntry> list) {
                        if (callback != null) {
                            callback.finish(list);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.finish(new ArrayList<>());
                        }

                        e.printStackTrace();
                    }
                });
    }

    private void emitMatchingEntries(String keywords, ObservableEmitter<List<VpimEntry>> e)
            throws Exception {
        try {
            // onNext runs before the onComplete below; an exception from matchEntries skips it and
            // becomes onError instead.
            e.onNext(matchEntries(keywords));
        } catch (Exception ex) {
            e.onError(ex);
        }

        e.onComplete();
    }

    /**
     * Requires a completed load (state 2) of a LocalDatabase with a non-blank path.
     * createEntryFromMap and importEntries check this before changing anything.
     */
    private boolean isReady() {
        return state == 2
                && database != null
                && database instanceof LocalDatabase
                && isNotBlank(databasePath);
    }

    /**
     * Copies the non-hidden entries of source into a new list, in the order getEntries returns
     * them. A null source gives an empty list.
     */
    private List<VpimEntry> getActiveEntries(Database source) {
        List<VpimEntry> results = new ArrayList<>();

        if (source != null) {
            for (VpimEntry pe : source.getEntries()) {
                if (!pe.isHidden()) {
                    results.add(pe);
                }
            }

        }

        return results;
    }

    /**
     * Parses the file and rebuilds the caches on the io scheduler. On the main thread onNext then
     * stores the database and onComplete marks the load finished.
     */
    private void openDatabaseAsync(final String filePath, final String masterKey,
                                   final long keyRounds, final ResultCallback callback) {

        Observable.<Database>create(emitter -> openDatabaseOnSubscribe(filePath, masterKey, keyRounds, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Database>() {
                    @Override
                    public void onNext(Database database) {
                        handleLoaded(database);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load clears the database and path and sets state 3, so isLoaded
                        // turns false and a new open is allowed.
                        state = 3;
                        database = null;
                        databasePath = "";
                        if (callback != null) {
                            callback.onError(0);
                        }

                        Timber.d("Load Db Failed: %s", e.getMessage());
                        e.printStackTrace();
                    }

                    // readOnly is computed from the same master key that was used to parse the
                    // file.
                    public void handleLoaded(Database data) {
                        database = data;
                        if (database != null) {
                            readOnly = !database.isWritable(masterKey);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // This runs only after a successful onNext, because onError disposes the
                        // emitter and its later onComplete is dropped. State 2 is set here, after
                        // database was stored.
                        state = 2;

                        Timber.d("Load Db Success: %s", passwordEntries.size());

                        if (callback != null) {
                            callback.onComplete();
                        }

                        // Posted after the callback, so the opener runs its own completion code
                        // before subscribers refresh.
                        postDataChanged();
                    }

                });

    }

    /**
     * Runs on the io thread. The caches are rebuilt here, before the main thread stores the new
     * database, so for a short time the getters show the new vault while database still holds the
     * old one.
     */
    private void openDatabaseOnSubscribe(String filePath, String masterKey,
                                         long keyRounds, ObservableEmitter<Database> e)
            throws Exception {
        try {
            Database data;
            try (InputStream is = new FileInputStream(filePath)) {
                data = parseDatabase(is, masterKey, null, keyRounds);
            }

            // A null parse result empties all caches, and its null onNext then turns into an
            // error.
            getAllEntryLists(data);

            e.onNext(data);
        } catch (Exception ex) {
            e.onError(ex);
        }

        e.onComplete();
    }

    /**
     * Rebuilds all six caches from data. Each finder returns a new list, so a null or non-local
     * data empties every cache.
     */
    private void getAllEntryLists(Database data) {
        passwordEntries = findPasswordEntries(data);
        vpimEntries = findVpimEntries(data);
        dskEntries = findDskEntries(data);
        vpimAesKeyEntries = findVpimAesKeyEntries(data);
        askEntries = findAskEntries(data);
        editionGroupEntries = findEditionGroupEntries(data);
    }

    /**
     * Reports the outcome only to callback; no DataChangedEvent is posted, since the loaded vault
     * is unchanged.
     */
    private void createDatabaseInBackground(String filePath, String masterKey, ResultCallback callback) {

        Observable.<Boolean>create(emitter -> createDatabaseOnSubscribe(filePath, masterKey, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        handleResult(aBoolean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(0);
                        }

                        Timber.d("Create Db Failed: %s", e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        Timber.d("Create Db Success");

                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    public void handleResult(Boolean data) {

                    }

                });

    }

    /**
     * createDatabase throws on a blank path or key, and that exception becomes onError with code
     * 0.
     */
    private void createDatabaseOnSubscribe(String filePath, String masterKey, ObservableEmitter<Boolean> e)
            throws Exception {
        try {
            createDatabase(filePath, masterKey);
            e.onNext(true);
        } catch (Exception ex) {
            e.onError(ex);
        }

        e.onComplete();
    }

    /**
     * The first attempt always uses 0 key rounds. Only a InvalidPasswordException from that attempt leads to a second
     * try with the configured rounds. If the second try fails in any way, the first InvalidPasswordException is
     * rethrown, so callers see the original error. Any other exception from the first attempt
     * propagates directly.
     */
    private Database parseDatabase(InputStream is, String masterKey, InputStream expectEmptyKeyFile,
                                   long keyRounds) throws IOException, InvalidDBException {
        Database database;
        // Marked for the whole file, so the retry reads it again from the first byte
        InputStream stream = new BufferedInputStream(is);
        stream.mark(Integer.MAX_VALUE);
        try {
            database = detectAndParseDatabase(stream, masterKey, expectEmptyKeyFile, 0L);
        } catch (InvalidPasswordException e1) {
            try {
                // Rewinds to the mark set above, so the second parse starts again at the first
                // byte. A failing reset is caught with the second attempt's errors and also leads
                // to rethrowing e1.
                stream.reset();
                database = detectAndParseDatabase(stream, masterKey, expectEmptyKeyFile, keyRounds);
            } catch (Exception e2) {
                throw e1;
            }
        }

        return database;
    }

    private Database detectAndParseDatabase(InputStream is, String masterKey, InputStream expectEmptyKeyFile, long keyRounds)
        throws IOException, InvalidDBException {
        // A second buffer layer gives this method its own mark, independent of the one
        // parseDatabase holds on the outer stream.
        BufferedInputStream bufStream = new BufferedInputStream(is);
        if (!bufStream.markSupported()) {
            throw new IOException("Input stream does not support mark.");
        }

        // getReader inspects the start of the stream to pick a format reader, and reset rewinds to
        // this mark so openDatabase parses from the first byte again. The read limit of 10 is what
        // the mark promises to keep.
        bufStream.mark(10);
        DatabaseReader reader = DatabaseFormats.getReader(bufStream);
        bufStream.reset();

        Database database = reader.openDatabase(bufStream, masterKey, expectEmptyKeyFile, keyRounds);
        // Only a non-null result has its root group loaded before it is returned.
        if(database != null) {
            database.loadGroup(database.getRootGroup());
        }
        return database;
    }

    /**
     * Builds an empty LocalDatabase protected by masterKey, with no key file, and writes it at
     * databasePath. The object is dropped afterwards, so the new file has to be opened with open
     * before use.
     */
    public void createDatabase(String databasePath, String masterKey)
            throws IOException, InvalidKeyFileException, PwDbOutputException {
        if (!isNotBlank(databasePath) || !isNotBlank(masterKey)) {
            throw new IOException("Invalid parameter");
        }

        Database mSaveDb = new LocalDatabase();
        mSaveDb.setPath(databasePath);
        mSaveDb.setMasterKey(masterKey, null);
        saveDatabase(mSaveDb, databasePath);
    }

    /**
     * Writes db to databasePath plus ".tmp", syncs it and renames it over the target. The rename
     * runs only after the writer and the stream finished without error; a failed write closes the
     * stream and rethrows first. Because it is synchronized on this instance, it never overlaps
     * another save or any synchronized worker here.
     */
    private synchronized void saveDatabase(Database db, String databasePath)
            throws IOException, PwDbOutputException {

        String tmpFilename = databasePath + ".tmp";

        FileUtils2.prepareTempFile(tmpFilename);
        FileUtils2.prepareTargetFile(databasePath);

        FileOutputStream fos = new FileOutputStream(tmpFilename);
        // A null writer means no writer exists for this database; the stream is closed before the
        // exception.
        DatabaseWriter dw = DatabaseFormats.getWriter(db);
        if (dw != null) {
            try {
                dw.output(fos);
            } catch (Exception e) {
                fos.close();
                throw e;
            }
        } else {
            fos.close();
            throw new IOException("Invalid database");
        }

        // Force data to disk before continuing
        try {
            // sync pushes the written bytes to the storage device before the rename gives the file
            // its real name; a failed sync is tolerated and the save goes on.
            fos.getFD().sync();
        } catch (SyncFailedException e) {
            // Ignore if we can't sync.
        }

        fos.close();

        File tmpFile = new File(tmpFilename);
        File dbFile = new File(databasePath);

        // File.renameTo reports failure by returning false rather than throwing, so the false is
        // turned into an IOException here.
        boolean status = tmpFile.renameTo(dbFile);
        if (!status) {
            throw new IOException("Failed to store mDatabase.");
        }

    }

    /**
     * Reads a long preference whose key is a string resource, falling back to an integer resource
     * when it is unset; the initial 0 is always overwritten.
     */
    private long getKeyRounds(Context context) {
        long keyRounds = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        keyRounds = prefs.getLong(context.getString(R.string.roundsFix_key),
                context.getResources().getInteger(R.integer.roundsFix_default));

        return keyRounds;
    }

    /**
     * Null, "" and whitespace-only strings such as "  " all count as blank.
     */
    private boolean isNotBlank(String target) {
        return target != null && target.trim().length() != 0;
    }

    /**
     * Posts a DataChangedEvent without changing anything, for callers that changed data by other
     * paths.
     */
    public void notifyDataChanged() {
        postDataChanged();
    }

    private void postDataChanged() {
        EventBus.getDefault().post(new DataChangedEvent());
    }

    /**
     * A null entry or no loaded database fails at once with code 0 on the caller's thread, before
     * any background work.
     */
    private void deleteEntryInBackground(VpimEntry vpimEntry, ResultCallback callback) {
        if (vpimEntry == null || database == null) {
            if (callback != null) {
                callback.onError(0);
            }
            return;
        }

        // The group is captured before the delete so that onError can put the entry back into the
        // same group through undoDeleteEntry.
        final Group group = vpimEntry.getGroup();
        Observable.<Boolean>create(emitter -> deleteEntryOnSubscribe(vpimEntry, group, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        handleResult(aBoolean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure of the delete, its save or the cache removal restores the
                        // entry in the in-memory database.
                        database.undoDeleteEntry(vpimEntry, group);
                        if (callback != null) {
                            callback.onError(0);
                        }

                        Timber.d("Delete Entry Failed: %s", e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // Logs the entry count of the loaded database after the removal.
                        Timber.d("Delete Entry Success: %s", database.getEntries().size());

                        if (callback != null) {
                            callback.onComplete();
                        }

                        postDataChanged();
                    }

                    public void handleResult(Boolean data) {

                    }

                });

    }

    private void deleteEntryOnSubscribe(VpimEntry vpimEntry, Group group, ObservableEmitter<Boolean> e)
            throws Exception {
        try {
            // Locking this instance makes the delete, the save and the cache removal one step with
            // respect to every synchronized method here.
            synchronized (this) {
                removeEntryAndSave(vpimEntry, group);
                // When removeEntryAndSave deleted nothing (an entry that is not EntryV4, has no
                // group, or a database that is not local), no save happens, yet the entry still
                // leaves the caches and the operation completes.
                removeFromLists(vpimEntry);
            }
            e.onNext(true);
        } catch (Exception ex) {
            e.onError(ex);
        }

        e.onComplete();
    }

    private void removeEntryAndSave(VpimEntry vpimEntry, Group groupOfEntry)
            throws IOException, PwDbOutputException {
        boolean modified = false;

        // Only an EntryV4 with a group, in a LocalDatabase, is deleted, and only then is the file
        // written.
        if (groupOfEntry != null && vpimEntry != null) {
            if (database != null && database instanceof LocalDatabase) {
                if (vpimEntry instanceof EntryV4) {
                    database.deleteEntry(vpimEntry);
                    modified = true;
                }
            }
        }

        if (modified) {
            saveDatabase(database, databasePath);
        }
    }

    /**
     * Null or empty input returns without saving. Entries without a group are skipped; the others
     * are deleted and dropped from the caches, and the file is written once after the loop if any
     * was deleted. Example: of three selected entries, one without a group, two are deleted and
     * one save runs.
     */
    private synchronized void removeEntries(Collection<VpimEntry> selectedPasswordEntries)
            throws IOException, PwDbOutputException {

        if (selectedPasswordEntries == null || selectedPasswordEntries.isEmpty()) {
            return;
        }

        boolean modified = false;
        for (VpimEntry entry : selectedPasswordEntries) {
            if (entry.getGroup() != null) {
                if (database != null && database instanceof LocalDatabase) {
                    database.deleteEntry(entry);
                    removeFromLists(entry);
                    modified = true;
                }
            }
        }

        if (modified) {
            saveDatabase(database, databasePath);
        }
    }

    /*==================== Save/Load Entries ====================*/

    private void addEntryInBackground(final ArrayMap<String, String> entryFields,
                                      final ResultCallback callback) {

        // Carries the new entry's id from the background work to onComplete. When the database
        // is not ready, createEntryFromMap adds nothing and the add ends in onError.
        final AtomicReference<String> entryIdWrapper = new AtomicReference<>();

        // The worker fills entryIdWrapper on the io thread, and onComplete reads it on the main
        // thread after that work ended.
        Observable.<Boolean>create(emitter -> addEntryOnSubscribe(entryIdWrapper, entryFields, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        handleResult(aBoolean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(0);
                        }

                        Timber.d("Add Entry Failed: %s", e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        try {
                            // getEntries throws here when no database is loaded; the try keeps
                            // that from reaching the callback code below.
                            Timber.d("Add Entry Success: %s", database.getEntries().size());
                        } catch (Exception e) {
                            io.sentry.Sentry.capture(e);
                        }

                        // An exception from a callback is captured and reported instead of
                        // escaping onComplete, but it also skips postDataChanged.
                        try {
                            if (callback != null) {
                                // An IdResultCallback receives onSuccessWithId instead of onComplete,
                                // never both.
                                if (callback instanceof IdResultCallback) {
                                    ((IdResultCallback) callback).onSuccessWithId(entryIdWrapper.get());
                                } else {
                                    callback.onComplete();
                                }
                            }

                            postDataChanged();
                        } catch (Exception e) {
                            io.sentry.Sentry.capture(e);
                        }
                    }

                    public void handleResult(Boolean data) {

                    }

                });

    }

    private void addEntryOnSubscribe(AtomicReference<String> entryIdWrapper, ArrayMap<String, String> entryFields,
                                     ObservableEmitter<Boolean> e) throws Exception {
        try {
            // A null id means createEntryFromMap found no ready database; turning that into an
            // IOException makes the add end in onError with code 0.
            String id = createEntryFromMap(entryFields);
            if (id == null) {
                throw new IOException("Database not ready");
            }
            entryIdWrapper.set(id);
            // The caches are refreshed so the new entry appears in its typed list before
            // subscribers hear of the change.
            getAllEntryLists(database);
            e.onNext(true);
        } catch (Exception ex) {
            e.onError(ex);
        }

        e.onComplete();
    }

    /**
     * Creates an EntryV4 under the root group of the loaded vault, stamps access and modification
     * times with the current time, fills it from the map and saves the whole database. Returns the
     * new entry's UUID as a string, or null when isReady fails.
     */
    private synchronized String createEntryFromMap(final ArrayMap<String, String> entryFields)
            throws IOException, PwDbOutputException {

        if (!isReady()) {
            return null;
        }

        Group rootGroup = database.getRootGroup();
        EntryV4 newEntry = new EntryV4((RootGroup) rootGroup);
        // The casts to RootGroup and LocalDatabase rely on isReady having confirmed a
        // LocalDatabase.
        newEntry.attachTo((LocalDatabase) database);

        final Date now = Calendar.getInstance().getTime();
        newEntry.setLastAccessTime(now);
        newEntry.setLastModificationTime(now);

        newEntry.setTitle(entryFields.get("Title"), database);
        newEntry.setUrl(entryFields.get("URL"), database);
        newEntry.setUsername(entryFields.get("UserName"), database);
        newEntry.setNotes(entryFields.get("Notes"), database);
        newEntry.setPassword(entryFields.get("Password"), database);
        // A map without EType, such as one holding only a Title, gets EType "Password" and so
        // lands in the password cache after the refresh.
        newEntry.setStringField("ETags", normalizeTags(entryFields.get("ETags")), false);
        String linkedApp = entryFields.get("LinkedApp");
        newEntry.setStringField("LinkedApp", linkedApp != null ? linkedApp : "", false);
        String otp = entryFields.get("OTP");
        newEntry.setStringField("OTP", otp != null ? otp : "", false);
        String eType = entryFields.get("EType");
        newEntry.setStringField("EType", eType != null ? eType : "Password", false);
        String eSubType = entryFields.get("ESubType");
        newEntry.setStringField("ESubType", eSubType != null ? eSubType : "Default", false);

        // The entry joins the group it was created under, the root, and the whole database is then
        // written on the calling thread.
        database.addEntry(newEntry, newEntry.getGroup());
        saveDatabase(database, databasePath);

        return newEntry.uuid.toString();
    }

    /**
     * A null or blank value gives "". Otherwise the pieces are trimmed, de-duplicated and sorted by
     * the TreeSet, then empty pieces dropped, and each kept tag followed by a comma. Example:
     * "work,bank,work" becomes "bank,work,". A non-empty result ends with a comma.
     */
    private String normalizeTags(String value) {
        if (value == null || value.trim().length() <= 0) {
            return "";
        }

        Set<String> arraySet = new TreeSet<>();
        for (String piece : value.split(",")) {
            arraySet.add(piece.trim());
        }

        StringBuilder sb = new StringBuilder();
        for (String tag : arraySet) {
            String newTag = tag.trim();
            if (newTag.length() > 0) {
                // A tag longer than 14 characters is cut by substring(0, 15), which keeps 15
                // characters: a 20-character tag is stored as its first 15, and a 15-character tag
                // stays as it is.
                if (newTag.length() > 14) {
                    newTag = newTag.substring(0, 15);
                }
                sb.append(newTag).append(",");
            }
        }

        return sb.toString();
    }

    /**
     * Appends the given database's active entries to the loaded vault in the background and
     * reports through callback.
     */
    private void importDatabaseInBackground(Database database, ResultCallback callback) {
        Observable.<Boolean>create(emitter -> importDatabaseOnSubscribe(database, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        handleResult(aBoolean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(0);
                        }

                        Timber.d("Import Db Failed: %s", e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // VaultDatabaseManager.this is needed because the parameter named database
                        // hides the field; the count logged is the loaded vault's, not the
                        // imported one's.
                        Timber.d("Import Db Success: %s",
                                VaultDatabaseManager.this.database.getEntries().size());

                        if (callback != null) {
                            callback.onComplete();
                        }

                        postDataChanged();
                    }

                    public void handleResult(Boolean data) {

                    }

                });

    }

    private void importDatabaseOnSubscribe(Database remoteDb, ObservableEmitter<Boolean> e)
            throws Exception {
        // importEntries returns quietly for a null remote or a vault that is not ready, so such an
        // import still ends in onComplete.
        try {
            importEntries(remoteDb);
            getAllEntryLists(database);
            e.onNext(true);
        } catch (Exception ex) {
            e.onError(ex);
        }

        e.onComplete();
    }

    /**
     * Appends a copy of each non-hidden entry of remoteDb to the root group of the loaded vault,
     * with new timestamps, and saves once. Existing entries are never matched or replaced, so
     * importing the same source twice adds its entries twice.
     */
    private synchronized void importEntries(Database remoteDb)
            throws IOException, PwDbOutputException {
        if (remoteDb == null || !isReady()) {
            return;
        }

        List<VpimEntry> remoteEntries = getActiveEntries(remoteDb);

        Group rootGroup = database.getRootGroup();
        for (VpimEntry vpimEntry : remoteEntries) {
            EntryV4 newEntry = new EntryV4((RootGroup) rootGroup);
            newEntry.attachTo((LocalDatabase) database);

            final Date now = Calendar.getInstance().getTime();
            newEntry.setLastAccessTime(now);
            newEntry.setLastModificationTime(now);

            newEntry.setTitle(vpimEntry.getTitle(), database);
            newEntry.setUrl(vpimEntry.getUrl(), database);
            newEntry.setUsername(vpimEntry.getUsername(), database);
            newEntry.setNotes(vpimEntry.getNotes(), database);
            newEntry.setPassword(vpimEntry.getPassword(), database);

            if (vpimEntry instanceof EntryV4) {
                EntryV4 sourceEntry = (EntryV4) vpimEntry;
                // HashMap.clone and ArrayList.clone copy only the container, so the copy holds the
                // same value objects as the source. For EntryV4 sources these copies replace the
                // new entry's maps after the base setters ran.
                newEntry.strings = (HashMap) sourceEntry.strings.clone();
                newEntry.attachments = (HashMap) sourceEntry.attachments.clone();
                newEntry.history = (ArrayList) sourceEntry.history.clone();
                newEntry.icon = (EntryV4.Icon) sourceEntry.icon.clone();
            }

            // merge tags to current db
            newEntry.setStringField("ETags", mergeTags(vpimEntry, newEntry.getStringField("ETags")), false);

            String extraValue = newEntry.getStringField("LinkedApp");
            newEntry.setStringField("LinkedApp", extraValue != null ? extraValue : "", false);
            extraValue = newEntry.getStringField("OTP");
            newEntry.setStringField("OTP", extraValue != null ? extraValue : "", false);
            extraValue = newEntry.getStringField("EType");
            // An empty EType becomes "Password" and an empty ESubType "Default", the same defaults
            // new entries get.
            newEntry.setStringField("EType", extraValue.equals("") ? "Password" : extraValue, false);
            extraValue = newEntry.getStringField("ESubType");
            newEntry.setStringField("ESubType", extraValue.equals("") ? "Default" : extraValue, false);

            database.addEntry(newEntry, newEntry.getGroup());
        }

        // One save after the loop; it also runs when no entry was copied.
        saveDatabase(database, databasePath);
    }

    /**
     * Same copy as importEntries but from localDb into remoteDb, which is written at filePath; the
     * loaded vault and caches are untouched. localDb may be any kind of Database, while remoteDb
     * must be local. Invalid input returns without copying or saving.
     */
    public synchronized void copyEntriesToDatabase(Database localDb, Database remoteDb, String filePath)
            throws IOException, PwDbOutputException {

        if (localDb == null || remoteDb == null
                || !(remoteDb instanceof LocalDatabase) || !isNotBlank(filePath)) {
            return;
        }

        List<VpimEntry> localEntries = getActiveEntries(localDb);

        Group rootGroup = remoteDb.getRootGroup();
        for (VpimEntry vpimEntry : localEntries) {
            EntryV4 newEntry = new EntryV4((RootGroup) rootGroup);
            newEntry.attachTo((LocalDatabase) remoteDb);

            final Date now = Calendar.getInstance().getTime();
            newEntry.setLastAccessTime(now);
            newEntry.setLastModificationTime(now);

            newEntry.setTitle(vpimEntry.getTitle(), remoteDb);
            newEntry.setUrl(vpimEntry.getUrl(), remoteDb);
            newEntry.setUsername(vpimEntry.getUsername(), remoteDb);
            newEntry.setNotes(vpimEntry.getNotes(), remoteDb);
            newEntry.setPassword(vpimEntry.getPassword(), remoteDb);

            if (vpimEntry instanceof EntryV4) {
                EntryV4 sourceEntry = (EntryV4) vpimEntry;
                newEntry.strings = (HashMap) sourceEntry.strings.clone();
                newEntry.attachments = (HashMap) sourceEntry.attachments.clone();
                newEntry.history = (ArrayList) sourceEntry.history.clone();
                newEntry.icon = (EntryV4.Icon) sourceEntry.icon.clone();
            }

            // merge tags to current db
            newEntry.setStringField("ETags", mergeTags(vpimEntry, newEntry.getStringField("ETags")), false);

            String extraValue = newEntry.getStringField("LinkedApp");
            newEntry.setStringField("LinkedApp", extraValue != null ? extraValue : "", false);
            extraValue = newEntry.getStringField("OTP");
            newEntry.setStringField("OTP", extraValue != null ? extraValue : "", false);
            extraValue = newEntry.getStringField("EType");
            newEntry.setStringField("EType", extraValue.equals("") ? "Password" : extraValue, false);
            extraValue = newEntry.getStringField("ESubType");
            newEntry.setStringField("ESubType", extraValue.equals("") ? "Default" : extraValue, false);

            remoteDb.addEntry(newEntry, newEntry.getGroup());
        }

        saveDatabase(remoteDb, filePath);
    }

    /**
     * This typed copy and the ones below lock this instance and call copyEntriesOfType, which is
     * synchronized too; Java monitors are re-entrant, so the nested lock succeeds.
     */
    public synchronized void copyPasswordEntries(Database localDb, Database remoteDb, String filePath)
            throws IOException, PwDbOutputException {
        copyEntriesOfType(localDb, remoteDb, filePath, "Password");
    }

    public synchronized void copyVpimEntries(Database localDb, Database remoteDb, String filePath)
            throws IOException, PwDbOutputException {
        copyEntriesOfType(localDb, remoteDb, filePath, "VPIM");
    }

    public synchronized void copyDskEntries(Database localDb, Database remoteDb, String filePath)
            throws IOException, PwDbOutputException {
        copyEntriesOfType(localDb, remoteDb, filePath, "DSK");
    }

    public synchronized void copyVpimAesKeyEntries(Database localDb, Database remoteDb, String filePath)
            throws IOException, PwDbOutputException {
        copyEntriesOfType(localDb, remoteDb, filePath, "VpimRecordAesKey");
    }

    public synchronized void copyAskEntries(Database localDb, Database remoteDb, String filePath)
            throws IOException, PwDbOutputException {
        copyEntriesOfType(localDb, remoteDb, filePath, "ASK");
    }

    public synchronized void copyEditionGroupEntries(Database localDb, Database remoteDb, String filePath)
            throws IOException, PwDbOutputException {
        copyEntriesOfType(localDb, remoteDb, filePath, "EditionGroup");
    }

    /**
     * Copies only the EntryV4 entries whose EType equals strType, with base fields, cloned string
     * map, attachments, history and icon, but no tag merge or default filling. Example: with
     * strType "DSK", a Password entry is skipped and each DSK entry gets one new copy in remoteDb.
     * The file is written even when nothing matched.
     */
    public synchronized void copyEntriesOfType(Database localDb, Database remoteDb, String filePath, String strType)
            throws IOException, PwDbOutputException {

        if (localDb == null || !(localDb instanceof LocalDatabase) || remoteDb == null
                || !(remoteDb instanceof LocalDatabase) || !isNotBlank(filePath)) {
            return;
        }

        List<VpimEntry> localEntries = getActiveEntries(localDb);

        Group rootGroup = remoteDb.getRootGroup();
        for (VpimEntry vpimEntry : localEntries) {
            if (vpimEntry instanceof EntryV4) {
                EntryV4 localEntry = (EntryV4) vpimEntry;
                String strEType = localEntry.getStringField("EType");
                if (!strEType.equals(strType)) {
                    continue;
                }

                EntryV4 remoteEntry = new EntryV4((RootGroup) rootGroup);
                remoteEntry.attachTo((LocalDatabase) remoteDb);

                final Date now = Calendar.getInstance().getTime();
                remoteEntry.setLastAccessTime(now);
                remoteEntry.setLastModificationTime(now);

                remoteEntry.setTitle(localEntry.getTitle(), remoteDb);
                remoteEntry.setUrl(localEntry.getUrl(), remoteDb);
                remoteEntry.setUsername(localEntry.getUsername(), remoteDb);
                remoteEntry.setNotes(localEntry.getNotes(), remoteDb);
                remoteEntry.setPassword(localEntry.getPassword(), remoteDb);

                remoteEntry.strings = (HashMap) localEntry.strings.clone();
                remoteEntry.attachments = (HashMap) localEntry.attachments.clone();
                remoteEntry.history = (ArrayList) localEntry.history.clone();
                remoteEntry.icon = (EntryV4.Icon) localEntry.icon.clone();

                remoteDb.addEntry(remoteEntry, remoteEntry.getGroup());
            }
        }

        saveDatabase(remoteDb, filePath);
    }

    /**
     * The comparison is exact and case-sensitive: an entry with EType "password" is not found by
     * "Password".
     */
    public List<VpimEntry> findEntriesByType(Database db, String type) {
        List<VpimEntry> resultList = new ArrayList<>();
        if (db == null
                || !(db instanceof LocalDatabase)) {
            return resultList;
        }

        List<VpimEntry> activeEntries = getActiveEntries(db);
        for (VpimEntry entry: activeEntries) {
            if (entry instanceof EntryV4
                    && ((EntryV4) entry).getStringField("EType").equals(type)) {
                resultList.add(entry);
            }
        }

        return resultList;
    }

    /**
     * Same field handling as createEntryFromMap, but on the given database and path, without the
     * isReady check, without refreshing the caches and without returning an id.
     */
    public synchronized void addEntryToDatabase(Database remoteDb, String filePath, ArrayMap<String, String> entryFields)
            throws IOException, PwDbOutputException {

        if (remoteDb == null || !(remoteDb instanceof LocalDatabase) || !isNotBlank(filePath)) {
            return;
        }

        Group rootGroup = remoteDb.getRootGroup();
        EntryV4 newEntry = new EntryV4((RootGroup) rootGroup);
        newEntry.attachTo((LocalDatabase) remoteDb);

        final Date now = Calendar.getInstance().getTime();
        newEntry.setLastAccessTime(now);
        newEntry.setLastModificationTime(now);

        newEntry.setTitle(entryFields.get("Title"), remoteDb);
        newEntry.setUrl(entryFields.get("URL"), remoteDb);
        newEntry.setUsername(entryFields.get("UserName"), remoteDb);
        newEntry.setNotes(entryFields.get("Notes"), remoteDb);
        newEntry.setPassword(entryFields.get("Password"), remoteDb);
        newEntry.setStringField("ETags", normalizeTags(entryFields.get("ETags")), false);
        String linkedApp = entryFields.get("LinkedApp");
        newEntry.setStringField("LinkedApp", linkedApp != null ? linkedApp : "", false);
        String otp = entryFields.get("OTP");
        newEntry.setStringField("OTP", otp != null ? otp : "", false);
        String eType = entryFields.get("EType");
        newEntry.setStringField("EType", eType != null ? eType : "Password", false);
        String eSubType = entryFields.get("ESubType");
        newEntry.setStringField("ESubType", eSubType != null ? eSubType : "Default", false);

        remoteDb.addEntry(newEntry, newEntry.getGroup());
        saveDatabase(remoteDb, filePath);
    }

    /**
     * Sets only the five base fields; ETags, LinkedApp, OTP, EType and ESubType are not written
     * here before the entry is added and the file saved.
     */
    public synchronized void addBasicEntryToDatabase(Database remoteDb, String filePath, ArrayMap<String, String> entryFields)
            throws IOException, PwDbOutputException {

        if (remoteDb == null || !(remoteDb instanceof LocalDatabase) || !isNotBlank(filePath)) {
            return;
        }

        Group rootGroup = remoteDb.getRootGroup();
        EntryV4 newEntry = new EntryV4((RootGroup) rootGroup);
        newEntry.attachTo((LocalDatabase) remoteDb);

        final Date now = Calendar.getInstance().getTime();
        newEntry.setLastAccessTime(now);
        newEntry.setLastModificationTime(now);

        newEntry.setTitle(entryFields.get("Title"), remoteDb);
        newEntry.setUrl(entryFields.get("URL"), remoteDb);
        newEntry.setUsername(entryFields.get("UserName"), remoteDb);
        newEntry.setNotes(entryFields.get("Notes"), remoteDb);
        newEntry.setPassword(entryFields.get("Password"), remoteDb);

        remoteDb.addEntry(newEntry, newEntry.getGroup());
        saveDatabase(remoteDb, filePath);
    }

    // Combines the given tags with the names of the entry's groups up to the root.
    private String mergeTags(VpimEntry entry, String tags) {
        // The HashSet drops duplicates but keeps no order, so the order of the result can differ
        // from the input. Example: tags "work," on an entry in group "Bank" whose parent is named
        // "Root" give "work", "Bank" and "Root" in some order, each followed by a comma.
        Set<String> tagSet = new HashSet<>();
        if (tags != null && tags.trim().length() > 0) {
            for (String tag : tags.split(",")) {
                String newTag = tag.trim();
                if (newTag.length() > 0) {
                    if (newTag.length() > 14) {
                        newTag = newTag.substring(0, 15);
                    }
                    tagSet.add(newTag);
                }
            }
        }

        for (Group group = entry.getGroup(); group != null; group = group.getParent()) {
            // Group names that are blank or contain a comma are skipped, as they would break the
            // comma-separated list.
            if (isValidTag(group.getName())) {
                String groupTag = group.getName().trim();
                if (groupTag.length() > 14) {
                    groupTag = groupTag.substring(0, 15);
                }
                tagSet.add(groupTag);
            }
        }

        StringBuilder sb = new StringBuilder();
        for (String tag : tagSet) {
            if (tag.trim().length() > 0) {
                sb.append(tag).append(",");
            }
        }

        return sb.toString();
    }

    /**
     * Reads the raw ETags value from the string map; a null entry, a non-EntryV4 entry or a
     * missing field gives "".
     */
    public String getEntryTags(VpimEntry entry) {
        com.dradelix.db.ProtectedString tagsField;
        String tags;
        if (entry != null && entry instanceof EntryV4
                && (tagsField = ((EntryV4) entry).strings.get("ETags")) != null) {
            tags = tagsField.toString();
        } else {
            tags = null;
        }

        return tags == null ? "" : tags;
    }

    /*==================== Operate Tags ====================*/
    public void editTag(final String strTag, final List<VpimEntry> vpimEntryList, final String oldTag, final String newTag, final ResultCallback callback) {
        // Runs two independent steps in one background job: removing strTag from the given
        // entries, then renaming oldTag to newTag across the password cache. Either step is
        // skipped when its arguments do not qualify, and the job still completes.
        Observable.<Boolean>create(emitter -> editTagOnSubscribe(strTag, vpimEntryList, oldTag, newTag, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        handleResult(aBoolean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(0);
                        }

                        Timber.d("Edit Tag Failed: " + strTag + ", " + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        Timber.d("Edit Tag Success: %s", strTag);

                        if (callback != null) {
                            callback.onComplete();
                        }

                        postDataChanged();
                    }

                    public void handleResult(Boolean data) {

                    }
                });
    }

    private void editTagOnSubscribe(final String strTag, final List vpimEntryList,
                                    final String oldTag, final String newTag, ObservableEmitter<Boolean> e) throws Exception {
        try {
            if (isValidTag(strTag)
                    && vpimEntryList != null && vpimEntryList.size() > 0) {
                removeTagFromEntries(strTag, vpimEntryList);
            }

            // A newTag longer than 14 characters, surrounding spaces included, skips the rename
            // entirely instead of being cut.
            if (isValidTag(oldTag)
                    && isValidTag(newTag) && newTag.length() <= 14) {
                addTagToEntries(oldTag, newTag);
            }
            e.onNext(true);
        } catch (Exception ex) {
            e.onError(ex);
        }

        e.onComplete();
    }

    /**
     * For each EntryV4 in the list whose ETags contains strTag, rebuilds the list without that
     * item, ending each kept item with a comma, and touches the entry; the file is saved once if
     * any entry changed. Example: removing "bank" from "bank,work," leaves "work,".
     */
    private synchronized void removeTagFromEntries(String strTag, List<VpimEntry> vpimEntryList)
            throws IOException, PwDbOutputException {

        if (vpimEntryList == null || !isValidTag(strTag)) {
            return;
        }

        boolean modified = false;
        for (Object object : vpimEntryList) {
            if (!(object instanceof EntryV4)) {
                continue;
            }

            EntryV4 vpimEntry = (EntryV4) object;
            String strTags = vpimEntry.getStringField("ETags");
            // contains is a substring test, while the loop below compares whole items: for "bank"
            // and tags "banking,", the entry passes here and keeps "banking," as it was, yet it is
            // still touched and the file saved.
            if (strTags.contains(strTag)) {
                // remove and update mTags for this entry
                String[] strArray = strTags.split(",");
                StringBuilder sb = new StringBuilder();
                for (String item : strArray) {
                    if (!item.equals(strTag)) {
                        sb.append(item).append(",");
                    }
                }

                vpimEntry.setStringField("ETags", sb.toString(), false);
                Date now = Calendar.getInstance().getTime();
                vpimEntry.setLastAccessTime(now);
                vpimEntry.setLastModificationTime(now);
                vpimEntry.touch(true, true);
                modified = true;
            }
        }

        // The write goes to the loaded vault's path, and only when a LocalDatabase is loaded.
        if (modified && database != null && database instanceof LocalDatabase) {
            saveDatabase(database, databasePath);
        }
    }

    /**
     * Removes strTag from every password entry in the background and reports through callback.
     */
    public void deleteTag(final String strTag, final ResultCallback callback) {
        Observable.<Boolean>create(emitter -> deleteTagOnSubscribe(strTag, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        handleResult(aBoolean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(0);
                        }

                        Timber.d("Delete Tag Failed: " + strTag + ", " + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        Timber.d("Delete Tag Success: %s", strTag);

                        if (callback != null) {
                            callback.onComplete();
                        }

                        postDataChanged();
                    }

                    public void handleResult(Boolean data) {

                    }
                });
    }

    private void deleteTagOnSubscribe(final String strTag, ObservableEmitter<Boolean> e) throws Exception {
        try {
            removeTagFromAllEntries(strTag);
            e.onNext(true);
        } catch (Exception ex) {
            e.onError(ex);
        }

        e.onComplete();
    }

    /**
     * Same rewrite as removeTagFromEntries, but over the password cache, so only entries with
     * EType "Password" lose the tag.
     */
    private synchronized void removeTagFromAllEntries(String strTag)
            throws IOException, PwDbOutputException {

        if (passwordEntries == null || !isValidTag(strTag)) {
            return;
        }

        boolean modified = false;
        for (VpimEntry itemEntry : passwordEntries) {
            if (!(itemEntry instanceof EntryV4)) {
                continue;
            }

            EntryV4 vpimEntry = (EntryV4) itemEntry;
            String strTags = vpimEntry.getStringField("ETags");
            if (strTags.contains(strTag)) {
                // remove and update mTags for this entry
                String[] strArray = strTags.split(",");
                StringBuilder sb = new StringBuilder();
                for (String item : strArray) {
                    if (!item.equals(strTag)) {
                        sb.append(item).append(",");
                    }
                }

                vpimEntry.setStringField("ETags", sb.toString(), false);
                Date now = Calendar.getInstance().getTime();
                vpimEntry.setLastAccessTime(now);
                vpimEntry.setLastModificationTime(now);
                vpimEntry.touch(true, true);
                modified = true;
            }
        }

        if (modified && database != null && database instanceof LocalDatabase) {
            saveDatabase(database, databasePath);
        }
    }

    /**
     * A tag must be non-blank and free of commas, because ETags stores all tags as one
     * comma-separated string; "a,b" would read back as two tags.
     */
    private boolean isValidTag(String tag) {
        return tag != null && tag.trim().length() > 0 && !tag.contains(",");
    }

    /**
     * newTag is trimmed and capped at 15 characters as in normalizeTags; oldTag is passed as
     * given.
     */
    private synchronized void addTagToEntries(String oldTag, String newTag)
            throws IOException, PwDbOutputException {

        if (passwordEntries == null || !isValidTag(oldTag) || !isValidTag(newTag)) {
            return;
        }

        newTag = newTag.trim();
        if (newTag.length() > 14) {
            newTag = newTag.substring(0, 15);
        }

        boolean modified = false;
        // Every EntryV4 in the password cache is rewritten and touched, whether or not it holds
        // oldTag, so one such entry is enough to make the database save.
        for (VpimEntry itemEntry : passwordEntries) {
            if (!(itemEntry instanceof EntryV4)) {
                continue;
            }

            EntryV4 vpimEntry = (EntryV4) itemEntry;
            String strTags = vpimEntry.getStringField("ETags");
            strTags = CommaListEditor.replaceItem(strTags, oldTag, newTag);
            vpimEntry.setStringField("ETags", strTags, false);
            Date now = Calendar.getInstance().getTime();
            vpimEntry.setLastAccessTime(now);
            vpimEntry.setLastModificationTime(now);
            vpimEntry.touch(true, true);
            modified = true;
        }

        if (modified && database != null && database instanceof LocalDatabase) {
            saveDatabase(database, databasePath);
        }
    }

    /*==================== Operate Entries ====================*/
    private void updateEntryInBackground(final VpimEntry entry, final ArrayMap<String, String> entryFields,
                                         final ResultCallback callback) {

        // Applies the map to the entry and saves on the io thread; the outcome reaches callback,
        // when given, on the main thread.
        Observable.<Boolean>create(emitter -> updateEntryOnSubscribe(entry, entryFields, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        handleResult(aBoolean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(0);
                        }

                        Timber.d("Update Entry Failed: %s", e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        Timber.d("Update Entry Success: %s", database.getEntries().size());

                        if (callback != null) {
                            callback.onComplete();
                        }

                        postDataChanged();
                    }

                    public void handleResult(Boolean data) {

                    }

                });

    }

    private void updateEntryOnSubscribe(VpimEntry entry, ArrayMap entryFields,
                                        ObservableEmitter<Boolean> e) throws Exception {
        try {
            // Fields are applied as in a non-recovery updateEntry, so every key in the map
            // replaces the stored value.
            applyEntryFields(entry, entryFields);
            markModifiedAndSave(entry);
            e.onNext(true);
        } catch (Exception ex) {
            e.onError(ex);
        }

        e.onComplete();
    }

    /**
     * For an EntryV4 in a LocalDatabase, sets both times to now, calls touch and writes the whole
     * file. For other entries, changes the caller made stay in memory only.
     */
    private void markModifiedAndSave(VpimEntry target)
            throws IOException, PwDbOutputException {
        boolean modified = false;

        if (database != null && database instanceof LocalDatabase) {
            if (target instanceof EntryV4) {
                EntryV4 newEntry = (EntryV4) target;
                final Date now = Calendar.getInstance().getTime();
                newEntry.setLastAccessTime(now);
                newEntry.setLastModificationTime(now);
                newEntry.touch(true, true);

                modified = true;
            }
        }

        if (modified) {
            saveDatabase(database, databasePath);
        }
    }

    /**
     * Both sides are lowercased, so keyword "Shop" matches a URL containing "shop". A null keyword
     * throws, which the search turns into onError.
     */
    private boolean urlContains(VpimEntry entry, String keyword) {
        return entry != null
                && entry.getUrl() != null
                && entry.getUrl().toLowerCase().contains(keyword.toLowerCase());
    }

    /**
     * Only the title is lowercased; the target, URL, username and tags are compared as they are.
     * So target "Bank" never matches on a title but can match a URL that contains "Bank".
     */
    private boolean matchesSearch(EntryV4 entry, String target) {
        if (entry == null) {
            return false;
        }

        if ((entry.getTitle() != null && entry.getTitle().toLowerCase().contains(target))
                || (entry.getUrl() != null && entry.getUrl().contains(target))
                || (entry.getUsername() != null && entry.getUsername().contains(target))
                || (entry.getStringField("ETags") != null && entry.getStringField("ETags").contains(target))) {
            return true;
        }

        return false;
    }

    /**
     * Each password entry is cast to EntryV4; any other entry type throws ClassCastException,
     * which ends the search in onError and gives the callback an empty list.
     */
    private List<VpimEntry> matchEntries(String keywords) {
        List<VpimEntry> found = new ArrayList<>();
        for (VpimEntry entry : getPasswordEntries()) {
            if (!matchesSearch((EntryV4) entry, keywords)) {
                continue;
            }

            found.add(entry);
        }

        return found;
    }

    /*==================== Entry Field Maps ====================*/
    public ArrayMap<String, String> buildEntryFields(String title, String url, String userName, String password,
                                                     String notes, String tags, String linkedApp) {
        // Seven-argument form: EType defaults to "Password" and ESubType to "Default".
        return buildEntryFields(title, url, userName, password, notes, tags, linkedApp, "Password", "Default");
    }

    /**
     * Uses the keys that createEntryFromMap and applyEntryFields read. OTP is never put, so it
     * reads as null and createEntryFromMap stores it as "".
     */
    public ArrayMap<String, String> buildEntryFields(String title, String url, String userName, String password,
                                                     String notes, String tags, String linkedApp,
                                                     String type, String subType) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("Title", title);
        map.put("URL", url);
        map.put("UserName", userName);
        map.put("Password", password);
        map.put("Notes", notes);
        map.put("ETags", tags);
        map.put("LinkedApp", linkedApp);
        map.put("EType", type);
        map.put("ESubType", subType);
        return map;
    }

    public ArrayMap<String, String> buildEntryFields(String title, String url, String userName, String password,
                                                     String notes, String tags, String type, String subType) {
        // Eight-argument form: takes type and subType and leaves LinkedApp as "".
        return buildEntryFields(title, url, userName, password, notes, tags, "", type, subType);
    }

    public ArrayMap<String, String> buildContactFields(String title, String userName, String notes) {
        // This builder and those below fix EType and ESubType, and most fix the title, for one
        // record kind each, so findEntriesByType can find each kind by its EType.
        return buildEntryFields(title, "", userName, "", notes, "", "Contact", "Contact");
    }

    public ArrayMap<String, String> buildContactGroupFields(String title, String notes) {
        // Shares EType "Contact" with single contacts; only the ESubType "Group" tells them apart.
        return buildEntryFields(title, "", "", "", notes, "", "Contact", "Group");
    }

    public ArrayMap<String, String> buildVpimRecordFields(String title, String userName, String url,
                                                          String password, String notes) {
        return buildEntryFields(title, url, userName, password, notes, "", "VpimRecord", "Default");
    }

    public ArrayMap<String, String> buildVpimFields(String title, String password, String notes) {
        return buildEntryFields(title, "", "", password, notes, "", "VPIM", "Default");
    }

    public ArrayMap<String, String> buildDskFields(String notes, String password) {
        // Example: buildDskFields gives title "DSK" and EType "DSK", the type findDskEntries
        // searches for.
        return buildEntryFields("DSK", "", "", password, notes, "", "DSK", "Default");
    }

    public ArrayMap<String, String> buildVpimAesKeyFields(String password) {
        return buildEntryFields("VPIM_RECORD_AES_KEY", "", "", password, "", "", "VpimRecordAesKey", "Default");
    }

    public ArrayMap<String, String> buildAskFields(String notes, String password) {
        return buildEntryFields("ASK", "", "", password, notes, "", "ASK", "Default");
    }

    public ArrayMap<String, String> buildEditionFields(String notes) {
        return buildEntryFields("EDITION", "", "", "", notes, "", "EditionGroup", "Default");
    }

    public ArrayMap<String, String> buildAchievementsFields(String notes) {
        // Achievements records get an empty title; only EType "Achievements" identifies them.
        return buildEntryFields("", "", "", "", notes, "", "Achievements", "Default");
    }

    public ArrayMap<String, String> buildDestroyMnemonicFields(String notes) {
        return buildEntryFields("DESTROY_MNEMONIC", "", "", "", notes, "", "DestroyMnemonic", "Default");
    }

    public ArrayMap<String, String> buildStartupVpimVersionFields(String notes) {
        return buildEntryFields("VPIM_STARTUP_VERSION", "", "", "", notes, "", "StartupVpimVersion", "Default");
    }

    public ArrayMap<String, String> buildDataVersionFields(String notes) {
        return buildEntryFields("DATA_VERSION", "", "", "", notes, "", "Version", "Default");
    }

    /**
     * Only the five base fields, without tags, type or other extra fields.
     */
    public ArrayMap<String, String> toBasicFields(VpimEntry entry) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("Title", entry.getTitle());
        map.put("URL", entry.getUrl());
        map.put("UserName", entry.getUsername());
        map.put("Password", entry.getPassword());
        map.put("Notes", entry.getNotes());
        return map;
    }

    /**
     * Produces the same keys as buildEntryFields plus OTP, with an empty EType or ESubType turned
     * into the defaults, so feeding the map back into an update keeps the entry's type.
     */
    public ArrayMap<String, String> toEntryFields(VpimEntry entry) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("Title", entry.getTitle());
        map.put("URL", entry.getUrl());
        map.put("UserName", entry.getUsername());
        map.put("Password", entry.getPassword());
        map.put("Notes", entry.getNotes());

        if (entry instanceof EntryV4) {
            EntryV4 v4 = (EntryV4) entry;
            map.put("ETags", v4.getStringField("ETags"));
            String linkedApp = v4.getStringField("LinkedApp");
            map.put("LinkedApp", linkedApp != null ? linkedApp : "");
            String otp = v4.getStringField("OTP");
            map.put("OTP", otp != null ? otp : "");
            String eType = v4.getStringField("EType");
            map.put("EType", eType.equals("") ? "Password" : eType);
            String eSubType = v4.getStringField("ESubType");
            map.put("ESubType", eSubType.equals("") ? "Default" : eSubType);
        }

        return map;
    }
}
