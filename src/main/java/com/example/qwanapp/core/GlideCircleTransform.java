/*
 * A Glide 3 transformation that crops an image to a centred square and paints it as an
 * anti-aliased circle, with an optional ring around the edge. The border width and colour are
 * fixed at construction, and getId folds them into the cache key, so each combination is cached on
 * its own. The result is always as wide and tall as the shorter side of the input; the requested
 * outWidth and outHeight are not used.
 */
package com.example.qwanapp.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide圆形裁剪，可带边框
 */
public class GlideCircleTransform extends BitmapTransformation {
    private final int borderWidth;
    private final int borderColor;

    public GlideCircleTransform(Context context) {
        // Zero width means the border branch in transform is skipped, giving a plain circle.
        this(context, 0, 0);
    }

    public GlideCircleTransform(Context context, int borderWidth, int borderColor) {
        super(context);
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Centre crop: a 300x200 input gives size 200, x offset 50 and y offset 0.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        Bitmap squared = Bitmap.createBitmap(toTransform, (toTransform.getWidth() - size) / 2,
                (toTransform.getHeight() - size) / 2, size, size);
        // A pooled bitmap is reused when one of this size exists; Glide 3 returns null when none
        // is free, hence the fallback below.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps the square bitmap onto the canvas, so drawing a circle leaves only the
        // circular area of the picture.
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(borderColor);
            border.setStrokeWidth(borderWidth);
            // The stroke is centred on its path, so the radius is pulled in by half the width to
            // keep the ring inside the bitmap: size 100 and width 4 give radius 48, painting from
            // 46 to 50.
            canvas.drawCircle(r, r, r - borderWidth / 2f, border);
        }
        return result;
    }

    @Override
    public String getId() {
        // Glide uses this as the cache key, so circles with different border settings are not
        // mixed up.
        return getClass().getName() + borderWidth + "," + borderColor;
    }
}
