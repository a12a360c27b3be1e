/*
 * Lays children side by side, child i in the screen starting at i times this layout's width, and
 * pages between them by setting scrollX. onInterceptTouchEvent claims a gesture only once one
 * finger has moved horizontally past the touch slop, or a snap is still running; onTouchEvent then
 * follows the finger within the first and last page and, on release, snapToScreen picks a page
 * from the fling velocity or the nearest page. The Scroller animates the snap through
 * computeScroll, and curScreen holds the page the layout rests on, which onLayout restores after a
 * relayout.
 */
package com.drarolia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages its children horizontally, one child per screen the width of this layout (a smaller
 * child is centred in its screen). A drag moves the pages; on release they snap to the nearest
 * screen, or to the next/previous one after a fling, and the OnScrollToScreenListener is told
 * which screen they landed on.
 */
public class ScrollLayout extends ViewGroup {

	/**
	 * In px per second, as computeCurrentVelocity(1000) gives it; a faster release moves one page.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Page the layout rests on or is snapping to; each place that sets it clamps it to the child
	 * range.
	 */
	private int curScreen = 0;
	private int touchSlop;
	private float lastMotionX;
	private float lastMotionY;
	/**
	 * Shared by interception and touch handling; also keeps onLayout from pulling scroll back
	 * mid-drag.
	 */
	private boolean dragging = false;
	private OnScrollToScreenListener onScrollToScreen;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScrollToScreen(OnScrollToScreenListener onScrollToScreen) {
		this.onScrollToScreen = onScrollToScreen;
	}

	/** Jumps without animation to the given screen (clamped to the pages there are). */
	public void setDefaultScreen(int screen) {
		// Stops a running snap so it does not carry on past the jump.
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		// With 3 children, 5 becomes 2; with none, min gives -1 and max lifts it to 0.
		curScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		// Before the first layout getWidth is 0, so this scrolls to 0; onLayout later scrolls to
		// curScreen times the page width.
		scrollTo(curScreen * getWidth(), 0);
		invalidate();
	}

	/** A page added without layout params is as wide as its screen. */
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// measureChild turns this exact width, less horizontal padding, into an exact width for
		// MATCH_PARENT pages and an upper bound for WRAP_CONTENT ones, so pages can be narrower
		// and get centred.
		int pageSpec = widthMode == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
				: MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				measureChild(child, pageSpec, heightMeasureSpec);
				maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
				maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
			}
		}
		// With no width limit the layout is as wide as its widest page.
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			width = maxWidth;
		}
		// Height is the tallest page plus vertical padding, fitted to the parent's spec by
		// resolveSize.
		setMeasuredDimension(width, resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pageWidth = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Page width 480, a 400-wide child at i=1: left = 480 + (480 - 400) / 2 = 520.
				int left = i * pageWidth + (pageWidth - child.getMeasuredWidth()) / 2;
				int top = getPaddingTop();
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
		}
		// Only when idle does layout realign scroll to curScreen, so a width change keeps the same
		// page.
		if (scroller.isFinished() && !dragging) {
			curScreen = Math.max(0, Math.min(curScreen, getChildCount() - 1));
			scrollTo(curScreen * pageWidth, 0);
		}
	}

	@Override
	public void computeScroll() {
		// True while a snap runs; each frame scrolls and requests another draw until it ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			lastMotionY = ev.getY();
			// A touch during a running snap is claimed at once so the finger catches the moving
			// pages.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// A second finger belongs to the child (e.g. a pinch on an image).
			if (!dragging && ev.getPointerCount() == 1) {
				float dx = Math.abs(ev.getX() - lastMotionX);
				float dy = Math.abs(ev.getY() - lastMotionY);
				if (dx > touchSlop && dx > dy) {
					dragging = true;
					// Resetting the start here keeps the first move in onTouchEvent from jumping
					// by the slop.
					lastMotionX = ev.getX();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		default:
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent instead of the child.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// One tracker per gesture, recycled on UP or CANCEL.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			dragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta and scrolls toward later pages; with 3
			// pages 480 wide, scrollX stays within 0 to 960.
			int deltaX = (int) (lastMotionX - x);
			lastMotionX = x;
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// Positive velocity is a finger moving right, so it goes back a page.
			if (velocityX > SNAP_VELOCITY && curScreen > 0) {
				snapToScreen(curScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
				snapToScreen(curScreen + 1);
			} else {
				snapToDestination();
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void snapToDestination() {
		int width = getWidth();
		// Rounds to the nearest page: scrollX 700 with width 480 gives (700 + 240) / 480 = 1; 730
		// gives 2.
		snapToScreen(width > 0 ? (getScrollX() + width / 2) / width : curScreen);
	}

	private void snapToScreen(int whichScreen) {
		if (getChildCount() == 0) {
			return;
		}
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// Duration is twice the distance in ms, so 480px takes 960ms; at delta 0 nothing animates
		// but curScreen and the listener are still updated.
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		}
		curScreen = whichScreen;
		invalidate();
		// Called on every snap, even when the page does not change.
		if (onScrollToScreen != null) {
			onScrollToScreen.doAction(whichScreen);
		}
	}

	public interface OnScrollToScreenListener {
		public void doAction(int whichScreen);
	}
}
