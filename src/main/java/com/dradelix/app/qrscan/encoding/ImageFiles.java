/*
 * Helpers for picked images: one resolves a Uri to a filesystem path, and the other decodes a path
 * into a full-size Bitmap.
 */
package com.dradelix.app.qrscan.encoding;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageFiles {

    public static String getPathFromUri(Context context, Uri uri) {
        String filePath = null;
        if (uri == null) {
            return filePath;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a bare path.
        if (scheme == null) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, filePathColumn,
                    null, null, null);
            if (cursor != null) {
                try {
                    // This throws IllegalArgumentException when the provider lacks the column;
                    // finally still closes the cursor.
                    int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(columnIndex);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // Any other scheme, such as http, returns null.
        return filePath;
    }

    public static Bitmap decodeBitmapFile(String srcFile){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // False means pixels are decoded, not just the size; decodeFile returns null for an
        // unreadable or non-image file.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(srcFile, options);
    }
}
