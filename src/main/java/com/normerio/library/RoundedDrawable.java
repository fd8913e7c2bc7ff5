/*
 * Paints through a BitmapShader with no local matrix, so the bitmap keeps its own size and is
 * anchored at the canvas origin; draw only clips it to a rounded rectangle.
 */
package com.normerio.library;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap with rounded corners, inset by border px on each side.
 */
public class RoundedDrawable extends Drawable {
	private final Bitmap bitmap;
	private final int cornerRadius;
	private final int border;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public RoundedDrawable(Bitmap bitmap, int cornerRadius, int border) {
		this.bitmap = bitmap;
		this.cornerRadius = cornerRadius;
		this.border = border;
		// CLAMP repeats the edge pixels wherever the rounded rectangle reaches past the bitmap.
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	@Override
	public void draw(Canvas canvas) {
		rect.set(getBounds());
		// Example: border 5 and bounds 0,0,100,100 give a drawn rectangle of 5,5,95,95.
		rect.inset(border, border);
		// Equal x and y radii make circular corners; on square bounds, a radius of half the side
		// draws a circle.
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Always reported as translucent, because the rounded corners leave transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}
}
