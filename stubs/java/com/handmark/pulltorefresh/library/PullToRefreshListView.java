/*
 * A small replacement written for this project, standing in for the pull-to-refresh library
 * (com.handmark.pulltorefresh.library), which can't be had in the form the code calls. A view
 * for layouts wrapping the ListView given by getRefreshableView(); the list's one header row
 * (list position 0) shows the refresh state and the last-updated label.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected void addHeader(ListView view, View header) {
		view.addHeaderView(header, null, false);
	}

	@Override
	protected boolean isReadyForPull() {
		ListView list = getRefreshableView();
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}
}
