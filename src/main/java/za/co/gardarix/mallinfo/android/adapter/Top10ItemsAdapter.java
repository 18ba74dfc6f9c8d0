/*
 * Two-line rows for Top 10 entries: a numbered product name, then the name of that product's
 * store.
 */
package za.co.gardarix.mallinfo.android.adapter;

import android.content.Context;

import java.util.ArrayList;

import model.Top10ItemModel;

/**
 * Top 10 rows: the product numbered from 1, then its store.
 */
public class Top10ItemsAdapter extends TwoLineAdapter<Top10ItemModel> {

	public Top10ItemsAdapter(Context context, ArrayList<Top10ItemModel> items) {
		super(context, items);
	}

	@Override
	protected String line1(Top10ItemModel item, int position) {
		// position counts from zero, so the first row reads "1. " followed by the product name.
		return (position + 1) + ". " + item.getProduct().getName();
	}

	@Override
	protected String line2(Top10ItemModel item) {
		return item.getProduct().getStore().getName();
	}
}
