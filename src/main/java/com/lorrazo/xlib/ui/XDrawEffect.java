/*
 * Paints a rectangular decoration onto a Canvas in layers: a drop shadow, a fill colour, a
 * background drawable, a border and an optional mask. It also works out how far content must be
 * inset so that it clears the shadow and the border. Setters store the settings, and those that
 * change shape or colour call clearCache to drop cached Paints and Paths. draw shrinks the bounds
 * by the shadow padding, then paints the shadow, the fill and the drawable, and then the border
 * unless it overlays. The view and rect helpers reuse getShadowPadding, so their insets match what
 * draw paints.
 */
package com.lorrazo.xlib.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one decoration's settings together with the Paints, Paths and Rects cached for it, so one
 * instance serves one drawing target at a time.
 */
public class XDrawEffect {
	int shadowColor = 0;
	/**
	 * Kept in dip and converted to px only when used; shadowDx and shadowDy are stored already
	 * converted to px.
	 */
	int shadowRadius = 0;
	int shadowDx = 0;
	int shadowDy = 0;
	boolean shadowOneDirection = false;
	
	int backgroundColor = 0;
	Drawable backgroundDrawable = null;
	/**
	 * Eight values as x/y radius pairs in Path.addRoundRect order: top-left, top-right,
	 * bottom-right, bottom-left; null means square corners.
	 */
	float[] cornerRadii = null;
	float[] innerCornerRadii = null;
	boolean circular = false;
	int borderColor = 0;
	int borderSize = 0;
	boolean borderOverlay = false;
	private Paint borderPaint;
	
	Drawable mask = null;
	
	/**
	 * The cached rects are created only by clearCache, which every setCornerRadius call runs, so
	 * they exist whenever cornerRadii is non-null and the rect-compare cache checks rely on them.
	 */
	Paint shadowPaint = null;
	Path shadowPath = null;
	RectF shadowShrink = null;
	/**
	 * The rect each cached Path was built for; a Path is rebuilt as soon as the incoming rect
	 * differs.
	 */
	RectF shadowRect = null;
	Paint backgroundPaint = null;
	Path backgroundPath = null;
	RectF backgroundRect = null;
	Path borderPath = null;
	RectF borderRect = null;
	
	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public void setBackgroundDrawable(Drawable d) {
		this.backgroundDrawable = d;
	}

	/**
	 * 设置指定颜色的阴影
	 * @param shadowColor 阴影颜色
	 * @param radiusDip 半径
	 * @param dxDip dx
	 * @param dyDip dy
	 */
	public void setShadow(int shadowColor, int radiusDip, int dxDip, int dyDip) {
		// A colourless shadow gets a zero radius, so getShadowPadding then reserves no space for
		// it.
		if(shadowColor == 0) {
			radiusDip = 0;
		}
		this.shadowColor = shadowColor;
		this.shadowRadius = radiusDip;
		this.shadowDx = XUIUtil.getInstance().dipToPx(dxDip);
		this.shadowDy = XUIUtil.getInstance().dipToPx(dyDip);
		clearCache();
	}

