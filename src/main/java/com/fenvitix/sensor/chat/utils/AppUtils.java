/*
 * Small static helpers: one shows a toast, the other registers an image file with the device media
 * store.
 */
package com.fenvitix.sensor.chat.utils;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class AppUtils {

    public static void showToast(Context context, @StringRes int resId, boolean isLengthLong) {
        // Resolves the resource to text and delegates, so both overloads map isLengthLong to a
        // toast duration the same way.
        showToast(context, context.getString(resId), isLengthLong);
    }

    public static void showToast(Context context, String message, boolean isLengthLong) {
        Toast.makeText(context, message, isLengthLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void addImageToGallery(final String filePath, Context context) {
        ContentValues values = new ContentValues();
        // The row always records the current time and a JPEG MIME type, whatever the file at
        // filePath holds. The Uri returned by insert is discarded.
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
