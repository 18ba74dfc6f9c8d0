package za.co.gardarix.mallinfo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.gardarix.mallinfo.android.R;

/**
 * Base of the list adapters whose rows are two lines of text; each subclass says what the lines
 * show. The adapter works on the caller's own list, and row ids are positions (ArrayAdapter's
 * getItemId), which the callers use as indexes into that list.
 */
public abstract class TwoLineAdapter<T> extends ArrayAdapter<T> {

	public TwoLineAdapter(Context context, ArrayList<T> items) {
		super(context, R.layout.row_twoline, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(
				R.layout.row_twoline, parent, false);
		T item = getItem(position);
		((TextView) view.findViewById(R.id.line1)).setText(line1(item, position));
		((TextView) view.findViewById(R.id.line2)).setText(line2(item));
		return view;
	}

	protected abstract String line1(T item, int position);

	protected abstract String line2(T item);
}
