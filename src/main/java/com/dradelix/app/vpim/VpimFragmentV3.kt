/*
 * Shows the user's own ID, the accessibility-service status, the current short-code skin and
 * message expiry, and a grid of shortcuts to other screens. onAttach injects the factory and
 * registers on EventBus, and onDetach unregisters. onActivityCreated wires the view-model
 * observer, the add menu and the click listeners. onResume re-reads the ID, asks the view model to
 * refresh and re-checks accessibility. Expiry choices go to the view model and come back as
 * UiState, which renderState draws, while DataChangedEvent from the vault re-reads the ID.
 */
package com.dradelix.app.vpim

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dradelix.app.AppResources
import com.dradelix.app.BuildConfig
import com.dradelix.app.R
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.ui.CommonDialogs
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.home.HomeActivity
import com.dradelix.app.home.PermissionHandler
import com.dradelix.app.home.VideoActivity
import com.dradelix.app.qrscan.MyQRCodeActivity
import com.dradelix.app.settings.HelpAndFeedbackActivity
import com.dradelix.app.vault.contacts.AddContactActivity
import com.dradelix.app.vault.contacts.ContactsActivity
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.util.InputValidator
import com.dradelix.util.mnemonic.MnemonicCodec
import com.google.android.material.bottomsheet.BottomSheetDialog
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class VpimFragmentV3 : Fragment(), HomeActivity.BackPressHandler {

    /**
     * Lazy so that the first access, in onActivityCreated or onResume, happens after onAttach has
     * injected viewModelFactory; the instance is scoped to this fragment.
     */
    private val viewModel: VpimViewModelV3 by lazy {
        ViewModelProviders.of(this, viewModelFactory)[VpimViewModelV3::class.java]
    }

    /**
     * Set by AndroidSupportInjection.inject in onAttach; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Null when the fragment is detached or hosted by an activity other than HomeActivity.
     */
    private val homeActivity: HomeActivity?
        get() = activity as? HomeActivity

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vpim_v3, container, false)
    }

    /**
     * Injection must come before super.onAttach for dagger-android. The EventBus registration
     * lasts until onDetach, longer than the view, so events can arrive while no view exists.
     */
    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    /**
     * Runs each time the fragment returns to the foreground, so the status is re-read after the
     * user comes back from the system accessibility settings opened below.
     */
    override fun onResume() {
        super.onResume()
        updateMyId()
        viewModel.refresh()
        updateAccessibilityStatus()
        Timber.d("onResume() called isVisible $isVisible")
    }

    /**
     * The view exists by now, so requireView inside the setup calls does not throw.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeViewModel()

        setupAddMenu()

        setupClickListeners()
    }

    /**
     * Tied to viewLifecycleOwner, so the observer is removed with the view and a recreated view
     * does not collect a second observer; null states are skipped.
     */
    private fun observeViewModel() {
        viewModel.state.observe(viewLifecycleOwner, Observer { state ->
            state?.let {
                renderState(state)
            }
        })
    }

    /**
     * Only skin types 0 and 1 have a branch, and only the six expiry values offered by the bottom
     * sheet. Any other value leaves the previous text in place. The guides are only ever shown
     * here, never hidden, so once visible they stay until the view is recreated.
     */
    private fun renderState(state: VpimViewModelV3.UiState) {
        when (state.skinType) {
            0 -> {
                val text = getString(R.string.short_code_skin_using_prompt) + getString(R.string.classic_short_code_skin)
                requireView().findViewById<TextView>(AppResources.IdResources.indicateText).text = text
            }
            1 -> {
                val text = getString(R.string.short_code_skin_using_prompt) + getString(R.string.emoji_short_code_skin)
                requireView().findViewById<TextView>(AppResources.IdResources.indicateText).text = text
            }
        }
        // Expire time is given in minutes, 0 means never
        state.expireMinutes.let {
            // Minutes per option: 60 is one hour, 1440 = 24 × 60 is one day, and 10080 = 7 × 1440
            // is seven days. These must match the values passed to setExpireTime in the bottom
            // sheet.
            when (it) {
                0L -> {
                    val text = getString(R.string.vpim_expire_time_prompt) + getString(R.string.vpim_expire_time_never)
                    requireView().findViewById<TextView>(AppResources.IdResources.expireTimeText).text = text
                }
                1L -> {
                    val text = getString(R.string.vpim_expire_time_prompt) + getString(R.string.vpim_expire_time_1_min)
                    requireView().findViewById<TextView>(AppResources.IdResources.expireTimeText).text = text
                }
                10L -> {
                    val text = getString(R.string.vpim_expire_time_prompt) + getString(R.string.vpim_expire_time_10_min)
                    requireView().findViewById<TextView>(AppResources.IdResources.expireTimeText).text = text
                }
                60L -> {
                    val text = getString(R.string.vpim_expire_time_prompt) + getString(R.string.vpim_expire_time_1_hour)
                    requireView().findViewById<TextView>(AppResources.IdResources.expireTimeText).text = text
                }
                1440L -> {
                    val text = getString(R.string.vpim_expire_time_prompt) + getString(R.string.vpim_expire_time_1_day)
                    requireView().findViewById<TextView>(AppResources.IdResources.expireTimeText).text = text
                }
                10080L -> {
                    val text = getString(R.string.vpim_expire_time_prompt) + getString(R.string.vpim_expire_time_7_day)
                    requireView().findViewById<TextView>(AppResources.IdResources.expireTimeText).text = text
                }
            }
        }
        // There is no else branch, so a later state with the flag false does not hide an already
        // shown guide.
        if(state.showAddContactGuide) {
            val addContactGuide = requireView().findViewById<ConstraintLayout>(AppResources.IdResources.addContactGuide)
            ViewUtils.show(addContactGuide)
        }
        if(state.showAccessibilityGuide) {
            val accessibilityGuide = requireView().findViewById<ConstraintLayout>(AppResources.IdResources.accessibilityGuide)
            ViewUtils.show(accessibilityGuide)
        }
    }

    /**
     * Uses the title of the first vault entry. An email address is shown as is. Any other title
     * goes through MnemonicCodec.wordsFromIndices, and a blank result falls back to the raw title.
     * With no entries, the not-activated string is shown. Called from setupClickListeners,
     * onResume and onMessageEvent.
     */
    private fun updateMyId() {
        val myId: String = if (VaultDatabaseManager.getInstance().vpimEntries.size > 0) {
            val id = VaultDatabaseManager.getInstance().vpimEntries[0].title
            if (InputValidator.isValidEmail(id)) {
                id
            }
            else{
                val words = MnemonicCodec.wordsFromIndices(id)
                if(words.isNotBlank()) {
                    words
                } else{
                    id
                }
            }
        } else {
            // An empty string is used when the fragment has no context.
            context?.getString(R.string.my_email_not_activate)?: ""
        }
        // requireView throws if there is no view; onMessageEvent checks for this before calling.
        requireView().findViewById<TextView>(AppResources.IdResources.myIdText).text = myId
    }

    private fun updateAccessibilityStatus() {
        // Does nothing without a context. Otherwise the icon, text colour and label all switch
        // together between the enabled and disabled looks.
        context?.let { context ->
            if(VpimUtils.isAccessibilityServiceEnabled(context)) {
                requireView().findViewById<ImageView>(AppResources.IdResources.statusIndicator).setImageResource(R.drawable.ic_accessibility_state_enabled)
                requireView().findViewById<TextView>(AppResources.IdResources.statusButton).setTextColor(context.resources.getColor(R.color.primaryBlue))
                requireView().findViewById<TextView>(AppResources.IdResources.statusButton).setText(R.string.vpim_accessibility_enabled)
            }
            else {
                requireView().findViewById<ImageView>(AppResources.IdResources.statusIndicator).setImageResource(R.drawable.ic_accessibility_state_disabled)
                requireView().findViewById<TextView>(AppResources.IdResources.statusButton).setTextColor(context.resources.getColor(R.color.textColorRed))
                requireView().findViewById<TextView>(AppResources.IdResources.statusButton).setText(R.string.vpim_accessibility_disabled)
            }
        }
    }

    /**
     * Calls updateMyId before wiring, so the ID is filled in as soon as the view is set up. The
     * click handlers use context!! and homeActivity!!, which assume the fragment is still attached
     * to HomeActivity when a click arrives.
     */
    private fun setupClickListeners() {
        updateMyId()
        requireView().findViewById<ConstraintLayout>(AppResources.IdResources.myIdContainer).setOnClickListener {
            // The QR screen receives the mnemonic from VpimUtils.getMyCertCNMnemonic, not the text
            // shown in myIdText.
            startActivity(MyQRCodeActivity.createIntent(homeActivity!!, VpimUtils.getMyCertCNMnemonic()))
        }
        requireView().findViewById<ConstraintLayout>(AppResources.IdResources.helpVideo).setOnClickListener {
            startActivity(VideoActivity.createIntent(context!!))
        }
        requireView().findViewById<ConstraintLayout>(AppResources.IdResources.contactsContainer).setOnClickListener {
            startActivity(ContactsActivity.createIntent(context!!))
        }
        requireView().findViewById<ConstraintLayout>(AppResources.IdResources.historyContainer).setOnClickListener {
            startActivity(VpimHistoryActivity.createIntent(context!!))
        }
        requireView().findViewById<ConstraintLayout>(AppResources.IdResources.shortCodeSkinContainer).setOnClickListener {
            startActivity(VpimShortCodeSkinSelectActivity.createIntent(context!!))
        }
        requireView().findViewById<ConstraintLayout>(AppResources.IdResources.helpContainer).setOnClickListener {
            startActivity(HelpAndFeedbackActivity.createHelpIntent(context!!))
        }
        // Opens the system accessibility settings; on return, onResume refreshes the status
        // indicator.
        requireView().findViewById<ConstraintLayout>(AppResources.IdResources.accessibilityServiceContainer).setOnClickListener {
            val cnIntent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
            startActivity(cnIntent)
        }
        requireView().findViewById<ConstraintLayout>(AppResources.IdResources.localUsageContainer).setOnClickListener {
            startActivity(LocalCipherToolActivity.createIntent(context!!))
        }
        // The guide first shows a warning dialog, and only its confirm callback opens the same
        // settings screen.
        requireView().findViewById<ConstraintLayout>(AppResources.IdResources.accessibilityGuide).setOnClickListener {
            CommonDialogs.showAccessibilityWarningDialog(context!!) {
                val cnIntent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                startActivity(cnIntent)
            }
        }
        requireView().findViewById<ImageView>(AppResources.IdResources.wechatButton).setOnClickListener {
            VpimUtils.openWeChat(context!!)
        }
        requireView().findViewById<ImageView>(AppResources.IdResources.qqButton).setOnClickListener {
            VpimUtils.openQq(context!!)
        }
        requireView().findViewById<ImageView>(AppResources.IdResources.weiboButton).setOnClickListener {
            VpimUtils.openWeibo(context!!)
        }
        requireView().findViewById<ImageView>(AppResources.IdResources.chatButton).setOnClickListener {
            VpimUtils.openSms(context!!)
        }
        // The help entries are hidden in this flavor
        if(BuildConfig.FLAVOR == "yunyin") {
            // The click listeners set above stay attached; the views are only hidden.
            val helpVideo = requireView().findViewById<ConstraintLayout>(AppResources.IdResources.helpVideo)
            ViewUtils.hide(helpVideo)
            val helpContainer = requireView().findViewById<ConstraintLayout>(AppResources.IdResources.helpContainer)
            ViewUtils.hide(helpContainer)
        }
        // Builds a new bottom sheet on each click. Each option passes its minute count to
        // setExpireTime and closes the sheet. The label changes only when the new state reaches
        // renderState, not directly from here.
        requireView().findViewById<ConstraintLayout>(AppResources.IdResources.expireTimeContainer).setOnClickListener {
            val dialog = BottomSheetDialog(context!!)
            val view: View = View.inflate(context!!, R.layout.dialog_vpim_expire_time, null)
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dialog.dismiss()
            }
            view.findViewById<TextView>(R.id.tvItemNever).setOnClickListener {
                viewModel.setExpireTime(0L)
                dialog.dismiss()
            }
            view.findViewById<TextView>(R.id.tvItem1Min).setOnClickListener {
                viewModel.setExpireTime(1L)
                dialog.dismiss()
            }
            view.findViewById<TextView>(R.id.tvItem10Min).setOnClickListener {
                viewModel.setExpireTime(10L)
                dialog.dismiss()
            }
            view.findViewById<TextView>(R.id.tvItem1Hour).setOnClickListener {
                viewModel.setExpireTime(60L)
                dialog.dismiss()
            }
            view.findViewById<TextView>(R.id.tvItem1Day).setOnClickListener {
                viewModel.setExpireTime(1440L)
                dialog.dismiss()
            }
            view.findViewById<TextView>(R.id.tvItem7Day).setOnClickListener {
                viewModel.setExpireTime(10080L)
                dialog.dismiss()
            }

            // Cancel only dismisses the sheet, leaving the stored expiry unchanged.
            dialog.setContentView(view)
            dialog.show()
        }
    }

    /**
     * Assigned in setupAddMenu from onActivityCreated, and replaced when the view is recreated.
     */
    lateinit var popupAddMenu: AddMenuPopup

    private fun setupAddMenu() {
        // Takes the view model's caApi so the invite entry can share the contact.
        popupAddMenu = AddMenuPopup(layoutInflater, viewModel.caApi)
        requireView().findViewById<ImageView>(AppResources.IdResources.addButton).setOnClickListener {
            popupAddMenu.showAt(it)
        }
    }

    /**
     * Always returns true, so back is consumed here and the home page is reset instead of leaving.
     */
    override fun handleBackPressed(): Boolean {
        homeActivity?.resetHomePage()
        return true
    }

    /**
     * Delivered on the main thread because it touches views. The null-view check covers events
     * that arrive while attached but before onCreateView or after onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: VaultDatabaseManager.DataChangedEvent) {
        if (view == null) return
        updateMyId()
    }


    /**
     * Pairs with the register call in onAttach; skipping it would keep a detached fragment
     * receiving events.
     */
    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only calls super; no view references are held in fields that need clearing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): VpimFragmentV3 {
            return VpimFragmentV3()
        }
    }

    /**
     * A popup with four entries, and every entry dismisses it after acting. The focusable flag,
     * passed as true, lets a touch outside close it.
     */
    class AddMenuPopup constructor(
            layoutInflater: LayoutInflater,
            caServiceApi: CaServiceApi
    ) : PopupWindow(layoutInflater.inflate(R.layout.popup_window_contacts_add, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {
        /**
         * Set by showAt and read by dismiss, so dismiss must not run before showAt has been called
         * once.
         */
        private lateinit var anchorView: View

        /**
         * Horizontal offset for showAsDropDown, computed once from the display density.
         */
        private val offsetPx: Int

        init {
            // On API 22 and below, a white background drawable is set; on newer releases, a 6-unit
            // elevation is used instead.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                setBackgroundDrawable(ColorDrawable(Color.WHITE))
            } else {
                elevation = 6f
            }
            animationStyle = android.R.style.Animation_Dialog
            val dip = TypedValue.COMPLEX_UNIT_DIP
            val res = layoutInflater.context.resources
            // -114 dp in pixels, so on a density of 2.0 this is -228 px, which shifts the popup
            // left of the anchor.
            val offset = TypedValue.applyDimension(dip, -114f, res.displayMetrics).toInt()
            offsetPx = offset
            // The safe call on context means a null context skips starting the activity, but the
            // popup is still dismissed.
            contentView.findViewById<TextView>(R.id.addContact).setOnClickListener {
                contentView.context?.apply {
                    startActivity(AddContactActivity.createIntent(this))
                }
                dismiss()
            }
            contentView.findViewById<TextView>(R.id.inviteContact).setOnClickListener {
                // The share happens inside the dialog callback with the entered message; the popup
                // is dismissed right away, without waiting for the dialog.
                CommonDialogs.showInviteContactDialog(contentView.context) { message ->
                    VpimShareHelper.shareContact(contentView.context,
                            VpimUtils.getMyCertCNMnemonic(),
                            message,
                            caServiceApi)
                }
                dismiss()
            }

            // The scan entry acts only when the popup's context is a HomeActivity; otherwise it
            // just dismisses.
            contentView.findViewById<TextView>(R.id.scanQrCode).setOnClickListener {
                (contentView.context as? HomeActivity)?.apply {
                    PermissionHandler.handle(this)
                }
                dismiss()
            }

            contentView.findViewById<TextView>(R.id.contacts).setOnClickListener {
                contentView.context?.apply {
                    startActivity(ContactsActivity.createIntent(this))
                }
                dismiss()
            }
        }

        /**
         * Marks the anchor as selected so it shows a selected look while the popup is open.
         */
        fun showAt(anchor: View) {
            anchorView = anchor
            anchorView.isSelected = true
            showAsDropDown(anchor, offsetPx, 0)
        }

        /**
         * Clears the anchor's selected state on every close, whether the close comes from an entry
         * or an outside touch.
         */
        override fun dismiss() {
            anchorView.isSelected = false
            super.dismiss()
        }


    }
}
