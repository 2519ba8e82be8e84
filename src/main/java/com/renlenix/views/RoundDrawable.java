/*
 * Draws a bitmap cropped to a square as a filled, anti-aliased circle inscribed in the drawable's
 * bounds, painting it through a clamped BitmapShader. onBoundsChange caches the centre and radius
 * that draw uses, and alpha and color filter are applied to that same shader paint.
 */
package com.renlenix.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.renlenix.utils.ImageUtils;

public class RoundDrawable extends BitmapDrawable {
    private Paint m_paint = new Paint();
    private float m_radius;
    private Point m_center;

    public RoundDrawable(Resources res, Bitmap bitmap) {
        super(res, ImageUtils.cropSquare(bitmap));
        m_paint.setAntiAlias(true);
        m_paint.setDither(true);
        Shader shader = new BitmapShader(getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        m_paint.setShader(shader);
        m_center = new Point();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The halves use integer division, so bounds of 101 by 80 give a radius of 40.
        m_radius = Math.min(bounds.width()/2, bounds.height()/2);
        m_center.x = bounds.centerX();
        m_center.y = bounds.centerY();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(m_center.x, m_center.y, m_radius, m_paint);
    }

    @Override
    public void setAlpha(int alpha) {
        m_paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        m_paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners outside the circle are never painted.
        return PixelFormat.TRANSLUCENT;
    }
}
