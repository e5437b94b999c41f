/*
 * Shows the user's achievements in a list and lets them act on unearned ones. On creation it sets
 * up the toolbar, attaches the adapter to the RecyclerView, then observes the view model's state
 * before calling start. Each non-null state replaces the adapter's whole list. Earned rows open a
 * detail screen, and unearned rows show a button that runs the item's own action. On every resume
 * the activity may store the system autofill status in the settings, then rebinds all rows so the
 * autofill row reflects the current system setting.
 */
package com.dradelix.app.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.settings.AchievementData.AchievementRegistry
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.util.AutofillUtils
import com.dradelix.util.StatusBarUtils
import logging.report.ErrorReporter
import javax.inject.Inject

class AchievementsActivity : BaseActivity() {

    /**
     * lateinit, so reading it in onResume before injection has filled it throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var appSettings: SettingsPrefs
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Lazy, so the view model is first built in observeViewModel, after viewModelFactory has been
     * injected, rather than when the activity object is constructed.
     */
    private val viewModel: AchievementData by lazy {
        ViewModelProvider(this, viewModelFactory)
            .get(AchievementData::class.java)
    }
    /**
     * Created with the activity, so the RecyclerView gets a working adapter that shows nothing
     * until the first state arrives.
     */
    private val adapter = AchievementAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_achievements)

        setupToolbar()
        // Runs before observeViewModel, so the adapter is already attached when the first state is
        // rendered.
        setupRecyclerView()
        observeViewModel()
    }

    private fun setupToolbar() {
        StatusBarUtils.setStatusBarColor(this, R.color.commonWhite, true)

        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        toolbar.title = ""
        findViewById<ImageView>(R.id.cancel).setOnClickListener {
            onBackPressed()
        }
    }

    private fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.achievementsRecyclerView)
        recyclerView.adapter = adapter
    }
    private fun observeViewModel() {
        // Null states are ignored, so the list keeps its last items instead of being cleared.
        viewModel.state.observe(this, Observer { state ->
            state?.let {
                renderState(it)
            }
        })
        viewModel.start(this)
    }

    private fun renderState(state: AchievementData.AchievementsState) {
        adapter.setItems(state.items)
    }

    override fun onResume() {
        super.onResume()
        ErrorReporter.log("[ onResume : ${AutofillUtils.hasEnabledAutofillServices(this)}]")
        // Only writes while the flag is false. For example, if the user enables an autofill
        // service in system settings and comes back, the flag becomes true. Once it is true, this
        // method never checks or clears it again.
        if (!appSettings.isAsyncAchievementAutoFill) {
            ErrorReporter.log("asyncEnsureAutofillAchievement ")
            appSettings.isAsyncAchievementAutoFill = com.dradelix.util.AutofillUtils.hasEnabledAutofillServices(this)
        }
        // Forces a full rebind so the autofill row checks the autofill status again after the user
        // returns from elsewhere.
        adapter.notifyDataSetChanged()
    }

    class AchievementAdapter : RecyclerView.Adapter<AchievementAdapter.AchievementViewHolder>() {
        private var items: List<AchievementData.AchievementItem> = emptyList()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AchievementViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_achievement_entry, parent, false)
            return AchievementViewHolder(v)
        }

        override fun onBindViewHolder(holder: AchievementViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount() = items.size

        /**
         * Swaps in the caller's list by reference and refreshes every row, with no diffing.
         */
        fun setItems(newItems: List<AchievementData.AchievementItem>) {
            items = newItems
            notifyDataSetChanged()
        }

        inner class AchievementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(item: AchievementData.AchievementItem) {
                val context = itemView.context
                val title: TextView = itemView.findViewById<TextView>(R.id.title)
                title.text = context.getString(item.achievement.titleRes)
                val description: TextView = itemView.findViewById<TextView>(R.id.description)
                description.text = context.getString(item.achievement.descriptionRes)
                val achievementImage: ImageView = itemView.findViewById<ImageView>(R.id.achievementImage)
                achievementImage.setImageResource(item.achievement.imageRes)
                // The image's enabled state follows isAchieved, so a state-aware drawable can look
                // different for earned and unearned items.
                achievementImage.isEnabled = item.isAchieved

                val actionButton: TextView = itemView.findViewById<TextView>(R.id.actionButton)
                if (item.isAchieved) {
                    ViewUtils.gone(actionButton)
                } else {
                    ViewUtils.show(actionButton)
                }
                // The listener is set even when the button is gone; a gone view cannot be clicked.
                actionButton.setOnClickListener {
                    item.action.invoke(context)
                }
                // Rows are recycled, so the listener is cleared for unearned items. Otherwise a
                // row reused from an earned item would keep opening its detail screen.
                if (item.isAchieved) {
                    itemView.setOnClickListener {
                        context.startActivity(
                            AchievementDetailActivity.createIntent(
                                context, item.achievement.id, false
                            )
                        )
                    }
                } else {
                    itemView.setOnClickListener(null)
                }

                // these achievements never show an action button
                if (item.achievement.id == AchievementRegistry.ENCRYPTION_CHAT) {
                    // These id checks run after the isAchieved visibility logic, so they override
                    // it whatever the earned state.
                    ViewUtils.hide(actionButton)
                }

                if (item.achievement.id == AchievementRegistry.AIR_LOGIN) {
                    ViewUtils.hide(actionButton)
                }

                // action button only while autofill is not enabled
                if (item.achievement.id == AchievementRegistry.AUTO_FILL) {
                    // Example: an unearned AUTO_FILL row with an autofill service enabled is first
                    // shown by the isAchieved branch, then set to GONE here.
                    actionButton.visibility = if (!AutofillUtils.hasEnabledAutofillServices(context))
                        View.VISIBLE
                    else View.GONE
                }
            }
        }
    }

    companion object {
        fun createIntent(context: Context): Intent =
            Intent(context, AchievementsActivity::class.java)
    }
}
