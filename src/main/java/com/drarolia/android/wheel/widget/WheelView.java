/*
 * Draws a window of adapter rows around the current index and turns vertical drags and flings into
 * changes of that index. The rows live in an off-screen LinearLayout; onMeasure and onDraw rebuild
 * it through buildItems, and onDraw paints it by shifting the canvas by scrollingOffset. Touch
 * moves feed doScroll directly. On release, a fling or a settle starts the Scroller, and
 * computeScroll, run on each redraw, feeds the Scroller's progress back into doScroll. A finished
 * fling starts settle, and a finished settle calls finishScrolling.
 */
package com.drarolia.android.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.drarolia.android.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A vertical value picker: the adapter's rows are drawn stacked with the current item in the
 * middle between two lines. Dragging moves the rows; a fling keeps them moving, and when they stop
 * they settle on the nearest row. Every change of the current item, by touch or by
 * setCurrentItem, is reported to the OnWheelChangedListeners; the OnWheelScrollListeners hear when
 * a touch scroll starts and when it has settled.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/**
	 * Milliseconds the Scroller takes to glide onto the nearest row.
	 */
	private static final int SETTLE_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;

	/**
	 * Both listener lists are copied before each notification, so a callback may add or remove
	 * listeners.
	 */
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	// Rows firstItem..firstItem+n-1 laid out one under another; indices outside the adapter are
	// empty rows.
	private LinearLayout itemsLayout;
	/**
	 * Adapter index of the top row in itemsLayout. onDraw uses currentItem - firstItem to find
	 * where the current row sits.
	 */
	private int firstItem;
	/**
	 * Set when the adapter, its data or the visible count changes. It forces buildItems to refill
	 * the rows even when firstItem is unchanged.
	 */
	private boolean itemsInvalid = true;
	private final List<View> recycledViews = new ArrayList<View>();
	/**
	 * Cached height of the first row. A value of 0 means unknown, and getItemHeight then reads it
	 * again.
	 */
	private int itemHeight = 0;

	// Pixels the rows are moved down from the rest position of currentItem (|offset| < itemHeight).
	private int scrollingOffset = 0;
	private boolean scrolling = false;
	/**
	 * True while a finger is down. computeScroll does nothing then, so the Scroller never fights
	 * the finger.
	 */
	private boolean touching = false;
	/**
	 * Tells computeScroll what the running Scroller is doing. A settle finishes when done, while a
	 * fling settles when done.
	 */
	private boolean settling = false;
	private float lastTouchY;
	private float downY;
	/**
	 * Scroller position already applied. computeScroll passes only the change, and each run starts
	 * at 0.
	 */
	private int lastScrollerY;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private Paint linePaint;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateItems();
		}

		@Override
		public void onInvalidated() {
			invalidateItems();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		linePaint = new Paint();
		linePaint.setColor(0xFF999999);
		linePaint.setStrokeWidth(2);
	}

	public void setVisibleItems(int count) {
		// At least one row is kept, so getItemHeight never divides by zero. For example, a count
		// of 0 becomes 1.
		visibleItems = Math.max(1, count);
		invalidateItems();
	}

	/** A null adapter leaves the wheel empty. The current index is kept. */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// The old row views came from the previous adapter, so they are dropped rather than
		// recycled.
		itemsLayout.removeAllViews();
		recycledViews.clear();
		invalidateItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to index (clamped to the adapter's rows) at once and tells the changing listeners when
	 * it differs from the current item. Does nothing while there are no rows.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// The index is clamped to the rows. For example, with 5 rows, 9 becomes 4 and -2 becomes
		// 0.
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			scrollingOffset = 0;
			changeCurrentItem(index);
			invalidate();
		}
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemsCount() {
		return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
	}

	private void invalidateItems() {
		itemsInvalid = true;
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	/** Makes itemsLayout hold the rows around currentItem, reusing row views where it can. */
	private void buildItems() {
		// One extra row on each side keeps a row ready as it scrolls in. For example, 5 visible
		// gives half 3, so there are 7 rows starting at currentItem-3.
		int half = visibleItems / 2 + 1;
		int first = currentItem - half;
		int rows = 2 * half + 1;
		if (!itemsInvalid && first == firstItem && itemsLayout.getChildCount() == rows) {
			return;
		}
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			recycledViews.add(itemsLayout.getChildAt(i));
		}
		itemsLayout.removeAllViews();
		if (viewAdapter != null) {
			int count = viewAdapter.getItemsCount();
			for (int index = first; index < first + rows; index++) {
				View convert = recycledViews.isEmpty() ? null : recycledViews.remove(0);
				View row = index >= 0 && index < count ? viewAdapter.getItem(index, convert, itemsLayout)
						: viewAdapter.getEmptyItem(convert, itemsLayout);
				// A blank View stands in for null, so every window has the same row count and the
				// offsets stay right.
				if (row == null) {
					row = new View(getContext());
				}
				itemsLayout.addView(row);
			}
		}
		firstItem = first;
		itemsInvalid = false;
		layoutItems(getWidth());
	}

	private void layoutItems(int width) {
		int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		// Before this view has a width, rows are measured unconstrained so onMeasure can learn the
		// widest row.
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
	}

	private int getItemHeight() {
		if (itemHeight == 0 && itemsLayout.getChildCount() > 0) {
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
		}
		if (itemHeight == 0) {
			// With no measured rows, the view's height is split evenly, never below 1 px. For
			// example, 250 px and 5 rows give 50.
			return Math.max(1, getHeight() / visibleItems);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		buildItems();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		} else {
			layoutItems(0);
			width = Math.max(itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
			}
		}
		layoutItems(width);
		// The cached height is forgotten so it is read again from rows measured at the final
		// width.
		itemHeight = 0;
		// The height is visibleItems rows plus vertical padding. For example, 5 rows of 40 px with
		// 10 px padding on each side give 220, which is then fitted to the parent's spec.
		int height = resolveSize(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// itemsLayout is never added as a child of this view, so it is laid out here by hand.
		layoutItems(right - left);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		buildItems();
		int h = getItemHeight();
		int center = getHeight() / 2;
		// The current row's top is placed half a row above the middle, then the drag offset is
		// added. For example, with height 200, rows of 40 and the current row 3 below firstItem:
		// top = 100 - 20 - 120 + 0 = -40.
		int top = center - h / 2 - (currentItem - firstItem) * h + scrollingOffset;
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		itemsLayout.draw(canvas);
		canvas.restore();
		canvas.drawLine(0, center - h / 2, getWidth(), center - h / 2, linePaint);
		canvas.drawLine(0, center + h / 2, getWidth(), center + h / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			scroller.forceFinished(true);
			touching = true;
			downY = event.getY();
			lastTouchY = downY;
			break;
		case MotionEvent.ACTION_MOVE:
			// Scrolling starts only once the finger has moved more than touchSlop from where it
			// went down, so a tap does not move the rows.
			if (!scrolling && Math.abs(event.getY() - downY) > touchSlop) {
				startScrolling();
			}
			if (scrolling) {
				doScroll((int) (event.getY() - lastTouchY));
				lastTouchY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			if (scrolling) {
				velocityTracker.computeCurrentVelocity(1000);
				int velocityY = (int) velocityTracker.getYVelocity();
				lastScrollerY = 0;
				settling = false;
				if (Math.abs(velocityY) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
					// Bounds of half of Integer.MAX_VALUE either way leave the fling unbounded
					// here. doScroll stops it at the first or last row.
					scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
					invalidate();
				} else {
					settle();
				}
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		default:
			break;
		}
		return true;
	}

	private void startScrolling() {
		scrolling = true;
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingStarted(this);
		}
	}

	/** Moves the rows by delta pixels, changing the current item each time a full row passes. */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0 || delta == 0) {
			return;
		}
		int h = getItemHeight();
		scrollingOffset += delta;
		// Integer division counts the whole rows passed, and a positive offset moves the index
		// back. For example, with rows of 40, offset 10 and delta 75: the offset becomes 85, shift
		// is 2, the target is current-2, and 5 px of offset is left.
		int shift = scrollingOffset / h;
		int target = currentItem - shift;
		boolean atEnd = false;
		if (target < 0) {
			shift = currentItem;
			target = 0;
			atEnd = true;
		} else if (target >= count) {
			shift = currentItem - (count - 1);
			target = count - 1;
			atEnd = true;
		}
		scrollingOffset -= shift * h;
		// The first row cannot be pulled below the middle, nor the last row above it.
		if ((target == 0 && scrollingOffset > 0) || (target == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
			atEnd = true;
		}
		if (atEnd && !settling) {
			// Hitting an end stops a running fling, but a settle is left to finish its glide.
			scroller.forceFinished(true);
		}
		if (target != currentItem) {
			changeCurrentItem(target);
		}
		invalidate();
	}

	/** Scrolls the rows onto the nearest row, or finishes at once when already there. */
	private void settle() {
		settling = true;
		lastScrollerY = 0;
		int h = getItemHeight();
		// By default the rows glide back by the offset. Past half a row, they glide on to the
		// neighbour, which doScroll then makes current. For example, with rows of 40 and offset
		// 25, the distance is 15; the offset reaches 40, the index moves back one, and the offset
		// returns to 0.
		int distance = -scrollingOffset;
		if (scrollingOffset > h / 2 && currentItem > 0) {
			distance = h - scrollingOffset;
		} else if (scrollingOffset < -h / 2 && currentItem < getItemsCount() - 1) {
			distance = -h - scrollingOffset;
		}
		if (distance == 0) {
			finishScrolling();
		} else {
			scroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
			invalidate();
		}
	}

	private void finishScrolling() {
		settling = false;
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Runs the Scroller only between a release and the end of settling.
		if (!scrolling || touching) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollerY);
			lastScrollerY = y;
			invalidate();
		} else if (!settling) {
			settle();
		} else {
			finishScrolling();
		}
	}
}
