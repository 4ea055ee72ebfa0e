/*
 * Turns a content Uri into a readable file path. copyUriToFile takes the Uri's display name,
 * reduces it to a bare file name and copies the content into the app's files directory under that
 * name. When no usable name exists, it asks the provider for a stored data path through
 * queryDataPath instead. Both methods return null when no path can be had.
 */
package com.milanix.promptword.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class UriUtils {
    public static String copyUriToFile(Context context, Uri uri) {
        try {
            Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null);
            // A null cursor or a missing column throws into the catch below, which ends in null.
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            String name = fileNameOf(returnCursor.getString(nameIndex));
            // Only the name is read from it, so it is closed at once, whichever branch follows.
            returnCursor.close();
            Log.d("sam >>>>", "name = " + name);

            if (!TextUtils.isEmpty(name)) {
                File file = new File(context.getFilesDir(), name);
                // An existing file with the same name is deleted first, so the copy replaces it.
                if (file.isFile() && file.exists()) {
                    Log.d("sam >>>>", "file exists delete = " + file.delete());
                }

                // Both streams are closed even when a read or a write fails.
                try (InputStream input = context.getContentResolver().openInputStream(uri);
                     FileOutputStream output = new FileOutputStream(file)) {
                    // Copies in 1 MiB chunks, writing only the bytes each read returned.
                    final int buffersize = 1024 * 1024;
                    byte[] buffers = new byte[buffersize];
                    int read;
                    while ((read = input.read(buffers)) != -1) {
                        output.write(buffers, 0, read);
                    }
                }

                return file.getPath();
            } else {
                return queryDataPath(context, uri, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String fileNameOf(String displayName) {
        if (displayName == null) {
            return null;
        }
        // Keeps only the last path segment, so "a/b/notes.txt" becomes "notes.txt" and the copy
        // lands directly in the files directory. "." and ".." are rejected because they name
        // directories.
        String base = new File(displayName).getName();
        if (".".equals(base) || "..".equals(base)) {
            return null;
        }
        return base;
    }

    public static String queryDataPath(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;

        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cr = null;
        try {
            cr = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cr != null && cr.moveToFirst()) {
                // Throws IllegalArgumentException when the provider has no such column. That is
                // caught, and the method returns null.
                int columnIndex = cr.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cr.getString(columnIndex);
            }
        } catch (IllegalArgumentException e) {

        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return path;
    }

}
