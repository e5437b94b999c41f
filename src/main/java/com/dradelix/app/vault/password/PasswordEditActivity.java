/*
 * Lets a user create or edit one password card in the vault: a title, URL, user name, password,
 * notes, an optional OTP secret and linked apps. onCreate resolves the entry from intent extras,
 * where null means create mode, then binds the form views and prefills them from extras or the
 * stored entry. Each form TextWatcher checks whether the form differs from the stored entry and
 * enables the toolbar save text only when it does and a title is present. A popup generator builds
 * passwords from four character-class switches and a length slider, and Hsimp rates password
 * strength asynchronously. Creates, updates and deletes run through VaultDatabaseManager with a
 * SaveCallback that holds the activity weakly and shows a progress dialog until the result
 * arrives.
 */
package com.dradelix.app.vault.password;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dradelix.db.EntryV4;
import com.dradelix.db.VpimEntry;
import com.dradelix.app.R;
import com.dradelix.app.bind.BindManager;
import com.dradelix.app.global.BaseActivity;
import com.dradelix.app.global.EventTracker;
import com.dradelix.app.global.KeePassFieldsKt;
import com.dradelix.app.global.NoOpSeekBarListener;
import com.dradelix.app.global.ViewModelFactory;
import com.dradelix.app.global.ui.CommonDialogs;
import com.dradelix.app.global.view.ViewUtils;
import com.dradelix.app.home.HomeActivity;
import com.dradelix.app.qrscan.CaptureActivity;
import com.dradelix.app.settings.AchievementData;
import com.dradelix.app.settings.data.AchievementDao;
import com.dradelix.app.settings.data.SharedPrefsSettings;
import com.dradelix.app.vault.database.VaultDatabaseManager;
import com.dradelix.app.vault.password.adapter.WebSiteAdapter;
import com.dradelix.app.vault.password.data.WebSite;
import com.dradelix.app.vault.password.data.WebSiteRepository;
import com.dradelix.app.vault.password.helper.Hsimp;
import com.dradelix.app.vault.password.helper.PasswordGenerator;
import com.dradelix.app.vault.password.viewmodel.PwdEditViewModel;
import com.dradelix.app.vault.password.viewmodel.PwdDetailsViewModel;
import com.dradelix.otp.AuthInfo;
import com.dradelix.util.AppSettingsOpener;
import com.dradelix.util.StatusBarUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import org.jetbrains.annotations.Nullable;

import io.sentry.Sentry;
import io.sentry.event.EventBuilder;
import io.sentry.event.interfaces.ExceptionInterface;
import kotlin.Unit;
import permissions.dispatcher.PermissionRequest;
import timber.log.Timber;

/**
 * Acts as the single OnCheckedChangeListener for all four generator switches; onCheckedChanged
 * tells them apart by view id.
 */
