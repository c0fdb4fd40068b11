/*
 * Draws a translucent black filled circle, alpha 0x77, centered in the view with a radius of half
 * its height; the paint is built once and reused by every onDraw.
 */
package com.telsanor.platform.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class NMHelpUICircleView extends View {
	private static final String TAG = NMHelpUICircleView.class.getName();

	Paint mCireclePaint = null;

	public NMHelpUICircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.v(TAG, "CircleView()");
		
		init();
	}
	
	private void init(){
		Log.v(TAG, "init()");
		mCireclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCireclePaint.setColor(Color.argb(0x77, 0, 0, 0));
	}
	
	
	@Override
    protected void onDraw(Canvas canvas) {
        Log.v(TAG, "onDraw()");
        super.onDraw(canvas);
        Log.v(TAG, "onDraw() getWidth(): [" + getWidth() + "], getHeight(): [" + getHeight() + "]");
        // Halves are integer divisions: a 200×100 view gets center (100, 50) and radius 50. In a
        // view narrower than it is tall, the circle's sides are cut off.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, mCireclePaint);
	}
}
