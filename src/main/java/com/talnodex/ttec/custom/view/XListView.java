package com.talnodex.ttec.custom.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header and a pull-up (or tap) load-more footer.
 * The refresh header is always list position 0, also while refresh is disabled, so item
 * positions of the adapter start at 1 (plus any header views added by the caller).
 * The footer shows only while load-more is enabled and the footer is not hidden.
 */
public class XListView extends ListView {

	/** Pull distance is divided by this, so the header follows the finger slower. */
	private static final float DRAG_RATE = 1.8f;
	private static final int SCROLL_DURATION = 300;
	/** Pull-up distance in dp that starts a load on release. */
	private static final int LOAD_MORE_DISTANCE = 50;
	private static final int HEADER_HEIGHT = 60;

	private float lastY = -1;
	private ValueAnimator animator;
	private ValueAnimator footerAnimator;
	private IXListViewListener listener;
	private final float density;

	private final LinearLayout headerContent;
	private final ProgressBar headerProgress;
	private final TextView headerHint;
	private final TextView headerTime;
	private final int headerContentHeight;
	private boolean enablePullRefresh = true;
	private boolean refreshing;

	private final LinearLayout footerContent;
	private final ProgressBar footerProgress;
	private final TextView footerHint;
	private boolean enablePullLoad;
	private boolean footerHidden;
	private boolean loading;
	/** Whether the current touch pulls the header or the footer, so its release is no tap. */
	private boolean pulling;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		headerContentHeight = dp(HEADER_HEIGHT);

		// Header: a wrapper whose inner part has the pulled height; the text sits at its bottom.
		LinearLayout header = new LinearLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		header.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		LinearLayout headerRow = new LinearLayout(context);
		headerRow.setGravity(Gravity.CENTER);
		headerContent.addView(headerRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerContentHeight));
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.INVISIBLE);
		headerRow.addView(headerProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(dp(10), 0, 0, 0);
		headerRow.addView(texts);
		headerHint = new TextView(context);
		headerTime = new TextView(context);
		headerTime.setTextSize(12);
		texts.addView(headerHint);
		texts.addView(headerTime);
		setHeaderState(false);
		addHeaderView(header, null, false);

		// Footer: the inner part carries the pull-up distance as its bottom padding.
		LinearLayout footer = new LinearLayout(context);
		footerContent = new LinearLayout(context);
		footerContent.setGravity(Gravity.CENTER);
		footerContent.setMinimumHeight(dp(48));
		footer.addView(footerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerContent.addView(footerProgress);
		footerHint = new TextView(context);
		footerHint.setPadding(dp(10), 0, 0, 0);
		footerContent.addView(footerHint);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setFooterState(false);
		updateFooterVisibility();
		addFooterView(footer, null, false);
	}

	private int dp(int value) {
		return (int) (value * density + 0.5f);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		if (!enable) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enable) {
			loading = false;
			setFooterState(false);
		}
		updateFooterVisibility();
	}

	/** Hides the footer without touching the load-more flag. */
	public void hideFooderView() {
		footerHidden = true;
		updateFooterVisibility();
	}

	public void showFooderView() {
		footerHidden = false;
		updateFooterVisibility();
	}

	public void setRefreshTime(String time) {
		headerTime.setText("最近更新：" + time);
	}

	/** Ends the refreshing state; does nothing when no refresh is running. */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderState(false);
			resetHeaderHeight();
		}
	}

	/** Ends the loading state; does nothing when no load is running. */
	public void stopLoadMore() {
		if (loading) {
			loading = false;
			setFooterState(false);
		}
	}

	private boolean canLoad() {
		return enablePullLoad && !footerHidden;
	}

	private void updateFooterVisibility() {
		footerContent.setVisibility(canLoad() ? View.VISIBLE : View.GONE);
	}

	private void setHeaderState(boolean ready) {
		headerProgress.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		headerHint.setText(refreshing ? "正在加载..." : ready ? "松开刷新数据" : "下拉刷新");
	}

	private void setFooterState(boolean ready) {
		footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		footerHint.setText(loading ? "正在加载..." : ready ? "松开载入更多" : "查看更多");
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private int getFooterPull() {
		return footerContent.getPaddingBottom();
	}

	private void setFooterPull(int pull) {
		footerContent.setPadding(0, 0, 0, Math.max(0, pull));
	}

	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		// While refreshing the header stays open at its own height.
		int target = refreshing ? Math.min(height, headerContentHeight) : 0;
		if (height != target) {
			animateBack(true, height, target);
		}
	}

	private void resetFooterPull() {
		if (getFooterPull() > 0) {
			animateBack(false, getFooterPull(), 0);
		}
	}

	/** Moves the header height or the footer pull back, over a short time. */
	private void animateBack(final boolean header, int from, int to) {
		ValueAnimator previous = header ? animator : footerAnimator;
		if (previous != null) {
			previous.cancel();
		}
		ValueAnimator next = ValueAnimator.ofInt(from, to).setDuration(SCROLL_DURATION);
		if (header) {
			animator = next;
		} else {
			footerAnimator = next;
		}
		next.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				if (header) {
					setHeaderHeight(value);
				} else {
					setFooterPull(value);
				}
			}
		});
		next.start();
	}

	private void startRefresh() {
		refreshing = true;
		setHeaderState(false);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!canLoad() || loading) {
			return;
		}
		loading = true;
		setFooterState(false);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulling = false;
			if (animator != null) {
				animator.cancel();
			}
			if (footerAnimator != null) {
				footerAnimator.cancel();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (enablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				pulling = true;
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / DRAG_RATE));
				if (!refreshing) {
					setHeaderState(getHeaderHeight() > headerContentHeight);
				}
				setSelection(0);
				return true;
			} else if (canLoad() && !loading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterPull() > 0 || deltaY < 0)) {
				pulling = true;
				setFooterPull(getFooterPull() - (int) (deltaY / DRAG_RATE));
				setFooterState(getFooterPull() > dp(LOAD_MORE_DISTANCE));
			}
			break;
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				if (enablePullRefresh && !refreshing && getHeaderHeight() > headerContentHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (getFooterPull() > 0) {
				if (getFooterPull() > dp(LOAD_MORE_DISTANCE)) {
					startLoadMore();
				} else {
					setFooterState(false);
				}
				resetFooterPull();
			}
			if (pulling) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Receives the pull-down and load-more actions.
	 */
	public static interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
