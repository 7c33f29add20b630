/*
 * Turns a picker's URI into a filesystem path by checking, in order, for a file URI, a
 * documents-provider URI from one of three system providers, and any other content URI. Document
 * ids are split into a volume or type prefix and a remainder. The downloads and media cases map
 * these to a content URI whose DATA column getDataColumn reads. Every failure returns null instead
 * of throwing, so callers must treat null as "cannot be attached as a file".
 */
package com.fenvitix.sensor.chat.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves a URI returned by a file picker (ACTION_GET_CONTENT) to a file path, so the picked
 * document can be attached and uploaded as a file.
 */
public class STFilePathParser {

    /**
     * Authorities of the platform's own documents providers; document URIs from any other provider
     * end in null.
     */
    private static final String EXTERNAL_STORAGE_DOCUMENTS = "com.android.externalstorage.documents";
    private static final String DOWNLOADS_DOCUMENTS = "com.android.providers.downloads.documents";
    private static final String MEDIA_DOCUMENTS = "com.android.providers.media.documents";

    /**
     * The file path behind uri: a file URI's own path; for a document of the external storage,
     * downloads or media providers the file it stands for; for another content URI the media
     * store's DATA column. Null when no file path can be found.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        // DocumentsContract exists only from KitKat, so older devices go straight to the content
        // scheme check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();

            if (EXTERNAL_STORAGE_DOCUMENTS.equals(authority)) {
                // e.g. "primary:Download/report.pdf"; only the primary volume has a known root.
                String[] split = documentId.split(":", 2);
                if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if (DOWNLOADS_DOCUMENTS.equals(authority)) {
                // Newer downloads providers give the path itself as "raw:/storage/...".
                if (documentId.startsWith("raw:")) {
                    return documentId.substring("raw:".length());
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (MEDIA_DOCUMENTS.equals(authority)) {
                // e.g. "image:42": the type picks the media table, the number is its _id.
                String[] split = documentId.split(":", 2);
                // An id without a colon has no type to choose a table with.
                if (split.length != 2) {
                    return null;
                }
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    // Other types, such as "document", are looked up in the general files table.
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                // The id is bound as a selection argument rather than spliced into the selection.
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            return null;
        }

        // Content URIs that are not documents, for example from gallery apps, are queried
        // directly; a provider without a DATA column gives null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * The DATA column of the first row that the query finds, or null; also null when the provider
     * refuses the query (unknown URI or no access).
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor;
        try {
            // Only the first row of the result is used, so no sort order is given.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        } catch (IllegalArgumentException | SecurityException e) {
            return null;
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the provider's cursor lacks the column.
                if (columnIndex >= 0) {
                    path = cursor.getString(columnIndex);
                }
            }
            // Closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }
}
