/*
 * Drives the screen where the user types text, picks contacts, and turns the text into an
 * encrypted message or back into plain text. Edits flow from the edit box into VpimViewModelV2.
 * Its view state returns through renderState to switch buttons, hints, progress and the contacts
 * line, and its one-off commands become toasts. Encryption builds a history record, encrypts for
 * the user's own certificate plus each contact's, then asks CaServiceApi for a short code;
 * decryption handles inline cipher text and short codes, fetching the latter from the service. Two
 * guide overlays and an add-menu popup share settings flags that decide which guide is due next;
 * onGuideShow must build the guides before showVpimGuide can offer them.
 */
package com.dradelix.app.vpim.precursor

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dradelix.app.R
import com.dradelix.app.global.EventTracker
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.ui.CommonDialogs
import com.dradelix.app.global.ui.KeyboardAwareWeakEditText
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.global.view.SimpleTextWatcher
import com.dradelix.app.global.view.gone
import com.dradelix.app.global.view.invisible
import com.dradelix.app.global.view.visible
import com.dradelix.app.home.HomeActivity
import com.dradelix.app.home.ScanLauncher
import com.dradelix.app.qrscan.MyQRCodeActivity
import com.dradelix.app.settings.HelpAndFeedbackActivity
import com.dradelix.app.settings.data.AchievementDao
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vault.contacts.AddContactActivity
import com.dradelix.app.vault.contacts.ContactsActivity
import com.dradelix.app.vault.data.KeePassDataManager
import com.dradelix.app.vpim.VpimHelper
import com.dradelix.app.vpim.VpimHistoryActivity
import com.dradelix.app.vpim.VpimSelectContactsActivity
import com.dradelix.app.vpim.VpimShareHelper
import com.dradelix.app.vpim.VpimShortCodeSkinSelectActivity
import com.dradelix.app.vpim.api.CaGetShortUrlCodeResponseBody
import com.dradelix.app.vpim.api.CaGetShortUrlContentData
import com.dradelix.app.vpim.api.CaGetShortUrlContentResponseBody
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.util.EmojiUtils
import com.dradelix.util.InputValidator
import com.dradelix.util.crypto.RsaCmsCipher
import com.dradelix.util.mnemonic.MnemonicUtils

import com.google.gson.GsonBuilder

import dagger.android.support.AndroidSupportInjection

import h.a.f_2

import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.concurrent.ExecutionException

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsyncResult

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Implements HomeActivity.BackPressHandler, so back presses reach handleBackPressed and the guide
 * hooks onGuideShow, hideGuides and isGuideShowing are overridden here.
 */
class VpimFragmentV2 : Fragment(), HomeActivity.BackPressHandler {
    
    /** Injected dependencies. */
    @Inject lateinit var viewModelFactory: ViewModelFactory
    
    /**
     * Holds the two guide flags. A true flag means that guide is still due, and each path that
     * finishes a guide writes false for it.
     */
    @Inject lateinit var appSettingsDataStore: SettingsPrefs
    
    /**
     * Resolves emails to contacts on a background thread in setupContacts, onActivityResult and
     * the contacts-selected event; emails with no match are dropped by mapNotNull.
     */
    @Inject lateinit var contactsDao: ContactDao
    
    @Inject lateinit var achievementsDao: AchievementDao
    
    /**
     * View Model
     */
    private val viewModel: VpimViewModelV2 by lazy {
        // Built on first access, which must come after onAttach has injected viewModelFactory. It
        // is scoped to this fragment through ViewModelProviders.of(this).
        ViewModelProviders.of(this, viewModelFactory).get(VpimViewModelV2::class.java)
    }
    
    /**
     * Add menu.
     */
    lateinit var popupAddMenu: AddMenuPopup
    
    /**
     * Guide dialog.
     */
    private var guideDialog1: f_2? = null
    /**
     * Both guides stay null until onGuideShow runs with an attached activity, so every use goes
     * through a ?. call and does nothing before then.
     */
    private var guideDialog2: f_2? = null
    
