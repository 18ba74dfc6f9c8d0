/*
 * A small replacement written for this project, standing in for the view-badger library
 * (com.readystatesoftware.viewbadger), which no registry serves. Only the members the app calls
 * are here: a TextView shown over a corner of its target once show() is called.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	/** Positions are the gravity of the badge inside the frame that holds the target. */
	public static final int POSITION_BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;
	private static final int DEFAULT_POSITION = Gravity.TOP | Gravity.RIGHT;

	/**
	 * Wraps the target in a FrameLayout that takes the target's place (same index and layout
	 * params) in its parent; the badge sits in that frame over the target, hidden until show().
	 */
	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		int pad = Math.round(5 * density);
		setPadding(pad, 0, pad, 0);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(8 * density);
		setBackground(background);
		setVisibility(GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		parent.addView(frame, index, params);
		frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, DEFAULT_POSITION));
	}

	public void setBadgePosition(int position) {
		((FrameLayout.LayoutParams) getLayoutParams()).gravity = position;
		requestLayout();
	}

	public void show() {
		setVisibility(VISIBLE);
	}
}
