/*
 * Shows one contact's email and alias, found by an email address passed in the launching intent.
 * createIntent stores the address under "EMAIL", and onCreate reads it back and asks the nested
 * view model to load it. The view model looks the contact up through ContactDao off the main
 * thread and posts a new ViewState. The activity observes that state and fills two text views. The
 * edit button opens ContactEditActivity for the shown address and closes this screen.
 */
package com.dradelix.app.vault.contacts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.util.StatusBarUtils
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ContactDetailActivity : BaseActivity() {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Built on first access, which happens in onCreate, so viewModelFactory must already be
     * injected by then.
     */
    private val viewModel: ContactDetailViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)
            .get(ContactDetailViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_detail)
        // The observer is registered before loadContact, so the posted result reaches showContact.
        // The initial empty ViewState is delivered too, and it sets both text views to null.
        viewModel.state.observe(this, Observer {
            it?.let {
                showContact(it)
            }
        })
        setupToolbar()
        // A missing extra becomes "", and a blank address skips the lookup, which leaves the empty
        // state on screen.
        val email = intent.getStringExtra("EMAIL") ?: ""
        if (!email.isBlank()) {
            viewModel.loadContact(email)
        }
    }

    private fun setupToolbar() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonBlack)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<TextView>(R.id.backHome).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.edit).setOnClickListener {
            // Falls back to an empty address when no contact has been loaded.
            val recipient = viewModel.state.value?.contactEntity?.email ?: ""
            val intent = ContactEditActivity.createIntent(this,
                recipient
            )
            startActivity(intent)
            // Closes this screen, so going back from the editor does not return here.
            finish()
        }
    }

    private fun showContact(viewState: ContactDetailViewModel.ViewState) {
        val email = viewState.contactEntity?.email
        findViewById<TextView>(R.id.emailTextView).text = email
        val alias = viewState.contactEntity?.alias
        findViewById<TextView>(R.id.aliasTextView).text = alias
    }

    class ContactDetailViewModel(
        private val contactsDao: ContactDao
    ) : ViewModel() {
        val state = MutableLiveData<ViewState>()

        init {
            // Seeding a value here means the !! in currentState never sees null.
            state.value = ViewState()
        }

        private val currentState: ViewState
            get() = state.value!!

        // Looks the contact up on the io scheduler and posts the updated state
        fun loadContact(email: String) {
            Schedulers.io().scheduleDirect {
                // findByEmail may return null, which leaves contactEntity null and the fields
                // blank.
                state.postValue(
                    currentState.copy(
                        contactEntity = contactsDao.findByEmail(email)
                    )
                )
            }
        }

        data class ViewState (
            val contactEntity: ContactEntity? = null
        )
    }

    companion object {
        fun createIntent(context: Context, email: String): Intent {
            val intent = Intent(context, ContactDetailActivity::class.java)
            // This key must match the one read in onCreate.
            intent.putExtra("EMAIL", email)
            return intent
        }
    }
}
