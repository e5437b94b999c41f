/*
 * Lists every tag used by the vault's password entries with how many entries carry it, and lets
 * the user open or delete a tag. refreshTags counts tags from VaultDatabaseManager on an io thread
 * and hands the sorted list to TagAdapter on the main thread, which switches between the empty and
 * content containers. It reruns on creation, on every resume and on each DataChangedEvent received
 * while started. A tap on a row opens PasswordTagEditActivity with the tag. A long press loads the
 * tag into the shared TagMenuPopup, whose delete path asks for confirmation and then shows a
 * progress dialog until the database reports back.
 */
package com.dradelix.app.vault.password.tag;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradelix.db.VpimEntry;
import com.dradelix.app.R;
import com.dradelix.app.global.ui.SpaceItemDecoration;
import com.dradelix.app.vault.database.VaultDatabaseManager;
import com.dradelix.util.StatusBarUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PasswordTagManagerActivity extends AppCompatActivity {

    /**
     * Shown when there are no tags, while contentView holds the list otherwise; showTags keeps
     * exactly one of the two visible.
     */
    private View emptyView;
    private View contentView;

    /**
     * Created with the activity, so the RecyclerView and every refreshTags result share this one
     * adapter instance.
     */
    private TagAdapter tagAdapter = new TagAdapter();
    /**
     * One popup is reused for every row; TagViewHolder reaches it through the activity and sets
     * the tag name before showing it.
     */
    private TagMenuPopup tagMenu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nopassword_tag_manager);

        initViews();
        refreshTags();
        tagMenu = new TagMenuPopup(getLayoutInflater());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again after onCreate's load, so the first showing loads the counts twice; later
        // resumes pick up changes made while the activity was stopped and not subscribed to
        // EventBus.
        refreshTags();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // DataChangedEvent is only received between onStart and onStop, so changes made while the
        // activity is hidden are caught by the refresh in onResume instead.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        StatusBarUtils.setStatusBarColor(this, R.color.colorToolbar);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.toolbarLeft).setOnClickListener(this::onBackClicked);
        ((TextView) findViewById(R.id.toolbarTitle)).setText(R.string.tag_manager);
        findViewById(R.id.toolbarRight).setVisibility(View.GONE);

        emptyView = findViewById(R.id.emptyTagContainer);
        contentView = findViewById(R.id.contentContainer);

        RecyclerView tagsList = findViewById(R.id.tagsList);
        tagsList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        tagsList.setAdapter(tagAdapter);
        tagsList.addItemDecoration(new SpaceItemDecoration(10));
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /** Counts how many entries carry each tag; tags are comma separated and cut to 15 characters. */
    private synchronized List<Map.Entry<String, Integer>> loadTagCounts() {
        // A TreeMap keeps tags in String natural order, which is case sensitive, so "Work" and
        // "work" are separate rows and upper-case names sort first; the method is synchronized, so
        // loads started by onCreate, onResume and events run one at a time on the io threads.
        TreeMap<String, Integer> tagCounts = new TreeMap<>();
        for (VpimEntry entry : VaultDatabaseManager.getInstance().getPasswordEntries()) {
            // Each entry's tag string is split on commas and every part trimmed, so "a, b,,c"
            // yields a, b and c, with the blank part dropped by the length check.
            String[] tagParts = VaultDatabaseManager.getInstance().getEntryTags(entry).split(",");
            for (String tagText : tagParts) {
                tagText = tagText.trim();
                if (tagText.length() > 0) {

                    // A name longer than 14 characters is cut to its first 15, so a 15-character
                    // name stays whole and "abcdefghijklmnopq" becomes "abcdefghijklmno"; names
                    // sharing those first 15 characters are counted as one tag.
                    if(tagText.length() > 14)
                    {
                        tagText = tagText.substring(0,15);
                    }

                    // Existing keys are incremented and new ones start at 1; with "x,y" on one
                    // entry and "x" on another the result is x=2, y=1, and "x,x" on a single entry
                    // also counts x twice.
                    if (tagCounts.containsKey(tagText)) {
                        Integer count = tagCounts.get(tagText);
                        if (count == null) {
                            count = 0;
                        }
                        tagCounts.put(tagText, count + 1);
                    } else {
                        tagCounts.put(tagText, 1);
                    }
                }
            }
        }
        // Returns a fresh list of the map's entries in key order, which TagAdapter shows row by
        // row.
        return new ArrayList<>(tagCounts.entrySet());
    }


    private void refreshTags() {
        // Each call builds a new one-shot Observable: loadTagCounts runs on an io thread and the
        // result is delivered on the main thread, where the views may be touched.
        Observable.create(this::emitTagCounts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        showTags((List<Map.Entry<String, Integer>>) o);
                    }

                    // A failed load is ignored here, so the list and containers stay as they were.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    void showTags(List<Map.Entry<String, Integer>> tagCounts) {
                        // A null or empty result shows the empty container and leaves the
                        // adapter's previous list in place.
                        if (tagCounts == null || tagCounts.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            contentView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            contentView.setVisibility(View.VISIBLE);
                            tagAdapter.setTags(tagCounts);
                        }
                    }
                });
    }

    private void emitTagCounts(ObservableEmitter<Object> emitter) throws Exception {
        try {
            emitter.onNext(loadTagCounts());
        } catch (Exception e) {
            emitter.onError(e);
        }
        // After onError the emitter is already terminated, so in RxJava 2 this onComplete has no
        // effect; on success it ends the stream after the single onNext.
        emitter.onComplete();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VaultDatabaseManager.DataChangedEvent event) {
        refreshTags();
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {

        /**
         * Overwritten by each bind because RecyclerView reuses holders for different rows; the
         * click handlers read it at click time.
         */
        private String tagName = "";

        TagViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this::onItemClick);
            itemView.setOnLongClickListener(this::onItemLongClick);
        }

        private void onItemClick(View view) {
            final Context context = view.getContext();
            Intent intent = new Intent(context, PasswordTagEditActivity.class);
            // The edit screen receives the tag under the "tag" extra, the same key the popup's
            // edit action uses.
            intent.putExtra("tag", tagName);
            context.startActivity(intent);
        }

        private boolean onItemLongClick(View view) {
            final Context context = view.getContext();
            // Only the activity holds tagMenu, so in any other context the long press is consumed
            // without showing anything.
            if (context instanceof PasswordTagManagerActivity) {
                PasswordTagManagerActivity activity = (PasswordTagManagerActivity) context;
                activity.tagMenu.setTagName(tagName);
                activity.tagMenu.showAt(view);
            }
            // Returning true marks the long press as handled, so the normal click listener does
            // not also fire.
            return true;
        }

        public void bind(String tagName, int count) {
            this.tagName = tagName;
            // For example, tag "bank" on 3 entries shows as "bank (3) ".
            final String text = tagName + " (" + count + ") ";
            TextView textView = itemView.findViewById(R.id.textView);
            textView.setText(text);
        }
    }

    /**
     * Opens a progress dialog with empty title and message as soon as it is constructed, so it
     * must be created on the UI thread with an activity context; it is closed when the delete
     * reports completion or an error.
     */
    private static class DeleteProgressListener extends VaultDatabaseManager.ResultCallbackAdapter {

        ProgressDialog progressDialog;

        DeleteProgressListener(Context context) {
            progressDialog = ProgressDialog.show(context, "", "");
        }

        @Override
        public void onComplete() {
            progressDialog.dismiss();
        }

        @Override
        public void onError(int errorCode) {
            progressDialog.dismiss();
        }
    }

    public static class TagAdapter extends RecyclerView.Adapter<TagViewHolder> {

        /**
         * Holds the list passed to setTags itself, not a copy, and starts empty, so getItemCount
         * is 0 until the first load arrives.
         */
        List<Map.Entry<String, Integer>> tags = new ArrayList<>();

        @Override
        public void onBindViewHolder(TagViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateViewHolder(viewGroup, viewType);
        }

        public TagViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            // Inflated with attachToRoot false so the RecyclerView adds the view itself while it
            // still gets layout params from the parent.
            View view = inflater.inflate(R.layout.item_tag_manager, viewGroup, false);
            return new TagViewHolder(view);
        }

        public void bindHolder(TagViewHolder holder, int position) {
            holder.bind(tags.get(position).getKey(), tags.get(position).getValue());
        }

        @Override
        public int getItemCount() {
            return tags.size();
        }

        public void setTags(List<Map.Entry<String, Integer>> tagCounts) {
            if (tagCounts != null) {
                // A null list is ignored and the previous rows stay; otherwise every row is
                // redrawn, since no per-item changes are tracked.
                tags = tagCounts;
                notifyDataSetChanged();
            }
        }
    }

    public static class TagMenuPopup extends PopupWindow {

        private String tagName = "";
        private int offsetPx;

        TagMenuPopup(LayoutInflater inflater) {
            // The final true makes the popup focusable, so it takes key input such as back while
            // shown.
            super(createContentView(inflater), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            // Up to API 22 a white background is set; from API 23 a 6-pixel elevation draws the
            // shadow instead.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            } else {
                setElevation(6);
            }
            setAnimationStyle(android.R.style.Animation_Dialog);
            // 50 dp converted to pixels for the current screen, e.g. 100 px at density 2.0; showAt
            // uses it as the horizontal offset.
            offsetPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, inflater.getContext().getResources().getDisplayMetrics());

            getContentView().findViewById(R.id.edit).setOnClickListener(this::onEditClicked);
            getContentView().findViewById(R.id.delete).setOnClickListener(this::onDeleteClicked);
        }

        private void onEditClicked(View view) {
            Context context = view.getContext();
            Intent intent = new Intent(context, PasswordTagEditActivity.class);
            intent.putExtra("tag", tagName);
            context.startActivity(intent);
            // Dismissed after the start request so the popup is not left over the row when the
            // user comes back.
            dismiss();
        }

        private void onDeleteClicked(View view) {
            final Context context = view.getContext();

            // The dialog uses the button's context, also kept in context for deleteTag, because
            // the popup is dismissed right after showing it; only the yes button leads to
            // deleteTag.
            new AlertDialog.Builder(view.getContext())
                    .setMessage(R.string.nopassword_delete_tag_dialog_message)
                    .setNegativeButton(android.R.string.no,
                    (dialog, which) -> ignoreDialogClick(dialog,which)).setPositiveButton(android.R.string.yes,
                    (dialog, which) -> deleteTag(context, dialog, which)).create().show();

            // The popup closes while the confirmation dialog stays open; tagName is read only when
            // yes is pressed.
            dismiss();
        }

        private static void ignoreDialogClick(DialogInterface dialog, int which) {
        }

        private void deleteTag(Context context, DialogInterface dialog, int which) {
            // Null, empty or blank names stop here, so no progress dialog is shown and no delete
            // is requested.
            if (tagName == null || tagName.trim().length() <= 0) {
                return;
            }
            // The listener shows its progress dialog on construction, before the delete request is
            // made.
            VaultDatabaseManager.getInstance().deleteTag(tagName, new DeleteProgressListener(context));
        }

        void setTagName(String tagName) {
            this.tagName = tagName;
        }

        void showAt(View view) {
            // Drops the menu below the pressed row, shifted sideways by offsetPx.
            showAsDropDown(view, offsetPx, 0);
        }

        public static View createContentView(LayoutInflater inflater) {
            // Inflated with a null parent, since a popup's content view has no parent layout.
            return inflater.inflate(R.layout.popup_window_edit_menu, null);
        }
    }
}
