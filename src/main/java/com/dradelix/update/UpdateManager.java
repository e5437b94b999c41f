package com.dradelix.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.dradelix.update.core.BaseCheckTask;
import com.dradelix.update.core.UpdateListener;
import com.dradelix.update.core.VersionChecker;
import com.dradelix.update.impl.UpdateException;
import com.dradelix.update.model.UpdateInfo;
import com.dradelix.update.util.ActivityTracker;
import com.dradelix.update.util.ActivityUtils;
import com.dradelix.update.util.UpdateLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the registered check task off the main thread, reports to the listener on the main thread,
 * and offers what it finds on the top activity: the later dialog for a release still to download,
 * the install dialog for one already downloaded.
 */
public final class UpdateManager {

    private static final UpdateManager instance = new UpdateManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Runnable periodicCheck = new Runnable() {
        @Override
        public void run() {
            check();
            mainHandler.postDelayed(this, checkIntervalSeconds * 1000);
        }
    };
    private long checkIntervalSeconds;
    private UpdateListener listener;

    public static UpdateManager getInstance() {
        return instance;
    }

    public UpdateManager setListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Checks now and then again every interval, in seconds, for as long as the process lives.
     */
    public void setCheckInterval(long seconds) {
        checkIntervalSeconds = seconds;
        mainHandler.removeCallbacks(periodicCheck);
        mainHandler.post(periodicCheck);
    }

    public void check() {
        Class<? extends BaseCheckTask> type = UpdateConfig.getInstance().getCheckTask();
        if (type == null) {
            UpdateLogger.debug("No check task registered");
            return;
        }
        final BaseCheckTask task;
        try {
            task = type.newInstance();
        } catch (Exception e) {
            onError(e);
            return;
        }
        task.setUpdater(this);
        if (listener != null) {
            listener.onStart();
        }
        executor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                onError(e);
            }
        });
    }

    public VersionChecker getVersionChecker() {
        return new VersionChecker(context());
    }

    /**
     * Called by the task with the release it found, or null for none.
     */
    public void onChecked(UpdateInfo info) {
        mainHandler.post(() -> {
            if (info == null) {
                if (listener != null) {
                    listener.onNoUpdate();
                }
                return;
            }
            if (listener != null) {
                listener.onUpdateAvailable(info);
            }
            offer(info);
        });
    }

    public File getDownloadFile(UpdateInfo info) {
        return new File(new File(context().getCacheDir(), "update"), "update-" + info.getVersionCode() + ".apk");
    }

    /**
     * A release without an md5 matches any file.
     */
    public boolean matchesMd5(File file, String md5) {
        if (md5 == null || md5.isEmpty()) {
            return true;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(md5);
        } catch (Exception e) {
            return false;
        }
    }

    public void download(UpdateInfo info) {
        executor.execute(() -> {
            File file = getDownloadFile(info);
            File part = new File(file.getPath() + ".part");
            try {
                file.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    connection.disconnect();
                }
                if (!matchesMd5(part, info.getMd5()) || !part.renameTo(file)) {
                    part.delete();
                    throw new UpdateException(1, "The download of " + info.getVersionName() + " is damaged");
                }
                info.setReady(true);
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.onDownloaded(info);
                    }
                    offer(info);
                });
            } catch (Exception e) {
                onError(e);
            }
        });
    }

    public void install(UpdateInfo info) {
        Context context = context();
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", getDownloadFile(info));
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public void cancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void offer(UpdateInfo info) {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (!ActivityUtils.isUsable(activity)) {
            return;
        }
        if (info.isReady()) {
            if (UpdateConfig.getInstance().getInstallDialog() != null) {
                UpdateConfig.getInstance().getInstallDialog().show(activity, info);
            }
        } else if (UpdateConfig.getInstance().getLaterDialog() != null) {
            UpdateConfig.getInstance().getLaterDialog().show(activity, info);
        }
    }

    private void onError(Throwable e) {
        UpdateLogger.error(e, "Update failed");
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onError(e);
            }
        });
    }

    private Context context() {
        return ActivityTracker.getInstance().getAppContext();
    }
}
