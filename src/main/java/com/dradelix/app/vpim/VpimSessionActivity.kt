/*
 * Shows a single conversation's message records for one contact, with the list and header driven
 * by a view model. onCreate reads the contact name from the intent and wires the toolbar and list.
 * It then subscribes to the view model's UiState and asks the view model to load the session. Each
 * state update replaces the adapter's whole record list, updates the title, toggles the empty view
 * and delete button, and shows or hides the progress overlay. Rows are text bubbles or file cards,
 * laid out differently for own and other-party records.
 */
package com.dradelix.app.vpim

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.ui.CommonDialogs
import com.dradelix.app.global.ui.PopupMenuHelper
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.vpim.dao.MessageEntity
import com.dradelix.util.StatusBarUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class VpimSessionActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var contactName: String
    lateinit var recordsAdapter: RecordsAdapter
    /**
     * Resolved lazily on first access, which happens in setupRecyclerView, so viewModelFactory
     * must already be injected by then.
     */
    private val viewModel: VpimSessionViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(VpimSessionViewModel::class.java)
    }

    companion object {
        private const val EXTRA_NAME = "extra_name"

        /**
         * Callers pass the contact name shown in the title and sent to loadSession.
         * FLAG_ACTIVITY_NEW_TASK lets this intent be started from a context that is not an
         * Activity.
         */
        fun createIntent(context: Context, name: String): Intent {
            val intent = Intent(context, VpimSessionActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(EXTRA_NAME, name)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vpim_session)

        // A missing extra becomes an empty name rather than null, so the lateinit field is always
        // set.
        contactName = intent.getStringExtra(EXTRA_NAME) ?: ""
        setupToolbar()
        // Must run before observeViewModel, because renderState uses the lateinit recordsAdapter
        // and would throw if a state arrived before the adapter was created.
        setupRecyclerView()
        observeViewModel()
        viewModel.loadSession(this, contactName)
    }

    private fun setupToolbar() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.title = ""
        val titleText = findViewById<TextView>(R.id.titleText)
        titleText.text = contactName
        findViewById<ImageView>(R.id.cancel).setOnClickListener { onBackPressed() }
        // Clearing happens only after the user confirms in the dialog; the list then follows
        // whatever state the view model publishes next.
        findViewById<TextView>(R.id.delete).setOnClickListener {
            CommonDialogs.showConfirmDialog(it.context, R.string.vpim_clean_session_prompt, R.string.clean_content) {
                viewModel.clearSession()
            }
        }
    }

    private fun observeViewModel() {
        viewModel.viewState().observe(this, Observer {
            it?.let { renderState(it) }
        })
    }

    /**
     * Each call rebuilds the list, so partial updates are not needed. The title from the state
     * replaces the contact name set in setupToolbar.
     */
    private fun renderState(state: VpimSessionViewModel.UiState) {
        recordsAdapter.setRecords(state.records)

        val titleText = findViewById<TextView>(R.id.titleText)
        titleText.text = state.title

        // The delete button is enabled only when there is at least one record, so clearing an
        // empty session cannot be requested.
        if (state.records.isNotEmpty()) {
            ViewUtils.hide(findViewById(R.id.emptyContainer))
            findViewById<TextView>(R.id.delete).isEnabled = true
        } else {
            ViewUtils.show(findViewById(R.id.emptyContainer))
            findViewById<TextView>(R.id.delete).isEnabled = false
        }

        if (state.isLoading) {
            ViewUtils.show(findViewById(R.id.progressBarContainer))
        } else {
            ViewUtils.hide(findViewById(R.id.progressBarContainer))
        }
    }

    private fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recordsRecyclerView)
        recordsAdapter = RecordsAdapter(viewModel)
        // The layout manager comes from the layout file and must be a LinearLayoutManager for this
        // cast. stackFromEnd makes a short list sit at the bottom of the view.
        recyclerView.adapter = recordsAdapter
        (recyclerView.layoutManager as LinearLayoutManager).stackFromEnd = true
    }

    class RecordsAdapter(private val viewModel: VpimSessionViewModel) :
        RecyclerView.Adapter<RecordsAdapter.RecordViewHolder>() {

        /**
         * Looked up once per adapter on first use and compared with each record's sender.
         */
        private val myCnName by lazy { VpimUtils.getMyCNMnemonic() }

        private var records = listOf<MessageEntity>()

        override fun getItemCount() = records.size

        // 0: record from the other party, 1: own record
        override fun getItemViewType(position: Int): Int {
            // Any record whose sender differs from myCnName, including a sender that is null or
            // empty, counts as the other party.
            return if (records[position].sender != myCnName) 0 else 1
        }

        fun setRecords(value: List<MessageEntity>) {
            this.records = value
            // The whole list is redrawn because no diff is computed between the old and new
            // records.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
            // Every non-zero view type falls back to the local layout, matching the 0/1 split in
            // getItemViewType.
            val resId = if (viewType != 0) {
                R.layout.item_vpim_session_list_local_entry
            } else {
                R.layout.item_vpim_session_list_remote_entry
            }
            return RecordViewHolder(LayoutInflater.from(parent.context)
                    .inflate(resId, parent, false), viewModel)
        }

        override fun onBindViewHolder(holder: RecordsAdapter.RecordViewHolder, position: Int) {
            // The view type is recomputed from the record, not read from the holder, and bind uses
            // it to pick gray or white icons.
            holder.bind(records[position], getItemViewType(position))
        }

        open class RecordViewHolder(itemView: View?,
                                    val viewModel: VpimSessionViewModel)
            : RecyclerView.ViewHolder(itemView!!) {

            open fun bind(record: MessageEntity, type: Int) {
                itemView.findViewById<TextView>(R.id.time).text =
                        formatRecordTime(itemView.context, record.createAt)

                // When the view model has no non-blank plain text for this message yet, a
                // formatted prompt built from record.code is used in its place. That string still
                // goes through the same parse and expiry steps.
                var code = viewModel.plainText(record.messageId)
                if (code.isBlank()) {
                    code = String.format(itemView.context.getString(R.string.vpim_record_encrypting_prompt_format), record.code)
                }
                val plaint = VpimUtils.parseVpimPlaint(code).run {
                    VpimUtils.checkExpiry(itemView.context, this, viewModel.sessionInfo())
                }

                // type 1 is a file attachment
                if (plaint.type != 1) {
                    itemView.findViewById<View>(R.id.fileContent).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.content).apply {
                        visibility = View.VISIBLE
                        text = plaint.content
                        // Returning true consumes the long press, so it is not also handled as an
                        // ordinary click.
                        setOnLongClickListener { view ->
                            PopupMenuHelper(view, R.menu.popup_menu_vpim_record_copy)
                                .setOnMenuItemClick {
                                    when (it.itemId) {
                                        R.id.copy -> {
                                            // The text is read at menu-click time from this
                                            // TextView, so it copies what is on screen, including
                                            // a prompt string.
                                            val copyTextStr = this.text.toString()
                                            val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                            // Blank text is not copied and shows no toast, but the
                                            // menu item still reports the click as handled.
                                            if (copyTextStr.isNotBlank()) {
                                                clipboard.setPrimaryClip(ClipData.newPlainText("", copyTextStr))
                                                Toast.makeText(itemView.context, "text copied", Toast.LENGTH_SHORT).show()
                                            }
                                            true
                                        }
                                        R.id.delete -> {
                                            // Only the request is sent here; the row disappears
                                            // once the view model publishes a state without it.
                                            viewModel.deleteRecord(record)
                                            true
                                        }
                                        else -> false
                                    }
                                }
                                .show()
                            true
                        }
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.content).visibility = View.GONE
                    itemView.findViewById<View>(R.id.fileContent).apply {
                        visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.fileName).text = plaint.fileName
                        // The size goes through VpimUtils for display; the raw fileSize value is
                        // not shown.
                        itemView.findViewById<TextView>(R.id.fileSize).text = VpimUtils.formatFileSize(plaint.fileSize)
                        val fileIcon = itemView.findViewById<ImageView>(R.id.fileIcon)
                        // Remote rows (type 0) get the gray icons and own rows get the white ones,
                        // for both the image and the file variants.
                        if (isImageFile(plaint.fileName)) {
                            if (type == 0) {
                                fileIcon.setImageResource(R.drawable.ic_vpim_session_image_icon_gray)
                            } else {
                                fileIcon.setImageResource(R.drawable.ic_vpim_session_image_icon_white)
                            }
                        } else {
                            if (type == 0) {
                                fileIcon.setImageResource(R.drawable.ic_vpim_session_file_icon_gray)
                            } else {
                                fileIcon.setImageResource(R.drawable.ic_vpim_session_file_icon_white)
                            }
                        }

                        // Tapping the card passes the file name and the parsed content to
                        // ShowDecryptFileActivity.
                        setOnClickListener { view ->
                            view.context.startActivity(ShowDecryptFileActivity.createIntentWithCode(view.context, plaint.fileName, plaint.content))
                        }
                    }
                }
            }

            private fun isImageFile(fileName: String): Boolean {
                // The extension starts after the last dot, so "a.tar.gz" gives "gz" and
                // "Photo.JPG" gives "jpg". A name with no dot makes lastIndexOf return -1, so the
                // whole lowercased name is used.
                val ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase()
                // A name ending in a dot yields an empty extension and is never treated as an
                // image.
                if (ext.isEmpty()) return false
                // SVG is excluded by name before the MIME lookup, so it always gets the generic
                // file icon.
                if (ext == "svg") return false
                val mimeType = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(ext)
                // Extensions the platform MimeTypeMap does not know give null and count as not an
                // image.
                return mimeType != null && mimeType.contains("image/")
            }

            /**
             * Prefixes the time with "today", "yesterday" or a weekday name for recent records and
             * with a full date for older ones. For example, if now is Wednesday 15:00, a Tuesday
             * 10:00 record gives "yesterday". A record from Friday of the previous week gives that
             * weekday's name. A record older than the previous Thursday keeps the date from
             * nowFormatter.
             */
            fun formatRecordTime(context: Context, resonanceTime: Long): String {
                val nowFormatter = SimpleDateFormat(context.getString(R.string.simple_date_format_vpim_history_item), Locale.getDefault())
                val dateFormatter = SimpleDateFormat(context.getString(R.string.simple_time_format_vpim_history_item), Locale.getDefault())
                val record = Date(resonanceTime)

                val timeStr = dateFormatter.format(record)
                // This default is overwritten below for any record newer than the start of the day
                // six days ago.
                var nowStr = nowFormatter.format(record)

                val calendar = Calendar.getInstance()
                val now = System.currentTimeMillis()
                val today = now.startOfDay()
                // 24 * 60 * 60 * 1000 is 86,400,000 ms and the six-day value is 518,400,000 ms;
                // both fit in an Int before being widened for the Long subtraction.
                val yesterday = (now - 24 * 60 * 60 * 1000).startOfDay()
                val sixDaysAgo = (now - 6 * 24 * 60 * 60 * 1000).startOfDay()

                if (resonanceTime > today) {
                    nowStr = context.getString(R.string.today)
                } else if (resonanceTime > yesterday) {
                    nowStr = context.getString(R.string.yesterday)
                } else if (resonanceTime > sixDaysAgo) {
                    // The calendar is reused here only to read the weekday of the record itself.
                    calendar.timeInMillis = resonanceTime
                    val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
                    // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1
                    // gives indexes 0 to 6 into the weekday array, with Sunday first.
                    nowStr = context.resources.getStringArray(R.array.weekday)[dayOfWeek - 1]
                }
                return "$nowStr  $timeStr"
            }

            /**
             * Returns local midnight of the same day in the default time zone; for example,
             * 15:42:10.500 on a day becomes 00:00:00.000 on that day.
             */
            private fun Long.startOfDay(): Long {
                val calendar = Calendar.getInstance()
                calendar.time = Date(this)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                return calendar.timeInMillis
            }

        }

    }


}
