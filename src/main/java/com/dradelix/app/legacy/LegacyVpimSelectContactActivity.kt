/*
 * Shows a list of contacts and groups where the user picks contacts, then returns the picked ids
 * as one comma-separated string. The starting selection comes from the extra_contacts extra and is
 * loaded into LegacyContactListAdapter. It stays in selectResult until Done replaces it with the
 * adapter's selectedIds. Three LiveData streams from LegacyVpimSelectContactViewModel drive the
 * list contents, the search bar and the Done button. Cancel, Done, system back and, when started
 * by a service, leaving the app all go through onBackPressed. That method sets the activity result
 * and posts a ContactsSelectedEvent with the same string.
 */
package com.dradelix.app.legacy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.AppResources
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.ui.KeyboardAwareEditText
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.vault.password.IndexItemDecoration
import com.dradelix.util.StatusBarUtils
import com.dradelix.widgets.sidebar.WaveSideBarView
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dimen

class LegacyVpimSelectContactActivity : BaseActivity() {
    companion object {
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    private val viewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(
                LegacyVpimSelectContactViewModel::class.java
        )
    }
    lateinit var adapter: LegacyContactListAdapter
    /**
     * Holds the incoming selection, or an empty string when the extra is absent. Only the Done
     * handler overwrites it, so Cancel and back return the original selection unchanged.
     */
    lateinit var selectResult: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legacy_vpim_select_contact)
        // The observers use adapter, which setupRecyclerView creates later in this method.
        // LiveData delivers to a lifecycle-bound observer only once the activity is started, so
        // adapter already exists when the first value arrives.
        bindViewModel()
        selectResult = intent.getStringExtra("extra_contacts") ?: ""
        startByService = intent.getBooleanExtra("extra_start_by_service", false)
        setupRecyclerView(selectResult)
        setupViews()
        setupPlaceholder()
    }

    /**
     * Stays false unless the launching intent sets extra_start_by_service.
     */
    private var startByService = false

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // When a service started this screen, leaving it, for example by pressing Home, is handled
        // as back. The selection is then still returned and posted.
        if (startByService) {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // Both Cancel and Done reach this line, so the result code is RESULT_CANCELED in every
        // case. The chosen ids travel only in the extra_contacts extra.
        setResult(Activity.RESULT_CANCELED, Intent().apply {
            putExtra("extra_contacts", selectResult)
        })
        postResult(selectResult)
        // The result must be set before the superclass call finishes the activity, or the caller
        // would not receive it.
        super.onBackPressed()
    }

    private fun bindViewModel() {
        @Suppress("SafeCallWithIt")
        viewModel.viewState.observe(this, Observer {
            it?.let { updateViewState(it) }
        })
        viewModel.searchActive.observe(this, Observer { updateSearchVisibility(it) })
        viewModel.doneEnabled.observe(this, Observer { updateDoneButton(it) })
    }

    private fun updateSearchVisibility(visible: Boolean?) {
        if (visible == true) {
            ViewUtils.show(findViewById<ConstraintLayout>(AppResources.IdResources.searchBar))
            ViewUtils.show(findViewById<RecyclerView>(AppResources.IdResources.searchResultList))
            findViewById<KeyboardAwareEditText>(AppResources.IdResources.searchInput).requestFocus()
            ViewUtils.hide(findViewById<RecyclerView>(AppResources.IdResources.recycler))
        } else {
            ViewUtils.hide(findViewById<ConstraintLayout>(AppResources.IdResources.searchBar))
            ViewUtils.hide(findViewById<RecyclerView>(AppResources.IdResources.searchResultList))
            // Moving focus to the dummy view takes it away from the search input once search is
            // closed.
            findViewById<View>(AppResources.IdResources.focusDummy).requestFocus()
            ViewUtils.show(findViewById<RecyclerView>(AppResources.IdResources.recycler))
        }
    }

    private fun updateDoneButton(enabled: Boolean?) {
        // A null value from the LiveData counts as disabled.
        findViewById<TextView>(AppResources.IdResources.done).isEnabled = enabled == true
        var doneText = getString(R.string.done)
        // The label shows the number of comma-separated ids. For example, selectedIds "a,b,c"
        // splits into 3 parts, giving the done text followed by "(3)". A blank selection shows no
        // count.
        if (adapter.selectedIds.isNotBlank()) {
            doneText += "(${adapter.selectedIds.split(",").size})"
        }
        findViewById<TextView>(AppResources.IdResources.done).text = doneText
    }

    private fun updateViewState(viewState: LegacyVpimSelectContactViewModel.ViewState) {
        adapter.setRecentContacts(viewState.contacts)
        adapter.setGroups(viewState.groups)
        adapter.setRecentIds(viewState.recentContacts)
    }

    private fun setupViews() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonBlack)
        setSupportActionBar(findViewById<Toolbar>(AppResources.IdResources.toolbar))
        findViewById<Toolbar>(AppResources.IdResources.toolbar).title = ""
        // Done starts disabled and is only enabled when the view model's doneEnabled emits true.
        findViewById<TextView>(AppResources.IdResources.done).isEnabled = false
        findViewById<TextView>(AppResources.IdResources.cancel).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(AppResources.IdResources.done).setOnClickListener {
            selectResult = adapter.selectedIds
            onBackPressed()
        }
        // This is the same labelling as updateDoneButton, so a preselected count appears before
        // the view model emits anything.
        var doneText = getString(R.string.done)
        if (adapter.selectedIds.isNotBlank()) {
            doneText += "(${adapter.selectedIds.split(",").size})"
        }
        findViewById<TextView>(AppResources.IdResources.done).text = doneText
    }

    private fun setupRecyclerView(s: String) {
        adapter = LegacyContactListAdapter(applicationContext, viewModel)
        findViewById<RecyclerView>(AppResources.IdResources.recycler).adapter = adapter
        // The incoming comma-separated ids become the adapter's initial selection. This is also
        // what the Done label counts.
        adapter.selectedIds = s
        findViewById<RecyclerView>(AppResources.IdResources.recycler).addItemDecoration(
                IndexItemDecoration(
                        dimen(R.dimen.dp_10),
                        dimen(R.dimen.dp_25),
                        dimen(R.dimen.textSize_quick_index),
                        ContextCompat.getColor(this, R.color.indexTextColor)
                ))
        findViewById<WaveSideBarView>(AppResources.IdResources.listIndexBar).setOnTouchLetterChangeListener { letter ->
            val manager = findViewById<RecyclerView>(AppResources.IdResources.recycler).layoutManager as LinearLayoutManager
            // getPositionForKey returns -1 when no list entry matches the touched letter. In that
            // case the list does not scroll. Otherwise the matching item is placed at the top with
            // no offset.
            val pos = adapter.getPositionForKey(letter)
            if (pos != -1) {
                manager.scrollToPositionWithOffset(pos, 0)
            }
        }
    }

    private fun setupPlaceholder() {
    }

    private fun postResult(result: String) {
        EventBus.getDefault().post(ContactsSelectedEvent(result))
    }

    /**
     * Carries the same comma-separated id string that is put in the activity result.
     */
    class ContactsSelectedEvent(val selectedContacts: String)
}
