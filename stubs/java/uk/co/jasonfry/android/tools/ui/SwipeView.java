package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Stand-in for the SwipeView library's pager (not served): pages added with addView sit side by
 * side, each as wide as the view; a drag further than the swipe threshold turns the page.
 */
public class SwipeView extends HorizontalScrollView {
	private final LinearLayout pages;
	private PageControl pageControl;
	private int currentPage;
	private int swipeThreshold = 100;
	private float downX;

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		pages = new LinearLayout(context);
		super.addView(pages);
	}

	@Override
	public void addView(View page) {
		pages.addView(page, new LinearLayout.LayoutParams(getPageWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
		if (pageControl != null)
			pageControl.setPageCount(pages.getChildCount());
	}

	private int getPageWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	public void setSwipeThreshold(int threshold) {
		swipeThreshold = threshold;
	}

	public void setPageControl(PageControl control) {
		pageControl = control;
		control.setPageCount(pages.getChildCount());
		control.setCurrentPage(currentPage);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void scrollToPage(int page) {
		currentPage = Math.max(0, Math.min(page, pages.getChildCount() - 1));
		scrollTo(currentPage * getPageWidth(), 0);
		if (pageControl != null)
			pageControl.setCurrentPage(currentPage);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			downX = ev.getX();
		if (ev.getAction() != MotionEvent.ACTION_UP)
			return super.onTouchEvent(ev);
		float dx = downX - ev.getX();
		scrollToPage(Math.abs(dx) > swipeThreshold ? currentPage + (int) Math.signum(dx) : currentPage);
		return true;
	}
}
