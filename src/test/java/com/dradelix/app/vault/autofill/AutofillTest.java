package com.dradelix.app.vault.autofill;

import static com.dradelix.app.vault.database.VaultCalls.run;
import static com.dradelix.app.vault.database.VaultCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.service.autofill.Dataset;
import android.service.autofill.FillCallback;
import android.service.autofill.FillResponse;
import android.service.autofill.IFillCallback;
import android.service.autofill.ISaveCallback;
import android.service.autofill.SaveCallback;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillManager;
import android.view.autofill.AutofillValue;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradelix.app.R;
import com.dradelix.app.global.AppPreferencesKtKt;
import com.dradelix.app.global.KeePassFieldsKt;
import com.dradelix.app.global.storage.DatabaseLocations;
import com.dradelix.app.vault.autofill.accessibility.AssistFillService;
import com.dradelix.app.vault.autofill.accessibility.RemoteVerifyActivity;
import com.dradelix.app.vault.autofill.helper.KnownBrowsers;
import com.dradelix.app.vault.crypto.KeyStoreCrypto;
import com.dradelix.app.vault.database.VaultDatabaseManager;
import com.dradelix.db.VpimEntry;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The autofill service's jobs through AutofillHandler: a fill request gets a locked dataset that
 * RemoteVerifyActivity unlocks with the passcode, and a save request ends in the vault.
 */
@RunWith(RobolectricTestRunner.class)
public class AutofillTest {

    private static final String KEY = "q1ZbPz0w3u+Yb9m7kS2XrA==";
    private static final String SHOP = "com.shop.app";

    private final Context context = RuntimeEnvironment.getApplication();
    private final VaultDatabaseManager manager = VaultDatabaseManager.getInstance();
    private final AutofillId userId = new AutofillId(101);
    private final AutofillId passwordId = new AutofillId(102);

    @Before
    public void setUp() {
        String path = DatabaseLocations.getDatabasePath(context);
        run(r -> manager.createDatabaseAsync(path, KEY, r));
        run(r -> manager.open(context, path, KEY, r));
        run(r -> manager.addEntryAsync(manager.buildEntryFields("Shop", "", "ann", "pw1", "", "",
                SHOP + ","), r));
        run(r -> manager.addEntryAsync(manager.buildEntryFields("Other", "", "bob", "pw2", "", "",
                "com.other.app,"), r));

        PackageInfo shop = new PackageInfo();
        shop.packageName = SHOP;
        shop.applicationInfo = new ApplicationInfo();
        shop.applicationInfo.packageName = SHOP;
        shop.applicationInfo.nonLocalizedLabel = "Shop";
        shadowOf(context.getPackageManager()).installPackage(shop);

        // the app lock is the passcode 2468
        KeyStoreCrypto.savePassword(context, "2468".getBytes());
        AppPreferencesKtKt.setBouncerType(context, 1);
    }

    @After
    public void tearDown() {
        manager.reset();
    }

    private static AssistStructure.ViewNode node(String hint, String text, AutofillId id) throws Exception {
        AssistStructure.ViewNode node = new AssistStructure.ViewNode();
        ReflectionHelpers.setField(node, "mAutofillHints", new String[] {hint});
        ReflectionHelpers.setField(node, "mAutofillId", id);
        ReflectionHelpers.setField(node, "mAutofillType", View.AUTOFILL_TYPE_TEXT);
        Object nodeText = ReflectionHelpers.callConstructor(
                Class.forName("android.app.assist.AssistStructure$ViewNodeText"));
        ReflectionHelpers.setField(nodeText, "mText", text);
        ReflectionHelpers.setField(node, "mText", nodeText);
        ReflectionHelpers.setField(node, "mAutofillValue", AutofillValue.forText(text));
        return node;
    }

    /** The structure the system hands over for a login form of the shop app. */
    private AssistStructure loginForm(String user, String password) throws Exception {
        return loginForm(SHOP, user, password);
    }

    private AssistStructure loginForm(String app, String user, String password) throws Exception {
        AssistStructure.ViewNode root = new AssistStructure.ViewNode();
        ReflectionHelpers.setField(root, "mChildren", new AssistStructure.ViewNode[] {
                node("username", user, userId), node("password", password, passwordId)});
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object window = ReflectionHelpers.callInstanceMethod(unsafeField.get(null), "allocateInstance",
                ClassParameter.from(Class.class, AssistStructure.WindowNode.class));
        ReflectionHelpers.setField(window, "mRoot", root);
        AssistStructure structure = new AssistStructure();
        structure.setActivityComponent(new ComponentName(app, app + ".LoginActivity"));
        List<AssistStructure.WindowNode> windows = ReflectionHelpers.getField(structure, "mWindowNodes");
        windows.add((AssistStructure.WindowNode) window);
        return structure;
    }

