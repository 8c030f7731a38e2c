/*
 * Draws the pointer's cross bitmap centered on the pointer's position after mapping that position
 * through the view matrix. It falls back to the base drawing when the bitmap is missing or empty,
 * and draws nothing when there is no drawable.
 */
package com.gensee.pdu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

public class ThirdPartyPenAnnoPointer extends AnnoPointerEx {

	@Override
	protected void drawCrossDrawable(Canvas canvas, Matrix matrix, BitmapDrawable drawable) {
		if(null != drawable){
			Bitmap bitmap = drawable.getBitmap();
			if(null != bitmap && bitmap.getWidth() > 0 && bitmap.getHeight() > 0){
				float[] values = new float[9];  
                matrix.getValues(values);  
                // Only scale and translation are taken from the matrix (indices 0, 2, 4 and 5).
                // For example, x 10 with scale 2 and offset 5 gives 25, and an 8-pixel-wide bitmap
                // is then drawn from 21.
                long realWidth = (long)(getX() * values[0] + values[2]);
                long realHeight = (long)(getY() * values[4] + values[5]);
                canvas.drawBitmap(bitmap, realWidth -  bitmap.getWidth() / 2, realHeight - bitmap.getHeight() / 2, new Paint());
			}else{
				super.draw(canvas, matrix);
			}
		}
	}

	
}
