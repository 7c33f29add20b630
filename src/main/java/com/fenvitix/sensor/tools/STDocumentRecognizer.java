package com.fenvitix.sensor.tools;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

/**
 * The STDocumentRecognizer class.
 * Decides whether a bitmap shows a document by running text recognition on it.
 */

public class STDocumentRecognizer {
    public static final String TAG = "OPOcrDetector";

    private Context context;
    private Bitmap bitmap;

    private STDocumentRecognizer(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    /**
     * current developing logic is:
     * use google play's mobile vision's OCR feature
     * if there's text detected in photo, thinking it as an OCR text, otherwise photo
     *
     * @return true if is document
     */
    public boolean isDocument() {
        // A new recognizer is built on every call and is released once detection is done.
        TextRecognizer textRecognizer = new TextRecognizer.Builder(context).build();

        // When the recognizer is not operational, detection still runs below; it is only logged,
        // plus a toast if storage is low.
        if (!textRecognizer.isOperational()) {
            Log.w(TAG, "IKT-Detector dependencies are not yet available.");

            // Check for low storage. If storage is low, code might not be downloaded, so log it.
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering with a null receiver just returns the sticky low-storage broadcast if
            // one is current, so a non-null result means storage is low.
            Intent hasLowStorageIntent = context.registerReceiver(null, lowStorageFilter);

            if (hasLowStorageIntent != null) {
                Toast.makeText(context, "Low Storage", Toast.LENGTH_LONG).show();
                Log.w(TAG, "IKT-Device low storage");
            }

        }

        SparseArray<TextBlock> textBlockSparseArray;
        try {
            textBlockSparseArray = textRecognizer.detect(
                    new Frame.Builder().setBitmap(bitmap).build());
        } finally {
            textRecognizer.release();
        }

        boolean isDocument = false;

        // Any single detected text block marks the image as a document; how much text there is, or
        // what it says, does not matter.
        if (textBlockSparseArray.size() > 0) {
            isDocument = true;
            for (int i = 0; i < textBlockSparseArray.size(); i++) {
                Log.d(TAG, "detectOcr: IKT-detected text: " + textBlockSparseArray.get(textBlockSparseArray.keyAt(i)).getValue());
            }
        }

        return isDocument;
    }

    /**
     * Builder class for STDocumentRecognizer class
     * use Builder pattern
     */
    public static class Builder {
        private Context mContext;
        private Bitmap bitmap;

        public Builder() {

        }

        public Builder(Context context, Bitmap bitmap) {
            this.mContext = context;
            this.bitmap = bitmap;
        }

        public Builder withContext(Context context) {
            this.mContext = context;
            return this;
        }

        public Builder forBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder imagePath(String imagePath) {
            // Decodes the full image at its original size; decodeFile gives null if the file
            // cannot be decoded.
            this.bitmap = BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());
            return this;
        }

        /**
         * build a STDocumentRecognizer instance
         *
         * @return
         */
        public STDocumentRecognizer build() {
            return new STDocumentRecognizer(mContext, bitmap);
        }
    }
}
