/*
 * Lets the user pick contacts from a list and returns the chosen display names as one
 * comma-separated string in the intent extra "extra_group_members", which also seeds the screen
 * when it opens. View model state drives the screen: renderState fills the main adapter only on an
 * init state, counts selected rows for the done button, and switches between the full list and a
 * search result list. Search filters the main adapter's rows into a second adapter. LiveData
 * delivers state only once the activity is started, so the adapter created in setupRecyclerView
 * exists before renderState reads it.
 */
package com.dradelix.app.vault.contacts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.PinyinHelper
import com.dradelix.app.global.ui.KeyboardAwareEditText
import com.dradelix.app.global.view.SimpleTextWatcher
import com.dradelix.app.global.view.hide
import com.dradelix.app.global.view.hideKeyboard
import com.dradelix.app.global.view.show
import com.dradelix.app.vault.password.IndexItemDecoration
import com.dradelix.util.StatusBarUtils
import com.dradelix.widgets.sidebar.WaveSideBarView
import javax.inject.Inject
import org.jetbrains.anko.dimen
import org.jetbrains.anko.doAsyncResult

class ContactSelectActivity : BaseActivity() {

    /**
     * Built on first access, which is in observeViewModel during onCreate, so viewModelFactory
     * must already be injected by then.
     */
    private val viewModel: ContactSelectViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[ContactSelectViewModel::class.java]
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var adapter: ContactSelectAdapter
    /**
     * The incoming selection string, or an empty string when the extra is absent.
     */
    lateinit var initSelectedStr: String
    /**
     * What gets returned on exit; it starts equal to initSelectedStr, so cancelling hands back the
     * original selection unchanged.
     */
    lateinit var saveSelectedStr: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_contact_select)

        observeViewModel()

        setupRecyclerView()
        setupSearch()
        setupToolbar()


        initSelectedStr = this.intent.getStringExtra("extra_group_members") ?: ""
        saveSelectedStr = initSelectedStr
        // Hands the incoming selection string to the view model; the state it then posts is what
        // renderState draws.
        viewModel.search(initSelectedStr)
    }


    /**
     * Both cancel and done finish through here, and every exit reports RESULT_CANCELED; the
     * selection travels only in the extra.
     */
    override fun onBackPressed() {
        var intent = Intent()
        intent.putExtra("extra_group_members", saveSelectedStr)
        setResult(Activity.RESULT_CANCELED, intent)
        super.onBackPressed()
    }

    private fun observeViewModel() {
        viewModel.state.observe(this, Observer {
            it?.also(::renderState)
        })

        viewModel.events.observe(this, Observer {
            handleEvent(it)
        })
    }


    private fun renderState(state: ContactSelectViewModel.ViewState) {
        // Only an init state replaces the adapter's list; later states keep the current rows and
        // their selected flags.
        if (state.isInitState) {
            adapter.contacts = state.contacts
        }

        // Counts selected rows for the button label, e.g. three selected gives the done string
        // followed by "(3)"; zero restores the plain label and disables the button.
        var idx = 0
        adapter.contacts.forEach {
            if (it.selected) {
                idx++
            }
        }
        if(idx > 0){
            findViewById<TextView>(R.id.done).isEnabled=true
            var title = getString(R.string.done) + "("+ idx + ")"
            findViewById<TextView>(R.id.done).text  = title
        } else{
            findViewById<TextView>(R.id.done).setText(R.string.done)
            findViewById<TextView>(R.id.done).isEnabled=false
        }
        // Leaving search refreshes the main list, hides the keyboard and parks focus on focusDummy
        // so a later tap on the input regains focus and re-enters search mode.
        if (state.isSearching) {
            findViewById<RecyclerView>(R.id.recycler).hide()
            findViewById<RecyclerView>(R.id.searchResultList).show()
        } else {
            findViewById<RecyclerView>(R.id.recycler).show()
            findViewById<RecyclerView>(R.id.searchResultList).hide()

            adapter.notifyDataSetChanged()

            findViewById<KeyboardAwareEditText>(R.id.searchInput).hideKeyboard()
            findViewById<View>(R.id.focusDummy).requestFocus()
            // Clearing the text fires afterTextChanged, which searches a blank keyword and so
            // empties the result list.
            findViewById<KeyboardAwareEditText>(R.id.searchInput).setText("")
        }
    }

    private fun setupToolbar() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonBlack)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).title = ""

        //完成按钮默认不可用
        findViewById<TextView>(R.id.done).isEnabled=false
        findViewById<TextView>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        findViewById<TextView>(R.id.done).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //获得所选的联系人列表,返回主页面
                var result = ""
                // Builds a leading-comma string, e.g. selected "Ann" and "Bo" give ",Ann,Bo", and
                // the first character is dropped below to give "Ann,Bo".
                adapter.contacts.forEach() {
                    if (it.selected) {
                        result += ","
                        result += it.contact.displayName
                    }
                }
                // With nothing selected the result stays empty and is returned as is.
                if (!result.isBlank()) result = result.substring(1)

                saveSelectedStr = result
                onBackPressed()
            }
        })
    }

    private fun setupRecyclerView() {
        adapter = ContactSelectAdapter(viewModel)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        val decoration = IndexItemDecoration(
            dimen(R.dimen.dp_10),
            dimen(R.dimen.dp_25),
            dimen(R.dimen.textSize_quick_index),
            ContextCompat.getColor(this, R.color.indexTextColor)
        )
        findViewById<RecyclerView>(R.id.recycler).addItemDecoration(decoration)

        findViewById<WaveSideBarView>(R.id.listIndexBar).setOnTouchLetterChangeListener(object : WaveSideBarView.TouchLetterListener {
            override fun onLetterChanged(letter: String) {
                val layout = findViewById<RecyclerView>(R.id.recycler).layoutManager as LinearLayoutManager

                // The adapter gives -1 when no row belongs to the touched letter; the list then
                // stays where it is.
                val pos = adapter.getPositionForSection(letter)

                if (pos != -1) {
                    layout.scrollToPositionWithOffset(pos, 0)
                }
            }
        })
    }

    private fun setupSearch() {
        // A separate adapter instance whose rows are replaced by searchContacts; it holds the same
        // row objects taken from the main adapter.
        findViewById<RecyclerView>(R.id.searchResultList).adapter = ContactSelectAdapter(viewModel)

        // Consuming the back key while the input has focus leaves search mode instead of closing
        // the activity.
        findViewById<KeyboardAwareEditText>(R.id.searchInput).setOnBackKeyListener(object : KeyboardAwareEditText.OnBackKeyListener {
            override fun onBackKey(): Boolean {
                findViewById<KeyboardAwareEditText>(R.id.searchInput).hideKeyboard()
                findViewById<View>(R.id.focusDummy).requestFocus()

                viewModel.setSearching(false)
                return true
            }
        })

        findViewById<KeyboardAwareEditText>(R.id.searchInput).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Only gaining focus matters here; losing focus does not leave search mode, which
                // is done by the back key or a non-searching state.
                if (hasFocus) {
                    viewModel.setSearching(true)
                    searchContacts(findViewById<KeyboardAwareEditText>(R.id.searchInput).text.toString())
                }
            }
        })

        findViewById<KeyboardAwareEditText>(R.id.searchInput).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                searchContacts(findViewById<KeyboardAwareEditText>(R.id.searchInput).text.toString())
            }
        })

        findViewById<KeyboardAwareEditText>(R.id.searchInput).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Either the IME done action or a hardware enter key hides the keyboard and reruns
                // the search on the current text.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                    findViewById<KeyboardAwareEditText>(R.id.searchInput).hideKeyboard()
                    findViewById<View>(R.id.focusDummy).requestFocus()
                    searchContacts(findViewById<KeyboardAwareEditText>(R.id.searchInput).text.toString())
                    return true
                }
                return false
            }
        })
    }

    /**
     * Anko's doAsyncResult runs the block on a background executor, but get() blocks the calling
     * thread until it finishes, so the result list is assigned before this method returns.
     */
    private fun searchContacts(keyword: String) {
        keyword.doAsyncResult {
            val result = arrayListOf<ContactSelectViewModel.ContactSelectData>()
            // A blank keyword skips matching and yields an empty result.
            if (!keyword.isBlank()) {
                // When PinyinHelper accepts the keyword, the keyword and each name are converted
                // with toPinyinUpper and compared by substring; otherwise the raw text is matched
                // with a case-sensitive contains.
                if (PinyinHelper.isPlainName(keyword)) {
                    val pinyinKeyword = PinyinHelper.toPinyinUpper(keyword)
                    adapter.contacts.forEach {
                        var isMatched = (it.contact.displayName?.let { name ->
                            !name.isBlank() && PinyinHelper.toPinyinUpper(name).contains(pinyinKeyword)
                        } ?: false)

                        // The alias is checked only when the display name did not match, and a
                        // null or blank alias never matches.
                        isMatched = isMatched || (it.contact.alias?.let { name ->
                            !name.isBlank() && PinyinHelper.toPinyinUpper(name).contains(pinyinKeyword)
                        } ?: false)

                        if (isMatched) {
                            result.add(it)
                        }
                    }
                } else {
                    adapter.contacts.forEach {

                        var isMatched = (it.contact.displayName?.let { name ->
                            !name.isBlank() && name.contains(keyword)
                        } ?: false)

                        isMatched = isMatched || (it.contact.alias?.let { name -> !name.isBlank() && name.contains(keyword) } ?: false)
                        if (isMatched) {
                            result.add(it)
                        }
                    }
                }
            }
            // The block always returns a non-null list, so the search adapter is always given a
            // new list, possibly empty.
            result
        }.get()?.let {
            (findViewById<RecyclerView>(R.id.searchResultList).adapter as ContactSelectAdapter).contacts = it

        }
    }

    private fun handleEvent(evt: ContactSelectViewModel.ContactSelectEvent) {
        return
    }

    companion object
}
