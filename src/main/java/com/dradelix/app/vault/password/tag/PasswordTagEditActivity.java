/*
 * Screen for editing a single tag, which arrives as the "tag" intent extra. It lists the password
 * entries whose tags contain that tag, loading them on an io thread through RxJava and reloading
 * whenever a DataChangedEvent arrives while the screen is started. A long press on a row opens a
 * delete menu; removed entries gather in the adapter's deletedTags, and each removal enables
 * saving. Save compares the name field with the original tag and passes the removals and the new
 * name to editTag. A delete button with a confirm dialog drops the whole tag; both database calls
 * show a progress dialog and leave the screen when they complete.
 */
package com.dradelix.app.vault.password.tag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dradelix.db.VpimEntry;
import com.dradelix.app.R;
import com.dradelix.app.global.view.SimpleTextWatcher;
import com.dradelix.app.vault.database.VaultDatabaseManager;
import com.dradelix.util.StatusBarUtils;
import com.dradelix.util.UrlUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class PasswordTagEditActivity extends AppCompatActivity {
    /**
     * Original tag name, used as the lookup key for loading, the baseline for enabling save, and
     * the old name in editTag and deleteTag.
     */
    private String tag;
    private View saveButton;
    /**
     * Becomes true once the adapter reports a removal, so the text watcher keeps save enabled even
     * if the name is typed back to the original.
     */
    private boolean saveEnabled;
    private TagAdapter tagAdapter = new TagAdapter(this);
    /**
     * Registered on the adapter in setupViews and unregistered in onDestroy; it holds the activity
     * only through a weak reference.
     */
    private RecyclerView.AdapterDataObserver adapterObserver  = new EnableSaveObserver(new WeakReference<>(this));

    /**
     * Reacts only to removals: notifyItemRemoved from the delete menu reaches onItemRangeRemoved,
     * while notifyDataSetChanged goes to the onChanged callback, which is not overridden here.
     */
    private static class EnableSaveObserver extends RecyclerView.AdapterDataObserver {
        private final WeakReference<PasswordTagEditActivity> activityRef;

        EnableSaveObserver(WeakReference<PasswordTagEditActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            PasswordTagEditActivity activity = activityRef.get();
            activity.setSaveEnabled(true);
        }
    }

    private static class TagOperationCallback extends VaultDatabaseManager.ResultCallbackAdapter{
        private WeakReference<PasswordTagEditActivity> activityRef;
        ProgressDialog progressDialog;

        TagOperationCallback(PasswordTagEditActivity activity) {
            activityRef = new WeakReference<>(activity);
            // Creating the callback immediately shows a blank progress dialog, which stays up
            // until onComplete or onError dismisses it.
            progressDialog = ProgressDialog.show(activity, "", "");
        }

        @Override
        public void onComplete() {
            PasswordTagEditActivity activity = activityRef.get();
            if (activity != null) {
                // Leaves the screen once the database operation finishes, then dismisses the
                // dialog; both steps run only while the activity is still reachable.
                activity.onBackPressed();
                progressDialog.dismiss();
            }
        }

        @Override
        public void onError(int errorCode) {
            PasswordTagEditActivity activity = activityRef.get();
            if(activity != null) {
                Toast.makeText(activity, "Operation Failed", Toast.LENGTH_LONG).show();
            }
            // Dismissed whether or not the activity is still reachable, so a failed operation
            // leaves the user on the screen with the toast.
            progressDialog.dismiss();
        }
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        private String tagName;
        private VpimEntry tag;
        private final int defaultTopMargin;

        TagViewHolder(View view) {
            super(view);
            tagName = "";
            tag = null;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Records the top margin the row layout had at inflation so that rows recycled away
            // from position 0 can restore it; this is 0 when the params carry no margins.
            defaultTopMargin = params instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) params).topMargin : 0;
        }

        public void bind(String tagName, VpimEntry password, int position, View.OnClickListener listener) {
            // A blank tag name or a null entry leaves the row showing whatever it was last bound
            // to.
            if (tagName == null || tagName.trim().length() <= 0 || password == null) {
                return;
            }

            this.tagName = tagName;

            // Only the first row gets margin_8 on top; other positions reset to the recorded
            // default because holders are reused across positions.
            if (position == 0) {
                RecyclerView.LayoutParams passwordItemLayoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                passwordItemLayoutParams.topMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.margin_8);
                itemView.setLayoutParams(passwordItemLayoutParams);
            } else {
                RecyclerView.LayoutParams passwordItemLayoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                passwordItemLayoutParams.topMargin = defaultTopMargin;
                itemView.setLayoutParams(passwordItemLayoutParams);
            }

            // The menu opens on a long press, not a tap; returning true consumes the long press.
            itemView.setOnLongClickListener(v -> { listener.onClick(v); return true; });

            ImageView logoImageView = itemView.findViewById(R.id.logo);
            TextView usernameTextView = (TextView) itemView.findViewById(R.id.textUsername);

            String url = password.getUrl();
            // Without a URL the username is hidden, and any Glide load still pending for a
            // recycled row is cleared before the default logo is set.
            if (TextUtils.isEmpty(url)) {
                usernameTextView.setVisibility(View.GONE);

                Glide.with(itemView.getContext().getApplicationContext()).clear(logoImageView);
                logoImageView.setImageResource(R.drawable.ic_normal_password_default_logo);
            } else {
                usernameTextView.setVisibility(View.VISIBLE);

                // The favicon address is derived from the entry URL; the web placeholder shows
                // while it loads and stays if the load fails.
                String faviconUrl = UrlUtils.getFaviconUrl(url);
                Glide.with(itemView.getContext().getApplicationContext())
                        .load(faviconUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.ic_web_logo_default)
                                .error(R.drawable.ic_web_logo_default))
                        .into(logoImageView);
            }

            TextView titleTextView = (TextView) itemView.findViewById(R.id.textTitle);
            titleTextView.setText(password.getTitle());

            TextView urlTextView = (TextView) itemView.findViewById(R.id.textUrl);
            urlTextView.setText(url);

            usernameTextView.setText(password.getUsername());
        }
    }

    public static class TagAdapter extends RecyclerView.Adapter<TagViewHolder> {
        private String tagName = "";
        private List<VpimEntry> tags = new ArrayList<>();
        private List<VpimEntry> deletedTags = new ArrayList<>();
        private final WeakReference<Activity> activityRef;

        TagAdapter(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nopassword_edit_tag_layout, parent, false);
            TagViewHolder holder = new TagViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(TagViewHolder holder, int position) {
            // Every row binds with the same tag name; the holder is passed on so the menu can read
            // its current position when an item is clicked.
            holder.bind(tagName, tags.get(position), position, v -> showPopupMenu(holder, v));
        }

        private void showPopupMenu(TagViewHolder holder, View v) {
            Activity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            PopupMenu popupMenu = new PopupMenu(activity, v, Gravity.END);
            activity.getMenuInflater().inflate(R.menu.popup_menu_delete, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> onPopupMenuItemClick(holder, item));
            popupMenu.setOnDismissListener(menu -> clearHighlight(v, menu));

            // Highlights the pressed row while the menu is open; the dismiss listener clears it
            // whether or not an item was chosen.
            v.setBackgroundResource(R.drawable.bg_long_click_press);

            popupMenu.show();
        }

        private boolean onPopupMenuItemClick(TagViewHolder holder, MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.delete) {
                // The position is read at click time rather than when the menu opened. The entry
                // moves from tags to deletedTags, and the removal notice is what enables saving.
                int adapterPosition = holder.getAdapterPosition();
                VpimEntry e = tags.get(adapterPosition);
                deletedTags.add(e);
                tags.remove(e);
                notifyDataSetChanged();
                notifyItemRemoved(adapterPosition);
                return true;
            }

            return false;
        }

        private static void clearHighlight(View v, PopupMenu menu) {
            // The menu argument is unused; setting the background to null removes the long-press
            // highlight.
            v.setBackground(null);
        }

        @Override
        public int getItemCount() {
            return tags.size();
        }

        /**
         * Blank names or a null list are ignored and the current rows stay. Otherwise the adapter
         * keeps the given list itself and starts a fresh deletedTags, so a reload after a
         * DataChangedEvent drops removals that have not been saved.
         */
        public void setTags(String tagName, List<VpimEntry> tags) {
            if (tagName == null || tagName.trim().length() <= 0 || tags == null) {
                return;
            }

            this.tags = tags;
            // init deleted tags
            this.deletedTags = new ArrayList<>();
            this.tagName = tagName;
            notifyDataSetChanged();
        }

        public List<VpimEntry> getDeletedTags() {
            return deletedTags;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nopassword_edit_tag);
        Intent intent = getIntent();
        // Read before setupViews, which puts the value into the name field; loadTags runs last,
        // after the adapter is attached.
        tag = intent.getStringExtra("tag");
        setupViews();
        loadTags();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, so data changes made while the
        // screen is stopped do not trigger a reload.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns false for null, empty and whitespace-only strings, for example "  ".
     */
    private boolean isNotBlank(String tag) {
        if (tag == null || tag.trim().length() <= 0) {
            return false;
        }
        return true;
    }

    private void setupViews() {
        StatusBarUtils.setStatusBarColor(this, R.color.colorToolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(R.string.tag_manager);

        View backButton = findViewById(R.id.toolbarLeft);
        backButton.setOnClickListener(v -> onBackClick(v));

        saveButton = findViewById(R.id.toolbarRight);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(v -> onSaveClick(v));

        View deleteButton = findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(v -> onDeleteClick(v));

        View dummyFocusView = findViewById(R.id.focusDummy);
        EditText tagNameEdit = findViewById(R.id.tag);
        tagNameEdit.setText(tag);
        tagNameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(@NotNull Editable s) {
                // Save is enabled when the text differs from the original tag or a removal has
                // already happened. With tag "work", typing "works" enables save and going back to
                // "work" disables it again unless saveEnabled is set; a null tag never equals the
                // text, so any edit enables save.
                boolean isNotEdit = s.toString().equals(tag);
                saveButton.setEnabled(saveEnabled || !isNotEdit);
            }
        });
        // On Done the keyboard is hidden and focus moves to the placeholder view, taking it off
        // the name field.
        tagNameEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(dummyFocusView, v, actionId, event));

        RecyclerView tagList = findViewById(R.id.list);
        tagList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        tagList.setAdapter(tagAdapter);
        // The observer is registered after the adapter is set, so removals made through the menu
        // reach setSaveEnabled.
        tagAdapter.registerAdapterDataObserver(adapterObserver);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onSaveClick(View v) {
        saveTags();
    }

    private void onDeleteClick(View v) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.nopassword_delete_tag_dialog_message)
                .setNegativeButton(android.R.string.no, PasswordTagEditActivity::onDeleteCancelled)
                .setPositiveButton(android.R.string.yes, this::onDeleteConfirmed)
                .create()
                .show();
    }

    private static void onDeleteCancelled(DialogInterface dialog, int which) {
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // With a blank original tag there is nothing to delete, so confirming only leaves the
        // screen.
        if (isNotBlank(tag)) {
            VaultDatabaseManager.getInstance().deleteTag(tag, new TagOperationCallback(this));
        } else {
            onBackPressed();
        }
    }

    private static boolean onEditorAction(View dummyFocusView, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            dummyFocusView.requestFocus();
            // Consumes the Done action; any other action returns false and gets the default
            // handling.
            return true;
        }
        return false;
    }

    private void saveTags() {
        List<VpimEntry> deletedTags = tagAdapter.getDeletedTags();
        boolean deleteTags = false;
        // Removals count only when there is an original tag, so with a blank tag nothing is saved
        // and the screen just closes.
        if (isNotBlank(tag)) {
            deleteTags = deletedTags != null && deletedTags.size() > 0;
        }
        EditText tagNameEdit = findViewById(R.id.tag);
        String newTagName = tagNameEdit.getText().toString();
        boolean renameTag = false;
        // A rename needs both names non-blank and different: "work" to "home" renames, but
        // clearing the field to "" does not.
        if (isNotBlank(tag) && isNotBlank(newTagName)) {
            renameTag = !newTagName.equals(tag);
        }
        // With no removals and no rename the screen closes without any database call or progress
        // dialog.
        if (!deleteTags && !renameTag) {
            onBackPressed();
            return;
        }

        // The removal list and the typed name are both passed even when only one of them changed;
        // with removals but no rename, newTagName is the field text as typed, which can be the old
        // name or blank.
        VaultDatabaseManager.getInstance().editTag(tag, deletedTags, tag, newTagName, new TagOperationCallback(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tagAdapter.unregisterAdapterDataObserver(adapterObserver);
        // Dropped after unregistering so the destroyed activity no longer holds the observer.
        adapterObserver = null;
    }

    synchronized private void loadTags() {
        // emitTags runs on the io scheduler and its result is delivered on the main thread, where
        // it replaces the adapter rows; errors and completion are not acted on.
        Observable.create(this::emitTags)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        // The cast holds because emitTags only ever emits a List of VpimEntry.
                        onTagsLoaded((List<VpimEntry>) o);
                    }

                    public void onTagsLoaded(List<VpimEntry> data) {
                        tagAdapter.setTags(tag, data);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    // Emits the password entries whose comma-separated tags contain the edited tag.
    private void emitTags(ObservableEmitter emitter) throws Exception {
        try {
            List<VpimEntry> data = new ArrayList<>();
            // Fetches every password entry and then its tags one by one, so the scan is as long as
            // the vault.
            List<VpimEntry> passwords = VaultDatabaseManager.getInstance().getPasswordEntries();
            for (VpimEntry password : passwords) {
                String tags = VaultDatabaseManager.getInstance().getEntryTags(password);
                // Split on bare commas with no trimming, so only exact matches count. "home,work"
                // matches "work", but "home, work" does not. A null from getEntryTags throws inside the
                // try and aborts the whole scan.
                List<String> tagsList = Arrays.asList(tags.split(","));
                // Because split never produces null elements, a null tag matches no entry and the
                // list comes out empty.
                if (tagsList.contains(tag)) {
                    data.add(password);
                }
            }
            // Emits a single list, which is empty when no entry carries the tag.
            emitter.onNext(data);
        } catch (Exception e) {
            emitter.onError(e);
        }
        // Once onError has been called, the RxJava emitter ignores this onComplete, so each run
        // ends either with one list and completion or with one error.
        emitter.onComplete();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VaultDatabaseManager.DataChangedEvent event)  {
        // Delivered on the main thread; the reload also resets the adapter's pending removals
        // through setTags.
        loadTags();
    }

    private void setSaveEnabled(boolean saveEnabled) {
        // Only the adapter observer calls this, always with true; the text watcher reads the same
        // flag afterwards.
        this.saveEnabled = saveEnabled;
        saveButton.setEnabled(this.saveEnabled);
    }
}
