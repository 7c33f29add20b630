/*
 * Shrinks an image file. compressFile stores the source path and decodes the file once for its
 * bounds. It then decodes it again at a power-of-two downsample chosen against reqWidth and
 * reqHeight. The bitmap is re-encoded into outFileName with the set format and quality. The
 * setters return the same instance for chaining and must run before compressFile, and outFileName
 * has no default.
 */
package com.fenvitix.sensor.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class STImageCompressor {
    private static final String TAG = "STImageCompressor";

    private Context context;
    private String filePath;
    private String outFileName;
    /**
     * Sampling keeps the image at or above these sizes; defaults are 2048 by 1080, written as JPEG
     * at quality 75.
     */
    private int reqWidth = 2048;
    private int reqHeight = 1080;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private int quality = 75;

    public STImageCompressor(Context context) {
        this.context = context;
    }

    private int calculateInSampleSize(BitmapFactory.Options options) {
        final int height = options.outHeight;
        final int width = options.outWidth;

        Log.d(TAG, "calculateInSampleSize: IKT-getting inSampleSize from (width, height): " + width + ", " + height);
        Log.d(TAG, "calculateInSampleSize: IKT-getting inSampleSize for (reqWidth, reqHeight): " + reqWidth + ", " + reqHeight);

        int inSampleSize = 1;

        // An image within both limits decodes at full size.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Find the largest power of 2 that keeps both half dimensions
            // larger than or equal to the requested height and width.
            while ((heightRatio / inSampleSize) >= reqHeight && (widthRatio / inSampleSize) >= reqWidth) {
                // Doubling stops once either half dimension divided by the factor drops below its
                // target. Example: 8000x6000 against 2048x1080 halves to 4000 and 3000; factor 1
                // passes, at factor 2 the width gives 2000 < 2048, so inSampleSize is 2 and
                // decoding yields 4000x3000.
                inSampleSize *= 2;
            }
        }

        Log.d(TAG, "calculateInSampleSize: IKT-inSampleSize = " + inSampleSize);
        return inSampleSize;
    }

    private Bitmap decodeSampledBitmapFromFile() {
        Log.d(TAG, "decodeSampledBitmapFromFile: IKT-Decoding bitmat from file: " + filePath);
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: no pixels are allocated, only outWidth and outHeight are filled.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second pass decodes pixels at the chosen sample size; BitmapFactory returns null if
        // the file cannot be decoded.
        return BitmapFactory.decodeFile(filePath, options);
    }

    public void compressFile(String filePath) {
        Log.d(TAG, "compressFile: IKT-Compressing the image...");
        this.filePath = filePath;
        Bitmap image = decodeSampledBitmapFromFile();

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(outFileName);
            image.compress(format, quality, fileOutputStream);
            fileOutputStream.close();
        } catch (IOException e) {
            // IOExceptions are only printed, not passed to the caller.
            e.printStackTrace();
        }
    }

    public STImageCompressor setReqWidth(int reqWidth) {
        this.reqWidth = reqWidth;
        return this;
    }

    public STImageCompressor setReqHeight(int reqHeight) {
        this.reqHeight = reqHeight;
        return this;
    }

    public STImageCompressor setFormat(Bitmap.CompressFormat format) {
        this.format = format;
        return this;
    }

    public STImageCompressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public STImageCompressor setOutFileName(String outFileName) {
        this.outFileName = outFileName;
        return this;
    }
}