	/**
	 * 设置阴影透明度
	 * @param alpha 透明度
	 */
	public void setShadowAlpha(int alpha) {
		// Once the colour is 0 this returns early, so after an alpha of 0 only setShadow can bring
		// the shadow back; no cache clear is needed because draw reapplies the colour on every
		// call.
		if(shadowColor == 0) {
			return;
		}
		
		if(alpha == 0) {
			this.shadowColor = 0;
			this.shadowRadius = 0;
		} else {
			this.shadowColor = Color.argb(alpha, Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor));
		}
	}

	/**
	 * 设置是否只画一个方向上的阴影
	 * @param oneDirection true为单方向，false为四个方向
	 */
	public void setShadowOneDirection(boolean oneDirection) {
		this.shadowOneDirection = oneDirection;
	}
	
	/**
	 * 设置指定颜色的阴影，dx,dy使用同一个值，且四个方向不变
	 * @param shadowColor 阴影颜色
	 * @param radiusDip 半径
	 * @param dxDip dx,dy
	 */
	public void setShadow(int shadowColor, int radiusDip, int dxDip) {
		if(shadowColor == 0) {
			radiusDip = 0;
		}
		this.shadowColor = shadowColor;
		this.shadowRadius = radiusDip;
		this.shadowDx = XUIUtil.getInstance().dipToPx(dxDip);
		this.shadowDy = this.shadowDx;
		clearCache();
	}
	
	/**
	 * 设置阴影画布收缩量。通常可以用于去除空边。
	 * @param shadowShrink 阴影收缩量
	 */
	public void setShadowShrink(RectF shadowShrink) {
		// Subtracted from the drawn rect only while the shadow has a colour, and also taken off
		// the far side's padding in getShadowPadding.
		this.shadowShrink = shadowShrink;
	}
	
	/**
	 * 设置边框颜色和大小。单边宽度
	 * @param borderColor 边框颜色
	 * @param borderSize 边框大小
	 */
	public void setBorder(int borderColor, int borderSize) {
		// As with the shadow, a zero colour forces a zero size, so neither drawBorder nor the
		// offset helpers reserve room for it.
		if(borderColor == 0) {
			borderSize = 0;
		}
		this.borderColor = borderColor;
		this.borderSize = borderSize;
		clearCache();
	}

	/**
	 * 获取边框大小。单边宽度
	 * @return 边框大小
	 */
	public int getBorderSize() {
		return this.borderSize;
	}

	/**
	 * 是否画背景叠加边框
	 * @param overlay true：叠加在背景上
	 */
	public void setBorderOverlay(boolean overlay) {
		this.borderOverlay = overlay;
	}

	/**
	 * 设置单个圆角半径
	 * @param cornerRadius 半径
	 * @param topRound 是否修饰上半部
	 * @param bottomRound 是否修饰下半部
	 */
	public void setCornerRadius(int cornerRadius, boolean topRound, boolean bottomRound) {
		// Indices 0 to 3 are the two top corners and 4 to 7 the two bottom ones; circular is only
		// set when all four are rounded.
		if(cornerRadius > 0 && (topRound || bottomRound)) {
			cornerRadii = new float[8];
			cornerRadii[0] = topRound ? cornerRadius : 0;
			cornerRadii[1] = topRound ? cornerRadius : 0;
			cornerRadii[2] = topRound ? cornerRadius : 0;
			cornerRadii[3] = topRound ? cornerRadius : 0;
			cornerRadii[4] = bottomRound ? cornerRadius : 0;
			cornerRadii[5] = bottomRound ? cornerRadius : 0;
			cornerRadii[6] = bottomRound ? cornerRadius : 0;
			cornerRadii[7] = bottomRound ? cornerRadius : 0;
			circular = topRound && bottomRound;
		} else {
			cornerRadii = null;
		}
		clearCache();
	}
	
	/**
	 * 获取圆角半径
	 * @return 圆角半径
	 */
	public float[] getCornerRadius() {
		return this.cornerRadii;
	}

	/**
	 * 设置圆角半径
	 * @param cornerRadius 圆角半径
	 */
	public void setCornerRadius(int cornerRadius) {
		// The same radius on all four corners; draw may turn this into a true circle when the area
		// is square.
		if(cornerRadius > 0) {
			circular = true;
			cornerRadii = new float[8];
			for(int i = 0; i < cornerRadii.length; i ++) {
				cornerRadii[i] = cornerRadius;
			}
		} else {
			cornerRadii = null;
		}
		clearCache();
	}

	public void setMask(Drawable mask) {
		this.mask = mask;
	}
	
	/**
	 * borderPaint takes its colour and style only when it is created, so dropping it here is what
	 * lets a new border colour or corner mode take effect.
	 */
	private void clearCache() {
		borderPaint = null;
		borderPath = null;
		backgroundPaint = null;
		backgroundPath = null;
		shadowPaint = null;
		shadowPath = null;
		shadowRect = new RectF();
		backgroundRect = new RectF();
		borderRect = new RectF();
		innerCornerRadii = null;
	}
	
	/**
	 * Returns a new Rect each call, in px. On the side the offset points to, the padding is the
	 * offset, less any shrink, plus the radius one dip smaller unless shadowOneDirection is set.
	 * On the opposite side it is the radius minus the offset, and 0 if that is negative. With no
	 * offset on one axis but an offset on the other, both sides of the first axis get the
	 * one-dip-smaller radius. With no offset at all, every side gets the full radius. Example:
	 * radius gives 12 px and 9 px, dx = 4: left 8, right 13.
	 */
	private Rect getShadowPadding() {
		final Rect result = new Rect(0, 0, 0, 0);
		if(shadowRadius > 0) {
			int radiusPx = XUIUtil.getInstance().dipToPx(shadowRadius);
			int radiusLessOneDipPx = XUIUtil.getInstance().dipToPx(shadowRadius - 1);
			if(shadowDx > 0) {
				int left = radiusPx - shadowDx;
				if(left > 0) {
					result.left = left;
				}
				int right = shadowDx;
				// The float shrink is subtracted from an int; the compound assignment truncates
				// the result.
				if(shadowShrink != null && shadowShrink.right > 0) {
					right -= shadowShrink.right;
				}
				if(this.shadowOneDirection) {
					result.right = right;
				} else {
					result.right = right + radiusLessOneDipPx;
				}
			} else if(shadowDx < 0) {
				int right = shadowDx + radiusPx;
				if(right > 0) {
					result.right = right;
				}
				int left = -shadowDx;
				if(shadowShrink != null && shadowShrink.left > 0) {
					left -= shadowShrink.left;
				}
				if(this.shadowOneDirection) {
					result.left = left;
				} else {
					result.left = left + radiusLessOneDipPx;
				}
			} else if(shadowDy == 0) {
				result.left = radiusPx;
				result.right = radiusPx;
			} else {
				result.left = radiusLessOneDipPx;
				result.right = radiusLessOneDipPx;
			}
			if(shadowDy > 0) {
				int top = radiusPx - shadowDy;
				if(top > 0) {
					result.top = top;
				}
				int bottom = shadowDy;
				if(shadowShrink != null && shadowShrink.bottom > 0) {
					bottom -= shadowShrink.bottom;
				}
				if(this.shadowOneDirection) {
					result.bottom = bottom;
				} else {
					result.bottom = bottom + radiusLessOneDipPx;
				}
			} else if(shadowDy < 0) {
				int bottom = shadowDy + radiusPx;
				if(bottom > 0) {
					result.bottom = bottom;
				}
				int top = -shadowDy;
				if(shadowShrink != null && shadowShrink.top > 0) {
					top -= shadowShrink.top;
				}
				if(this.shadowOneDirection) {
					result.top = top;
				} else {
					result.top = top + radiusLessOneDipPx;
				}
			} else if(shadowDx == 0) {
				result.top = radiusPx;
				result.bottom = radiusPx;
			} else {
				result.top = radiusLessOneDipPx;
				result.bottom = radiusLessOneDipPx;
			}
		}
		return result;
	}
	
	private void applyShadow(Paint paint) {
		if(shadowColor == 0) {
			// A zero shadow layer clears any shadow left on the Paint from an earlier call.
			paint.setShadowLayer(0, 0, 0, 0);
		} else {
			paint.setShadowLayer(XUIUtil.getInstance().dipToPx(this.shadowRadius), shadowDx, shadowDy, shadowColor);
		}
	}
	
	/**
	 * Returns drawBorder's result when the border is drawn here; with an overlaid border it
	 * returns true.
	 */
	public boolean draw(Canvas canvas, Rect bound) {
		RectF rf = new RectF(bound);
		Rect padding = getShadowPadding();
		boolean result = false;
		if(padding != null) {
			rf.left += padding.left;
			rf.top += padding.top;
			rf.right -= padding.right;
			rf.bottom -= padding.bottom;
			result = true;
		}
		// The shrink moves every later layer too, because rf stays shrunk for the fill, the
		// drawable and the border.
		if(shadowColor != 0) {
			if(shadowShrink != null) {
				rf.left += shadowShrink.left;
				rf.right -= shadowShrink.right;
				rf.top += shadowShrink.top;
				rf.bottom -= shadowShrink.bottom;
			}
			
			if(shadowPaint == null) {
				shadowPaint = new Paint();
				shadowPaint.setStyle(Paint.Style.FILL);
				shadowPaint.setAntiAlias(true);
			}
			// The fill itself is transparent; the shape is drawn only to produce the shadow layer
			// that applyShadow sets.
			shadowPaint.setColor(Color.TRANSPARENT);
			applyShadow(shadowPaint);
			if(cornerRadii != null) {
				if(shadowPath != null && !shadowRect.equals(rf)) {
					shadowPath = null;
				}
				if(shadowPath == null) {
					shadowPath = new Path();
					shadowPath.addRoundRect(rf, cornerRadii, Path.Direction.CW);
					shadowRect.set(rf);
				}
				canvas.drawPath(shadowPath, shadowPaint);
			} else {
				canvas.drawRect(rf, shadowPaint);
			}
		}
		
		if(backgroundColor != 0) {
			if(backgroundPaint == null) {
				backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				backgroundPaint.setStyle(Paint.Style.FILL);
			}
			// The colour is set on every draw, so setBackgroundColor works without clearing the
			// cache.
			backgroundPaint.setColor(backgroundColor);
			if(cornerRadii != null) {
				if(backgroundPath != null && !backgroundRect.equals(rf)) {
					backgroundPath = null;
				}
				if(backgroundPath == null) {
					// A true circle is used only when the area is square and the corner radius
					// reaches at least half its side. The circle is centred in rf.
					if(circular) {
						final float diameter = rf.right - rf.left;
						if(diameter == rf.bottom - rf.top && diameter / 2 <= cornerRadii[0]) {
							backgroundPath = new Path();
							float dim = diameter / 2;
							backgroundPath.addCircle(rf.left + dim, rf.top + dim, dim, Path.Direction.CW);
						}
					}

					if(backgroundPath == null) {
						backgroundPath = new Path();
						final RectF bgRect = new RectF(rf);
						// With a border the fill is inset by 1 px on each side, so it stays inside
						// the ring. backgroundRect still records the uninset rf, which is what the
						// cache check compares.
						if(borderSize > 0) {
							bgRect.left += 1;
							bgRect.top += 1;
							bgRect.bottom -= 1;
							bgRect.right -= 1;
						}
						backgroundPath.addRoundRect(bgRect, cornerRadii, Path.Direction.CW);
					}
					backgroundRect.set(rf);
				}
				canvas.drawPath(backgroundPath, backgroundPaint);
			} else {
				canvas.drawRect(rf, backgroundPaint);
			}
		}
		
		if(backgroundDrawable != null) {
			// If a fill colour is also set, the Path built above is reused here, including the
			// circle or the 1 px inset.
			if(cornerRadii != null) {
				if(backgroundPaint == null) {
					backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					backgroundPaint.setStyle(Paint.Style.FILL);
				}
				// Only the shape's coverage matters: the black path is the destination that SRC_IN
				// keeps the drawable's pixels within.
				backgroundPaint.setColor(Color.BLACK);
				if(backgroundPath != null && !backgroundRect.equals(rf)) {
					backgroundPath = null;
				}
				if(backgroundPath == null) {
					backgroundPath = new Path();
					backgroundPath.addRoundRect(rf, cornerRadii, Path.Direction.CW);
					backgroundRect.set(rf);
				}
				Paint pd = null;
				if(backgroundDrawable instanceof BitmapDrawable) {
					pd = ((BitmapDrawable)backgroundDrawable).getPaint();
				} else if(backgroundDrawable instanceof ShapeDrawable) {
					pd = ((ShapeDrawable)backgroundDrawable).getPaint();
				} else if(backgroundDrawable instanceof NinePatchDrawable) {
					pd = ((NinePatchDrawable)backgroundDrawable).getPaint();
				}
				// Drawables other than bitmap, shape and nine-patch expose no Paint here, so with
				// rounded corners they are not drawn at all.
				if(pd != null) {
					// draw the rounded shape first, then clip the drawable into it
					int cnt = canvas.saveLayer(rf, null, Canvas.ALL_SAVE_FLAG);
					canvas.drawPath(backgroundPath, backgroundPaint);
					
					pd.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					backgroundDrawable.setBounds((int)rf.left, (int)rf.top, (int)rf.right, (int)rf.bottom);
					backgroundDrawable.draw(canvas);
					// Restoring the layer composites the clipped drawable back onto the canvas.
					canvas.restoreToCount(cnt);
				}
			} else {
				backgroundDrawable.setBounds((int)rf.left, (int)rf.top, (int)rf.right, (int)rf.bottom);
				backgroundDrawable.draw(canvas);
			}
		}
		
		if(!borderOverlay) {
			return drawBorder(canvas, rf);
		}
		
		return result;
	}

	/**
	 * The clip is inset by borderSize minus 1, but the mask keeps the full bounds, so it is cut to
	 * the area inside the border. Returns false only when no mask is set.
	 */
	public boolean drawMask(Canvas canvas, Rect bound) {
		if(mask == null) {
			return false;
		}
		canvas.save();
		RectF rf = new RectF(bound);
		// Example: borderSize 3 insets 2 px per side; a 1 px border does not inset at all.
		if(borderSize > 1) {
			int dim = borderSize-1;
			rf.left += dim;
			rf.top += dim;
			rf.right -= dim;
			rf.bottom -= dim;
		}
		if(cornerRadii != null) {
			Path path = new Path();
			path.addRoundRect(rf, cornerRadii, Path.Direction.CW);
			canvas.clipPath(path);
		} else {
			canvas.clipRect(rf);
		}
		mask.setBounds(bound);
		mask.draw(canvas);
		canvas.restore();
		return true;
	}
	
	public boolean drawBorder(Canvas canvas, Rect bound) {
		return drawBorder(canvas, new RectF(bound));
	}

	/**
	 * Returns true exactly when borderSize is positive and something was drawn.
	 */
	public boolean drawBorder(Canvas canvas, RectF rf) {
		boolean drawn = false;
		if(borderSize > 0) {
			if(cornerRadii != null) {
				if(borderPath != null && !borderRect.equals(rf)) {
					borderPath = null;
				}
				if(borderPath == null) {
					// outer contour clockwise, inner contour counter-clockwise: fills only the ring
					borderPath = new Path();
					borderRect.set(rf);
					// Outer contour grows 0.5 px per side, clockwise. The inner contour is
					// borderSize inside it, counter-clockwise, so the winding fill leaves only the
					// ring. Example: rf 0 to 100 with border 3 gives outer -0.5 to 100.5 and inner
					// 2.5 to 97.5.
					RectF brect = new RectF(rf);
					brect.left -= 0.5;
					brect.top -= 0.5;
					brect.right += 0.5;
					brect.bottom += 0.5;
					borderPath.addRoundRect(brect, cornerRadii, Path.Direction.CW);
					brect.left += borderSize;
					brect.top += borderSize;
					brect.right -= borderSize;
					brect.bottom -= borderSize;
					if (innerCornerRadii == null) {
						// Inner radii are 1 smaller where above 1 and cached until clearCache.
						innerCornerRadii = new float[cornerRadii.length];
						for (int i = 0; i < cornerRadii.length; i++) {
							if (cornerRadii[i] > 1) {
								innerCornerRadii[i] = cornerRadii[i] - 1;
							} else {
								innerCornerRadii[i] = cornerRadii[i];
							}
						}
					}
					borderPath.addRoundRect(brect, innerCornerRadii, Path.Direction.CCW);
				}
				if(borderPaint == null) {
					borderPaint = new Paint();
					borderPaint.setAntiAlias(true);
					borderPaint.setStyle(Paint.Style.FILL);
					borderPaint.setColor(borderColor);
				}
				canvas.drawPath(borderPath, borderPaint);
			} else {
				// A stroke is centred on its line, so insetting by half the width keeps it inside
				// rf. Example: border 4 strokes the line at 2, covering 0 to 4. A 1 px border
				// instead pulls in only the right and bottom edges by 1.
				int bs = borderSize/2;
				RectF brect;
				if(bs > 0) {
					brect = new RectF(rf);
					brect.left += bs;
					brect.top += bs;
					brect.right -= bs;
					brect.bottom -= bs;
				} else {
					brect = new RectF(rf);
					brect.right -= 1;
					brect.bottom -= 1;
				}
				// Style is fixed at creation; it fits this branch because changing corners always
				// clears borderPaint.
				if(borderPaint == null) {
					borderPaint = new Paint();
					borderPaint.setStyle(Paint.Style.STROKE);
					borderPaint.setColor(borderColor);
					borderPaint.setStrokeWidth(borderSize);
				}
				canvas.drawRect(brect, borderPaint);
			}
			drawn = true;
		}
		return drawn;
	}

	/**
	 * Padding is the shadow space plus, unless the border overlays, borderSize on every side,
	 * which matches the rect draw hands to drawBorder.
	 */
	public void viewOffsetPadding(View view) {
		Rect rc = getShadowPadding();
		if(rc == null) {
			rc = new Rect();
		}
		if(borderSize > 0 && !borderOverlay) {
			rc.left += borderSize;
			rc.top += borderSize;
			rc.right += borderSize;
			rc.bottom += borderSize;
		}
		view.setPadding(rc.left, rc.top, rc.right, rc.bottom);
	}
	
	/**
	 * Only fixed sizes above 0 grow, so MATCH_PARENT and WRAP_CONTENT stay as they are. The
	 * LayoutParams object is changed in place, and the border is not counted here.
	 */
	public void viewIntersectForShadow(View view) {
		Rect rc = getShadowPadding();
		if(rc == null) {
			return;
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if(lp.width > 0) {
			lp.width += rc.left + rc.right;
		}
		if(lp.height > 0) {
			lp.height += rc.top + rc.bottom;
		}
		view.setPadding(rc.left, rc.top, rc.right, rc.bottom);
	}

	/**
	 * After growing a fixed size, any overflow past the maximum is taken off shadowDx or shadowDy
	 * and the size is clamped. Example: width 100 plus padding 21 gives 121; with maxw 115 the
	 * overflow of 6 is subtracted from a positive shadowDx. The padding is then recomputed from
	 * the changed offset.
	 */
	public void adjustViewBoundsForShadow(View view, int maxw, int maxh) {
		Rect rc = getShadowPadding();
		boolean ret = false;
		if(rc != null) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if(lp.width > 0) {
				lp.width += rc.left + rc.right;
				if(maxw > 0 && lp.width > maxw) {
					int dim = lp.width - maxw;
					if(this.shadowDx > 0) {
						this.shadowDx -= dim;
					} else {
						this.shadowDx += dim;
					}
					lp.width = maxw;
					ret = true;
				}
			}
			if(lp.height > 0) {
				lp.height += rc.top + rc.bottom;
				if(maxh > 0 && lp.height > maxh) {
					int dim = lp.height - maxh;
					if(this.shadowDy > 0) {
						this.shadowDy -= dim;
					} else {
						this.shadowDy += dim;
					}
					lp.height = maxh;
					ret = true;
				}
			}
			if(ret) {
				rc = getShadowPadding();
			}
			view.setPadding(rc.left, rc.top, rc.right, rc.bottom);
		}
	}
	
	/**
	 * Insets the rect in place by the same amount as getOffset. Returns false and leaves the rect
	 * untouched when every side is 0.
	 */
	public boolean rectOffset(Rect rect) {
		Rect rc = getShadowPadding();
		if(rc == null) {
			rc = new Rect();
		}
		if(borderSize > 0 && !borderOverlay) {
			rc.left += borderSize;
			rc.top += borderSize;
			rc.right += borderSize;
			rc.bottom += borderSize;
		}
		boolean ret = true;
		if(rc.left != 0 || rc.right != 0 || rc.top != 0 || rc.bottom != 0) {
			rect.left += rc.left;
			rect.right -= rc.right;
			rect.top += rc.top;
			rect.bottom -= rc.bottom;
		} else {
			ret = false;
		}
		return ret;
	}

	public boolean rectOffset(RectF rect) {
		Rect rc = getShadowPadding();
		if(rc == null) {
			rc = new Rect();
		}
		if(borderSize > 0 && !borderOverlay) {
			rc.left += borderSize;
			rc.top += borderSize;
			rc.right += borderSize;
			rc.bottom += borderSize;
		}
		boolean ret = true;
		if(rc.left != 0 || rc.right != 0 || rc.top != 0 || rc.bottom != 0) {
			rect.left += rc.left;
			rect.right -= rc.right;
			rect.top += rc.top;
			rect.bottom -= rc.bottom;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns null rather than an empty Rect when there is no shadow or border space on any side.
	 */
	public Rect getOffset() {
		Rect rc = getShadowPadding();
		if(rc == null) {
			rc = new Rect();
		}
		if(borderSize > 0 && !borderOverlay) {
			rc.left += borderSize;
			rc.top += borderSize;
			rc.right += borderSize;
			rc.bottom += borderSize;
		}
		if(rc.left == 0 && rc.right == 0 && rc.top == 0 && rc.bottom == 0) {
			rc = null;
		}
		return rc;
	}
}
