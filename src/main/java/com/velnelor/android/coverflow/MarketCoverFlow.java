/*
 * Scales each carousel item about its own centre, by how far that centre sits from the centre of
 * the padded width. It works through Gallery's static transformation hook, which init must switch
 * on for this method to be called.
 */
package com.velnelor.android.coverflow;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * The featured events carousel: a Gallery whose centre item is drawn full size and whose
 * neighbours shrink the further they sit from the centre.
 */
@SuppressWarnings("deprecation")
public class MarketCoverFlow extends Gallery {

	/** How much an item one item-width or more away from the centre shrinks. */
	private static final float MAX_SHRINK = 0.25f;

	public MarketCoverFlow(Context context) {
		super(context);
		init();
	}

	public MarketCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarketCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childWidth = child.getWidth();
		// Before layout a child has no width; returning false leaves it untransformed and avoids
		// dividing by zero.
		if (childWidth == 0) {
			return false;
		}
		int centre = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int childCentre = child.getLeft() + childWidth / 2;
		// For example, width 600 with no padding puts the centre at 300. A 200-wide child centred
		// at 400 gets offset 0.5 and scale 0.875, and one centred at 500 or beyond gets 0.75.
		float offset = Math.min(1f, Math.abs(childCentre - centre) / (float) childWidth);
		float scale = 1f - MAX_SHRINK * offset;

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		matrix.setScale(scale, scale, childWidth / 2f, child.getHeight() / 2f);
		return true;
	}
}
