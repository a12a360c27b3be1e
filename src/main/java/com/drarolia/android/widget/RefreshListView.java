/*
 * Adds pull-to-refresh and load-more to a ListView. init inflates a header hidden by a negative
 * top padding equal to its measured height, and puts the footer in a LinearLayout wrapper so the
 * footer alone can go GONE while the wrapper stays added. onTouchEvent follows a downward drag
 * that starts at the first position, turns a third of the finger's travel into header padding and
 * moves setState through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. onScroll and
 * the footer click both go through getMore, which gettingMore holds to one call until
 * onGetMoreComplete; syncFooter matches the footer and its spinner to isGetMoreable and
 * gettingMore on each layout pass.
 */
package com.drarolia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.android.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer.
 * Dragging the first row down past the header's height and letting go calls
 * OnRefreshListener.onRefresh; the header then shows its spinner until onRefreshComplete.
 * While isGetMoreable is true the footer is shown, and reaching the last row (or clicking the
 * footer) calls OnGetMoreListener.getMoreList once, until onGetMoreComplete.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Header states; setState turns each one into arrow, spinner, tip text and header padding.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// finger distance : header distance
	private static final int RATIO = 3;

	/** True while there are more rows to load; the callers set it after each page. */
	public boolean isGetMoreable = false;

	/**
	 * Either listener may stay null; both call sites check before calling.
	 */
	private OnRefreshListener refreshListener;
	private OnGetMoreListener getMoreListener;

	private View headView;
	private View arrowView;
	private View headProgress;
	private TextView tipsView;
	/**
	 * Natural height of the header; a top padding of minus this height hides it entirely.
	 */
	private int headHeight;
	/**
	 * Pull, after dividing by RATIO, needed to arm a refresh: at least 50dp. At density 2 with a
	 * 80px header this is max(80, 100) = 100.
	 */
	private int refreshDistance;
	private int state = DONE;
	/**
	 * True once a drag is being measured from startY with the first position visible.
	 */
	private boolean tracking = false;
	private float startY;

	private LinearLayout footerWrapper;
	private View footerView;
	private View footerProgress;
	/**
	 * Set while a load-more is running so neither scrolling nor clicking asks again.
	 */
	private boolean gettingMore = false;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.header_refresh_listview, this, false);
		arrowView = headView.findViewById(R.id.head_arrowImageView);
		headProgress = headView.findViewById(R.id.head_progressBar);
		tipsView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		// Measuring with UNSPECIFIED gives the header's natural height before it is attached,
		// which the padding below needs.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		refreshDistance = Math.max(headHeight, (int) (50 * getResources().getDisplayMetrics().density));
		headView.setPadding(headView.getPaddingLeft(), -headHeight, headView.getPaddingRight(), headView.getPaddingBottom());
		// Added as a non-selectable header, so the list does not treat it as a clickable row.
		addHeaderView(headView, null, false);

		// The wrapper stays as the list's footer; only footerView inside it is shown or hidden.
		footerWrapper = new LinearLayout(context);
		footerView = inflater.inflate(R.layout.footer_more, footerWrapper, false);
		footerProgress = footerView.findViewById(R.id.footer_more_progressBar);
		footerWrapper.addView(footerView);
		footerView.setVisibility(View.GONE);
		// A footer click asks for more with the same guard as reaching the last row.
		footerWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMore();
			}
		});
		addFooterView(footerWrapper, null, false);

		// Sets the initial tip, arrow and hidden padding.
		setState(DONE);
		super.setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnGetMoreListener(OnGetMoreListener getMoreListener) {
		this.getMoreListener = getMoreListener;
	}

	/** Shows the header in its refreshing state; it does not call the refresh listener. */
	public void startRefresh() {
		// REFRESHING sets the header padding to 0 so it shows at full height, and setSelection(0)
		// scrolls it into view.
		setState(REFRESHING);
		setSelection(0);
	}

	/** Hides the header; the next pull can refresh again. */
	public void onRefreshComplete() {
		setState(DONE);
	}

	/** Ends a load-more; the next time the last row shows, getMoreList is called again. */
	public void onGetMoreComplete() {
		// Clears the flag first so syncFooter hides the spinner; whether the footer stays depends
		// on isGetMoreable as the caller left it.
		gettingMore = false;
		syncFooter();
	}

	private void getMore() {
		// Does nothing when no more pages are expected or a load is already running.
		if (!isGetMoreable || gettingMore) {
			return;
		}
		// The flag is set before calling the listener, so scroll events fired meanwhile return
		// early.
		gettingMore = true;
		syncFooter();
		if (getMoreListener != null) {
			getMoreListener.getMoreList();
		}
	}

	private void syncFooter() {
		int visibility = isGetMoreable ? View.VISIBLE : View.GONE;
		// Visibility is written only when it changes, since this runs on every layoutChildren.
		if (footerView.getVisibility() != visibility) {
			footerView.setVisibility(visibility);
		}
		// findViewById gives null when the footer layout lacks this id; the spinner step is then
		// skipped.
		if (footerProgress != null) {
			int progress = gettingMore ? View.VISIBLE : View.GONE;
			if (footerProgress.getVisibility() != progress) {
				footerProgress.setVisibility(progress);
			}
		}
	}

	@Override
	protected void layoutChildren() {
		// isGetMoreable is a plain field, so the footer follows it whenever the list lays out.
		syncFooter();
		super.layoutChildren();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Header and footer each count in totalItemCount, so an empty adapter gives 2 and rows 0,
		// and never loads more. With 20 data rows the total is 22; first 12 plus 10 visible
		// reaches 22 and calls getMore.
		int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		if (rows > 0 && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			getMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The action is not masked, so pointer-down and pointer-up of extra fingers fall to
		// default.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// When the list is scrolled down at touch-down, tracking starts on the first move that
			// finds position 0, with startY reset there so the pull is measured from that point.
			tracking = getFirstVisiblePosition() == 0;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!tracking && getFirstVisiblePosition() == 0) {
				tracking = true;
				startY = ev.getY();
			}
			if (tracking && state != REFRESHING) {
				// A 300px finger move gives pulled 100; with refreshDistance 100 that arms
				// RELEASE_TO_REFRESH and sets padding 100 minus an 80px header, 20, so the header
				// shows with 20px to spare.
				int pulled = (int) ((ev.getY() - startY) / RATIO);
				if (pulled > 0) {
					setState(pulled >= refreshDistance ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(headView.getPaddingLeft(), pulled - headHeight,
							headView.getPaddingRight(), headView.getPaddingBottom());
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A refresh starts only on a real UP while armed; CANCEL in that state falls to DONE.
			// An ongoing refresh is left alone until onRefreshComplete.
			if (state == RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
				setState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state != REFRESHING) {
				setState(DONE);
			}
			tracking = false;
			break;
		default:
			break;
		}
		// The event still reaches ListView so the list scrolls normally.
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		int oldState = state;
		state = newState;
		switch (newState) {
		case PULL_TO_REFRESH:
		case RELEASE_TO_REFRESH:
			show(headProgress, false);
			show(arrowView, true);
			setTips(newState == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
			// Animates only when crossing the threshold: PULL to RELEASE turns 0 to -180 degrees,
			// the reverse turns back; DONE to PULL and repeated same-state moves start nothing.
			// setFillAfter keeps the arrow at its end angle.
			if (arrowView != null && oldState != newState
					&& (newState == RELEASE_TO_REFRESH || oldState == RELEASE_TO_REFRESH)) {
				// The arrow turns up past the threshold and back down below it.
				boolean up = newState == RELEASE_TO_REFRESH;
				RotateAnimation turn = new RotateAnimation(up ? 0 : -180, up ? -180 : 0,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				turn.setDuration(200);
				turn.setFillAfter(true);
				arrowView.startAnimation(turn);
			}
			break;
		case REFRESHING:
			// clearAnimation drops the kept rotation so the arrow is upright the next time it
			// shows.
			if (arrowView != null) {
				arrowView.clearAnimation();
			}
			show(arrowView, false);
			show(headProgress, true);
			setTips("正在刷新...");
			headView.setPadding(headView.getPaddingLeft(), 0, headView.getPaddingRight(), headView.getPaddingBottom());
			break;
		default:
			if (arrowView != null) {
				arrowView.clearAnimation();
			}
			show(headProgress, false);
			show(arrowView, true);
			setTips("下拉刷新");
			headView.setPadding(headView.getPaddingLeft(), -headHeight, headView.getPaddingRight(), headView.getPaddingBottom());
			break;
		}
	}

	private void setTips(String tips) {
		if (tipsView != null) {
			tipsView.setText(tips);
		}
	}

	/**
	 * Tolerates views missing from the header layout.
	 */
	private static void show(View v, boolean visible) {
		if (v != null) {
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnGetMoreListener {
		public void getMoreList();
	}
}
