package za.co.gardarix.mallinfo.android;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;

/**
 * Shows one fragment for an action-bar tab in the activity's content area. The fragment is added
 * the first time its tab is selected, and detached and attached again as the tabs change, which
 * rebuilds its view.
 */
class FragmentTabListener implements ActionBar.TabListener {
	private final Fragment fragment;

	FragmentTabListener(Fragment fragment) {
		this.fragment = fragment;
	}

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (fragment.isDetached()) {
			ft.attach(fragment);
		} else {
			ft.add(android.R.id.content, fragment);
		}
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.detach(fragment);
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
