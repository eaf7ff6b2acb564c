/*
 * onDraw never calls the superclass, so the scale type is ignored. It turns the drawable into a
 * bitmap, paints up to two filled rings from the outside in, each ring shrinking the radius by the
 * border thickness, then fills the remaining circle with the bitmap through a BitmapShader. Styled
 * attributes are read only in the three-argument constructor.
 */
package com.ixrodor.elvito.review;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.elvito.R;

/**
 * An ImageView drawn as a circle, centre-cropped. border_outside_color and border_inside_color
 * each add a ring of border_thickness around the image; a colour left unset (0) draws no ring.
 */
public class RoundImageView extends ImageView {

	private int borderThickness = 0;
	private int insideColor = 0;
	private int outsideColor = 0;
	/**
	 * One anti-aliased Paint is reused for every circle; its shader is cleared before the rings
	 * and set again for the image.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		// Delegates so that XML inflation reads the styled attributes; the one-argument
		// constructor leaves all three at 0, so it draws no ring.
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(
				R.styleable.roundedimageview_border_thickness, 0);
		insideColor = a.getColor(
				R.styleable.roundedimageview_border_inside_color, 0);
		outsideColor = a.getColor(
				R.styleable.roundedimageview_border_outside_color, 0);
		// The TypedArray goes back to the pool here, so it must not be read after this.
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// With no drawable, or before layout gives a size, nothing is drawn, not even the rings.
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable);
		if (bitmap == null) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// For a 200x120 view: cx 100, cy 60, radius 60; with both colours set and borderThickness
		// 5, the rings fill radius 60 and 55 and the image fills radius 50.
		float radius = Math.min(getWidth(), getHeight()) / 2f;

		paint.setShader(null);
		if (outsideColor != 0) {
			paint.setColor(outsideColor);
			canvas.drawCircle(cx, cy, radius, paint);
			radius -= borderThickness;
		}
		if (insideColor != 0) {
			paint.setColor(insideColor);
			canvas.drawCircle(cx, cy, radius, paint);
			radius -= borderThickness;
		}
		// Thick borders can use up the whole radius, leaving only the rings.
		if (radius <= 0) {
			return;
		}

		// Centre-crop the bitmap onto the circle of the image.
		float scale = 2 * radius
				/ Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The shorter bitmap side is scaled to the circle's diameter: a 400x300 bitmap at radius
		// 50 gets scale 100/300, about 0.33, so it is drawn 133x100, centred on (cx, cy), and the
		// longer side's overflow falls outside the circle.
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
				cy - bitmap.getHeight() * scale / 2f);
		// CLAMP stretches edge pixels, though after this crop the circle lies inside the scaled
		// bitmap.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
	}

	/**
	 * A BitmapDrawable hands back its own bitmap; any other drawable is rendered into a new
	 * ARGB_8888 bitmap on every draw, at its intrinsic size, or at the view's size when it has
	 * none.
	 */
	private Bitmap getBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		// Both sizes are above zero here, since onDraw has already returned when the view has no
		// size.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