public class PasswordEditActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * The stored entry being edited, or null in create mode; the toolbar title, delete button
     * visibility, initial save state and the choice between update and create all branch on this
     * null check.
     */
    private VpimEntry entry;
    HintEditText cardNameInput;
    private HintEditText websiteInput;
    private HintEditText accountInput;
    HintEditText passwordInput;
    private HintEditText notesInput;
    private HintEditText otpInput;
    private TextView strengthView;
    
    private Button deleteButton;

    private InputMethodManager inputMethodManager;
    private PopupWindow generatorPopup;
    private SwitchCompat switchLower;
    private SwitchCompat switchUpper;
    private SwitchCompat switchNumber;
    private SwitchCompat switchSymbol;
    private AppCompatSeekBar lengthSeekBar;
    private PasswordGenerator passwordGenerator;
    /**
     * Filled by initGeneratorPopup in lower, upper, number, symbol order; countCheckedSwitches,
     * enableAllSwitches and disableCheckedSwitches iterate it, so it stays empty until the popup
     * is built.
     */
    private ArrayList<SwitchCompat> generatorSwitches = new ArrayList<>();
    /**
     * Number of generator switches currently on, kept in step by onCheckedChanged; when it reaches
     * 1 the last checked switch is disabled so at least one character class stays selected.
     */
    private int checkedSwitchCount = 0;
    /**
     * Stays null if construction throws in onCreate; every use checks for null, and strength
     * display is then skipped.
     */
    Hsimp passwordCracker = null;
    /**
     * Last result of the change check; together with hasName() it decides whether saveMenu is
     * enabled.
     */
    private boolean hasChanges = false;
    WebSiteAdapter passwordAdapter = null;
    private RecyclerView websiteListView;

    /**
     * Tick shown beside the title while the website filter has matches; clicking it ends title
     * editing and moves focus to the account field.
     */
    ImageView nameConfirmIcon;

    /**
     * Raw OTP string from the intent, the stored entry or the QR scanner; it is parsed into otp.
     */
    private String otpString = "";
    private AuthInfo otp = null;
    /**
     * Whether the OTP section is shown at all, taken from the extra_has_otp intent flag.
     */
    private boolean hasOtp = false;
    @Inject
    BindManager bindManager;
    @Inject
    public AchievementDao achievementsDao;

    public static Intent createIntent(Context context) {
        return new Intent(context, PasswordEditActivity.class);
    }
    
    /**
     * Edit mode: the UUID decides which entry is loaded, and the position is only a hint that
     * findEntry checks before falling back to a full scan. This also turns on the OTP section.
     */
    public static Intent createEditIntent(Context context, int position, String uuid) {
        Intent intent = new Intent(context, PasswordEditActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("UUID", uuid);
        intent.putExtra("extra_has_otp", true);
        return intent;
    }

    /**
     * Like the edit intent, but also passes an OTP string; when it parses, setupOtpSection marks
     * the form changed so save can be enabled at once.
     */
    public static Intent createEditIntentWithOtp(Context context, int position, String uuid, String otp) {
        Intent intent = new Intent(context, PasswordEditActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("UUID", uuid);
        intent.putExtra("extra_otp", otp);
        intent.putExtra("extra_has_otp", true);
        return intent;
    }

    /**
     * Create mode with a prefilled title and URL; with no UUID extra, findEntry returns null.
     */
    public static Intent createIntentWithTitleAndUrl(Context context, String title, String url) {
        Intent intent = new Intent(context, PasswordEditActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_url", url);
        return intent;
    }

    /**
     * Create mode with a prefilled title and an OTP string, with the OTP section shown.
     */
    public static Intent createIntentWithTitleAndOtp(Context context, String title, String otp) {
        Intent intent = new Intent(context, PasswordEditActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_otp", otp);
        intent.putExtra("extra_has_otp", true);
        return intent;
    }

    private PwdEditViewModel viewModel;

    @Inject
    public ViewModelFactory viewModelFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_edit);
        // The view model must exist before observeViewModel and before the later doFetchAppLinked
        // call, whose result arrives through the observed LiveData.
        viewModel = ViewModelProviders
                .of(this, viewModelFactory)
                .get(PwdEditViewModel.class);
        observeViewModel();

        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite);

        Intent intent = getIntent();
        // -1 when absent; findEntry uses the position for a direct lookup only when it is above 0
        // and inside the list.
        int position = intent.getIntExtra("position", -1);
        String str = intent.getStringExtra("UUID");
        UUID uuid = null;
        // A blank or missing UUID leaves uuid null, which makes findEntry return null and puts the
        // screen in create mode; UUID.fromString throws on a malformed non-blank value.
        if (str != null && str.trim().length() > 0) {
            uuid = UUID.fromString(str);
        }
        // Both lists are set up before setupViews, since the title watcher filters passwordAdapter
        // and onNameFocusChanged hides websiteListView.
        setupWebsiteList();
        setupLinkedAppList();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // entry must be resolved before setupViews: the toolbar title, delete button, field
        // population and initial save state all read it.
        entry = findEntry(position, uuid);
        passwordGenerator = new PasswordGenerator();
        // A failure to build the strength estimator is reported to Sentry and not rethrown; the
        // screen then works without strength hints.
        try {
            passwordCracker = new Hsimp(this);
        } catch (Exception e) {
            EventBuilder eventBuilder = new EventBuilder();
            eventBuilder.withSentryInterface(new ExceptionInterface(e));
            eventBuilder.withMessage("init mHsimp");
            Sentry.capture(eventBuilder);
        }
        disableAutofillForEdit();
        // setupViews binds all fields and builds the generator popup; countCheckedSwitches depends
        // on the switches that initGeneratorPopup adds to generatorSwitches.
        setupViews();
        countCheckedSwitches();
        String title = intent.getStringExtra("extra_title");
        String url = intent.getStringExtra("extra_url");
        // Extras are applied after populateFields, so in edit mode a title or URL extra replaces
        // the stored value; each setText also fires FormTextWatcher and refreshes the save state.
        if (!TextUtils.isEmpty(title)) {
            cardNameInput.setText(title);
        }
        if (!TextUtils.isEmpty(url)) {
            websiteInput.setText(url);
            accountInput.requestFocus();
        }
        // In create mode with an empty vault, every field shows placeholder hint text; otherwise
        // the keyboard is raised on the first empty field after 300 ms.
        if (entry == null) {
            VaultDatabaseManager vaultDatabaseManager = VaultDatabaseManager.getInstance();
            if (vaultDatabaseManager.getPasswordEntries().isEmpty()) {
                cardNameInput.showHint(R.string.hint_cardname, R.color.textGreyCCC);
                accountInput.showHint(R.string.hint_account, R.color.textGreyCCC);
                passwordInput.showHint(R.string.hint_password, R.color.textGreyCCC);
                websiteInput.showHint(R.string.hint_website, R.color.textGreyCCC);
                notesInput.showHint(R.string.hint_notes, R.color.textGreyCCC);
            } else {
                cardNameInput.postDelayed(this::focusFirstEmptyField, 300);
            }
            findViewById(R.id.groupLinkedApps).setVisibility(View.GONE);
        } else {
            // In edit mode the strength label for the stored password is computed after 300 ms,
            // and linked apps are fetched only when the entry names any.
            passwordInput.postDelayed(this::checkPasswordStrength, 300);
            String linkedAppName = KeePassFieldsKt.getLinkedApps(entry);
            if (!TextUtils.isEmpty(linkedAppName)) {
                viewModel.doFetchAppLinked(linkedAppName);
            }
        }
        // Website suggestions arrive through LiveData, and each emission replaces the adapter
        // items.
        WebSiteRepository.INSTANCE.loadReadyWebSites().observe(this, this::updateWebsiteList);
        
        // Parsing errors leave otp null, and setupOtpSection may then fall back to the stored
        // entry's OTP field.
        otpString = intent.getStringExtra("extra_otp");
        hasOtp = intent.getBooleanExtra("extra_has_otp", false);
        try {
            otp = AuthInfo.parse(otpString);
        } catch (Exception e) {
            otp = null;
            e.printStackTrace();
        }
        setupOtpSection();
    }

    /**
     * Chooses the title field when it has no real text, else the account field; for example, a
     * title prefilled from extra_title sends focus to the account field.
     */
    private void focusFirstEmptyField() {
        if (TextUtils.isEmpty(cardNameInput.getRealText())) {
            ViewUtils.showKeyboard(cardNameInput);
        } else {
            ViewUtils.showKeyboard(accountInput);
        }
    }

    private void checkPasswordStrength() {
        updateStrength(passwordInput.getRealText().toString());
    }

    private void updateWebsiteList(List<WebSite> webSites) {
        if (passwordAdapter != null && webSites != null) {
            passwordAdapter.replaceItems(webSites);
        }
    }

    /**
     * Only linked-app state is observed; each emission refreshes the linked-app grid.
     */
    private void observeViewModel() {
        viewModel.getLinkedAppState().observe(this, this::handleDetail);
    }

    private void handleDetail(PwdDetailsViewModel.LinkedAppState linkedAppState) {
        if (linkedAppState != null) {
            showLinkedApps(linkedAppState);
        }
    }

    /**
     * Hides the whole linked-app group for an empty list; the adapter is the one set in
     * setupLinkedAppList, so the cast holds.
     */
    private void showLinkedApps(PwdDetailsViewModel.LinkedAppState appState) {
        List<PwdDetailsViewModel.LinkedAppInfo> linkedApps = appState.getList();
        findViewById(R.id.groupLinkedApps).setVisibility(linkedApps.isEmpty() ? View.GONE : View.VISIBLE);

        RecyclerView listView = findViewById(R.id.linkedAppList);
        LinkedAppAdapter adapter = (LinkedAppAdapter) listView.getAdapter();
        if (adapter != null) {
            adapter.replaceItems(linkedApps);
        }
    }

    private void setupLinkedAppList() {
        RecyclerView listView = findViewById(R.id.linkedAppList);
        // Five columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        listView.setLayoutManager(layoutManager);
        LinkedAppAdapter adapter = new LinkedAppAdapter(true);
        // A click on an item calls removeLinkedApp, and the change then shows up in hasChanges
        // through getLinkedAppNames.
        adapter.setOnItemClickListener(this::onLinkedAppClicked);
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Returns null for the Kotlin Unit result that the adapter's listener type requires.
     */
    private Unit onLinkedAppClicked(PwdDetailsViewModel.LinkedAppInfo linkedAppInfo) {
        Timber.d("EditCallback " + linkedAppInfo);
        viewModel.removeLinkedApp(linkedAppInfo);
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounts from the switches themselves on each resume instead of relying on the running
        // count.
        countCheckedSwitches();
    }

    /**
     * Without the OTP flag, the input, scan button and divider are hidden. With it, an OTP already
     * parsed from the intent counts as a change; otherwise an EntryV4's stored OTP field is
     * parsed. Only the parsed secret goes into the input, not the whole OTP string.
     */
    private void setupOtpSection() {
        if (!hasOtp) {
            findViewById(R.id.otpLayout).setVisibility(View.GONE);
            findViewById(R.id.scanOtpButton).setVisibility(View.GONE);
            findViewById(R.id.otpDivider).setVisibility(View.GONE);
        } else {
            if (otp != null) {
                // saveMenu already exists here because onCreate runs setupViews before
                // setupOtpSection.
                hasChanges = true;
                saveMenu.setEnabled(hasChanges && hasName());
            }
            if (otp == null && entry instanceof EntryV4) {
                otpString = ((EntryV4) entry).getStringField("OTP");
                try {
                    otp = AuthInfo.parse(otpString);
                } catch (Exception e) {
                    otp = null;
                    e.printStackTrace();
                }
            }

            EditText otpInput = findViewById(R.id.otpInput);
            if (otp != null) {
                otpInput.setText(otp.getOtpInfo().getSecret());
            }

            findViewById(R.id.scanOtpButton).setOnClickListener(this::onScanOtpClicked);
        }
    }

    private void onScanOtpClicked(View v) {
        // Camera permission is requested through PasswordEditActivityPermissionsDispatcher before
        // any scan starts.
        PasswordEditActivityPermissionsDispatcher.openCameraWithPermissionCheck(this);
    }

    private boolean hasName() {
        return !TextUtils.isEmpty(cardNameInput.getRealText());
    }

    public void launchQrScanner() {
        Intent intent = CaptureActivity.createEditOtpIntent(this);
        // Request code 1 is the one onActivityResult matches.
        startActivityForResult(intent, 1);
    }

    public void onCameraPermissionDenied() {
        Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
    }

    public void requestCameraPermission() {
        // Only the positive button has a handler, which opens the app's system settings; retry and
        // cancel have no handler here.
        new MaterialDialog.Builder(this)
                .content(R.string.manual_grant_permission)
                .neutralText(R.string.retry)
                .negativeText(R.string.cancel)
                .positiveText(R.string.go_setting)
                .onPositive(this::openAppSettings)
                .show();
    }

    private void openAppSettings(MaterialDialog dialog, DialogAction which) {
        // A NameNotFoundException from the opener is only logged.
        try {
            AppSettingsOpener builder = new AppSettingsOpener(this);
            builder.openAppSettings();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void invokeAction(PermissionRequest permissionRequest) {
        // Lets a pending permission request continue by calling proceed.
        permissionRequest.proceed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to the dispatcher so it can call the matching granted or denied
        // handler.
        PasswordEditActivityPermissionsDispatcher.onRequestPermissionsResult(
                this,
                requestCode,
                grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the scanner's result: request code 1, RESULT_OK and non-null data.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String otp = data.getStringExtra("extra_otp_str");
            AuthInfo info = null;
            if (!otp.isEmpty()) {
                try {
                    info = AuthInfo.parse(otp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The scanned string replaces the current OTP only when it parses; a string that
                // fails to parse leaves the old OTP and the input unchanged.
                if (info != null) {
                    this.otpString = otp;
                    this.otp = info;
                    EditText otpInput = findViewById(R.id.otpInput);
                    otpInput.setText(this.otp.getOtpInfo().getSecret());

                    // In create mode any valid scan marks the form changed; in edit mode
                    // hasChanges() decides.
                    hasChanges = entry == null || hasChanges();
                    saveMenu.setEnabled(hasChanges && hasName());
                }
            }
        }
    }

    private void setupWebsiteList() {
        // The suggestion list is fed by WebSiteRepository and filtered by the title text; picking
        // an item fills the title and URL.
        passwordAdapter = new WebSiteAdapter(this);
        websiteListView = findViewById(R.id.websiteList);
        passwordAdapter.setOnItemClickListener(this::onWebsiteSelected);
        websiteListView.setAdapter(passwordAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        websiteListView.setLayoutManager(layoutManager);
    }

    /**
     * Clicks the tick first so the title loses focus before the fields are filled; with the title
     * unfocused, the title watcher skips filtering for the new text.
     */
    private Unit onWebsiteSelected(View view, WebSite data) {
        if (nameConfirmIcon != null) {
            nameConfirmIcon.performClick();
        }
        fillFromWebsite(data);
        return null;
    }

    private void fillFromWebsite(WebSite data) {
        if (cardNameInput != null) {
            cardNameInput.setText(data.getDisplayName());
        }
        if (websiteInput != null) {
            websiteInput.setText(data.getUrl());
        }
    }

    /**
     * Builds a full-screen, focusable popup that closes on outside touches and registers this
     * activity as the listener for all four switches. It must run only once, because each call
     * appends the four switches to generatorSwitches again.
     */
    private void initGeneratorPopup() {
        LayoutInflater inflater = getLayoutInflater();
        View inflate = inflater.inflate(R.layout.popup_password_generator, null);
        generatorPopup = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        generatorPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.popupBackgroudTran)));
        generatorPopup.setFocusable(true);
        generatorPopup.setTouchable(true);
        generatorPopup.setOutsideTouchable(true);

        View popup = generatorPopup.getContentView();
        switchLower = popup.findViewById(R.id.switchLower);
        switchUpper = popup.findViewById(R.id.switchUpper);
        switchNumber = popup.findViewById(R.id.switchNumber);
        switchSymbol = popup.findViewById(R.id.switchSymbol);

        generatorSwitches.add(switchLower);
        generatorSwitches.add(switchUpper);
        generatorSwitches.add(switchNumber);
        generatorSwitches.add(switchSymbol);

        switchLower.setOnCheckedChangeListener(this);
        switchUpper.setOnCheckedChangeListener(this);
        switchNumber.setOnCheckedChangeListener(this);
        switchSymbol.setOnCheckedChangeListener(this);
    }

    /**
     * Wires the regenerate, length slider, close and use-password controls, plus a strength
     * estimate for whatever text is in the generated field.
     */
    private void setupGeneratorPopup() {
        initGeneratorPopup();

        View popup = generatorPopup.getContentView();
        final TextView genPassword = popup.findViewById(R.id.etGenPassword);
        // setup regenerate button.
        ImageView regenerate = popup.findViewById(R.id.ivGenRefresh);
        regenerate.setOnClickListener(view -> regeneratePassword(genPassword, view));

        final TextView lengthCounter = popup.findViewById(R.id.tvLengthCounter);
        final TextView tipsView = popup.findViewById(R.id.tvGenTips);

        // Slider progress maps to length by adding 4, so progress 0 gives 4 characters and
        // progress 12 gives 16; generatePassword uses the same offset.
        lengthSeekBar = popup.findViewById(R.id.sbGenLength);
        lengthCounter.setText(String.valueOf(lengthSeekBar.getProgress() + 4));
        // Each slider move regenerates at once, so the displayed password always has the shown
        // length.
        lengthSeekBar.setOnSeekBarChangeListener(new NoOpSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lengthCounter.setText(String.valueOf(progress + 4));

                String password = generatePassword();
                genPassword.setText(password);
            }
        });

        View genClose = popup.findViewById(R.id.ivGenClose);
        genClose.setOnClickListener(view -> dismissGenerator(view));

        View usePassword = popup.findViewById(R.id.tvUsePassword);
        usePassword.setOnClickListener(view -> applyGeneratedPassword(genPassword, view));

        // This watcher extends FormTextWatcher, so super.afterTextChanged also reruns the form's
        // change check, even though this popup field is not part of the form.
        genPassword.addTextChangedListener(new FormTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // An empty field shows the empty-password tip and stops; if tipsView is missing,
                // evaluation continues with the empty text.
                if (TextUtils.isEmpty(s)) {
                    if (tipsView != null) {
                        tipsView.setText(R.string.password_is_empty);
                        return;
                    }
                }
                if (passwordCracker == null) {
                    return;
                }
                // Evaluation is asynchronous and reports back to showCrackTime with a JSON string.
                passwordCracker.evaluateDetails(s.toString(), this::showCrackTime);
            }

            private void showCrackTime(String crackTime) {
                Timber.d("crack time = %s", crackTime);
                if (TextUtils.isEmpty(crackTime)) {
                    return;
                }
                Gson gson = new Gson();
                // The JSON is parsed into Hsimp.Detail; a null time becomes empty before
                // describeTime formats it with its unit, and the level picks the text color.
                Hsimp.Detail detail = gson.fromJson(crackTime, Hsimp.Detail.class);
                if (detail == null) {
                    return;
                }
                String time = detail.getTime() == null ? "" : detail.getTime();
                String timeUnit = passwordCracker.describeTime(time, detail.getTimeUnit());
                if (tipsView != null) {
                    tipsView.setText(timeUnit);
                    tipsView.setTextColor(passwordCracker.colorForLevel(detail.getLevel()));
                }
            }
        });
    }

    private void regeneratePassword(TextView genPassword, View view) {
        genPassword.setText(generatePassword());
    }

    private void dismissGenerator(View view) {
        generatorPopup.dismiss();
    }

    /**
     * Copies the generated text into the main password field, puts the cursor at its end and
     * closes the popup; the password watcher then updates the change state and strength.
     */
    private void applyGeneratedPassword(TextView genPassword, View view) {
        passwordInput.setText(genPassword.getText().toString());
        passwordInput.setSelection(genPassword.getText().length());

        generatorPopup.dismiss();
    }

    private void disableAutofillForEdit() {
        // Autofill exists from API 26 (O). When it is enabled, the noPasswordEdit container and
        // all its descendants are marked as excluded from autofill.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        AutofillManager manager = getSystemService(AutofillManager.class);
        if (manager != null) {
            if (manager.isEnabled()) {
                View noPasswordEdit = findViewById(R.id.noPasswordEdit);
                noPasswordEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
        }
    }

    /**
     * Order matters: setupToolbar creates saveMenu, which the watchers added in setupButtons use,
     * and populateFields then sets text that fires those watchers. Create mode enables save when a
     * title exists; edit mode starts disabled until a change is made.
     */
    private void setupViews() {
        setupToolbar();
        setupPasswordSection();
        setupGeneratorPopup();
        setupButtons();

        if (entry == null) {
            saveMenu.setEnabled(hasName());
        } else {
            saveMenu.setEnabled(false);
        }
    }

    /**
     * Hides the default navigation icon and uses custom toolbar views instead: the left one acts
     * as back, the right one becomes the save button, and the title shows create or edit mode.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // remove standard navigation icon
        toolbar.setNavigationIcon(null);
        setSupportActionBar(toolbar);
        toolbar.findViewById(R.id.toolbarLeft).setOnClickListener(this::onBackClicked);
        TextView textView = toolbar.findViewById(R.id.toolbarTitle);
        textView.setText(entry == null ? R.string.create_new_password_card : R.string.edit_password_card );
        saveMenu = toolbar.findViewById(R.id.toolbarRight);
        saveMenu.setText(R.string.common_save);
        saveMenu.setOnClickListener(this::onSaveClicked);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onSaveClicked(View view) {
        // precondition check inherited from the base activity
        if (!isClickAllowed()) {
            return;
        }
        saveEntry();
    }

    /**
     * The toolbar's right-hand TextView, used as the save button; it is null until setupToolbar
     * runs, so disableButtons and enableButtons check it.
     */
    private TextView saveMenu = null;

    /**
     * Called before each async save or delete so a second tap cannot start another; SaveCallback
     * enables the buttons again on completion or error.
     */
    private void disableButtons() {
        if (saveMenu != null) {
            saveMenu.setEnabled(false);
        }
        if (deleteButton != null) {
            deleteButton.setEnabled(false);
        }
    }

    private void enableButtons() {
        if (saveMenu != null) {
            saveMenu.setEnabled(true);
        }
        if (deleteButton != null) {
            deleteButton.setEnabled(true);
        }
    }

    /**
     * An existing entry is updated and a missing one is created.
     */
    private void saveEntry() {
        if (entry != null) {
            updateEntry();
        } else {
            createEntry();
        }
    }

    /**
     * Unchecking lowers the count; checking raises it, first enabling all switches again if only
     * one was on. Whenever the count ends at 1, the remaining checked switch is disabled. Example:
     * with all four on (4), turning off three gives 3, 2, then 1, and the last one locks; turning
     * another on sees 1, unlocks all, and the count becomes 2.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switchLower:
            case R.id.switchNumber:
            case R.id.switchSymbol:
            case R.id.switchUpper:
                if (!isChecked) {
                    checkedSwitchCount--;
                } else {
                    if (checkedSwitchCount == 1) {
                        enableAllSwitches();
                    }
                    checkedSwitchCount++;
                }

                if (checkedSwitchCount == 1) {
                    disableCheckedSwitches();
                }

                View popup = generatorPopup.getContentView();
                View regenerate = popup.findViewById(R.id.ivGenRefresh);
                // Clicking the refresh view reuses its listener, so the new class selection
                // applies at once.
                regenerate.performClick();
        }
    }

    private void disableCheckedSwitches() {
        for (SwitchCompat switchCompat : generatorSwitches) {
            if (switchCompat.isChecked()) {
                switchCompat.setEnabled(false);
            }
        }
    }

    private void enableAllSwitches() {
        for (SwitchCompat switchCompat : generatorSwitches) {
            switchCompat.setEnabled(true);
        }
    }

    /**
     * Rebuilds the count from scratch; before the popup is built, generatorSwitches is empty and
     * the count is 0.
     */
    private void countCheckedSwitches() {
        checkedSwitchCount = 0;
        for (SwitchCompat switchCompat : generatorSwitches) {
            if (switchCompat.isChecked()) {
                checkedSwitchCount++;
            }
        }
    }

    /**
     * Collects the form under the field names Title, URL, UserName, Password and Notes, plus an
     * OTP string when the OTP input is not empty. Typed text with no parsed OTP is turned into one
     * with AuthInfo.create; if that returns null, no OTP is stored.
     */
    private void createEntry() {
        ArrayMap<String, String> data = new ArrayMap<>();
        data.put("Title", cardNameInput.getRealText().toString());
        data.put("URL", websiteInput.getRealText().toString());
        data.put("UserName", accountInput.getRealText().toString());
        data.put("Password", passwordInput.getRealText().toString());
        data.put("Notes", notesInput.getRealText().toString());
        String otpStr = otpInput.getRealText().toString();
        if (!otpStr.isEmpty()) {
            if (otp == null) {
                otp = AuthInfo.create(otpStr);
            }
            if (otp != null) {
                otp.getOtpInfo().setSecret(otpStr);
                data.put("OTP", otp.toOtpString());
            }
        }
        disableButtons();
        // Read before the async add, so the tracking call reports whether the vault was empty
        // before this entry.
        boolean isEmptyDB = VaultDatabaseManager.getInstance().getPasswordEntries().isEmpty();
        VaultDatabaseManager.getInstance().addEntryAsync(data, new SaveCallback(this));
        EventTracker.INSTANCE.trackPasswordCounts(1, isEmptyDB);
    }

    /**
     * Writes nothing when hasChanges() is false. Otherwise the fields are rebuilt through
     * buildEntryFields, keeping the entry's existing tags and the view model's current linked-app
     * names, and the OTP is added as in createEntry.
     */
    private void updateEntry() {
        if (entry == null) {
            return;
        }
        boolean isModified = hasChanges();
        VaultDatabaseManager manager = VaultDatabaseManager.getInstance();
        String tags = manager.getEntryTags(entry);
        String linkedAppNames = viewModel.getLinkedAppNames();
        if (isModified) {
            ArrayMap<String, String> data = manager.buildEntryFields(
                    cardNameInput.getRealText().toString(),
                    websiteInput.getRealText().toString(),
                    accountInput.getRealText().toString(),
                    passwordInput.getRealText().toString(),
                    notesInput.getRealText().toString(),
                    tags,
                    linkedAppNames
            );
            String otpStr = otpInput.getRealText().toString();
            if (!otpStr.isEmpty()) {
                if (otp == null) {
                    otp = AuthInfo.create(otpStr);
                }
                if (otp != null) {
                    otp.getOtpInfo().setSecret(otpStr);
                    data.put("OTP", otp.toOtpString());
                }
            }
            disableButtons();
            manager.updateEntryWithCallback(entry, data, new SaveCallback(this));
            // Called right after the update is queued, without waiting for the callback.
            bindManager.bind(entry.getUUID().toString(), 1);
        }
    }

    private void deleteEntry() {
        if (entry != null) {
            disableButtons();
            // Passing true to SaveCallback makes completion go to the home screen instead of
            // finishing with RESULT_OK.
            VaultDatabaseManager.getInstance().deleteEntryWithCallback(entry, new SaveCallback(this, true));
            bindManager.unbind(entry.getUUID().toString(), 1);
        }
    }

    /**
     * Every field is compared with the stored entry, including linked-app names from the view
     * model. For an EntryV4 whose stored OTP extra is empty, any text in the OTP input counts as a
     * change. Otherwise the stored OTP's current code is compared with the OTP input, which shows a
     * code rather than the secret. A stored OTP that fails to parse is ignored, and only the field
     * comparison decides.
     */
    private boolean hasChanges() {
        boolean hasChanges = false;
        final String newTitle = cardNameInput.getRealText().toString();
        if (!this.entry.getTitle().equals(newTitle)) {
            hasChanges = true;
        }
        final String newURL = websiteInput.getRealText().toString();
        if (!this.entry.getUrl().equals(newURL)) {
            hasChanges = true;
        }
        final String newUserName = accountInput.getRealText().toString();
        if (!this.entry.getUsername().equals(newUserName)) {
            hasChanges = true;
        }
        final String newPassword = passwordInput.getRealText().toString();
        if (!this.entry.getPassword().equals(newPassword)) {
            hasChanges = true;
        }
        final String newNotes = notesInput.getRealText().toString();
        if (!this.entry.getNotes().equals(newNotes)) {
            hasChanges = true;
        }
        final String newLinkedApps = viewModel.getLinkedAppNames();
        if (!KeePassFieldsKt.getLinkedApps(entry).equals(newLinkedApps)) {
            hasChanges = true;
        }

        String otpStr = otpInput.getRealText().toString();
        if (entry instanceof EntryV4) {
            String oldOtpStr = ((EntryV4) entry).getStringField("OTP");
            if (oldOtpStr.isEmpty()) return hasChanges || !otpStr.isEmpty();
            try {
                AuthInfo oldAuthInfo = AuthInfo.parse(oldOtpStr);
                // The stored secret is compared with the input text, which holds the secret that
                // setupOtpSection put there; for example, a stored secret ABC with input ABC adds
                // no OTP change. For entries that are not EntryV4, the OTP input plays no part.
                if (!oldAuthInfo.getOtpInfo().getSecret().equals(otpStr)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return hasChanges;
    }

    private void setupPasswordSection() {
        setupPasswordToggle();
        strengthView = findViewById(R.id.tvStrength);
    }

    private void setupPasswordToggle() {
        // The password field starts visible with the toggle selected; the toggle state and the
        // transformation are kept in step, and the cursor goes back to the end after each change.
        ImageView toggle = findViewById(R.id.passwordToggle);
        EditText passwordText = findViewById(R.id.passwordInput);
        toggle.setOnClickListener(v -> togglePasswordVisibility(passwordText, v));

        // default to visible
        toggle.setSelected(true);
        passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passwordText.setSelection(passwordText.getText().length());
    }

    /**
     * Flips the selected state first, then picks the transformation from the new state: selected
     * shows plain text and unselected masks it.
     */
    private static void togglePasswordVisibility(EditText passwordInput, View passwordToggle) {
        passwordToggle.setSelected(!passwordToggle.isSelected());
        if (passwordToggle.isSelected()) {
            // set transformation method to see text
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.getText().length());
        } else {
            // hide password
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.getText().length());
        }
    }

    /**
     * Binds the fields, then attaches the watchers before populateFields, so filling an existing
     * entry fires them and sets the save state from hasChanges(). Notes are set separately after
     * populateFields. The delete button is hidden in create mode and shown by populateFields in
     * edit mode.
     */
    private void bindViews() {
        cardNameInput = findViewById(R.id.cardNameInput);
        nameConfirmIcon = findViewById(R.id.ivNameConfirm);
        nameConfirmIcon.setVisibility(View.GONE);
        websiteInput = findViewById(R.id.websiteInput);
        accountInput = findViewById(R.id.accountInput);
        passwordInput = findViewById(R.id.passwordInput);
        notesInput = findViewById(R.id.notesInput);
        deleteButton = findViewById(R.id.buttonDelete);
        otpInput = findViewById(R.id.otpInput);

        cardNameInput.setOnFocusChangeListener(this::onNameFocusChanged);
        cardNameInput.setOnEditorActionListener(this::onNameEditorAction);
        nameConfirmIcon.setOnClickListener(this::onNameConfirmClicked);
        // Filters website suggestions only while the title has focus, so setText from extras, the
        // entry or a suggestion pick does not run the filter; the match count from the filter
        // shows or hides the tick.
        cardNameInput.addTextChangedListener(new FormTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (!cardNameInput.hasFocus()) {
                    return;
                }
                passwordAdapter.getFilter().filter(s.toString(), this::updateConfirmVisibility);
            }

            private void updateConfirmVisibility(int count) {
                nameConfirmIcon.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
        websiteInput.addTextChangedListener(new FormTextWatcher());
        accountInput.addTextChangedListener(new FormTextWatcher());
        notesInput.addTextChangedListener(new FormTextWatcher());
        passwordInput.addTextChangedListener(new FormTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Skips strength updates while the password field shows its placeholder hint.
                if (passwordInput.isShowingHint()) {
                    return;
                }
                updateStrength(s.toString());
            }
        });
        otpInput.addTextChangedListener(new FormTextWatcher());

        if (entry == null) {
            deleteButton.setVisibility(View.GONE);
        } else {
            populateFields();
            String notes = entry.getNotes();
            notesInput.setText(notes);
        }
    }

    private void onNameFocusChanged(View view, boolean focused) {
        // Leaving the title field hides both the suggestion list and the tick.
        if (!focused) {
            websiteListView.setVisibility(View.GONE);
            nameConfirmIcon.setVisibility(View.GONE);
        }
    }

    private boolean onNameEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The keyboard's Next action acts like tapping the tick and moves focus to the account
        // field; other actions fall through to default handling.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            nameConfirmIcon.performClick();
            return true;
        }
        return false;
    }

    private void onNameConfirmClicked(View view) {
        cardNameInput.clearFocus();
        nameConfirmIcon.setVisibility(View.GONE);
        websiteListView.setVisibility(View.GONE);
        accountInput.requestFocus();
    }

    /**
     * Base watcher for every form field: in edit mode it reruns hasChanges() on each edit and
     * stores the result, and in create mode only a non-empty title enables save.
     */
    class FormTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Timber.e("text changed");
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (entry != null) {
                hasChanges = hasChanges();
                saveMenu.setEnabled(hasChanges && hasName());
            } else {
                saveMenu.setEnabled(hasName());
            }
        }
    }

    /**
     * Empty input clears the label; otherwise the estimator runs asynchronously and showCrackTime
     * writes the label and its color.
     */
    private void updateStrength(String password) {
        if (TextUtils.isEmpty(password)) {
            strengthView.setText("");
            return;
        }
        if (passwordCracker == null) {
            return;
        }
        passwordCracker.evaluateDetails(password, this::showCrackTime);
    }

    /**
     * Works like the popup's showCrackTime but writes to the main strength label.
     */
    private void showCrackTime(String crackTime) {
        Timber.d("crack time = %s", crackTime);
        if (TextUtils.isEmpty(crackTime)) {
            return;
        }
        Gson gson = new Gson();
        Hsimp.Detail detail = gson.fromJson(crackTime, Hsimp.Detail.class);
        if (detail == null) {
            return;
        }
        String time = detail.getTime() == null ? "" : detail.getTime();
        String timeUnit = passwordCracker.describeTime(time, detail.getTimeUnit());
        strengthView.setTextColor(passwordCracker.colorForLevel(detail.getLevel()));
        strengthView.setText(timeUnit);
    }

    private void setupButtons() {
        // bindViews runs here, after the toolbar and popup exist.
        bindViews();
        TextView generate = findViewById(R.id.tvGenerate);
        generate.setOnClickListener(view -> showGenerator(view));

        deleteButton.setOnClickListener(v -> confirmDelete(v));
    }

    /**
     * Hides the keyboard, shows the popup centered over the form and seeds it with the current
     * password, then clicks refresh, which replaces the seed with a new password at once.
     */
    private void showGenerator(View view) {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        View popup = generatorPopup.getContentView();
        TextView genPassword = popup.findViewById(R.id.etGenPassword);
        generatorPopup.showAtLocation(this.<View>findViewById(R.id.noPasswordEdit), Gravity.CENTER, 0, 0);
        genPassword.setText(passwordInput.getRealText().toString());
        View regenerate = generatorPopup.getContentView().findViewById(R.id.ivGenRefresh);
        regenerate.performClick();
    }

    private void confirmDelete(View view) {
        // Asks for confirmation before deleting; in create mode nothing happens.
        if (entry != null) {
            CommonDialogs.INSTANCE.showConfirmDialog(this,
                    R.string.delete_entry_message,
                    R.string.delete,
                    this::onDeleteConfirmed
            );
        }
    }

    private Unit onDeleteConfirmed() {
        deleteEntry();
        return null;
    }

    /**
     * Notes are not set here; bindViews sets them after this call.
     */
    private void populateFields() {
        cardNameInput.setText(entry.getTitle());
        websiteInput.setText(entry.getUrl());
        accountInput.setText(entry.getUsername());
        passwordInput.setText(entry.getPassword());
        deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * The position is tried only when it is above 0 and inside the list and the UUID at that index
     * matches; otherwise a linear scan by UUID runs, so position 0 always takes the scan. An
     * unknown UUID returns null, which puts the screen in create mode.
     */
    private VpimEntry findEntry(int position, UUID uuid) {
        if (uuid == null)
            return null;

        VaultDatabaseManager manager = VaultDatabaseManager.getInstance();
        List<VpimEntry> entries = manager.getPasswordEntries();
        if (position > 0 && position < entries.size()) {
            VpimEntry entry = entries.get(position);
            if (entry.getUUID().equals(uuid)) {
                return entry;
            }
        }
        // loop through all entries to get entry.
        for (VpimEntry entry : entries) {
            if (entry.getUUID().equals(uuid)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Length is slider progress plus 4. The symbol switch drives symbols, excludeAmbiguous,
     * useSpecial and usePunctuation together, and similar characters are never excluded.
     */
    final String generatePassword() {
        boolean useUnsafe = switchSymbol.isChecked();

        return passwordGenerator.generate(
                new PasswordGenerator
                    .GeneratorOptionsBuilder()
                        .length(lengthSeekBar.getProgress() + 4)
                        .uppercase(switchUpper.isChecked())
                        .lowercase(switchLower.isChecked())
                        .numbers(switchNumber.isChecked())
                        .symbols(useUnsafe)
                        .excludeAmbiguous(useUnsafe)
                        .excludeSimilar(false)
                        .useSpecial(useUnsafe)
                        .usePunctuation(useUnsafe)
        );
    }

    /**
     * Holds the activity through a WeakReference, and results that arrive after the activity is
     * gone are dropped. It shows a ProgressDialog as soon as it is constructed, so it needs a live
     * activity on the UI thread.
     */
    public static class SaveCallback extends VaultDatabaseManager.ResultCallbackAdapter
            implements VaultDatabaseManager.IdResultCallback {
        private WeakReference<PasswordEditActivity> activityRef;
        private boolean createMode;
        ProgressDialog progressDialog;

        SaveCallback(PasswordEditActivity activity) {
            this(activity, false);
        }

        /**
         * deleteEntry passes true; createMode then sends both success callbacks down their second
         * branch even when entry is set.
         */
        SaveCallback(PasswordEditActivity activity, boolean forceCreate) {
            activityRef = new WeakReference<>(activity);
            progressDialog = ProgressDialog.show(activity, "", "");
            createMode = forceCreate;
        }

        /**
         * Marks data dirty in shared settings. Edit-mode updates return RESULT_OK and finish;
         * create and delete go to the home screen without calling finish here.
         */
        @Override
        public void onComplete() {
            PasswordEditActivity activity = activityRef.get();
            if (activity != null) {
                new SharedPrefsSettings(activity).setDataDirty(true);
                if (activity.entry != null && !createMode) {
                    activity.setResult(RESULT_OK);
                    activity.finish();
                } else {
                    activity.startActivity(HomeActivity.Companion.newIntent(activity));
                }
                progressDialog.dismiss();

                activity.enableButtons();
                AchievementData.AchievementRegistry.checkAchievements(activity, activity.achievementsDao);
            }
        }

        /**
         * A create reports the new entry's UUID; the activity then opens that entry's detail
         * screen with position -1 and finishes.
         */
        @Override
        public void onSuccessWithId(String uuid) {
            PasswordEditActivity activity = activityRef.get();
            if (activity != null) {
                new SharedPrefsSettings(activity).setDataDirty(true);
                if (activity.entry != null && !createMode) {
                    activity.setResult(RESULT_OK);
                    activity.finish();
                } else {
                    activity.startActivity(PasswordDetailActivity.createIntent(activity, -1, uuid));
                    activity.finish();
                }
                progressDialog.dismiss();

                activity.enableButtons();
                AchievementData.AchievementRegistry.checkAchievements(activity, activity.achievementsDao);
            }
        }

        @Override
        public void onError(int code) {
            PasswordEditActivity activity = activityRef.get();
            if (activity != null) {
                Toast.makeText(activity, "Operation Failed", Toast.LENGTH_LONG).show();
                activity.enableButtons();
            }
            progressDialog.dismiss();
        }
    }
}
