package com.dradelix.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Checks, deletes and prepares files and folders by path. Unlike FileUtils it does not read or
 * write file contents, except for copyFile.
 */
public final class FileUtils2 {

    /**
     * Decides, just before a copy, whether it may go ahead.
     */
    public interface Checker {
        boolean isAllowed();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes the file, or the folder with all it holds. True when nothing is left at the path.
     */
    public static boolean delete(String path) {
        return path != null && deleteRecursively(new File(path));
    }

    /**
     * Creates the folder and any missing parents. False when it can't be made, or a file stands
     * at its path.
     */
    public static boolean ensureDirectory(File directory) {
        return FileUtils.ensureDirectory(directory);
    }

    public static boolean ensureDirectory(String path) {
        return path != null && ensureDirectory(new File(path));
    }

    /**
     * The name the content provider shows for the document, or the last segment of its uri.
     * Only the last path segment is kept, so the name can't lead out of a folder.
     */
    public static String getFileName(Context context, Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            }
        }
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment();
        }
        return name == null ? "" : new File(name).getName();
    }

    /**
     * Copies source over target when the checker allows it. False when refused or on an error.
     */
    public static boolean copyFile(File source, File target, Checker checker) {
        if (checker != null && !checker.isAllowed()) {
            return false;
        }
        try {
            return FileUtils.writeStream(target, new FileInputStream(source), false);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears a leftover temporary file and makes its folder, so a new one can be written there.
     */
    public static void prepareTempFile(String path) throws IOException {
        File file = new File(path);
        if (file.exists() && !deleteRecursively(file)) {
            throw new IOException("Cannot delete " + path);
        }
        prepareTargetFile(path);
    }

    /**
     * Makes the folder of the file, which is left as it is, so a finished file can be moved there.
     */
    public static void prepareTargetFile(String path) throws IOException {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (!ensureDirectory(parent)) {
            throw new IOException("Cannot create folder " + parent);
        }
    }

    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
