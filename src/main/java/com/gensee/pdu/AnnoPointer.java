/*
 * Draws a pointer-style marker annotation and hit-tests touches against it. The stored x and y are
 * mapped to screen pixels through the matrix's scale and translation, and then drawn as a blue
 * ring with a crosshair and a filled red centre dot. Two markers count as equal when they have the
 * same id, whatever their position.
 */
package com.gensee.pdu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class AnnoPointer extends AbsAnno {
	protected float x;
	protected float y;

	/**
	 * Ring radius in screen pixels, drawn after mapping. contain also uses it as the hit radius in
	 * unmapped coordinates, so the touch target does not grow with zoom.
	 */
	private static final int RADIUS = 15;

	public AnnoPointer() {
		// Type code 1 is the same code that AnnosFactory uses for this class.
		setType(1);
	}

	public float getX() {
		return this.x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return this.y;
	}

	public void setY(float y) {
		this.y = y;
	}

	@Override
	public void draw(Canvas canvas, Matrix matrix) {
		float[] floats = new float[9];
		matrix.getValues(floats);
		// Only the scale and translate entries are read, so any rotation or skew in the matrix is
		// ignored. For example, x=100 with MSCALE_X=2 and MTRANS_X=10 gives cx=210. The cast to
		// long drops any fraction.
		long cx = (long) (x * floats[Matrix.MSCALE_X] + floats[Matrix.MTRANS_X]);
		long cy = (long) (y * floats[Matrix.MSCALE_Y] + floats[Matrix.MTRANS_Y]);

		Paint mPaint = new Paint();

		mPaint.setDither(true); // 获取跟清晰的图像采样
		mPaint.setAntiAlias(true);// 设置抗锯齿

		mPaint.setColor(Color.BLUE); // 设置画笔的颜色
		mPaint.setStyle(Paint.Style.STROKE);// 设置空心
		mPaint.setStrokeCap(Paint.Cap.ROUND);// 设置线冒样式
		mPaint.setStrokeWidth(4);

		// The crosshair arms reach 20 px, which is past the 15 px ring, so they stick out 5 px on
		// each side.
		canvas.drawCircle(cx, cy, RADIUS, mPaint);
		canvas.drawLine(cx - 20, cy, cx + 20, cy, mPaint);
		canvas.drawLine(cx, cy - 20, cx, cy + 20, mPaint);

		// draw red point
		mPaint.setColor(Color.RED); // 设置颜色为红色
		// Switching to FILL with the same paint draws a solid 7 px dot over the crosshair centre.
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx, cy, 7, mPaint);
	}

	/**
	 * The boundary counts as a hit because the check is inclusive. A touch 9 across and 12 down
	 * gives 81+144=225, which equals 15², so it returns true.
	 */
	@Override
	public boolean contain(float x, float y) {
		// Hit test compares against the unmapped x and y, so a touch must already be in the
		// annotation's own coordinates.
		if ((x - this.x) * (x - this.x) + (y - this.y) * (y - this.y) <= RADIUS * RADIUS) {
			return true;
		}
		return false;
	}

	/**
	 * Only id goes into the hash, which matches equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is needed, so an instance of a subclass with the same id is not
		// equal.
		if (getClass() != obj.getClass())
			return false;
		AnnoPointer other = (AnnoPointer) obj;
		if (id != other.id)
			return false;
		return true;
	}

	/**
	 * docId and pageId are printed under the labels filehandle and blockhandle.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AnnoPointer [");
		builder.append("id=");
		builder.append(id);
		builder.append(", filehandle=");
		builder.append(docId);
		builder.append(", blockhandle=");
		builder.append(pageId);
		builder.append(", owner=");
		builder.append(owner);
		builder.append(", x=");
		builder.append(x);
		builder.append(", y=");
		builder.append(y);
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}

}
