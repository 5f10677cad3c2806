/*
 * Keeps one ImageView dot per page and repaints them all, the current one active, whenever the
 * page, the count or either drawable changes.
 */
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Stand-in for the SwipeView library's page dots (not served): one dot a page, the current one
 * with the active drawable, the others with the inactive one.
 */
public class PageControl extends LinearLayout {
	private Drawable activeDrawable = dot(Color.WHITE);
	private Drawable inactiveDrawable = dot(Color.DKGRAY);
	private int currentPage;

	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static Drawable dot(int color) {
		ShapeDrawable d = new ShapeDrawable(new OvalShape());
		d.getPaint().setColor(color);
		d.setIntrinsicWidth(12);
		d.setIntrinsicHeight(12);
		return d;
	}

	public void setPageCount(int pageCount) {
		removeAllViews();
		for (int i = 0; i < pageCount; i++)
			addView(new ImageView(getContext()));
		setCurrentPage(currentPage);
	}

	public void setCurrentPage(int page) {
		currentPage = page;
		for (int i = 0; i < getChildCount(); i++)
			((ImageView) getChildAt(i)).setImageDrawable(i == page ? activeDrawable : inactiveDrawable);
	}

	public Drawable getActiveDrawable() {
		return activeDrawable;
	}

	public void setActiveDrawable(Drawable d) {
		activeDrawable = d;
		setCurrentPage(currentPage);
	}

	public Drawable getInactiveDrawable() {
		return inactiveDrawable;
	}

	public void setInactiveDrawable(Drawable d) {
		inactiveDrawable = d;
		setCurrentPage(currentPage);
	}
}
