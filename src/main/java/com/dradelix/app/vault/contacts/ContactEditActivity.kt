/*
 * Lets the user change a contact's alias or delete the contact, for the email passed in the
 * launching intent. The activity observes a LiveData ViewState from the nested view model and
 * re-renders on every change. User actions call view model methods, which run database work on the
 * RxJava io scheduler and post a new state copy back. The editing, finishEdit and finishDelete
 * flags in that state make the activity enable Done or navigate away. Deleting also removes the
 * email from every group's comma-separated contact list.
 */
package com.dradelix.app.vault.contacts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.indices
import com.dradelix.app.global.ui.KeyboardAwareEditText
import com.dradelix.app.global.view.SimpleTextWatcher
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.app.vpim.dao.GroupDao
import com.dradelix.app.vpim.dao.GroupEntity
import com.dradelix.util.StatusBarUtils
import com.dradelix.util.mnemonic.MnemonicCodec
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_contact_edit.*

class ContactEditActivity : BaseActivity() {
    companion object Launcher {
        /**
         * onCreate reads the email back under the same "EMAIL" key, so the two must stay in sync.
         */
        fun createIntent(context: Context, email: String): Intent {
            var intent = Intent(context, ContactEditActivity::class.java)
            intent.putExtra("EMAIL", email)
            return intent
        }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    // Resolved on first access, which happens in observeViewState during onCreate, so
    // viewModelFactory must already be set by then.
    private val viewModel: ContactEditViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(ContactEditViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_edit)

        observeViewState()
        setupToolbarAndButtons()
        setupEditListeners()

        // With a missing or blank email nothing is loaded, contactEntity stays null and the fields
        // render empty.
        val email = intent.getStringExtra("EMAIL") ?: ""
        if (email.isNotBlank()) {
            viewModel.loadContact(email)
        }
    }

