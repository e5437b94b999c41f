/*
 * Shows a list of record groups, with an edit mode for selecting and deleting groups and a switch
 * that turns recording on or off. The activity observes the state of RecordListViewModel and draws
 * each state in renderState: it passes the records and the edit flag to RecordsAdapter, and it
 * sets the toolbar button, the progress overlay, the empty view and the switch. Taps on the
 * toolbar button, back, select-all, the switch and the row checkboxes call view-model methods. The
 * new state then comes back through the same observer. RecordsAdapter uses one of two row layouts
 * for all rows, depending on edit mode.
 */
package com.dradelix.app.vpim

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.view.hide
import com.dradelix.app.global.view.show
import com.dradelix.app.global.ui.CommonDialogs
import com.dradelix.util.StatusBarUtils
import kotlinx.android.synthetic.main.activity_vpim_history.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class VpimHistoryActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Lazy creation puts off the lookup until first use, which is setupRecyclerView in onCreate.
     * viewModelFactory must be injected by then, or the lateinit access throws.
     */
    private val viewModel: RecordListViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[RecordListViewModel::class.java]
    }

    /**
     * Assigned in setupRecyclerView. renderState uses it, so observing must start only after that
     * call.
     */
    lateinit var recordsAdapter: RecordsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vpim_history)
        setupToolbar()
        // The adapter must exist before observeViewModel, because LiveData can deliver a stored
        // state right away.
        setupRecyclerView()
        observeViewModel()
    }

    private fun setupToolbar() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)
        setSupportActionBar(toolbar)
        val actionBar = toolbar
        actionBar.title = ""

        cancel.setOnClickListener { onBackPressed() }

        // In edit mode the button means delete: it opens the confirm dialog only when something is
        // selected and no delete is running. Outside edit mode it starts editing. If the state is
        // null, nothing happens.
        edit.setOnClickListener {
            // Ignores taps within 300 ms of the last accepted tap. For example, taps at 1000 ms
            // and 1200 ms: the second is dropped. Only accepted taps update lastClickTime.
            if (System.currentTimeMillis() - lastClickTime < 300) {
                return@setOnClickListener
            }
            lastClickTime = System.currentTimeMillis()
            if (viewModel.state.value?.isEditing == true) {
                if (viewModel.state.value?.hasSelected == true) {
                    if (viewModel.state.value?.isDeleting == false) {
                        edit.let {
                            showDeleteConfirmDialog(it.context)
                        }
                    }
                }
            } else {
                viewModel.startEditing()
            }
        }
    }

    override fun onBackPressed() {
        // While editing, back calls clearSelection instead of closing the screen.
        if (viewModel.state.value?.isEditing == true) {
            viewModel.clearSelection()
        } else {
            super.onBackPressed()
        }
    }

    private fun observeViewModel() {
        // Null values are skipped, so renderState always gets a state.
        viewModel.state.observe(this, Observer { it?.let(::renderState) })
    }

    /**
     *   |---------------------------------------------|-------------------------------------|
     *   |          State                              |         RightActionText             |
     *   |---------------------------------------------|-------------------------------------|
     *   |  editing=true,hasSelected=true              |          'Delete'(Red)              |
     *   |---------------------------------------------|-------------------------------------|
     *   |  editing=true,hasSelected=false             |          'Delete'(Grey)             |
     *   |---------------------------------------------|-------------------------------------|
     *   |  editing=false,hasSelected=false            |          'Edit'(Blue)               |
     *
     */
    private fun renderState(state: RecordListViewModel.ViewState) {
        recordsAdapter.setRecords(state.records)
        recordsAdapter.setSelectionEnabled(state.isEditing)
        // With no records the button reads edit and is disabled, even if isEditing is true. The
        // table above does not list this case.
        if (state.records.isNotEmpty()) {
            if (state.isEditing) {
                edit.text = getString(R.string.delete)
                if (state.hasSelected) {
                    edit.isEnabled = true
                    edit.setTextColor(Color.parseColor("#FFFF3B30"))
                } else {
                    edit.isEnabled = false
                    edit.setTextColor(Color.parseColor("#FFCCCCCC"))
                }
            } else {
                edit.text = getString(R.string.edit)
                edit.isEnabled = true
                edit.setTextColor(Color.parseColor("#FF27ACFF"))
            }
        } else {
            edit.text = getString(R.string.edit)
            edit.isEnabled = false
            edit.setTextColor(Color.parseColor("#FFCCCCCC"))
        }
        if (state.isDeleting) {
            progressBarContainer.show()
        } else {
            progressBarContainer.hide()
        }
        if (state.records.isNotEmpty()) {
            emptyContainer.hide()
        } else {
            emptyContainer.show()
        }
        // The select-all label switches to cancel once everything is selected. It shows only in
        // edit mode, and the switch and its prompt are hidden then.
        tvEditAction.text = if(state.isSelectAll) getString(R.string.cancel) else getString(R.string.select_all)
        tvEditAction.visibility = if(state.isEditing) View.VISIBLE else View.GONE
        vpimSwitch.visibility = if(state.isEditing) View.GONE else View.VISIBLE
        tvSwitchPrompt.visibility = if(state.isEditing) View.GONE else View.VISIBLE
        // Setting isChecked here does not fire the switch's click listener, so rendering never
        // calls setRecordEnable again.
        vpimSwitch.isChecked = state.isRecordEnable
    }

    /**
     * deleteSelected runs only from the dialog's callback, so closing the dialog any other way
     * leaves the selection as it is.
     */
    private fun showDeleteConfirmDialog(context: Context) {
        CommonDialogs.showConfirmDialog(context, R.string.vpim_record_history_dialog_title) {
            viewModel.deleteSelected()
        }
    }

    private fun setupRecyclerView() {
        recordsAdapter = RecordsAdapter(viewModel)
        recordsRecyclerView.adapter = recordsAdapter
        // Turning the switch on is applied at once. Turning it off opens a notice first: one
        // callback checks the switch again, undoing the tap, and the other passes the unchecked
        // value to the view model.
        vpimSwitch.setOnClickListener {
            if (vpimSwitch.isChecked) {
                viewModel.setRecordEnable(vpimSwitch.isChecked)
            } else {
                CommonDialogs.showConfirmCancelResDialog(
                    this,
                    R.string.dialog_vpim_record_disable_notice,
                    {
                        vpimSwitch.isChecked = true
                    },
                    { viewModel.setRecordEnable(vpimSwitch.isChecked) }
                )
            }
        }
        tvEditAction.setOnClickListener {
            viewModel.toggleSelectAll()
        }
    }


    /**
     * Time of the last accepted edit-button tap, in epoch milliseconds. It starts at 0, so the
     * first tap always passes.
     */
    private var lastClickTime: Long = 0
    class RecordsAdapter(private val viewModel: RecordListViewModel) : RecyclerView.Adapter<RecordsAdapter.RecordViewHolder>() {

        /**
         * Replaced as a whole by setRecords. Rows bind to these wrapper objects, and the
         * checkboxes change them in place.
         */
        private var records: List<RecordListViewModel.RecordWrapper> = emptyList()
        private var selectionEnabled: Boolean = false

        /**
         * The view!! throws if inflation gave null. The base bind does nothing, so subclasses
         * override it.
         */
        open class RecordViewHolder(view: View?): RecyclerView.ViewHolder(view!!) {
            open fun bind(record: RecordListViewModel.RecordWrapper) {}

            /**
             * Returns the date and time joined by two spaces. The date becomes today, yesterday or
             * a weekday name for times after midnight six days ago. Example: at Wed 15:00, Mon
             * 10:00 is after Tue 00:00's check fails and before the previous Thu 00:00 check
             * passes, so it shows Monday's name. Because the checks use a strict >, a time exactly
             * at a midnight falls into the older bucket.
             */
            fun formatTime(context: Context, timestamp: Long): String{
                val dateFormat = SimpleDateFormat(context.getString(R.string.simple_date_format_vpim_history_item), Locale.getDefault())
                val timeformat = SimpleDateFormat(context.getString(R.string.simple_time_format_vpim_history_item), Locale.getDefault())
                val date = Date(timestamp)
                val timeString = timeformat.format(date)
                var dateString = dateFormat.format(date)

                val current = System.currentTimeMillis()
                val currentDateStart = getDateStartInMills(current)
                // These products are Int: 86,400,000 and 518,400,000 are both below Int.MAX_VALUE,
                // so they do not overflow before being widened to Long.
                val yestdStart = getDateStartInMills(current -  24 * 60 * 60 * 1000)
                val weekStart = getDateStartInMills(current -6 * 24 * 60 * 60 * 1000)
                when{
                    timestamp > currentDateStart -> {
                        dateString = context.getString(R.string.today)
                    }
                    timestamp > yestdStart -> {
                        dateString = context.getString(R.string.yesterday)
                    }
                    timestamp > weekStart -> {
                        dateString = getWeek(context, timestamp)
                    }
                }
                return "$dateString  $timeString"
            }

            /**
             * Midnight of the given day in the default time zone, found by zeroing every field
             * below the day.
             */
            private fun getDateStartInMills(timeInMills: Long) : Long {
                val calendar = Calendar.getInstance()
                val date = Date(timeInMills)
                calendar.time = date
                calendar[Calendar.HOUR_OF_DAY] = 0
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MINUTE] = 0
                calendar.set(Calendar.MILLISECOND, 0)

                return calendar.timeInMillis
            }

            /**
             * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). The array must have seven entries
             * starting with Sunday.
             */
            private fun getWeek(context: Context, timeInMills: Long): String{
                val weeks = context.resources.getStringArray(R.array.weekday)
                val calendar = Calendar.getInstance()
                val date = Date(timeInMills)
                calendar.time = date
                val dayOfWeek = calendar[Calendar.DAY_OF_WEEK]

                return weeks[dayOfWeek - 1]
            }
        }

        /**
         * Read-only row. A tap opens VpimSessionActivity for the group's name.
         */
        class EntryViewHolder(view: View?): RecordViewHolder(view!!) {

            override fun bind(record: RecordListViewModel.RecordWrapper) {
                val context = itemView.context
                itemView.findViewById<TextView>(R.id.name).text = record.showName
                itemView.findViewById<TextView>(R.id.count).text = context.getString(R.string.vpim_history_item_count_format).format(record.records.size)
                if (record.records.size > 0) {
                    // The group's shown time is the createAt of its first record.
                    val createAt = record.records[0].createAt
                    itemView.findViewById<TextView>(R.id.time).text = this.formatTime(itemView.context, createAt)
                }
                itemView.setOnClickListener {
                    val context = itemView.context
                    context.startActivity(VpimSessionActivity.createIntent(itemView.context, record.name))
                }
            }
        }

        /**
         * Edit-mode row. Its checkbox writes straight into the shared wrapper, and the view model
         * then works out the selection state again.
         */
        class SelectableViewHolder(view: View?, val viewModel: RecordListViewModel) : RecordViewHolder(view!!) {

            override fun bind(record: RecordListViewModel.RecordWrapper) {
                val context = itemView.context
                itemView.findViewById<TextView>(R.id.name).text = record.showName
                itemView.findViewById<TextView>(R.id.count).text = context.getString(R.string.vpim_history_item_count_format).format(record.records.size)
                if (record.records.size > 0) {
                    val createAt = record.records[0].createAt
                    itemView.findViewById<TextView>(R.id.time).text = this.formatTime(itemView.context, createAt)
                }

                val checkbox = itemView.findViewById<CheckBox>(R.id.checkbox)
                // Detach the previous listener so restoring the checked state does not report a change
                checkbox.setOnCheckedChangeListener { _, _ -> }
                checkbox.isChecked = record.isSelected
                // Changes record.isSelected in place before calling updateSelectionState, so the
                // view model reads the new flag from the same objects.
                checkbox.setOnCheckedChangeListener { _, isChecked ->
                    record.isSelected = isChecked
                    viewModel.updateSelectionState()
                }
            }
        }

        /**
         * Rebinds every row. renderState calls this and setRecords each time, so the rows are
         * rebound twice per state.
         */
        fun setSelectionEnabled(selectionEnabled: Boolean) {
            this.selectionEnabled = selectionEnabled
            notifyDataSetChanged()
        }

        fun setRecords(records: List<RecordListViewModel.RecordWrapper>) {
            this.records = records
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = records.size
        override fun onBindViewHolder(holder: RecordViewHolder, position: Int) = bindRecord(holder, position)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createHolder(parent, viewType)

        /**
         * All rows share one view type. Switching edit mode makes RecyclerView build new holders
         * with the other layout, not rebind the old ones.
         */
        override fun getItemViewType(position: Int) = if (selectionEnabled) 1 else 0

        fun bindRecord(holder: RecordViewHolder, position: Int) {
            holder.bind(records[position])
        }

        /**
         * View type 1 gives the selectable layout. Any other value gives the plain row.
         */
        fun createHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                1 -> {
                    val itemView = inflater.inflate(R.layout.item_vpim_history_list_selectable_entry, parent, false)
                    SelectableViewHolder(itemView, viewModel)
                }
                else -> {
                    val itemView = inflater.inflate(R.layout.item_vpim_history_list_entry, parent, false)
                    EntryViewHolder(itemView)
                }
            }
        }
    }

    companion object {

        /**
         * The screen needs no extras. It gets all its data from the view model.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, VpimHistoryActivity::class.java)
        }
    }
}
