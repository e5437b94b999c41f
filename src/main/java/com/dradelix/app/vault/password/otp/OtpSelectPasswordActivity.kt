package com.dradelix.app.vault.password.otp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.AppResources.IdResources
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.sort.StringComparator
import com.dradelix.app.global.view.SimpleTextWatcher
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.db.VpimEntry
import com.dradelix.util.StatusBarUtils
import com.dradelix.widgets.sidebar.WaveSideBarView
import javax.inject.Inject

/**
 * Opened by the scanner with a scanned otpauth string: the user picks the password entry the
 * one-time code belongs to, or a new entry. The adapter then opens the edit screen with the code.
 */
class OtpSelectPasswordActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: PasswordSearchViewModel
    private lateinit var adapter: OtpSelectPasswordAdapter

    companion object {
        private const val EXTRA_OTP = "extra_otp"

        fun newIntent(context: Context, otp: String): Intent =
                Intent(context, OtpSelectPasswordActivity::class.java).putExtra(EXTRA_OTP, otp)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_select_password)
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(PasswordSearchViewModel::class.java)
        // The adapter hands this on to the edit screen as the code to attach.
        viewModel.keyword = intent.getStringExtra(EXTRA_OTP) ?: ""

        setSupportActionBar(findViewById<Toolbar>(IdResources.toolbar))
        findViewById<TextView>(IdResources.toolbarTitle).setText(R.string.otp_select_password_title)
        findViewById<TextView>(IdResources.toolbarLeft).setOnClickListener { onBackPressed() }

        adapter = OtpSelectPasswordAdapter(allEntries(), viewModel, this)
        val recycler = findViewById<RecyclerView>(IdResources.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        findViewById<WaveSideBarView>(IdResources.listIndexBar).setOnTouchLetterChangeListener(
                object : WaveSideBarView.TouchLetterListener {
                    override fun onLetterChanged(letter: String) {
                        val position = adapter.getPositionForKey(letter)
                        if (position != -1) {
                            (recycler.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
                        }
                    }
                })

        findViewById<EditText>(IdResources.searchInput).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                if (s.isBlank()) {
                    viewModel.exitSearchMode()
                } else {
                    if (viewModel.state.value?.inSearchMode != true) {
                        viewModel.enterSearchMode()
                    }
                    viewModel.search(s.toString())
                }
            }
        })

        viewModel.state.observe(this, Observer { state ->
            state?.let {
                adapter.setEntries(if (it.inSearchMode && it.searchKeyword.isNotBlank()) it.searchResultData else allEntries())
            }
        })
    }

    /**
     * The password entries in the order of their pinyin titles, behind the "new entry" row.
     */
    private fun allEntries(): List<VpimEntry> {
        val entries = VaultDatabaseManager.getInstance().passwordEntries
                .sortedWith(compareBy(StringComparator()) { it.title })
        return OtpSelectPasswordAdapter.withAddEntry(entries)
    }
}
