package com.dradelix.app.vault

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.AppResources.IdResources
import com.dradelix.app.R
import com.dradelix.app.bind.BindManager
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.sort.StringComparator
import com.dradelix.app.global.ui.CommonDialogs
import com.dradelix.app.global.view.SimpleTextWatcher
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.settings.job.BackupJobScheduler
import com.dradelix.app.vault.VaultViewModel.VaultEvent
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vault.password.PasswordEditActivity
import com.dradelix.app.vault.password.PasswordListAdapter
import com.dradelix.db.VpimEntry
import com.dradelix.widgets.sidebar.WaveSideBarView
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The vault tab of the home screen: every password entry in pinyin order behind the search
 * introduction row, a search over title, user name, URL and notes (with an "add as password" row
 * when nothing matches), multi-select and delete, and the backup state.
 */
class VaultFragment : Fragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var bindManager: BindManager

    @Inject
    lateinit var backupJobScheduler: BackupJobScheduler

    /**
     * Resolved on first use, after injection has run in onAttach.
     */
    private val viewModel: VaultViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(VaultViewModel::class.java)
    }

    private lateinit var adapter: PasswordListAdapter

    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vault, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = PasswordListAdapter(emptyList(), bindManager, viewModel)
        val recycler = view.findViewById<RecyclerView>(IdResources.recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter

        view.findViewById<WaveSideBarView>(IdResources.listIndexBar).setOnTouchLetterChangeListener(
                object : WaveSideBarView.TouchLetterListener {
                    override fun onLetterChanged(letter: String) {
                        val position = adapter.getPositionForKey(letter)
                        if (position != -1) {
                            (recycler.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
                        }
                    }
                })

        setupSearch(view)
        setupMultiSelectBar(view)
        view.findViewById<View>(IdResources.addPassword).setOnClickListener { addPassword() }

        viewModel.viewState.observe(viewLifecycleOwner, Observer { it?.let { render(it) } })
        viewModel.events.observe(viewLifecycleOwner, Observer { it?.let { handleEvent(it) } })
    }

    override fun onResume() {
        super.onResume()
        viewModel.loadSettings()
        showEntries()
    }

    private fun setupSearch(view: View) {
        val searchInput = view.findViewById<EditText>(IdResources.searchInput)
        searchInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && viewModel.viewState.value?.inSearchMode != true) {
                viewModel.enterSearchMode()
            }
        }
        searchInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                if (viewModel.viewState.value?.inSearchMode == true) {
                    viewModel.search(s.toString())
                }
            }
        })
        view.findViewById<View>(IdResources.cancelSearch).setOnClickListener {
            searchInput.setText("")
            searchInput.clearFocus()
            ViewUtils.hideKeyboard(searchInput)
            viewModel.exitSearchMode()
        }
    }

    private fun setupMultiSelectBar(view: View) {
        view.findViewById<View>(IdResources.tvSelectAll).setOnClickListener {
            adapter.toggleSelectAll()
        }
        view.findViewById<View>(IdResources.tvCancel).setOnClickListener {
            viewModel.exitMultiSelectMode()
        }
        view.findViewById<View>(IdResources.tvDelete).setOnClickListener {
            if (viewModel.viewState.value?.optionState?.selectedEntries.isNullOrEmpty()) {
                return@setOnClickListener
            }
            CommonDialogs.showConfirmDialog(requireContext(), R.string.delete_entry_message, R.string.delete) {
                viewModel.onDeleteSelectedConfirm()
            }
        }
    }

    /**
     * The vault's password entries in the order of their pinyin titles, which the letter index
     * relies on, behind the search introduction row.
     */
    private fun showEntries() {
        val state = viewModel.viewState.value ?: return
        if (state.inSearchMode && state.searchKeyword.isNotBlank()) {
            adapter.setEntries(state.searchResultData)
        } else {
            val entries = VaultDatabaseManager.getInstance().passwordEntries
                    .sortedWith(compareBy(StringComparator()) { it.title })
            adapter.setEntries(PasswordListAdapter.addFakeEntries(entries))
        }
        val empty = !state.inSearchMode && adapter.hasNoRealEntries()
        requireView().findViewById<View>(IdResources.vaultEmptyContainer).visibility = if (empty) View.VISIBLE else View.GONE
    }

    private fun render(state: VaultViewModel.ViewState) {
        val view = view ?: return
        view.findViewById<View>(IdResources.cancelSearch).visibility = if (state.inSearchMode) View.VISIBLE else View.GONE
        view.findViewById<View>(IdResources.selectButtonContainer).visibility =
                if (state.optionState.isMultiSelectMode) View.VISIBLE else View.GONE
        if (state.optionState.isMultiSelectMode) {
            viewModel.reportSelectedCount()
        }
        renderBackup(view, state)
        showEntries()
    }

    private fun renderBackup(view: View, state: VaultViewModel.ViewState) {
        val backupBar = view.findViewById<View>(IdResources.backupBar)
        if (!state.backupEnabled) {
            backupBar.visibility = View.GONE
            return
        }
        backupBar.visibility = View.VISIBLE
        view.findViewById<View>(IdResources.backupProgressBar).visibility = if (state.doingBackup) View.VISIBLE else View.GONE
        val timeView = view.findViewById<TextView>(IdResources.backupTimeTextView)
        timeView.text = when {
            state.doingBackup -> getString(R.string.vault_backup_running)
            state.lastBackupTime <= 0L -> getString(R.string.vault_backup_never)
            else -> getString(R.string.vault_backup_last_time,
                    DateUtils.getRelativeTimeSpanString(state.lastBackupTime))
        }
    }

    private fun handleEvent(event: VaultEvent) {
        when (event) {
            is VaultEvent.EntryOpened -> startActivity(
                    PasswordEditActivity.createEditIntent(requireContext(), event.position, event.uuidString))
            is VaultEvent.EntryDetailRequested -> confirmDelete(event.entry)
            VaultEvent.MultiSelectEntered -> {
                adapter.setMultiSelectMode(true)
                adapter.notifyDataSetChanged()
            }
            VaultEvent.MultiSelectExited -> {
                adapter.setMultiSelectMode(false)
                adapter.notifyDataSetChanged()
            }
            is VaultEvent.SelectedCountChanged -> requireView().findViewById<TextView>(IdResources.count).text =
                    getString(R.string.vault_selected_count, event.count)
            VaultEvent.DeleteStarted -> requireView().findViewById<View>(IdResources.tvDelete).isEnabled = false
            VaultEvent.DeleteFinished -> requireView().findViewById<View>(IdResources.tvDelete).isEnabled = true
            is VaultEvent.ShowMessage -> Toast.makeText(requireContext(), event.msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The long-press "delete" of one row: asks, then deletes the entry and unbinds it from the
     * desktop.
     */
    private fun confirmDelete(entry: VpimEntry) {
        val context = requireContext()
        CommonDialogs.showConfirmDialog(context, R.string.delete_entry_message, R.string.delete) {
            VaultDatabaseManager.getInstance().deleteEntryWithCallback(entry, object : VaultDatabaseManager.ResultCallbackAdapter() {
                override fun onComplete() {
                    Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show()
                }

                override fun onError(errorCode: Int) {
                    Toast.makeText(context, R.string.delete_failure, Toast.LENGTH_SHORT).show()
                }
            })
            bindManager.unbind(entry.getUUID().toString(), 1)
        }
    }

    /**
     * A new entry needs the backup phrase checked first.
     */
    private fun addPassword() {
        val context = requireContext()
        if (viewModel.viewState.value?.backupIdVerified == true) {
            startActivity(PasswordEditActivity.createIntent(context))
        } else {
            startActivity(VerifyBackupIdAddPassword.newIntent(context))
        }
    }

    /**
     * Every change of the vault redraws the list and the search results; with backup on, a
     * backup job is scheduled for the changed data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataChanged(event: VaultDatabaseManager.DataChangedEvent) {
        if (view == null) {
            return
        }
        viewModel.loadSettings()
        if (viewModel.viewState.value?.inSearchMode == true) {
            viewModel.refreshSearch()
        }
        if (viewModel.viewState.value?.backupEnabled == true) {
            backupJobScheduler.scheduleBackupJob(requireContext())
        }
    }
}
