/*
 * Draws the square for one hue as two gradients multiplied together, and redraws it whenever
 * setHue changes that hue. Saturation and brightness in the stored colour stay at 1, so only the
 * hue decides the colour of the right-hand edge.
 */
package com.lanvivex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The colour picker's saturation/brightness square for one hue: saturation rises from left to
 * right and brightness falls from top to bottom.
 */
public class AmbilWarnaKotak extends View
{
	private final Paint paint = new Paint();
	/** The pure colour of the current hue, at full saturation and brightness. */
	private final float[] color = { 1.f, 1.f, 1.f };

	public AmbilWarnaKotak(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// White-to-hue across, multiplied by white-to-black down, gives HSV(hue, x / w, 1 - y / h).
		Shader brightness = new LinearGradient(0.f, 0.f, 0.f, getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		// Both shaders are rebuilt on every draw because they depend on the current measured size
		// as well as on the hue.
		Shader saturation = new LinearGradient(0.f, 0.f, getMeasuredWidth(), 0.f, Color.WHITE, Color.HSVToColor(color), Shader.TileMode.CLAMP);
		// MULTIPLY scales each channel by the brightness, so the bottom row is black at every
		// saturation.
		paint.setShader(new ComposeShader(brightness, saturation, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(0.f, 0.f, getMeasuredWidth(), getMeasuredHeight(), paint);
	}

	/**
	 * The hue is in degrees, 0 to 360, as Color.HSVToColor reads it. invalidate() schedules
	 * onDraw, which builds the shaders again from the new hue.
	 */
	void setHue(float hue)
	{
		color[0] = hue;
		invalidate();
	}
}
