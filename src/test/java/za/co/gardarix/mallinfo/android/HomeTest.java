/*
 * Tests the home screen. The start task stores the versions and shows the specials badge before
 * opening the brag screen, and an out-of-date alert appears when the installed version name
 * differs from the stored one. Each home button must open its target screen with the expected
 * extras, with three of them gated by login. The exit menu item, the brag page and the
 * custom-title window are checked as well.
 */
package za.co.gardarix.mallinfo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends MallTestBase {

	/**
	 * Builds home and lets five seconds of looper time pass. It then waits for the start task to
	 * launch an activity and asserts that the activity is BragActivity.
	 */
	static MallinfoActivity startHome() throws Exception {
		MallinfoActivity home = Robolectric.buildActivity(MallinfoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent brag = waitForStarted(home);
		assertEquals(BragActivity.class.getName(), brag.getComponent().getClassName());
		return home;
	}

	@Test
	public void startLoadsVersionsThenOpensBrag() throws Exception {
		MallinfoActivity home = startHome();
		assertEquals("2.0", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("appVersion", null));
		// The badge is taken as the second child of the specials button's parent, so reordering
		// that layout breaks this lookup.
		TextView badge = (TextView) ((ViewGroup) home.findViewById(R.id.btnOnSale).getParent()).getChildAt(1);
		assertEquals("5", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		// no out-of-date notice after the progress dialog
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void outOfDateNoticeWhenServedVersionDiffers() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Sets the installed versionName to 1.9 before home is built, so it differs from the
		// appVersion 2.0 that the start task stores.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		startHome();
		assertEquals("Your application is out of date please go the Google App Store to update your application.", waitForMessage());
	}

	@Test
	public void homeButtonsOpenTheirScreensAndExitCloses() throws Exception {
		MallinfoActivity home = Robolectric.buildActivity(MallinfoActivity.class).setup().get();
		// With no profile stored yet, each of these three buttons starts LoginActivity.
		for (int id : new int[] { R.id.btnWin, R.id.btnWishes, R.id.btnMe }) {
			home.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		logIn("u1", "0821234567");
		// Each row holds a button id, the expected activity class and the expected extras summary.
		// Null means either no extras, or neither a title nor a type extra.
		Object[][] buttons = { { R.id.btnWin, CompetitionActivity.class, null }, { R.id.btnWishes, WishesTab.class, null },
				{ R.id.btnGift, GiftIdeasActivity.class, null }, { R.id.btnEvents, EventsActivity.class, null },
				{ R.id.btnMe, MeTab.class, null }, { R.id.btnOnSale, SpecialsActivity.class, null },
				{ R.id.btnStores, StoresActivity.class, null }, { R.id.btnMovies, MoviesActivity.class, null },
				{ R.id.btnScan, ScannerActivity.class, null },
				{ R.id.btnTheMall, WebViewActivity.class, "The Mall" + home.getString(R.string.the_mall_url) },
				{ R.id.btnConcierge, WebViewActivity.class, "Concierge" + home.getString(R.string.concierge_url) },
				{ R.id.btnFashion, DealActivity.class, "Fashion" }, { R.id.btnDeals, DealActivity.class, "Deals" },
				{ R.id.btnDining, StoresActivity.class, "dining" }, { R.id.btnBanks, StoresActivity.class, "banking" },
				{ R.id.btnAmenities, StoresActivity.class, "amenities" }, { R.id.btnPopular, MostPopularActivity.class, null },
				{ R.id.btnParking, ParkingActivity.class, null } };
		for (Object[] b : buttons) {
			home.findViewById((Integer) b[0]).performClick();
			Intent i = shadowOf(home).getNextStartedActivity();
			assertEquals(((Class<?>) b[1]).getName(), i.getComponent().getClassName());
			// Summarises the extras as the title plus url when a title exists, else as the type.
			// For example, Dining gives "dining", while The Mall gives "The Mall" joined directly
			// to the_mall_url.
			String extras = i.getExtras() == null ? null : i.getStringExtra("title") == null ? i.getStringExtra("type")
					: i.getStringExtra("title") + (i.hasExtra("url") ? i.getStringExtra("url") : "");
			assertEquals(b[2], extras);
		}
		shadowOf(home).clickMenuItem(R.id.mnuExit);
		assertTrue(home.isFinishing());
	}

	@Test
	public void bragShowsBragPageAndCloses() throws Exception {
		BragActivity brag = Robolectric.buildActivity(BragActivity.class).setup().get();
		WebView web = (WebView) brag.findViewById(R.id.webViewBrag);
		assertEquals(brag.getString(R.string.brag_url), shadowOf(web).getLastLoadedUrl());
		// Menu item id 0 must finish the brag screen.
		shadowOf(brag).clickMenuItem(0);
		assertTrue(brag.isFinishing());
	}

	@Test
	public void customWindowShowsHomeWithCustomTitle() throws Exception {
		CustomWindow w = Robolectric.buildActivity(CustomWindow.class).setup().get();
		assertNotNull(w.findViewById(R.id.btnParking));
		// Finds the framework's title_container by resource name and checks that its first child
		// is a TextView showing app_name.
		int titleId = w.getResources().getIdentifier("title_container", "id", "android");
		View title = ((ViewGroup) w.getWindow().findViewById(titleId)).getChildAt(0);
		assertEquals(w.getString(R.string.app_name), ((TextView) title).getText().toString());
	}
}
