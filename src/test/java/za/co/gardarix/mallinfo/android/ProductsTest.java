/*
 * Exercises the product screens against the backend. It covers the specials list and its refresh,
 * and the gift-ideas and top-voted searches that start ProductsActivity with a product list. It
 * also covers the product detail with its image, store link, wish-list and Top 10 buttons, and
 * granting a wish. Outcomes are checked on screen and by reading the backend back through
 * IntegrationService, and login-gated actions first store a profile with logIn.
 */
package za.co.gardarix.mallinfo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.util.ArrayList;
import java.util.List;

import model.ProductModel;
import model.Top10ItemModel;
import model.WishModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProductsTest extends MallTestBase {

	/**
	 * Builds c with intent i through the full create/start/resume setup and returns the instance.
	 */
	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Accepts either an activity or a view, so the same helper reads screens and list rows.
	 */
	static String text(Object parent, int id) {
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static String row(ListView lv, int i) {
		// Asks the adapter for a fresh row with no recycled view and joins its two lines with " |
		// ".
		View v = lv.getAdapter().getView(i, null, lv);
		return text(v, R.id.line1) + " | " + text(v, R.id.line2);
	}

	static List<String> names(Intent i) {
		List<String> n = new ArrayList<String>();
		// Keeps the list order, so the assertions also check the order in which the backend
		// returned the products.
		for (ProductModel p : (List<ProductModel>) i.getSerializableExtra("products")) {
			n.add(p.getName());
		}
		return n;
	}

	/**
	 * A new IntegrationService on the test application, used to query the backend directly for
	 * what a screen wrote.
	 */
	static IntegrationService svc() {
		return new IntegrationService(RuntimeEnvironment.getApplication());
	}

	/** The detail screen as a tap on row i of the specials opens it. */
	static ProductDetailActivity special(int i) throws Exception {
		SpecialsActivity s = Robolectric.buildActivity(SpecialsActivity.class).setup().get();
		waitFor(() -> s.lv.getAdapter() != null);
		// Clicks row i with a null view, using i as both position and id, then builds the detail
		// screen from the intent that was started.
		s.lv.performItemClick(null, i, i);
		return start(ProductDetailActivity.class, shadowOf(s).getNextStartedActivity());
	}

	/**
	 * Ticks each given checkbox, clicks the search button and waits for the search task to start
	 * the results screen.
	 */
	static Intent search(Activity a, int button, int... boxes) throws Exception {
		for (int b : boxes) {
			((CheckBox) a.findViewById(b)).setChecked(true);
		}
		a.findViewById(button).performClick();
		return waitForStarted(a);
	}

	@Test
	public void specialsListRefreshAndOpenDetail() throws Exception {
		SpecialsActivity s = Robolectric.buildActivity(SpecialsActivity.class).setup().get();
		waitFor(() -> s.lv.getAdapter() != null);
		ListAdapter first = s.lv.getAdapter();
		assertEquals(5, first.getCount());
		assertEquals("Denim Jacket | Aurora Fashion   R 499.00", row(s.lv, 0));
		// Sends an item with id 0 titled refresh; the wait below needs a new adapter instance to
		// prove that a reload happened.
		s.onOptionsItemSelected(new ActionMenuItem(s, 0, 0, 0, 0, "refresh"));
		waitFor(() -> s.lv.getAdapter() != first);
		assertEquals(5, s.lv.getAdapter().getCount());
		s.lv.performItemClick(null, 2, 2);
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("Grilled Platter for Two", ((ProductModel) i.getSerializableExtra("product")).getName());
		assertTrue(i.getBooleanExtra("showAddWish", false));
	}

	@Test
	public void giftIdeasSearchOpensMatchingProducts() throws Exception {
		GiftIdeasActivity g = start(GiftIdeasActivity.class, null);
		// The kids age band with the lowest price band matches two products.
		Intent i = search(g, R.id.searchGifts, R.id.ageKids, R.id.costLess100);
		assertEquals(ProductsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("Gift Ideas", i.getStringExtra("title"));
		assertEquals("[Picture Book, Plush Bear]", names(i).toString());
	}

	@Test
	public void giftIdeasSendsEveryTickedPriceBand() throws Exception {
		GiftIdeasActivity g = start(GiftIdeasActivity.class, null);
		// Two non-adjacent price bands return products from both, so every ticked band reaches the
		// search.
		Intent i = search(g, R.id.searchGifts, R.id.cost100_249, R.id.cost500);
		assertEquals("[Silk Scarf, Yoga Mat, Wireless Headphones, Phone Charger]", names(i).toString());
	}

	@Test
	public void topVotedListsProductsWithVotesAndOpensDetail() throws Exception {
		TopVotedActivity t = start(TopVotedActivity.class, null);
		Intent i = search(t, R.id.searchTop10, R.id.ageTeens);
		ProductsActivity p = start(ProductsActivity.class, i);
		assertEquals("Top 10", p.getTitle().toString());
		ListView lv = (ListView) p.findViewById(R.id.listView);
		assertEquals(5, lv.getAdapter().getCount());
		// Top 10 rows add a vote count; the same Denim Jacket shows R 599.00 here but R 499.00 in
		// the specials.
		assertEquals("Wireless Headphones | Copperwire Electronics   R 899.00   Votes: 2", row(lv, 0));
		assertEquals("Denim Jacket | Aurora Fashion   R 599.00   Votes: 1", row(lv, 2));
		lv.performItemClick(null, 2, 2);
		Intent d = shadowOf(p).getNextStartedActivity();
		assertEquals("Denim Jacket", ((ProductModel) d.getSerializableExtra("product")).getName());
		assertTrue(d.getBooleanExtra("showAddWish", false));
	}

	@Test
	public void productDetailShowsOfferAndOpensStore() throws Exception {
		ProductDetailActivity d = special(0);
		assertEquals("Denim Jacket", text(d, R.id.txtName));
		assertEquals("Aurora Fashion", text(d, R.id.txtStore));
		assertEquals("R 499.00", text(d, R.id.txtPrice));
		assertEquals("Add to Wishlist", text(d, R.id.btnAddtoWishList));
		// The description is loaded as HTML data, matched by substring on its body element.
		assertTrue(shadowOf((android.webkit.WebView) d.findViewById(R.id.webViewProductDescription)).getLastLoadData()
				.data.contains("<body>Classic blue denim jacket.</body>"));
		d.findViewById(R.id.btnStoreDetail).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(StoreDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("s1", ((model.StoreModel) i.getSerializableExtra("store")).getId());
	}

	@Test
	public void imageViewShowsProductImageTitled() throws Exception {
		ProductDetailActivity d = special(0);
		d.findViewById(R.id.imgProduct).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals("http://images.example/products/p1.jpg", i.getStringExtra("url"));
		ImageViewActivity v = start(ImageViewActivity.class, i);
		assertEquals("Denim Jacket", v.getTitle().toString());
		assertNotNull(((ImageView) v.findViewById(R.id.imageView)).getDrawable());
	}

	@Test
	public void addToWishlistThenServerListsWish() throws Exception {
		// After the add, u2's new wish is read back at index 1 of the server's list.
		logIn("u2", "0837654321");
		ProductDetailActivity d = special(1);
		d.findViewById(R.id.btnAddtoWishList).performClick();
		// The add button opens a dialog; quantity, size and colour are filled, with their spaces,
		// before Add is pressed.
		Dialog w = ShadowDialog.getLatestDialog();
		((EditText) w.findViewById(R.id.editQuantity)).setText("2");
		((EditText) w.findViewById(R.id.editSize)).setText("X L");
		((EditText) w.findViewById(R.id.editColor)).setText("Navy Blue");
		w.findViewById(R.id.btnAdd).performClick();
		waitFor(() -> "Wish was added to your wish list".equals(ShadowToast.getTextOfLatestToast()));
		WishModel wish = svc().loadWishList("u2").get(1);
		assertEquals("Mystery Novel 2 X L Navy Blue", wish.getProduct().getName() + " " + wish.getQuantity() + " " + wish.getSize() + " " + wish.getColor());
	}

	@Test
	public void addToTop10ThenServerListsItAndRefusesTwice() throws Exception {
		logIn("u2", "0837654321");
		ProductDetailActivity d = special(0);
		d.findViewById(R.id.btnAddtoTop10).performClick();
		waitFor(() -> "Top 10 was added successfully.".equals(ShadowToast.getTextOfLatestToast()));
		// One add leading to four items means three were seeded, and the new one is last, at index
		// 3.
		List<Top10ItemModel> items = svc().findMyTop10("u2");
		assertEquals(4, items.size());
		assertEquals("Denim Jacket", items.get(3).getProduct().getName());
		// Adding the same product a second time is refused with an alert that names it.
		d.findViewById(R.id.btnAddtoTop10).performClick();
		assertEquals("Denim Jacket is already in your Top 10", waitForMessage());
	}

	@Test
	public void grantWishReturnsWishIdToCaller() throws Exception {
		logIn("u1", "0821234567");
		// Opens the grant path directly as u1, with showGrant, wish id w3 and the product of u2's
		// first wish.
		Intent i = new Intent().putExtra("showGrant", true).putExtra("wishId", "w3")
				.putExtra("product", svc().loadWishList("u2").get(0).getProduct());
		ProductDetailActivity d = start(ProductDetailActivity.class, i);
		assertEquals("Grant Wish", text(d, R.id.btnAddtoWishList));
		d.findViewById(R.id.btnAddtoWishList).performClick();
		// Granting finishes with result code 1 and the wish id in the result, and the backend then
		// reports the wish granted.
		waitFor(() -> d.isFinishing());
		assertEquals(1, shadowOf(d).getResultCode());
		assertEquals("w3", shadowOf(d).getResultIntent().getStringExtra("wishId"));
		assertTrue(svc().loadWishList("u2").get(0).isGranted());
	}

	@Test
	public void wishlistAndTop10NeedLogin() throws Exception {
		// With no profile stored, each of these two buttons starts LoginActivity.
		ProductDetailActivity d = special(0);
		for (int b : new int[] { R.id.btnAddtoWishList, R.id.btnAddtoTop10 }) {
			d.findViewById(b).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