    private fun setupToolbarAndButtons() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonBlack)
        setSupportActionBar(toolbar)
        toolbar.title = ""
        // Opens the detail screen for the loaded email, or an empty string if none was loaded, and
        // then goes back.
        cancel.setOnClickListener {
            startActivity(
                ContactDetailActivity.createIntent(
                    this, viewModel.state.value?.contactEntity?.email ?: ""
                )
            )
            onBackPressed()
        }

        // Stays disabled until render sees, while editing, a typed alias that differs from the
        // stored one.
        done.isEnabled = false
        done.setOnClickListener {
            if (isClickAllowed()) {
                viewModel.saveAlias(editAlias.text.toString())
            }
        }
    }

    private fun observeViewState() {
        // Null states are ignored; each non-null state is fully re-rendered.
        viewModel.state.observe(this, Observer { it?.let { state -> render(state) } })
    }

    private fun render(viewState: ContactEditViewModel.ViewState) {
        val entity = viewState.contactEntity
        emailTextView.text = entity?.email

        // The contact derived from the first VPIM entry cannot be deleted
        if (entity?.email.equals(MnemonicCodec.wordsFromIndices(VaultDatabaseManager.getInstance().vpimEntries[0].indices))) {
            ViewUtils.makeGone(deleteContactButton)
        }
        // Example: with stored alias "Bob", typing "Bob" keeps Done disabled and typing "Bobby"
        // enables it.
        if (viewState.editing) {
            val editingAlias = editAlias.text.toString()
            done.isEnabled = editingAlias != entity?.alias
        } else {
            // This setText fires the text watcher, which calls startEditing. So right after a load
            // the next render is in editing mode, with the text equal to the alias and Done
            // disabled.
            editAlias.setText(entity?.alias)
        }
        if (viewState.finishDelete) {
            onBackPressed()
        }
        // After a save, the detail screen opens for the same email and this screen closes.
        if (viewState.finishEdit) {
            startActivity(
                ContactDetailActivity.createIntent(
                    this, entity?.email ?: ""
                )
            )
            finish()
        }
    }

    private fun setupEditListeners() {
        // Consumes the back key while editing, hiding the keyboard and parking focus on focusDummy
        // instead of leaving the screen.
        editAlias.setOnBackKeyListener {
            ViewUtils.hideKeyboard(editAlias)
            focusDummy.requestFocus()
            true
        }

        // Gaining focus alone marks the state as editing, even before any text changes.
        editAlias.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus)
                viewModel.startEditing()
        }

        editAlias.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                viewModel.startEditing()
            }
        })

        // IME Done or an Enter key event dismisses the keyboard and is consumed; every other
        // action falls through by returning false.
        editAlias.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)
            ) {
                ViewUtils.hideKeyboard(editAlias)
                focusDummy.requestFocus()
                true
            } else {
                false
            }
        })

        deleteContactButton.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(resources.getString(R.string.delete))
            builder.setMessage(resources.getString(R.string.delete_entry_message))
            builder.setNegativeButton(resources.getString(R.string.cancel), { _, _ ->
                // do nothing
            })
            // Only the OK button deletes; Cancel just dismisses the dialog.
            builder.setPositiveButton(resources.getString(R.string.ok), { _, _ ->
                viewModel.deleteContact()
            })
            val dialog = builder.create()
            dialog.show()
        }
    }

    class ContactEditViewModel(
        private val contactsDao: ContactDao,
        private val groupsDao: GroupDao,
        private val appSettingsPreferencesStore: SettingsPrefs
    ) : ViewModel() {

        /**
         * Immutable snapshot; each change is published as a copy, so flags already set carry over
         * into later states.
         */
        data class ViewState(
            val contactEntity: ContactEntity? = null,
            val editing: Boolean = false,
            val finishEdit: Boolean = false,
            val finishDelete: Boolean = false
        )

        /**
         * Written directly on the main thread by startEditing and through postValue from io
         * threads.
         */
        val state = MutableLiveData<ViewState>()

        init {
            state.value = ViewState()
        }

        /**
         * Never null, because init sets a default ViewState before any method can run.
         */
        private fun currentState() = state.value!!

        /**
         * If findByEmail returns null, contactEntity becomes null; editing is reset either way.
         */
        fun loadContact(email: String) {
            Schedulers.io().scheduleDirect {
                state.postValue(currentState().copy(
                    contactEntity = contactsDao.findByEmail(email),
                    editing = false
                ))
            }
        }

        fun startEditing() {
            state.value = currentState().copy(editing = true)
        }

        /**
         * Mutates the entity held in the current state in place, then persists it and marks data
         * dirty. finishEdit is posted even when no contact was loaded.
         */
        fun saveAlias(alias: String) {
            Schedulers.io().scheduleDirect {
                val editedContactEntity = state.value?.contactEntity
                editedContactEntity?.alias = alias
                editedContactEntity?.let {
                    contactsDao.update(editedContactEntity)
                    appSettingsPreferencesStore.isDataDirty = true
                }
                state.postValue(currentState().copy(
                    finishEdit = true
                ))
            }
        }

        fun deleteContact() {
            Schedulers.io().scheduleDirect {
                val editedContactEntity = state.value?.contactEntity
                editedContactEntity?.let {
                    val email = editedContactEntity.email
                    // Remove the email from every group that lists it
                    groupsDao.getAll().forEach { group ->
                        if (group.contacts?.contains(email) == true) {
                            val emails = group.contacts?.split(",")
                            var newEmails = ""
                            if (emails != null && emails.isNotEmpty()) {
                                emails.forEach { if (it != email) newEmails += "," + it }
                                if (newEmails.isNotBlank())
                                    // Drops the leading comma that each append adds; if every
                                    // entry was removed, the list stays empty.
                                    newEmails = newEmails.substring(1)
                            }
                            groupsDao.update(GroupEntity(group.name, newEmails))
                        }
                    }
                    // The contact row is deleted only after all groups have been rewritten.
                    contactsDao.delete(editedContactEntity)
                    appSettingsPreferencesStore.isDataDirty = true
                }
                // finishDelete is posted even without a loaded contact, so the screen still
                // closes.
                state.postValue(currentState().copy(
                    finishDelete = true
                ))
            }
        }
    }
}
