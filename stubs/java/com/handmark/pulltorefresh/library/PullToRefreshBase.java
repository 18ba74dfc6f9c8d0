/*
 * A small replacement written for this project, standing in for the pull-to-refresh library
 * (com.handmark.pulltorefresh.library), which can't be had in the form the code calls (a
 * no-argument OnRefreshListener.onRefresh()). Only the members the app calls are here.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the refreshable view and a header showing the refresh state and the last-updated label.
 * Pulling down past PULL_THRESHOLD_DP while the view is at its top, then letting go, calls
 * onRefresh once; onRefreshComplete ends the refreshing state.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	static final int PULL_THRESHOLD_DP = 50;
	static final String PULL_LABEL = "Pull to refresh...";
	static final String RELEASE_LABEL = "Release to refresh...";
	static final String REFRESHING_LABEL = "Loading...";

	private final T refreshableView;
	private final TextView stateText;
	private final TextView lastUpdatedText;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private boolean pulling;
	private boolean released;
	private boolean dispatching;
	private float startY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		LinearLayout header = new LinearLayout(context);
		header.setOrientation(VERTICAL);
		header.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = dp(8);
		header.setPadding(pad, pad, pad, pad);
		stateText = new TextView(context);
		stateText.setText(PULL_LABEL);
		header.addView(stateText);
		lastUpdatedText = new TextView(context);
		lastUpdatedText.setVisibility(GONE);
		header.addView(lastUpdatedText);

		refreshableView = createRefreshableView(context, attrs);
		addHeader(refreshableView, header);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Touches sent straight to the refreshable view are watched too; touches that come
		// through dispatchTouchEvent below are watched there only once.
		refreshableView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!dispatching) {
					watchPull(event);
				}
				return false;
			}
		});
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Puts the header into the refreshable view. */
	protected abstract void addHeader(T view, View header);

	/** True when the refreshable view shows its top, so a downward drag is a pull. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		stateText.setText(PULL_LABEL);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedText.setText(label);
		lastUpdatedText.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		watchPull(event);
		dispatching = true;
		try {
			return super.dispatchTouchEvent(event);
		} finally {
			dispatching = false;
		}
	}

	private void watchPull(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pulling = isReadyForPull();
			released = false;
			startY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && isReadyForPull()) {
				pulling = true;
				startY = event.getY();
			}
			if (pulling && !refreshing) {
				released = event.getY() - startY > dp(PULL_THRESHOLD_DP);
				stateText.setText(released ? RELEASE_LABEL : PULL_LABEL);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pulling && released && !refreshing) {
				refreshing = true;
				stateText.setText(REFRESHING_LABEL);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			pulling = false;
			released = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			released = false;
			if (!refreshing) {
				stateText.setText(PULL_LABEL);
			}
			break;
		}
	}

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}
}
