/*
 * Robolectric tests with native graphics that draw an XDrawEffect onto a 40 by 40 bitmap and read
 * back pixels: fill, border, mask inside the border, corners rounded on one side only, and a
 * rounded border ring compared against a reference path. The last test checks the extra room that
 * a shadow and a border need around the content. That room is a Rect of left, top, right and
 * bottom amounts, applied both to a rect and to a view's padding.
 */
package com.lorrazo.xlib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XDrawEffectTest {
	/**
	 * JUnit creates a new instance for each test method, so each test starts with a fresh, clear
	 * bitmap.
	 */
	final Bitmap	bitmap	= Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
	final Canvas	canvas	= new Canvas(bitmap);
	final Rect		bound	= new Rect(0, 0, 40, 40);

	@Test
	public void backgroundBorderCornersAndMask() {
		final XDrawEffect effect = new XDrawEffect();
		effect.setBackgroundColor(Color.BLUE);
		effect.setBorder(Color.RED, 4);
		assertTrue(effect.draw(canvas, bound));
		// With a 4 px red border, x=1 lies in the border and the center is filled blue.
		assertEquals(Color.RED, bitmap.getPixel(1, 20));
		assertEquals(Color.BLUE, bitmap.getPixel(20, 20));

		effect.setMask(new ColorDrawable(Color.GREEN));
		assertTrue(effect.drawMask(canvas, bound));
		// The mask is drawn inside the border: x=2 keeps the border color, while x=3 shows the
		// mask.
		assertEquals(Color.RED, bitmap.getPixel(2, 20));
		assertEquals(Color.GREEN, bitmap.getPixel(3, 20));

		bitmap.eraseColor(0);
		effect.setBorder(0, 0);
		// setCornerRadius(10, true, false) rounds only the top corners here: the top corner pixels
		// stay clear and the bottom ones are filled.
		effect.setCornerRadius(10, true, false);
		effect.draw(canvas, bound);
		assertEquals(0, bitmap.getPixel(0, 0));
		assertEquals(0, bitmap.getPixel(39, 0));
		assertEquals(Color.BLUE, bitmap.getPixel(0, 39));
		assertEquals(Color.BLUE, bitmap.getPixel(39, 39));

		bitmap.eraseColor(0);
		effect.setCornerRadius(10);
		// Drawing into the inner rect 10..30 fills its inside, for example pixel 25,25.
		effect.draw(canvas, new Rect(10, 10, 30, 30));
		assertEquals(Color.BLUE, bitmap.getPixel(25, 25));
	}

	@Test
	public void roundedBorderRingUsesInnerRadii() {
		final XDrawEffect effect = new XDrawEffect();
		effect.setBorder(Color.RED, 4);
		effect.setCornerRadius(10);
		effect.drawBorder(canvas, bound);

		final Bitmap expected = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		final Path ring = new Path();
		final float[] inner = new float[8];
		// Reference ring: an outer round rect half a pixel outside the bounds with the effect's
		// radii, and an inner rect 3.5 px inside with each radius 9, cut out by the opposite
		// winding.
		java.util.Arrays.fill(inner, 9);
		ring.addRoundRect(new RectF(-0.5f, -0.5f, 40.5f, 40.5f), effect.getCornerRadius(), Path.Direction.CW);
		ring.addRoundRect(new RectF(3.5f, 3.5f, 36.5f, 36.5f), inner, Path.Direction.CCW);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		new Canvas(expected).drawPath(ring, paint);
		// sameAs needs an exact pixel match, antialiased edges included.
		assertTrue(expected.sameAs(bitmap));
	}

	@Test
	public void shadowAndBorderRoomSizesTheView() {
		final XDrawEffect effect = new XDrawEffect();
		assertNull(effect.getOffset());
		// With no shadow and no border, rectOffset leaves the rect as it is and returns false.
		assertFalse(effect.rectOffset(new Rect(bound)));

		effect.setShadow(Color.BLACK, 4, 3, 0);
		assertEquals(new Rect(1, 3, 6, 3), effect.getOffset());
		effect.setBorder(Color.RED, 2);
		final Rect rect = new Rect(bound);
		assertTrue(effect.rectOffset(rect));
		// Worked example: shadow room 1,3,6,3 plus 2 px of border on each side gives 3,5,8,5, so
		// 0,0,40,40 shrinks to 3,5,32,35.
		assertEquals(new Rect(3, 5, 32, 35), rect);
		final View view = new View(RuntimeEnvironment.getApplication());
		effect.viewOffsetPadding(view);
		assertEquals(3, view.getPaddingLeft());
		// Left padding 3 and right padding 8 are the same room applied to the view.
		assertEquals(8, view.getPaddingRight());
		effect.setBorderOverlay(true);
		// A border drawn over the content adds no room, leaving only the shadow's offset.
		assertEquals(new Rect(1, 3, 6, 3), effect.getOffset());
		effect.setShadowAlpha(0);
		// A fully transparent shadow adds no room either, so with the border overlaid the offset
		// is null again.
		assertNull(effect.getOffset());
	}
}
