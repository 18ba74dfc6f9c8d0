/*
 * Covers the smaller screens: the events list with pull-to-refresh and its detail, and the gift
 * card balance check with its three outcomes. It also checks that the parking screen keeps its bay
 * number and photo across new instances, and that the web and movies screens load their configured
 * URLs under a title. List text and pull gestures come from Top10Test's rows and pull helpers.
 */
package za.co.gardarix.mallinfo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.co.gardarix.mallinfo.android.Top10Test.pull;
import static za.co.gardarix.mallinfo.android.Top10Test.rows;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class OtherScreensTest extends MallTestBase {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void eventsListPullAndDetail() throws Exception {
		EventsActivity e = Robolectric.buildActivity(EventsActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) e.findViewById(R.id.listView1);
		final ListView lv = ptr.getRefreshableView();
		// A set adapter marks the events as loaded; rows then gives each name/date pair followed
		// by a semicolon.
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("Spring Fashion Show/05 Sep - 07 Sep;Kids Craft Week/14 Dec - 20 Dec;Food Festival/22 Jan - 24 Jan;", rows(lv));
		// Keeps the first adapter so that a different instance after the pull shows the refresh
		// replaced it.
		final Object first = lv.getAdapter();
		pull(ptr);
		waitFor(() -> lv.getAdapter() != first);
		shadowOf(lv).performItemClick(3);
		EventDetailActivity d = Robolectric.buildActivity(EventDetailActivity.class, shadowOf(e).getNextStartedActivity()).setup().get();
		assertEquals("Food Festival 22 Jan - 24 Jan", text(d, R.id.textViewName) + " " + text(d, R.id.textViewDate));
		assertTrue(shadowOf((WebView) d.findViewById(R.id.webDescription)).getLastLoadDataWithBaseURL().data.contains(">Tastings from the mall's restaurants.<"));
	}

	@Test
	public void giftCardBalanceRefusedEmptyAndUnknown() throws Exception {
		logIn("u1", "0821234567");
		final MeTab me = Robolectric.buildActivity(MeTab.class).setup().get();
		// Selects navigation tab index 2, then waits for that tab's card field to be inflated.
		me.getSupportActionBar().setSelectedNavigationItem(2);
		waitFor(() -> me.findViewById(R.id.editCard) != null);
		// The cases are a blank-space entry, a seeded card with a balance, and an unknown card,
		// each paired with its expected alert.
		String[][] cases = { { " ", "Card number needs to be supplied" }, { "6001000000001", "Your card balance is R 250.00" },
				{ "6001000000009", "Failed to get balance for the card number supplied" } };
		for (String[] c : cases) {
			((EditText) me.findViewById(R.id.editCard)).setText(c[0]);
			me.findViewById(R.id.btnGetBalance).performClick();
			assertEquals(c[1], waitForMessage());
			// Dismissing matters because waitForMessage returns the newest showing non-progress
			// dialog, which would otherwise still be this one.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
	}

	@Test
	public void parkingKeepsBayNumberAndPhoto() throws Exception {
		// Removes any saved photo first so that a picture from an earlier run cannot pass the
		// final width check.
		new File("/sdcard/parking_images_centralmall/parking.jpg").delete();
		ParkingActivity p = Robolectric.buildActivity(ParkingActivity.class).setup().get();
		((EditText) p.findViewById(R.id.editBayNumber)).setText("B12");
		// Back here, and the home menu item further down, both keep the bay number, because each
		// fresh build reads back the value typed before.
		p.onBackPressed();
		p = Robolectric.buildActivity(ParkingActivity.class).setup().get();
		assertEquals("B12", text(p, R.id.editBayNumber));
		((EditText) p.findViewById(R.id.editBayNumber)).setText("C7");
		shadowOf(p).clickMenuItem(android.R.id.home);
		assertTrue(p.isFinishing());
		p = Robolectric.buildActivity(ParkingActivity.class).setup().get();
		assertEquals("C7", text(p, R.id.editBayNumber));
		p.findViewById(R.id.btnTakePicture).performClick();
		Intent camera = shadowOf(p).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Delivers a camera result whose data extra is an 8x8 bitmap; the screen must show that
		// exact instance.
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertSame(photo, ((BitmapDrawable) ((ImageView) p.findViewById(R.id.imagePicture)).getDrawable()).getBitmap());
		// A brand-new instance still shows an 8-pixel-wide image, so the photo outlives the
		// activity that received it.
		p = Robolectric.buildActivity(ParkingActivity.class).setup().get();
		Bitmap b = ((BitmapDrawable) ((ImageView) p.findViewById(R.id.imagePicture)).getDrawable()).getBitmap();
		assertEquals(8, b.getWidth());
	}

	/**
	 * Joins the title and the webView's last loaded URL, e.g. "Movies " followed by movies_url.
	 */
	static String page(Activity w) {
		return w.getTitle() + " " + shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void webPageShowsUrlUnderTitle() {
		MallinfoActivity home = Robolectric.buildActivity(MallinfoActivity.class).setup().get();
		home.theMallClick(null);
		Activity w = Robolectric.buildActivity(WebViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("The Mall " + w.getString(R.string.the_mall_url), page(w));
	}

	@Test
	public void moviesShowMoviesPage() {
		MallinfoActivity home = Robolectric.buildActivity(MallinfoActivity.class).setup().get();
		home.movieClick(null);
		Activity m = Robolectric.buildActivity(MoviesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("Movies " + m.getString(R.string.movies_url), page(m));
	}
}
