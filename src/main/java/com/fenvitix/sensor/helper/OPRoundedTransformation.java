/*
 * Paints the source through a clamped BitmapShader into a new transparent bitmap of the same size,
 * so only the inset rounded rectangle gets pixels. key() includes both parameters, so Picasso
 * caches each radius and margin pair separately.
 */
package com.fenvitix.sensor.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that draws the image with rounded corners. The corners have the given
 * radius in pixels, and margin pixels are left transparent on every side. A radius of at least
 * half the image size gives a round picture, e.g. (200, 4) for the driver photo and (100, 0) for
 * chat avatars.
 */
public class OPRoundedTransformation implements Transformation {

    private final int radius;
    private final int margin;

    public OPRoundedTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // With a 100x100 source and margin 4, the drawn rectangle is (4,4)-(96,96), a 92-pixel
        // square. A margin of exactly half the side gives an empty rectangle and a fully
        // transparent result.
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin),
                radius, radius, paint);

        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