    /** Types the passcode on the unlock screen and returns the row once exactly one entry is listed. */
    private static View unlockToOnlyRow(Activity verify) {
        ((EditText) verify.findViewById(R.id.etVerifyPwd)).setText("2468");
        verify.findViewById(R.id.ivConfirm).performClick();

        RecyclerView list = verify.findViewById(R.id.recyclerCredential);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @SuppressWarnings("unchecked")
    private static <T> T callback(Class<T> type, Object[] received) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("onSuccess")) {
                received[0] = args[0];
            }
            return null;
        });
    }

    private static Intent intentOf(IntentSender sender) {
        return shadowOf(((RoboIntentSender) sender).getPendingIntent()).getSavedIntent();
    }

    @Test
    public void aFillRequestGetsALockedDatasetThatThePasscodeUnlocksToTheMatchingEntry() throws Exception {
        AssistStructure form = loginForm("", "");
        Object[] received = new Object[1];
        new AutofillHandler.AutofillHandlerBuilder(context).setStructure(form).build()
                .fill(new FillCallback(callback(IFillCallback.class, received), 1));

        FillResponse response = (FillResponse) received[0];
        assertNotNull(response);
        assertEquals(1, response.getDatasets().size());
        Dataset locked = response.getDatasets().get(0);
        assertNotNull(locked.getAuthentication());
        assertNull(locked.getFieldValues().get(0));

        // picking the dataset starts the sender; the system adds the client's structure
        Intent intent = intentOf(locked.getAuthentication());
        intent.putExtra(AutofillManager.EXTRA_ASSIST_STRUCTURE, form);
        Activity verify = Robolectric.buildActivity(RemoteVerifyActivity.class, intent).setup().get();
        unlockToOnlyRow(verify).performClick();
        waitFor(verify::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        Dataset filled = shadowOf(verify).getResultIntent()
                .getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT);
        List<String> values = new ArrayList<>();
        for (AutofillId id : new AutofillId[] {userId, passwordId}) {
            values.add(filled.getFieldValues().get(filled.getFieldIds().indexOf(id)).getTextValue().toString());
        }
        assertEquals(java.util.Arrays.asList("ann", "pw1"), values);
    }

    @Test
    public void anAppWhosePackageIsOnlyPartOfALinkedAppIsNotFilledWithoutConfirming() throws Exception {
        AssistStructure form = loginForm("", "");
        form.setActivityComponent(new ComponentName("com.shop", "com.shop.LoginActivity"));
        Object[] received = new Object[1];
        new AutofillHandler.AutofillHandlerBuilder(context).setStructure(form).build()
                .fill(new FillCallback(callback(IFillCallback.class, received), 1));

        Intent intent = intentOf(((FillResponse) received[0]).getDatasets().get(0).getAuthentication());
        intent.putExtra(AutofillManager.EXTRA_ASSIST_STRUCTURE, form);
        Activity verify = Robolectric.buildActivity(RemoteVerifyActivity.class, intent).setup().get();
        unlockToOnlyRow(verify).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(verify.isFinishing());
    }

    /** The system's search of a window by view id, which otherwise needs a connection to it. */
    @Implements(AccessibilityNodeInfo.class)
    public static class ShadowWindowNode extends ShadowAccessibilityNodeInfo {
        @RealObject
        private AccessibilityNodeInfo node;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            if (viewId.equals(node.getViewIdResourceName())) {
                found.add(node);
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                found.addAll(node.getChild(i).findAccessibilityNodeInfosByViewId(viewId));
            }
            return found;
        }
    }

    /** An editable field of the page; what the fill types into it goes into typed under key. */
    private static AccessibilityNodeInfo field(AccessibilityNodeInfo page, Map<String, CharSequence> typed,
            String key, boolean password) {
        AccessibilityNodeInfo field = AccessibilityNodeInfo.obtain();
        field.setEditable(true);
        field.setPassword(password);
        field.setVisibleToUser(true);
        shadowOf(field).setOnPerformActionListener((action, args) -> {
            typed.put(key, args.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE));
            return true;
        });
        shadowOf(page).addChild(field);
        return field;
    }

    @Test
    @Config(shadows = ShadowWindowNode.class)
    public void theAccessibilityFillOnABrowserPageListsAndFillsTheSitesEntry() {
        run(r -> manager.addEntryAsync(manager.buildEntryFields("Mail", "https://mail.example", "ann", "pw1",
                "", "", ""), r));
        run(r -> manager.addEntryAsync(manager.buildEntryFields("Bank", "https://bank.example", "bob", "pw2",
                "", "", ""), r));
        String chrome = "com.android.chrome";

        // Chrome showing bank.example/login: the URL bar, a user name field and a password field
        AccessibilityNodeInfo page = AccessibilityNodeInfo.obtain();
        Map<String, CharSequence> typed = new HashMap<>();
        AccessibilityNodeInfo urlBar = field(page, typed, "url", false);
        urlBar.setViewIdResourceName(KnownBrowsers.INSTANCE.findByPackageName(chrome).getUrlBarId());
        urlBar.setText("bank.example/login");
        field(page, typed, "username", false);
        AccessibilityNodeInfo password = field(page, typed, "password", true);

        AssistFillService service = focusInActiveWindow(page, chrome, password);

        Activity verify = Robolectric.buildActivity(RemoteVerifyActivity.class,
                shadowOf(service).getNextStartedActivity()).setup().get();
        View row = unlockToOnlyRow(verify);
        assertEquals("Bank", ((TextView) row.findViewById(R.id.tvCardName)).getText().toString());
        row.performClick();
        waitFor(() -> typed.containsKey("password"));

        assertEquals("bob", String.valueOf(typed.get("username")));
        assertEquals("pw2", String.valueOf(typed.get("password")));
    }

    @Test
    public void theAccessibilityFillTypesNothingIntoAnotherAppsWindow() {
        AccessibilityNodeInfo shop = AccessibilityNodeInfo.obtain();
        shop.setPackageName(SHOP);
        Map<String, CharSequence> typed = new HashMap<>();
        AccessibilityNodeInfo password = field(shop, typed, "shop", true);
        AssistFillService service = focusInActiveWindow(shop, SHOP, password);

        Activity verify = Robolectric.buildActivity(RemoteVerifyActivity.class,
                shadowOf(service).getNextStartedActivity()).setup().get();
        View row = unlockToOnlyRow(verify);
        // meanwhile a window of another app has come to the front
        AccessibilityNodeInfo other = AccessibilityNodeInfo.obtain();
        other.setPackageName("com.other.app");
        field(other, typed, "other", true);
        shadowOf(service).setRootInActiveWindow(other);
        row.performClick();
        waitFor(verify::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(typed.isEmpty());
    }

    /** The fill service, with root as the active window, told that field of packageName got the focus. */
    private static AssistFillService focusInActiveWindow(AccessibilityNodeInfo root, String packageName,
                                                         AccessibilityNodeInfo field) {
        AssistFillService service = Robolectric.setupService(AssistFillService.class);
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent focused = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        focused.setPackageName(packageName);
        shadowOf(focused).setSourceNode(field);
        service.onAccessibilityEvent(focused);
        return service;
    }

    /** Saves the form through the save screen and returns the entry stored for the user name. */
    private VpimEntry saveThroughTheSaveScreen(AssistStructure form, String user) {
        Object[] received = new Object[1];
        SaveCallback save = ReflectionHelpers.callConstructor(SaveCallback.class,
                ClassParameter.from(ISaveCallback.class, callback(ISaveCallback.class, received)));
        new AutofillHandler.AutofillHandlerBuilder(context).setStructure(form).build().save(save);

        Activity screen = Robolectric.buildActivity(AutofillSaveActivity.class,
                intentOf((IntentSender) received[0])).setup().get();
        screen.findViewById(R.id.tvSaveConfirm).performClick();
        waitFor(screen::isFinishing);

        VpimEntry saved = null;
        for (VpimEntry entry : manager.getPasswordEntries()) {
            if (entry.getUsername().equals(user)) {
                saved = entry;
            }
        }
        assertNotNull(saved);
        return saved;
    }

    @Test
    public void aSaveRequestStoresTheCredentialInTheVault() throws Exception {
        VpimEntry saved = saveThroughTheSaveScreen(loginForm("carl", "pw7"), "carl");
        assertEquals("pw7", saved.getPassword());
        assertEquals("Shop", saved.getTitle());
        assertEquals(SHOP + ",", KeePassFieldsKt.getLinkedApps(saved));
    }

    @Test
    public void aSaveFromAnAppWhoseNameCannotBeReadIsStoredUnderItsPackage() throws Exception {
        VpimEntry saved = saveThroughTheSaveScreen(loginForm("com.unlisted.app", "dora", "pw8"), "dora");
        assertEquals("com.unlisted.app", saved.getTitle());
        assertEquals("com.unlisted.app,", KeePassFieldsKt.getLinkedApps(saved));
    }
}
