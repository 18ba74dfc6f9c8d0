/*
 * Robolectric tests of the store detail screen and the screens it leads to. They cover which
 * buttons show for each store, the counts on its badges, and the product lists, web pages, image,
 * map and rating screens its buttons open. They also check rating a store, the mall map route, and
 * the store rankings reached from MostPopularActivity. Each detail screen is built from the intent
 * that tapping a store in the directory starts, through StoresTest's helpers, so these tests also
 * rest on the directory's rows. Helpers flatten buttons, product lists and row views into strings
 * compared with one assertEquals.
 */
package za.co.gardarix.mallinfo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import model.ProductModel;
import model.StoreModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StoreDetailTest extends MallTestBase {

	/** The detail screen of a store as tapped in the store directory. */
	static StoreDetailActivity detail(String name) throws Exception {
		// stores(null) opens the full directory and tap returns the intent of the row with that
		// name; a name with no store row gives a null intent.
		return Robolectric.buildActivity(StoreDetailActivity.class, StoresTest.tap(StoresTest.stores(null), name)).setup().get();
	}

	static Intent click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// waitForStarted supplies the intent the click started, so slow loads behind a button are
		// waited for.
		return waitForStarted(a);
	}

	static void opened(Class<?> screen, Intent i) {
		assertEquals(screen.getName(), i.getComponent().getClassName());
	}

	/** The texts of the visible buttons. */
	static String buttons(Activity a) {
		// Joins the labels of the visible buttons in a fixed order, each followed by a comma, e.g.
		// "Map,Rate,". Invisible or gone buttons add nothing.
		StringBuilder b = new StringBuilder();
		for (int id : new int[] { R.id.btnMap, R.id.btnSpecials, R.id.btnTopVoted, R.id.btnGiftIdeas, R.id.btnRating,
				R.id.btnAction1, R.id.btnAction2 }) {
			Button button = (Button) a.findViewById(id);
			b.append(button.getVisibility() == View.VISIBLE ? button.getText() + "," : "");
		}
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	static String products(Intent i) {
		StringBuilder b = new StringBuilder();
		// The "products" extra is read as a List of ProductModel, an unchecked cast, and rendered
		// like "Silk Scarf,Leather Wallet,".
		for (ProductModel p : (List<ProductModel>) i.getSerializableExtra("products")) {
			b.append(p.getName()).append(',');
		}
		return b.toString();
	}

	static String text(View v) {
		// Recursion: a TextView gives its text, and any other view is treated as a ViewGroup whose
		// children are joined with " | ", e.g. "Tandoor House | Rating: 4 / 5   (3 ratings)". A
		// leaf that is not a TextView would throw ClassCastException.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		String s = "";
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			s += (i > 0 ? " | " : "") + text(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	@Test
	public void storeDetailShowsCountsAndOpensProductLists() throws Exception {
		final StoreDetailActivity d = detail("Aurora Fashion");
		assertEquals("Map,Specials,Top Voted,Gift Ideas,Rate Store,Book a Fitting,Lookbook,", buttons(d));
		// The badges show "0" until the counts load, so the test waits for the top 10 badge to
		// change.
		waitFor(() -> !"0".equals(d.top10Badge.getText().toString()));
		// Order: specials, top voted, gift ideas.
		assertEquals("1 2 2", d.specialsBadge.getText() + " " + d.top10Badge.getText() + " " + d.giftsBadge.getText());
		Intent specials = click(d, R.id.btnSpecials);
		opened(ProductsActivity.class, specials);
		assertEquals("Denim Jacket,", products(specials));
		assertEquals("Silk Scarf,Leather Wallet,", products(click(d, R.id.btnGiftIdeas)));
		Intent top = click(d, R.id.btnTopVoted);
		// The top voted order is not fixed here, so only membership is checked, plus the votes
		// flag on the intent.
		assertTrue(products(top).contains("Denim Jacket,") && products(top).contains("Silk Scarf,"));
		assertTrue(top.getBooleanExtra("votes", false));
	}

	@Test
	public void storeDetailButtonsOpenTheirScreens() throws Exception {
		StoreDetailActivity d = detail("Aurora Fashion");
		// Each action button opens WebViewActivity with a url extra and the button's label as
		// title.
		Intent action1 = click(d, R.id.btnAction1);
		opened(WebViewActivity.class, action1);
		assertEquals("http://www.aurora.example/fitting Book a Fitting", action1.getStringExtra("url") + " " + action1.getStringExtra("title"));
		Intent action2 = click(d, R.id.btnAction2);
		assertEquals("http://www.aurora.example/lookbook Lookbook", action2.getStringExtra("url") + " " + action2.getStringExtra("title"));
		// The logo opens ImageViewActivity with the logo's URL, and map and rating both carry the
		// store itself, s1.
		Intent logo = click(d, R.id.imageLogo);
		opened(ImageViewActivity.class, logo);
		assertEquals("http://images.example/stores/aurora.png", logo.getStringExtra("url"));
		Intent map = click(d, R.id.btnMap);
		opened(MallMapActivity.class, map);
		assertEquals("s1", ((StoreModel) map.getSerializableExtra("store")).getId());
		Intent rate = click(d, R.id.btnRating);
		opened(RateStoreActivity.class, rate);
		assertEquals("s1", ((StoreModel) rate.getSerializableExtra("store")).getId());
	}

	@Test
	public void buttonsFollowStoreTypeAndEmptyListsSayNoneFound() throws Exception {
		// Stores with fewer features show fewer buttons; "Rate" here differs from Aurora Fashion's
		// "Rate Store".
		assertEquals("Map,", buttons(detail("Baby Room")));
		assertEquals("Map,Rate,", buttons(detail("Cedar Bank")));
		StoreDetailActivity d = detail("Daybreak Coffee");
		assertEquals("Map,Specials,Top Voted,Rate,", buttons(d));
		// With an empty list, Specials and Top Voted show a message instead of opening
		// ProductsActivity.
		d.findViewById(R.id.btnSpecials).performClick();
		assertEquals("No Specials found for this store", waitForMessage());
		d.findViewById(R.id.btnTopVoted).performClick();
		assertEquals("No Top Voted Products found for this store", waitForMessage());
	}

	@Test
	public void ratingStoreReachesTheRankings() throws Exception {
		// RateStoreActivity is built from the intent the Rate Store button starts.
		RateStoreActivity r = Robolectric.buildActivity(RateStoreActivity.class, click(detail("Aurora Fashion"), R.id.btnRating)).setup().get();
		((RatingBar) r.findViewById(R.id.rating)).setRating(2);
		r.findViewById(R.id.btnRate).performClick();
		// The screen finishes once the rating is sent, with result code 100002.
		waitFor(r::isFinishing);
		assertEquals("Rating completed", ShadowToast.getTextOfLatestToast());
		assertEquals(100002, shadowOf(r).getResultCode());
		String s1 = "";
		// Picks out only s1's row, as "rating of count".
		for (StoreModel s : new IntegrationService(r).findStoresWithRatings("store")) {
			s1 += s.getId().equals("s1") ? s.getRating() + " of " + s.getRatingCount() : "";
		}
		// After a 2 is added, s1 reads rating 3 from 2 ratings.
		assertEquals("3 of 2", s1);
	}

	@Test
	public void mallMapRouteFromPickedStoreToThisStore() throws Exception {
		// The map opens with this store as destination; the start is picked from the directory
		// opened by btnFrom.
		MallMapActivity map = Robolectric.buildActivity(MallMapActivity.class, click(detail("Aurora Fashion"), R.id.btnMap)).setup().get();
		assertEquals("Aurora Fashion", ((Button) map.findViewById(R.id.btnTo)).getText());
		Intent pick = click(map, R.id.btnFrom);
		StoresActivity list = StoresTest.stores(pick);
		StoresTest.tap(list, "Bay Books");
		assertTrue(list.isFinishing());
		// The picked store is handed back by hand, as the activities were built separately.
		shadowOf(map).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("Bay Books", ((Button) map.findViewById(R.id.btnFrom)).getText());
		Intent web = click(map, R.id.btnViewMap);
		opened(WebViewActivity.class, web);
		// Bay Books is s3 and Aurora Fashion s1, appended to the map URL as from and to.
		assertEquals(map.getString(R.string.map_url) + "&from=s3&to=s1", web.getStringExtra("url"));
	}

	@Test
	public void topRestaurantsRankedByRatingAndTapOpensStore() throws Exception {
		MostPopularActivity popular = Robolectric.buildActivity(MostPopularActivity.class).setup().get();
		TopVotedStoresActivity top = Robolectric.buildActivity(TopVotedStoresActivity.class, click(popular, R.id.imageTopRestaurants)).setup().get();
		final ListView lv = (ListView) top.findViewById(R.id.listView);
		// The ranking loads in the background; its rows are rendered with getView on a null
		// convertView.
		waitFor(() -> lv.getAdapter() != null);
		String rows = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			rows += text(lv.getAdapter().getView(i, null, lv)) + "\n";
		}
		// Rows come in rating order, highest first.
		assertEquals("Blue Lagoon Grill | Rating: 5 / 5   (2 ratings)\nTandoor House | Rating: 4 / 5   (3 ratings)\n"
				+ "Daybreak Coffee | Rating: 3 / 5   (1 ratings)\n", rows);
		assertEquals("Top Restaurants", top.getTitle().toString());
		// Position 1 is Tandoor House, whose id is s12.
		lv.performItemClick(null, 1, 1);
		Intent store = shadowOf(top).getNextStartedActivity();
		opened(StoreDetailActivity.class, store);
		assertEquals("s12", ((StoreModel) store.getSerializableExtra("store")).getId());
	}

	@Test
	public void mostPopularOpensTopVotedAndBothStoreRankings() throws Exception {
		MostPopularActivity popular = Robolectric.buildActivity(MostPopularActivity.class).setup().get();
		// Both rankings open TopVotedStoresActivity, told apart only by the type and title extras.
		opened(TopVotedActivity.class, click(popular, R.id.imageTopVoted));
		Intent restaurants = click(popular, R.id.imageTopRestaurants);
		opened(TopVotedStoresActivity.class, restaurants);
		assertEquals("dining Top Restaurants", restaurants.getStringExtra("type") + " " + restaurants.getStringExtra("title"));
		Intent stores = click(popular, R.id.imageTopStores);
		opened(TopVotedStoresActivity.class, stores);
		assertEquals("store Top Stores", stores.getStringExtra("type") + " " + stores.getStringExtra("title"));
	}
}
