/*
 * Shows one contact group read-only: the group name arrives as an intent extra, is put into a
 * non-editable name field, and the group's members are loaded in the background and handed to a
 * GroupDetailAdapter. onCreate must set the layout and read the name before setupListeners and
 * bindGroupName, since both look up views and use groupName. The edit button passes the same name
 * on to GroupEditActivity and closes this screen.
 */
package com.dradelix.app.vault.contacts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.app.vpim.dao.GroupDao
import com.dradelix.util.StatusBarUtils
import com.google.android.material.textfield.TextInputLayout
import javax.inject.Inject
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class GroupDetailActivity : BaseActivity() {

    @Inject
    lateinit var contactsDao: ContactDao

    @Inject
    lateinit var groupsDao: GroupDao

    /**
     * Stays empty when the intent carries no name; the member lookup and the edit intent then use
     * that empty value unchanged.
     */
    private var groupName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_detail)
        groupName = intent.getStringExtra(EXTRA_GROUP_NAME) ?: ""
        setupListeners()
        bindGroupName()
    }

    private fun setupListeners() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.title = ""

        val icon: ImageView = findViewById(R.id.backHome)
        icon.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })

        val editTextView = findViewById<TextView>(R.id.edit)
        editTextView.setOnClickListener {
            // finish() follows the launch, so this screen is not left under the editor; the editor
            // receives only the name, not the loaded members.
            startActivity(GroupEditActivity.createIntentWithName(this, groupName))
            finish()
        }
    }

    /**
     * Moves an 8dp gap between the top and bottom padding of the name layout: bottom when the
     * field is unfocused and blank, top otherwise. The dp value is scaled by display density, e.g.
     * 8dp at density 2.0 gives 16px.
     */
    private fun applyNamePadding() {
        val paddingWhenEmpty = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics
        ).toInt()

        val nameEditText = findViewById<AppCompatEditText>(R.id.groupNameTextView)
        val nameLayout = findViewById<TextInputLayout>(R.id.groupNameLayout)
        // After bindGroupName makes the field unfocusable, hasFocus is false, so the choice rests
        // only on whether the text is blank.
        val isEmpty = !nameEditText.hasFocus() && nameEditText.text.isNullOrBlank()
        if (isEmpty) {
            nameLayout.setPadding(
                nameLayout.paddingLeft,
                0,
                nameLayout.paddingRight,
                paddingWhenEmpty
            )
        } else {
            nameLayout.setPadding(
                nameLayout.paddingLeft,
                paddingWhenEmpty,
                nameLayout.paddingRight,
                0
            )
        }
    }

    private fun bindGroupName() {
        val nameEditView = findViewById<AppCompatEditText>(R.id.groupNameTextView)
        nameEditView.setText(groupName)
        // The three flags make the field display-only; changes go through the edit button instead.
        nameEditView.isFocusable = false
        nameEditView.isFocusableInTouchMode = false
        nameEditView.isCursorVisible = false
        // Called after setText so the padding reflects the name just set.
        applyNamePadding()

        val adapter = GroupDetailAdapter()
        val recycler = findViewById<RecyclerView>(R.id.membersRecyclerView)
        recycler.adapter = adapter
        // Loads the group's members on a background thread and hands the result to the UI thread.
        recycler.doAsync {
            val list = arrayListOf<ContactEntity>()
            val group = groupsDao.findByName(groupName)
            // The group's contacts are stored as one comma-separated string of emails; a missing
            // group or null contacts leaves emails null and the list empty.
            val emails = group?.contacts?.split(",")
            if (!emails.isNullOrEmpty()) {
                for (email in emails) {
                    // Each piece is looked up exactly as split, without trimming; emails with no
                    // matching contact are skipped, and the list keeps the stored order.
                    val contact = contactsDao.findByEmail(email)
                    if (contact != null) {
                        list.add(contact)
                    }
                }
            }
            uiThread {
                adapter.contacts = list
            }
        }
    }

    companion object IntentBuilder {

        private const val EXTRA_GROUP_NAME: String = "extra_group_name"

        fun createIntent(context: Context, name: String): Intent {
            val result = Intent(context, GroupDetailActivity::class.java)
            result.putExtra(EXTRA_GROUP_NAME, name)
            return result
        }
    }
}
