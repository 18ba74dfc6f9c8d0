package za.co.gardarix.mallinfo.android;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * The user's wishes and the friends with wishes, as two action-bar tabs.
 */
public class WishesTab extends SherlockFragmentActivity {
	MyWishesActivity myWishes = new MyWishesActivity();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.addTab(bar.newTab().setText("My Wishes").setTabListener(new FragmentTabListener(myWishes)));
		bar.addTab(bar.newTab().setText("Friends' Wishes")
				.setTabListener(new FragmentTabListener(new FriendsWithWishes())));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook sign-in is started on this activity, not on the fragment, so its result is
		// handed on to My Wishes, which completes the sign-in.
		myWishes.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only Home is in the action bar: it closes the tabs.
		finish();
		return true;
	}
}
