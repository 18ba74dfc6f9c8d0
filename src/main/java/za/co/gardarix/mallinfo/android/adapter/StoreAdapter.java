/*
 * Shows a list of stores in which rows whose id is SECTION, in any case, appear as header rows and
 * all other rows show a name and a location. The constructor indexes the list by first letter into
 * a sorted letter array and a map from each letter to its first position. StoreFilter writes its
 * results back into the stores field, so the count, the items and the views then follow the
 * filtered list.
 */
package za.co.gardarix.mallinfo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import model.StoreModel;

import za.co.gardarix.mallinfo.android.R;

public class StoreAdapter extends ArrayAdapter<StoreModel> implements SectionIndexer {
	ArrayList<StoreModel> stores;
	private LayoutInflater mInflater;

	int layoutResourceId;

	/**
	 * Sorted upper-case first letters, where index i is the section number that
	 * getPositionForSection receives.
	 */
	String[] sections;
	HashMap<String, Integer> alphaIndexer;
	StoreFilter storeFilter;

	public StoreAdapter(Context context, ArrayList<StoreModel> results) {
		super(context, R.layout.custom_row_view, results);
		stores = results;
		storeFilter = new StoreFilter(this, results);
		mInflater = LayoutInflater.from(context);

		buildSections();
	}

	/**
	 * Maps each upper-cased first letter to the position of the first store that starts with it.
	 * For example, Apple, avis, Bata gives A→0 and B→2.
	 * Every name must be non-empty or substring(0, 1) throws.
	 */
	void buildSections() {

		alphaIndexer = new HashMap<String, Integer>();
		int size = stores.size();
		for (int x = 0; x < size; x++) {
			StoreModel store = stores.get(x);

			String ch = store.getName().substring(0, 1);
			ch = ch.toUpperCase();

			if (!alphaIndexer.containsKey(ch))
				alphaIndexer.put(ch, x);
		}

		Set<String> sectionLetters = alphaIndexer.keySet();

		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

		// HashMap key order is undefined, so sorting here gives the alphabetical section order.
		Collections.sort(sectionList);

		sections = new String[sectionList.size()];

		sectionList.toArray(sections);
	}

	public int getCount() {
		return stores.size();
	}

	public StoreModel getItem(int position) {
		return stores.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public Filter getFilter() {
		return storeFilter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StoreModel store = stores.get(position);
		return store.getId().equalsIgnoreCase("SECTION") ? handleSection(store.getName(), convertView) : handleStore(
				store, convertView);
	}

	public int getPositionForSection(int section) {

		// Looks up the first store position for the section's letter, and a section outside
		// 0..sections.length-1 throws ArrayIndexOutOfBoundsException. With Apple, avis, Bata,
		// section 1 is B, which gives 2.
		return alphaIndexer.get(sections[section]);
	}

	public int getSectionForPosition(int i) {
		return 1;
	}

	public Object[] getSections() {
		return sections;
	}

	View handleStore(StoreModel store, View convertView) {
		// Inflated with a null parent, so each call builds a new row view.
		View view = mInflater.inflate(R.layout.custom_row_view, null);
		ViewHolder holder = new ViewHolder();
		holder.line1 = (TextView) view.findViewById(R.id.line1);
		holder.line2 = (TextView) view.findViewById(R.id.line2);
		holder.line1.setText(store.getName());

		// The floor is shown only when it is non-null and not blank: floor Upper with shop 12
		// gives Location : Upper 12, otherwise the row reads Location : 12.
		if (store.getFloor() != null && store.getFloor().trim().length() > 0) {
			holder.line2.setText("Location : " + store.getFloor() + " " + store.getShopNumber());
		} else {
			holder.line2.setText("Location : " + store.getShopNumber());
		}
		return view;
	}

	View handleSection(String name, View convertView) {
		View view = mInflater.inflate(R.layout.custom_row_section_view, null);
		TextView section = (TextView) view.findViewById(R.id.section);
		section.setText(name);
		return view;
	}

	static class ViewHolder {
		TextView line1;
		TextView line2;
	}

}
