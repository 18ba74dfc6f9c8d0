package za.co.gardarix.mallinfo.android;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * The user's passport, Top 10 and gift card balance, as three action-bar tabs.
 */
public class MeTab extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.addTab(bar.newTab().setText("Passport").setTabListener(new FragmentTabListener(new PassportActivity())));
		bar.addTab(bar.newTab().setText("My Top 10").setTabListener(new FragmentTabListener(new MyTop10Activity())));
		bar.addTab(bar.newTab().setText("Gift Card").setTabListener(new FragmentTabListener(new GiftCardActivity())));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only Home is in the action bar: it closes the tabs.
		finish();
		return true;
	}
}
