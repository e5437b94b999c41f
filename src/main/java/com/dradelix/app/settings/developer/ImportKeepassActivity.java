/*
 * Screen that imports a KeePass database file into the vault. On creation it lays out the path and
 * password fields and checks storage permission. A file picker fills the path field. Tapping open
 * starts OpenDatabaseTask, which reads the file off the main thread through VaultDatabaseManager.
 * A successful read is passed to importDatabaseAsync with an ImportCallback, which on completion
 * flags the data as dirty, opens the home screen and closes this one. The task and the callback
 * both hold the activity only weakly, so each re-checks that it still exists before touching it.
 */
package com.dradelix.app.settings.developer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dradelix.db.Database;
import com.dradelix.db.InvalidDBException;
import com.dradelix.app.R;
import com.dradelix.app.home.HomeActivity;
import com.dradelix.app.settings.data.SharedPrefsSettings;
import com.dradelix.app.vault.database.VaultDatabaseManager;
import com.dradelix.app.qrscan.encoding.ImageFiles;
import com.dradelix.util.StatusBarUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ImportKeepassActivity extends AppCompatActivity {
    private EditText keepassPathInput;

    private EditText passwordInput;

    /**
     * False at start; each onShowPassword call flips it, and the next call reads it to pick which
     * transformation to apply.
     */
    private boolean passwordVisible = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nopassword_import_keepass);
        initViews();
        ImportKeepassActivityPermissions.checkStoragePermission(this);

    }

    private void initViews() {
        setupToolbar();
        keepassPathInput = findViewById(R.id.textkdbx);
        passwordInput = findViewById(R.id.textPassword);
    }

    private void setupToolbar() {
        StatusBarUtils.setStatusBarColor(this, R.color.colorToolbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.import_from_keepass);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reads both fields at the moment of the tap. The array order, path then password, is what
     * openDatabase reads as strings[0] and strings[1].
     */
    public void onOpen(View view) {
        new OpenDatabaseTask(this).execute(new String[]{keepassPathInput.getText().toString(), passwordInput.getText().toString()});
    }

    /**
     * Swapping the transformation method moves the cursor, so both branches put it back at the end
     * of the text before flipping the flag.
     */
    public void onShowPassword(View view) {
        if (passwordVisible) {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.getText().length());
            passwordVisible = !passwordVisible;
        } else {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.getText().length());
            passwordVisible = !passwordVisible;
        }
    }

    /**
     * Accepts any MIME type. The chosen file comes back through onActivityResult, which does not
     * test the request code, so the value 1 is never read back.
     */
    public void onSelectFile(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 1);
    }

    /**
     * Weak references let the activity be collected while the read runs. The progress dialog is
     * shown in the constructor, so the task must be built on the UI thread.
     */
    private static class OpenDatabaseTask extends AsyncTask {
        WeakReference<ImportKeepassActivity> activityRef;
        ProgressDialog progressDialog;


        OpenDatabaseTask(ImportKeepassActivity activity) {
            activityRef = new WeakReference<>(activity);
            // Shown before execute is called and dismissed only in onDatabaseOpened, whether or
            // not the read succeeded.
            progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.importing));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] strings) {
            // onOpen passes a String[] as the whole varargs array, so this cast succeeds. It hands
            // openDatabase that same two-element array.
            return openDatabase((String[]) strings);
        }

        @Override
        protected void onPostExecute(Object o) {
            onDatabaseOpened((Database) o);
        }

        protected Database openDatabase(String... strings) {
            Database db = null;
            // Fewer than two entries gives null. onPostExecute then reports null as the "Can't
            // Open Keepass DB" toast.
            if (strings == null || strings.length < 2) {
                return null;
            }
            String filePath = strings[0];
            String password = strings[1];
            // If the activity has already been collected, nothing is read and null is returned.
            Context context = activityRef.get();
            if (context != null) {
                try {
                    db = VaultDatabaseManager.getInstance().readDatabase(
                            context, filePath, password);
                } catch (IOException | InvalidDBException e) {
                    e.printStackTrace();
                }
            }
            return db;
        }

        protected void onDatabaseOpened(Database db) {
            super.onPostExecute(db);
            ImportKeepassActivity activity;
            activity = activityRef.get();
            // Dismissing can throw once the activity's window is gone. That is logged so the rest
            // of the callback still runs.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With no activity left, the import is not started even if the database opened.
            if (activity == null) {
                return;
            }
            if (db != null) {
                VaultDatabaseManager databaseManager = VaultDatabaseManager.getInstance();
                // The ImportCallback constructor shows a second progress dialog for the import
                // itself.
                databaseManager.importDatabaseAsync(db, new ImportCallback(activity));
            } else {
                Toast.makeText(activity, "Can't Open Keepass DB", Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Receives the result of importDatabaseAsync. It shows its own progress dialog in the
     * constructor and holds the activity weakly, like OpenDatabaseTask.
     */
    private static class ImportCallback extends VaultDatabaseManager.ResultCallbackAdapter {
        ProgressDialog progressDialog;
        private WeakReference<ImportKeepassActivity> activityRef;

        ImportCallback(ImportKeepassActivity activity) {
            activityRef = new WeakReference<>(activity);
            progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.importing));
        }

        @Override
        public void onComplete() {
            ImportKeepassActivity activity = activityRef.get();
            if (activity != null) {
                //mark data dirty
                new SharedPrefsSettings(activity).setDataDirty(true);
                // Finishing after starting the home screen removes this screen, so back does not
                // return to a finished import.
                activity.startActivity(HomeActivity.Companion.newIntent(activity));
                activity.finish();
                progressDialog.dismiss();
            }
        }

        @Override
        public void onError(int errorCode) {
            ImportKeepassActivity activity = activityRef.get();
            if (activity != null) {
                Toast.makeText(activity, "Import Failed", Toast.LENGTH_LONG).show();
            }
            // Unlike onComplete, this dismisses the dialog even when the activity is gone.
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Handles only a completed pick; a cancelled one leaves the field as it was. Whatever path
        // comes back replaces the field's text.
        String path = ImageFiles.getPathFromUri(this, data == null ? null : data.getData());
        keepassPathInput.setText(path);
    }

    /**
     * Called by ImportKeepassActivityPermissions when storage permission is already held. It does
     * nothing.
     */
    public void onStoragePermissionGranted() {

    }
}