    /**
     * Inflate the layout for this fragment
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_vpim_v2, container, false)
    }
    
    override fun onAttach(context: Context) {
        // Injection comes before super.onAttach, so the @Inject fields are set before the view
        // model or any later lifecycle code reads them.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
        // Stays registered from attach to destroy, so contact selections and vault changes are
        // received even while another activity is in front; onDestroy unregisters.
        EventBus.getDefault().register(this)
    }
    
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    
    override fun onResume() {
        super.onResume()
        // Each resume redraws the identity, reloads view-model state and rechecks the
        // accessibility service, which the user may have changed in the settings screen opened
        // from the status bar, then offers whichever guide is due.
        refreshMyId()
        viewModel.refresh()
        refreshAccessibilityStatus()
        Timber.d("onResume() called isVisible $isVisible")
        showVpimGuide()
    }
    
    /**
     * Offers at most one guide. guideDialog1 gets the add button through a while its flag is set;
     * otherwise guideDialog2 gets the status bar guide area. It returns early when the fragment is
     * detached or hidden, or a guide is already up, so repeated calls from onResume,
     * setUserVisibleHint, back handling and the menu's dismiss listener do not stack overlays.
     */
    private fun showVpimGuide() {
        if (!isAdded) {
            return
        }
        if (!isVisible) {
            return
        }
        if (isGuideShowing()) {
            return
        }
        Timber.d("showVpimGuide() called")
        
        if (appSettingsDataStore.isVpimGuideView1Shown()) {
            guideDialog1?.a(requireView().findViewById<ImageView>(R.id.addButton))
        } else if (appSettingsDataStore.isVpimGuideView2Shown()) {
            guideDialog2?.a(requireView().findViewById<FrameLayout>(R.id.statusBarGuideArea))
        }
    }
    
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Timber.d("setUserVisibleHint() called with: isVisibleToUser = [$isVisibleToUser]")
        // Gives a pager-hosted instance a second chance to offer its guide when it becomes the
        // page the user sees, besides the onResume path.
        if (isVisibleToUser) {
            showVpimGuide()
        }
    }
    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers and the add menu are set up before the listeners that rely on them. The guides
        // are built last, and onActivityCreated runs before onResume, so showVpimGuide finds them
        // built.
        observeViewModel()
        setupAddMenu()
        setupContacts()
        setupClickListeners()
        
        onGuideShow()
    }
    
    /**
     * Observe View Model
     */
    private fun observeViewModel() {
        // Observe state changes
        viewModel.viewState.observe(this, Observer { state ->
            state?.let { renderState(it) }
        })
        
        // Observe commands from view model
        viewModel.command.observe(this, Observer { command ->
            handleCommand(command)
        })
    }
    
    /**
     * Handle command
     */
    private fun handleCommand(command: VpimViewModelV2.Command?) {
        g.a.a_2.b("Processing command: $command")
        // Each command that arrives yields one toast; null or any unlisted type matches no branch
        // and shows nothing.
        when (command) {
            is VpimViewModelV2.Command.InvalidCipherText ->
                showToastText(getString(R.string.vpim_invalid_cipher_text_input))
                
            is VpimViewModelV2.Command.InvalidShortUrl ->
                showToastText(getString(R.string.vpim_invalid_short_url_input))
                
            is VpimViewModelV2.Command.DecryptFailed ->
                showToastText(getString(R.string.vpim_decrypt_failed))
                
            is VpimViewModelV2.Command.NetworkError ->
                showToastText(getString(R.string.request_failed_please_check_network))
        }
    }
    
    /**
     * Render new state to UI
     */
    private fun renderState(state: VpimViewModelV2.ViewState) {
        // Input UI
        if (state.inputText.isEmpty()) {
            // if input text is empty, show disabled button, hide Encrypt / Decrypt button
            requireView().findViewById<ConstraintLayout>(R.id.disableEncryptButton).visible()
            // With no input, only the disabled placeholder shows. Encrypt, decrypt, clean and copy
            // are invisible rather than gone, so they still take their space in the layout.
            requireView().findViewById<TextView>(R.id.encryptButton).invisible()
            requireView().findViewById<TextView>(R.id.decryptButton).invisible()
            requireView().findViewById<ImageView>(R.id.cleanText).invisible()
            requireView().findViewById<ImageView>(R.id.copyText).invisible()
            
            // The three hint pieces show only while the box is empty; the middle one is the paste
            // trigger wired up in setupClickListeners.
            requireView().findViewById<TextView>(R.id.hintTextSplit1).visible()
            requireView().findViewById<TextView>(R.id.hintTextSplit2).visible()
            requireView().findViewById<TextView>(R.id.hintTextSplit3).visible()
        } else {
            // if input text is not empty, hide disabled button, show Copy / Clean button
            requireView().findViewById<ConstraintLayout>(R.id.disableEncryptButton).invisible()
            requireView().findViewById<ImageView>(R.id.cleanText).visible()
            requireView().findViewById<ImageView>(R.id.copyText).visible()
            
            // Once there is text, the hints are gone rather than invisible, so they leave no gap.
            requireView().findViewById<TextView>(R.id.hintTextSplit1).gone()
            requireView().findViewById<TextView>(R.id.hintTextSplit2).gone()
            requireView().findViewById<TextView>(R.id.hintTextSplit3).gone()
            
            // The same encrypted-text test decides the action. Text VpimHelper recognises as
            // encrypted gets Decrypt and anything else gets Encrypt, so exactly one of the two is
            // visible whenever the box has text.
            if (VpimHelper.isEncryptedText(state.inputText)) {
                requireView().findViewById<TextView>(R.id.decryptButton).visible()
                requireView().findViewById<TextView>(R.id.encryptButton).invisible()
            } else {
                requireView().findViewById<TextView>(R.id.encryptButton).visible()
                requireView().findViewById<TextView>(R.id.decryptButton).invisible()
            }
        }
        
        // Show / Hide Progress Bar
        if (state.isProcessing) {
            // The progress prompt uses the same test, so it reads as decrypting for cipher input
            // and encrypting otherwise.
            if (VpimHelper.isEncryptedText(state.inputText)) {
                requireView().findViewById<TextView>(R.id.progressPromptText)
                    .text = getString(R.string.vpim_decrypt_progress)
            } else {
                requireView().findViewById<TextView>(R.id.progressPromptText)
                    .text = getString(R.string.vpim_encrypt_progress)
            }
            
            requireView().findViewById<ConstraintLayout>(R.id.progressBarContainer).visible()
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.progressBarContainer).gone()
        }
        
        // Display names are joined with "; " and the leading separator is then dropped.
        var contactsText = ""
        // An empty selection shows the grey prompt and hides the count; otherwise the count and
        // the joined names appear in a darker grey.
        if (state.selectedContacts.isEmpty()) {
            requireView().findViewById<TextView>(R.id.contactsCountTextView).text =
                ""
            requireView().findViewById<TextView>(R.id.contactsCountTextView).gone()
            requireView().findViewById<TextView>(R.id.selectedContactsTextView).text =
                getString(R.string.vpim_select_contacts_prompt)
            requireView().findViewById<TextView>(R.id.selectedContactsTextView).setTextColor(
                resources.getColor(R.color.textGrey999)
            )
        } else {
            requireView().findViewById<TextView>(R.id.contactsCountTextView)
                .text = String.format(
                getString(R.string.vpim_select_contacts_count_format),
                state.selectedContacts.size
            )
            requireView().findViewById<TextView>(R.id.contactsCountTextView).visible()
            
            if (viewModel.viewState.value?.selectedContacts?.isNotEmpty() == true) {
                for (contactEntity in viewModel.viewState.value!!.selectedContacts) {
                    contactsText = contactsText + "; " + contactEntity.displayName
                }
            }
            
            // Example: names A and B build "; A; B", and substring(2) leaves "A; B". The blank
            // check keeps substring(2) off an empty string, where it would throw.
            if (!contactsText.isBlank()) {
                contactsText = contactsText.substring(2)
            }
            
            requireView().findViewById<TextView>(R.id.selectedContactsTextView)
                .text = contactsText
            requireView().findViewById<TextView>(R.id.selectedContactsTextView).setTextColor(
                resources.getColor(R.color.textGrey666)
            )
        }
        
        // Type 0 labels the classic skin and 1 the emoji skin, matching how encrypt formats a
        // returned code; any other value leaves the label as it was.
        when (state.shortCodeType) {
            0 ->
                requireView().findViewById<TextView>(R.id.indicateText)
                    .text =
                    (getString(R.string.short_code_skin_using_prompt)
                            + getString(R.string.classic_short_code_skin))
            1 ->
                requireView().findViewById<TextView>(R.id.indicateText)
                    .text =
                    (getString(R.string.short_code_skin_using_prompt)
                            + getString(R.string.emoji_short_code_skin))
        }
    }
    
    /**
     * Show my id
     */
    private fun refreshMyId() {
        // Uses the id of the vault's first VPIM entry. A readable id shows as it is, other ids are
        // turned into a mnemonic name, and the raw id comes back if that name is blank. With no
        // entry, the not-activated text shows, or an empty string when detached.
        val identity =
            when {
                KeePassDataManager.getInstance().vpimEntries.size > 0 -> {
                    val rawIdentity = KeePassDataManager.getInstance().vpimEntries[0].id
                    if (InputValidator.isHumanReadable(rawIdentity)) {
                        rawIdentity
                    } else {
                        val mnemonicName = MnemonicUtils.convertIdToString(rawIdentity)
                        if (!mnemonicName.isBlank()) {
                            mnemonicName
                        } else {
                            rawIdentity
                        }
                    }
                }
                context != null -> context!!.getString(R.string.my_email_not_activate) ?: ""
                else -> ""
            }
        requireView().findViewById<TextView>(R.id.myIdText)
            .text = identity
    }
    
    /**
     * Refresh accessibility service status
     */
    private fun refreshAccessibilityStatus() {
        // Returns early when detached, since both the service check and the colours need a
        // context.
        val context = context ?: return
        
        // The enabled state shows the enabled icon and a blue label, the disabled state a red
        // label. Because this runs on every resume, returning from the accessibility settings
        // updates it.
        if (VpimHelper.isAccessibilityServiceEnabled(context)) {
            requireView().findViewById<ImageView>(R.id.statusIndicator)
                .setImageResource(R.drawable.ic_accessibility_state_enabled)
            requireView().findViewById<TextView>(R.id.statusButton)
                .setTextColor(context.resources.getColor(R.color.primaryBlue))
            requireView().findViewById<TextView>(R.id.statusButton)
                .setText(R.string.vpim_accessibility_enabled)
        } else {
            requireView().findViewById<ImageView>(R.id.statusIndicator)
                .setImageResource(R.drawable.ic_accessibility_state_disabled)
            requireView().findViewById<TextView>(R.id.statusButton)
                .setTextColor(context.resources.getColor(R.color.textColorRed))
            requireView().findViewById<TextView>(R.id.statusButton)
                .setText(R.string.vpim_accessibility_disabled)
        }
    }
    
    /**
     * Bind click listeners to views.
     */
    private fun setupClickListeners() {
        // Draws the identity once during setup, ahead of the first onResume.
        refreshMyId()
        
        // Clear input text button.
        requireView().findViewById<ImageView>(R.id.cleanText).setOnClickListener {
            // Setting empty text fires the text watcher below, which passes the empty text to the
            // view model; an empty inputText is what renderState turns back into the hints and the
            // placeholder.
            requireView().findViewById<KeyboardAwareWeakEditText>(R.id.textEditText).setText(
                ""
            )
        }
        
        // Copy input text button.
        requireView().findViewById<ImageView>(R.id.copyText).setOnClickListener {
            val targetEditText =
                requireView().findViewById<KeyboardAwareWeakEditText>(R.id.textEditText)
            val text = targetEditText.text.toString()
            
            val clipboard =
                getHomeActivity()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Blank text copies nothing. Otherwise the text becomes the primary clip with an empty
            // label, a toast confirms it, and the view model is told through onTextCopied.
            if (!text.isBlank()) {
                val clip = ClipData.newPlainText("", text)
                clipboard.primaryClip = clip
                ToastUtils.show(
                    it.context,
                    R.string.copy_to_clipboard
                )
                viewModel.onTextCopied(text)
            }
        }
        
        // Paste from clipboard button.
        requireView().findViewById<TextView>(R.id.hintTextSplit2).setOnClickListener {
            val clipboard =
                it.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            if (clipboard != null) {
                // The pasted text goes through setText, so the same watcher pushes it to the view
                // model; if the clipboard service is missing, the tap does nothing.
                val clipboardText: CharSequence? = clipboard.text
                
                requireView().findViewById<KeyboardAwareWeakEditText>(R.id.textEditText).setText(
                    clipboardText
                )
            }
        }
        
        // Encrypt button
        requireView().findViewById<TextView>(R.id.encryptButton).setOnClickListener {
            // Each press is tracked before the work starts, even when encrypt or decrypt then
            // stops at a validation toast.
            EventTracker.trackEncrypt()
            encrypt()
        }
        
        // Decrypt button
        requireView().findViewById<TextView>(R.id.decryptButton).setOnClickListener {
            EventTracker.trackDecrypt()
            decrypt()
        }
        
        // Update text to view model when input text changed.
        requireView().findViewById<KeyboardAwareWeakEditText>(R.id.textEditText).addTextChangedListener(
            object : SimpleTextWatcher() {
                // Every edit pushes the whole text, so inputText in the view state mirrors the
                // box; encrypt and decrypt read their input from there, not from the box.
                override fun afterTextChanged(editable: Editable) {
                    val targetEditText =
                        requireView().findViewById<KeyboardAwareWeakEditText>(R.id.textEditText)
                    viewModel.updateInputText(targetEditText.text.toString())
                }
            })
        
        // Update text to view model when input text lost focus.
        requireView().findViewById<KeyboardAwareWeakEditText>(R.id.textEditText).onFocusChangeListener =
            View.OnFocusChangeListener { _, _ ->
                val targetEditText =
                    requireView().findViewById<KeyboardAwareWeakEditText>(R.id.textEditText)
                // The listener ignores both of its arguments, so the text is pushed on gaining
                // focus as well as on losing it.
                viewModel.updateInputText(targetEditText.text.toString())
            }
        
        // Click my address display to show MyQRCodeActivity
        requireView().findViewById<ConstraintLayout>(R.id.myIdContainer).setOnClickListener {
            // Opens the QR screen for the user's own CN from VpimHelper.getMyCn.
            val intent = MyQRCodeActivity.intent(getHomeActivity()!!, VpimHelper.getMyCn())
            startActivity(intent)
        }
        
        // Click to show history activity.
        requireView().findViewById<ConstraintLayout>(R.id.historyContainer).setOnClickListener {
            // These entries only launch screens with the fragment's context; onResume refreshes
            // the state when the user returns.
            startActivity(VpimHistoryActivity.intent(context!!))
        }
        
        // Click to show short code skin activity.
        requireView().findViewById<ConstraintLayout>(R.id.shortCodeSkinContainer).setOnClickListener {
            startActivity(VpimShortCodeSkinSelectActivity.intent(context!!))
        }
        
        // Click to show help and feedback
        requireView().findViewById<TextView>(R.id.vpimHelp).setOnClickListener {
            startActivity(HelpAndFeedbackActivity.vpimHelpIntent(context!!))
        }
        
        // Click to show accessibility config page
        requireView().findViewById<ConstraintLayout>(R.id.accessibilityServiceStatusBar).setOnClickListener {
            // Tapping the status bar while a guide is up counts as finishing guide 2: its flag is
            // cleared and both guides are hidden before the system accessibility settings open.
            if (isGuideShowing()) {
                appSettingsDataStore.setVpimGuideView2Shown(false)
                hideGuides()
            }
            
            startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
        }
    }
    
    /**
     * Initialize menu for add new button.
     */
    private fun setupAddMenu() {
        val inflater = layoutInflater
        // The popup gets this fragment's inflater, whose context its items later use to start
        // screens, and the view model's CaServiceApi for invites.
        popupAddMenu = AddMenuPopup(
            inflater,
            viewModel.caServiceApi
        )
        // Closing the menu offers guide 2 if it is still due. This is how guide 2 follows when the
        // user taps the add button instead of confirming guide 1.
        popupAddMenu.setOnDismissListener {
            if (appSettingsDataStore.isVpimGuideView2Shown()) {
                showVpimGuide()
            }
        }
        requireView().findViewById<ImageView>(R.id.addButton).setOnClickListener {
            if (isGuideShowing()) {
                // Tapping add while a guide is up retires guide 1 and hides both; the dismiss
                // listener above then brings guide 2 back once the menu closes.
                appSettingsDataStore.setVpimGuideView1Shown(false)
                hideGuides()
            }
            popupAddMenu.showMenu(it)
        }
    }
    
    /**
     * Load the last selected contacts and bind the contacts selector.
     */
    private fun setupContacts() {
        // doAsyncResult runs the lookup off the main thread, and get() waits for the result, so
        // the selection is set before setup continues. Example: a saved "a@x,,b@y" splits into
        // three parts, the blank one is dropped, and any email the DAO cannot find is skipped.
        val lastContacts = viewModel.doAsyncResult {
            viewModel.settings.lastSelectedContacts.split(",").filter { !it.isBlank() }
                .mapNotNull { contactsDao.findByEmail(it) }
        }.get()
        if (lastContacts != null) {
            viewModel.setSelectedContacts(lastContacts)
        }
        
        // Click to select contacts.
        requireView().findViewById<ConstraintLayout>(R.id.contactsContainer).setOnClickListener {
            if (context != null) {
                // Emails are joined with commas and the leading comma is cut: a@x and b@y give
                // ",a@x,b@y" and then "a@x,b@y". The blank check keeps substring(1) off an empty
                // string.
                var contacts = ""
                if (viewModel.viewState.value?.selectedContacts?.isNotEmpty() == true) {
                    for (contactEntity in viewModel.viewState.value!!.selectedContacts) {
                        contacts = contacts + "," + contactEntity.email
                    }
                }
                
                if (!contacts.isBlank()) {
                    contacts = contacts.substring(1)
                }
                showSelectContacts(contacts)
            }
        }
    }
    
    /**
     * Always consumes the press. With a guide up, only the guide whose b() returns true has its
     * flag cleared, both guides are hidden, and showVpimGuide then offers the next one that is
     * due. Otherwise HomeActivity's default back handling runs.
     */
    override fun handleBackPressed(): Boolean {
        if (isGuideShowing()) {
            if (guideDialog1?.b() == true) {
                appSettingsDataStore.setVpimGuideView1Shown(false)
            }
            if (guideDialog2?.b() == true) {
                appSettingsDataStore.setVpimGuideView2Shown(false)
            }
            
            hideGuides()
            showVpimGuide()
        } else {
            getHomeActivity()?.handleDefaultBackPress()
        }
        return true
    }
    
    private fun getHomeActivity(): HomeActivity? {
        // Null when the host is some other activity or the fragment is detached.
        return activity as? HomeActivity
    }
    
    /**
     * Start Select Contacts Activity
     * @param selectedContacts comma separated emails of the selected contacts
     */
    private fun showSelectContacts(selectedContacts: String) {
        // Request code 0 is the value onActivityResult checks for.
        startActivityForResult(
            VpimSelectContactsActivity.intent(context!!, selectedContacts), 0
        )
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(InterruptedException::class, ExecutionException::class)
    fun onMessageEvent(event: VpimSelectContactsActivity.ContactsSelectedEvent) {
        // Delivered on the main thread. A null or blank email list clears the selection, whereas
        // onActivityResult leaves the selection as it is. The lookup uses the same blocking
        // background split as setupContacts, which is where the declared exceptions from get()
        // come from.
        val email = event.contacts
        if (email != null && !email.isBlank()) {
            val contacts = email.doAsyncResult {
                email.split(",").filter { !it.isBlank() }
                    .mapNotNull { contactsDao.findByEmail(it) }
            }.get()
            if (contacts != null) {
                viewModel.setSelectedContacts(contacts)
            }
        } else {
            viewModel.setSelectedContacts(emptyList())
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: KeePassDataManager.DataChangedEvent) {
        // Any vault data change redraws the identity, because the identity comes from the vault's
        // first VPIM entry.
        refreshMyId()
    }
    
    /**
     * After select contacts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0) {
            // Reads the comma list under "extra_contacts". resultCode is not checked, and a
            // missing or blank list leaves the current selection unchanged.
            val contactsStr = data?.getStringExtra("extra_contacts")
            
            if (contactsStr != null && !contactsStr.isBlank()) {
                val contacts = contactsStr.doAsyncResult {
                    contactsStr.split(",").filter { !it.isBlank() }
                        .mapNotNull { contactsDao.findByEmail(it) }
                }.get()
                if (contacts != null) {
                    viewModel.setSelectedContacts(contacts)
                }
            }
        }
    }
    
    /**
     * Show simple toast text.
     */
    private fun showToastText(text: String) {
        // Skips the toast when the fragment is detached.
        context?.let { ToastUtils.show(it, text) }
    }
    
    /**
     * Encrypt the input text for the selected contacts and request a short code.
     */
    private fun encrypt() {
        // Reads the view model's copy of the input. Blank text shows a toast; text that already
        // looks encrypted returns silently, because renderState shows Decrypt for such text.
        val originText = viewModel.viewState.value?.inputText ?: ""
        if (originText.isBlank()) {
            showToastText(getString(R.string.no_text_input_error))
            return
        }
        
        if (VpimHelper.isEncryptedText(originText)) {
            return
        }
        
        val contacts: List<ContactEntity> =
            viewModel.viewState.value?.selectedContacts ?: emptyList()
        // At least one contact is required; the sender's own certificate alone is not enough.
        if (contacts.isEmpty()) {
            showToastText(getString(R.string.vpim_error_select_contact))
            return
        }
        
        // +++ Fetch my certificate +++
        val packInfo = VpimHelper.newHistoryRecord()
        val myCert: X509Certificate =
            VpimHelper.getMyCertificate() ?: run {
                showToastText("Unknown Error: My Certification Lost")
                return
            }
        
        // +++ Get my certification and grant contacts' certification+++
        val certificateList = ArrayList<X509Certificate>()
        // The own certificate goes first, then each contact's, so the certificate, CN and tag
        // lists start with the sender's entry and grow together for each valid contact.
        certificateList.add(myCert)
        
        val myCn = VpimHelper.getCnInCert(myCert)
        val cnList = ArrayList<String>()
        cnList.add(myCn)
        
        // The sender name and the first tag are both the mnemonic form of the own CN.
        packInfo.sender = MnemonicUtils.convertIdToString(myCn)
        
        val tagList = ArrayList<String>()
        tagList.add(MnemonicUtils.convertIdToString(myCn))
        
        // A contact whose stored certificate fails to parse is skipped with a toast, and
        // encryption continues for the rest. Example: contacts A (valid) and B (bad) give
        // certificates [mine, A's], CNs [myCn, A's CN] and tags [my mnemonic, A's email].
        for (contactEntity in contacts) {
            val certificate = VpimHelper.parseCertificate(contactEntity.cert)
            if (certificate != null) {
                certificateList.add(certificate)
                cnList.add(VpimHelper.getCnInCert(certificate))
                tagList.add(contactEntity.email)
            } else {
                context?.let {
                    Toast.makeText(
                        it,
                        "Unknown Error: cerfication of contact ${contactEntity.email} incorrect",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        
        // +++ Set tag +++
        packInfo.tags = VpimHelper.joinTags(tagList)
        
        // +++ Generate plaintext +++
        val sender = MnemonicUtils.convertIdToString(VpimHelper.getCnInCert(myCert))
        
        val plainText =
            VpimHelper.buildPlainText(sender, originText, packInfo.timestamp)
        
        // +++ Generate Encrypted Text +++
        val encryptedText =
            RsaCmsCipher.encrypt(plainText, certificateList)
        // The hash covers the cipher text, and the record key pairs the sender with the timestamp.
        packInfo.contentHash = VpimHelper.hashContent(encryptedText)
        
        // Set record key
        packInfo.recordKey = VpimHelper.buildRecordKey(packInfo.sender, packInfo.timestamp)
        
        // +++ Request for short code +++
        if (!encryptedText.isBlank()) {
            // Only non-blank cipher text reaches the service. The selected emails are saved first,
            // then progress stays on until a callback turns it off.
            refreshTags()
            viewModel.setProcessing(true)
            // Sends the cipher text together with the sender's CN and the full recipient CN list.
            viewModel.caServiceApi.getShortUrlCode(
                "app",
                encryptedText,
                myCn,
                cnList,
                0,
                0,
                object :
                    Callback<CaGetShortUrlCodeResponseBody> {
                    override fun onFailure(
                        call: Call<CaGetShortUrlCodeResponseBody>,
                        t: Throwable
                    ) {
                        // On a network failure, the full cipher text goes into the box instead of
                        // a short code, and the record is still saved, without a shortCode.
                        viewModel.onRequestFailed()
                        viewModel.setProcessing(false)
                        showEncryptedResult(encryptedText)
                        viewModel.saveHistory(packInfo)
                    }
                    
                    override fun onResponse(
                        call: Call<CaGetShortUrlCodeResponseBody>,
                        response: Response<CaGetShortUrlCodeResponseBody>
                    ) {
                        // Starts from the full cipher text, so every path that yields no code
                        // falls back to it.
                        var returnString = encryptedText
                        
                        val responseCode = response.code()
                        if (responseCode == 200) {
                            response.body()?.let {
                                if (it.success) {
                                    // A non-blank code becomes the displayed text according to the
                                    // skin: type 1 is encoded as emoji, and any other type is
                                    // wrapped, so code abc becomes "^~abc~^". The raw code is
                                    // stored on the record either way.
                                    val code = it.data.code
                                    if (!code.isBlank()) {
                                        returnString = when (viewModel.shortCodeType()) {
                                            1 ->
                                                EmojiUtils.codeToEmoji(code)
                                            
                                            else -> "^~$code~^"
                                        }
                                        packInfo.shortCode = code
                                    }
                                }
                            }
                        } else if (responseCode == 400) {
                            // The 400 body is read from errorBody with Gson. An unparseable body
                            // becomes null and skips the toast, but still counts as a failed
                            // request.
                            val gson = GsonBuilder().create()
                            val badRequest: CaGetShortUrlCodeResponseBody? =
                                try {
                                    gson.fromJson(
                                        response.errorBody()?.string(),
                                        CaGetShortUrlCodeResponseBody::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            if (badRequest != null) context?.let {
                                Toast.makeText(
                                    it,
                                    "Bad Request, ${badRequest.code} : ${badRequest.message}",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            
                            viewModel.onRequestFailed()
                        } else {
                            viewModel.onRequestFailed()
                        }
                        
                        // Every response path ends the same way: progress off, result shown,
                        // record saved. A failed code request therefore still leaves usable cipher
                        // text in the box.
                        viewModel.setProcessing(false)
                        showEncryptedResult(returnString)
                        viewModel.saveHistory(packInfo)
                    }
                })
        }
    }
    
    /**
     * Save the emails of the selected contacts in view model.
     */
    private fun refreshTags() {
        // Uses the same comma join as the contacts click handler: a@x and b@y become "a@x,b@y",
        // and an empty selection saves an empty string.
        val selectedContacts =
            viewModel.viewState.value?.selectedContacts ?: emptyList()
        
        var tags = ""
        for (contactEntity in selectedContacts) {
            tags += ("," + contactEntity.email)
        }
        
        if (!tags.isBlank()) {
            tags = tags.substring(1)
        }
        viewModel.saveSelectedContacts(tags)
    }
    
    /**
     * Show an alert about the encrypted text once.
     */
    private fun showCmsAlertDialog() {
        // The dialog is shown before its window is customised, and setContentView then puts the
        // custom layout in place of the default one. It sits at the top with a 150 dp offset,
        // which is 450 px at density 3. Outside touches do not close it, only Done does; if there
        // is no window, the dialog is dismissed at once.
        val builder = AlertDialog.Builder(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_cms_layout, null)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        
        val window = dialog.window
        if (window != null) {
            window.setContentView(view)
            window.setBackgroundDrawableResource(R.color.transparent)
            window.setGravity(Gravity.TOP)
            val attributes = window.attributes
            attributes.y = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                150f,
                resources.displayMetrics
            ).toInt()
            window.attributes = attributes
            view.findViewById<TextView>(R.id.doneButton).setOnClickListener {
                dialog.dismiss()
            }
        } else {
            dialog.dismiss()
        }
    }
    
    /**
     * Put the encrypted text into the input box.
     */
    private fun showEncryptedResult(text: String) {
        // Returns when the view is gone, because this runs from network callbacks that can arrive
        // after the view is destroyed.
        if (view == null) return
        if (!text.isBlank()) {
            // The one-time alert fires only for text that holds raw cipher text, which is what is
            // shown when no short code came back; markCmsAlertShown stops it from repeating.
            if (!viewModel.isCmsAlertShown() && !VpimHelper.extractCipherText(text).isBlank()) {
                showCmsAlertDialog()
                viewModel.markCmsAlertShown()
            }
            // setText also feeds the new text to the view model through the watcher. The cursor
            // then moves to the end and the box scrolls back to its top.
            requireView().findViewById<KeyboardAwareWeakEditText>(R.id.textEditText)
                .setText(text)
            requireView().findViewById<KeyboardAwareWeakEditText>(R.id.textEditText)
                .setSelection(text.length)
            requireView().findViewById<KeyboardAwareWeakEditText>(R.id.textEditText)
                .scrollTo(0, 0)
        }
    }
    
    /**
     * Decrypt and update UI.
     */
    private fun decrypt() {
        // Reads the input from the view state, as encrypt does. A missing private key stops with a
        // toast before any parsing.
        val originText = viewModel.viewState.value?.inputText ?: ""
        if (originText.isBlank()) {
            showToastText(getString(R.string.no_cipher_text_notification))
            return
        }
        
        val privateKey: PrivateKey =
            VpimHelper.getMyPrivateKey() ?: run {
                showToastText("Unknown Error: My Private Key Lost")
                return
            }
        
        // directResult records whether the inline cipher-text path or the short-code path took the
        // input; if neither did, the input is reported as invalid cipher text.
        var directResult = false
        val packInfo = VpimHelper.newHistoryRecord()
        
        // If the input contains cipher text, decrypt it directly.
        val cipherText =
            VpimHelper.extractCipherText(originText)
        // Inline path: decrypt locally, show the content, and save a record tagged with this
        // user's tag. A blank decrypt result reports DecryptFailed but still counts as handled.
        if (!cipherText.isBlank()) {
            val decryptResult =
                RsaCmsCipher.decrypt(
                    cipherText,
                    privateKey
                )
            if (!decryptResult.isBlank()) {
                val decryptedObject = VpimHelper.parseDecryptedText(decryptResult)
                val pureText = decryptedObject.content
                
                requireView().findViewById<KeyboardAwareWeakEditText>(R.id.textEditText)
                    .setText(pureText)
                requireView().findViewById<KeyboardAwareWeakEditText>(R.id.textEditText)
                    .setSelection(pureText.length)
                requireView().findViewById<KeyboardAwareWeakEditText>(R.id.textEditText)
                    .scrollTo(0, 0)
                
                packInfo.sender = decryptedObject.sender
                packInfo.tags = VpimHelper.getMyTag()
                packInfo.timestamp = decryptedObject.timestamp
                // A parsed timestamp of 0 is replaced with the current time, so the record key is
                // not built from 0.
                if (packInfo.timestamp == 0L) {
                    packInfo.timestamp = System.currentTimeMillis()
                }
                packInfo.contentHash = VpimHelper.hashContent(cipherText)
                packInfo.recordKey = VpimHelper.buildRecordKey(packInfo.sender, packInfo.timestamp)
                viewModel.saveHistory(packInfo)
                
                // Mark as handled
                directResult = true
            } else {
                // Decrypt failed
                directResult = true
                viewModel.onDecryptFailed()
            }
        }
        
        // query data by short code id.
        var shortCodeId =
            VpimHelper.extractShortCodeId(originText)
        if (shortCodeId.isBlank()) {
            shortCodeId = EmojiUtils.emojiToCode(originText)
        }
            
        if (!shortCodeId.isBlank()) {
            viewModel.setProcessing(true)
            // The service is queried with the first vault entry's id as the requester.
            val myCn = KeePassDataManager.getInstance().vpimEntries[0].id
            viewModel.caServiceApi.getShortUrlContent(
                shortCodeId,
                myCn,
                object : Callback<CaGetShortUrlContentResponseBody> {
                    override fun onFailure(
                        call: Call<CaGetShortUrlContentResponseBody>,
                        t: Throwable
                    ) {
                        // A network failure reports an error and clears progress; the box keeps
                        // the short code.
                        viewModel.onRequestFailed()
                        viewModel.setProcessing(false)
                    }
                    
                    override fun onResponse(
                        call: Call<CaGetShortUrlContentResponseBody>,
                        response: Response<CaGetShortUrlContentResponseBody>
                    ) {
                        val responseCode = response.code()
                        // The content of a 200 body must itself contain cipher text. Content with
                        // none counts as an invalid short URL, and a failed decrypt counts as
                        // DecryptFailed.
                        if (responseCode == 200) {
                            val shortUrlContentData: CaGetShortUrlContentData? =
                                response.body()?.data
                                
                            val shortCodeContent =
                                shortUrlContentData?.content ?: ""
                                
                            val shortCodeText = VpimHelper.extractCipherText(shortCodeContent)
                            if (!shortCodeText.isBlank()) {
                                val shortCodeDecrypted =
                                    RsaCmsCipher.decrypt(
                                        shortCodeText,
                                        privateKey
                                    )
                                if (!shortCodeDecrypted.isBlank()) {
                                    val shortCodeDecryptedObject =
                                        VpimHelper.parseDecryptedText(shortCodeDecrypted)
                                    val pureText = shortCodeDecryptedObject.content
                                    
                                    // view is read with ?. calls here because the response can
                                    // arrive after the view is gone.
                                    view?.findViewById<KeyboardAwareWeakEditText>(R.id.textEditText)
                                        ?.setText(pureText)
                                    view?.findViewById<KeyboardAwareWeakEditText>(R.id.textEditText)
                                        ?.setSelection(pureText.length)
                                    view?.findViewById<KeyboardAwareWeakEditText>(R.id.textEditText)
                                        ?.scrollTo(0, 0)
                                    
                                    packInfo.sender = shortCodeDecryptedObject.sender
                                    packInfo.tags = VpimHelper.getMyTag()
                                    packInfo.timestamp = shortCodeDecryptedObject.timestamp
                                    if (packInfo.timestamp == 0L) {
                                        packInfo.timestamp = System.currentTimeMillis()
                                    }
                                    // Unlike the inline path, this record also keeps the short
                                    // code, and its hash covers the fetched cipher text.
                                    packInfo.shortCode = shortCodeId
                                    packInfo.contentHash = VpimHelper.hashContent(shortCodeText)
                                    packInfo.recordKey =
                                        VpimHelper.buildRecordKey(
                                            packInfo.sender,
                                            packInfo.timestamp
                                        )
                                    viewModel.saveHistory(packInfo)
                                } else {
                                    viewModel.onDecryptFailed()
                                }
                            } else {
                                viewModel.onInvalidShortUrl()
                            }
                        } else if (responseCode == 400) {
                            // A 400 response toasts the service's code and message, then reports
                            // an invalid short URL, as every other non-200 status does.
                            val gson = GsonBuilder().create()
                            val badRequest =
                                gson.fromJson(
                                    response.errorBody()?.string(),
                                    CaGetShortUrlContentResponseBody::class.java
                                )
                            context?.let {
                                Toast.makeText(
                                    it,
                                    "Bad Request, ${badRequest.code} : ${badRequest.message}",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            
                            viewModel.onInvalidShortUrl()
                        } else {
                            viewModel.onInvalidShortUrl()
                        }
                        
                        // Progress clears on every response path.
                        viewModel.setProcessing(false)
                    }
                })
            
            // Set before the reply arrives, since the callback reports its own outcome.
            directResult = true
        }
        
        if (!directResult) {
            viewModel.onInvalidCipherText()
        }
    }
    
    /**
     * Instance for add menu popup window.
     */
    class AddMenuPopup(
        layoutInflater: LayoutInflater,
        caServiceApi: CaServiceApi
    ) :
        PopupWindow(
            layoutInflater.inflate(R.layout.popup_window_contacts_add, null),
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT, true
        ) {
        
        /** Coordinates offset. */
        private val xOffsetDp = -114
        /**
         * The horizontal drop-down offset, converted once from -114 dp to pixels: at density 2 it
         * is -228 px, which shifts the menu left of the anchor's left edge.
         */
        private val xOffset: Int
        
        /**
         * Set by showMenu and read by dismiss, so the popup must be opened through showMenu before
         * it is dismissed.
         */
        private lateinit var anchorView: View
        
        init {
            // API 22 and below get a white background drawable; newer versions get a 6 px
            // elevation instead.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                setBackgroundDrawable(ColorDrawable(Color.WHITE))
            } else {
                val elevation = 6f
                setElevation(elevation)
            }
            
            // Animation style of PopupWindow.
            setAnimationStyle(android.R.style.Animation_Dialog)
            
            xOffset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                xOffsetDp.toFloat(),
                layoutInflater.context.resources.displayMetrics
            ).toInt()
            
            // ----- Initialize views. ------
            
            // Set on click listener to open the Add Contact activity
            contentView.findViewById<TextView>(R.id.addContact).setOnClickListener {
                // Each item starts its screen with the popup content's context and then dismisses,
                // which also clears the anchor's selected state.
                contentView.context?.let {
                    it.startActivity(AddContactActivity.intent(it))
                }
                
                // Dismiss the menu
                dismiss()
            }
            
            // Invite Contacts
            contentView.findViewById<TextView>(R.id.inviteContact).setOnClickListener {
                val context = contentView.context
                // The invite is sent from the dialog's callback with the message the dialog hands
                // back, the own CN and the API passed in at construction; the menu closes without
                // waiting for it.
                CommonDialogs.showInviteDialog(context) { inviteMessage ->
                    VpimShareHelper.sendInvite(
                        context,
                        VpimHelper.getMyCn(),
                        inviteMessage,
                        caServiceApi
                    )
                }
                
                // Dismiss the menu
                dismiss()
            }
            
            // Scan a QR code from the home activity.
            contentView.findViewById<TextView>(R.id.scanQrCode).setOnClickListener {
                // Scanning needs a HomeActivity context; from any other context the tap only
                // closes the menu.
                if (contentView.context is HomeActivity) {
                    (contentView.context as HomeActivity).let {
                        ScanLauncher.startScan(it)
                    }
                }
                
                // Dismiss the menu
                dismiss()
            }
            
            // Show the contacts activity.
            contentView.findViewById<TextView>(R.id.contacts).setOnClickListener {
                contentView.context?.let {
                    it.startActivity(ContactsActivity.intent(it))
                }
                
                // Dismiss the menu
                dismiss()
            }
        }
        
        /**
         * Show the popup below the anchor.
         */
        fun showMenu(anchorView: View) {
            // Keeps the anchor so dismiss can reset it, and marks it selected while the menu is
            // open.
            this.anchorView = anchorView
            this.anchorView.isSelected = true
            this.showAsDropDown(anchorView, xOffset, 0)
        }
        
        /**
         * Item taps and other dismissals all pass through here, so the anchor's selected state is
         * cleared on each close.
         */
        override fun dismiss() {
            anchorView.isSelected = false
            super.dismiss()
        }
    }
    
    companion object
    
    /**
     * Create guides.
     */
    override fun onGuideShow() {
        // Builds both guide objects once an activity exists; with no activity, both stay null and
        // later guide calls do nothing. Guide 1's confirm button clears its flag and passes the
        // status bar area to guideDialog2 through a, chaining the second guide directly after the
        // first.
        val activity = activity ?: return
        
        guideDialog1 = f_2
            .b
            .a(activity) {
                a {
                    a { true }
                    b { false }
                    c { h.a.b_2.b_3.CIRCLE }
                    d { -20 }
                }
                a(R.layout.layout_guide_vpim1) {
                    findViewById<TextView>(R.id.btnGuideConfirm)
                        .setOnClickListener {
                            c()
                            appSettingsDataStore.setVpimGuideView1Shown(false)
                            guideDialog2?.a(requireView().findViewById<FrameLayout>(R.id.statusBarGuideArea))
                        }
                    
                }
            }
        
        guideDialog2 = f_2
            .b
            .a(activity) {
                a {
                    a { true }
                    b { false }
                    c { h.a.b_2.b_3.RECTANGLE }
                    d { 0 }
                }
                a(R.layout.layout_guide_vpim2) {
                    findViewById<TextView>(R.id.btnGuideConfirm)
                        .setOnClickListener {
                        c()
                        // Confirming guide 2 clears its flag, so showVpimGuide offers neither
                        // guide afterwards.
                        appSettingsDataStore.setVpimGuideView2Shown(false)
                    }
                }
            }
    }
    
    /**
     * Hide guides
     */
    override fun hideGuides() {
        // The ?. calls make this do nothing for guides that have not been built.
        guideDialog1?.c()
        guideDialog2?.c()
    }
    
    /**
     * Is guide showing.
     */
    override fun isGuideShowing(): Boolean {
        // True when either guide's b() returns true. It decides whether new guides are offered and
        // how the back, add-button and status-bar handlers behave.
        return guideDialog1?.b() == true
                || guideDialog2?.b() == true
    }
}
