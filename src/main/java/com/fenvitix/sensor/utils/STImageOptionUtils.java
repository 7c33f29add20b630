/*
 * Turns a picked picture into a file the app owns. getRealPathFromURI resolves the URI to a file
 * path, and upfilepath copies that file and returns the copy's file URI. A null from the first
 * step passes through the second as null, so callers need only one check.
 */
package com.fenvitix.sensor.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for a picture picked from the gallery: find its file, then take a copy into the app's
 * own picture folder, which the screens then show, compress or upload.
 */
public class STImageOptionUtils {

    /**
     * The file path behind a picked picture: the path of a file URI, or the media store's DATA
     * column of a content URI. Null when the URI has no file behind it.
     */
    public static String getRealPathFromURI(Uri contentUri, Context context) {
        if ("file".equalsIgnoreCase(contentUri.getScheme())) {
            return contentUri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // The resolver may give a null cursor; the path then stays null.
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex is -1 when the provider has no DATA column.
                if (columnIndex >= 0) {
                    path = cursor.getString(columnIndex);
                }
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Copies the picture at path into the app's picture folder as "name.jpg", or with
     * uniqueName as "name_<millis>.jpg" so earlier copies are kept, and returns the copy's file
     * URI. A copy under a reused name replaces the old one and is dropped from Picasso's cache. A
     * null path or a failed copy gives null.
     */
    public static Uri upfilepath(String path, Context context, boolean uniqueName, String name) {
        if (path == null) {
            return null;
        }
        // Null when shared storage is unavailable; the internal files folder is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = uniqueName ? name + "_" + System.currentTimeMillis() : name;
        File copy = new File(dir, fileName + ".jpg");

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(path);
            // An existing file of the same name is overwritten from its start.
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at the end of the source. Each chunk is written with its actual
            // length, so a short last read adds no stale bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Runs only after both streams are closed, so Picasso reloads the complete file.
        Picasso.with(context).invalidate(copy);
        return Uri.fromFile(copy);
    }
}
