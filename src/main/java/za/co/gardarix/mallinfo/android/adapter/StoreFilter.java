package za.co.gardarix.mallinfo.android.adapter;

import android.widget.Filter;

import java.util.ArrayList;

import model.StoreModel;

class StoreFilter extends Filter {
	ArrayList<StoreModel> stores;
	StoreAdapter storeAdapter;

	public StoreFilter(StoreAdapter storeAdapter, ArrayList<StoreModel> stores) {
		this.stores = stores;
		this.storeAdapter = storeAdapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		ArrayList<StoreModel> matches = new ArrayList<StoreModel>();

		// We implement here the filter logic
		if (constraint == null || constraint.toString().length() <= 0) {
			// No filter implemented we return all the list
			synchronized (stores) {
				// With no constraint, the held list itself is returned, not a copy.
				results.values = stores;
				results.count = stores.size();
			}
			return results;
		} else {
			// We perform filtering operation
			for (int index = 0; index < stores.size(); index++) {
				StoreModel store = stores.get(index);
				// Matching is a case-sensitive substring test on the name.
				if (store.getName().contains(constraint.toString()))
					matches.add(store);
			}
		}
		results.values = matches;
		results.count = matches.size();
		return results;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// The adapter shows the result, while this filter keeps the original list, so the next
		// filtering starts from all the stores again.
		storeAdapter.stores = (ArrayList<StoreModel>) results.values;
		// An empty result invalidates the adapter instead of reporting a data change.
		if (results.count > 0) {
			storeAdapter.notifyDataSetChanged();
		} else {
			storeAdapter.notifyDataSetInvalidated();
		}
	}
}
