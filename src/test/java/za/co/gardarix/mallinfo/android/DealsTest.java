/*
 * Checks the deals pager against the seeded three deals: the caption and image on each page, next
 * and previous wrapping at both ends, and view-store opening the store detail for the deal on
 * show.
 */
package za.co.gardarix.mallinfo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import model.StoreModel;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DealsTest extends MallTestBase {

	static DealActivity deals() throws Exception {
		DealActivity d = Robolectric.buildActivity(DealActivity.class, new Intent().putExtra("title", "Deals")).setup().get();
		// Polls until currentPage reads 0 before any page is inspected.
		waitFor(() -> d.currentPage == 0);
		return d;
	}

	/** The caption on the pager's current page, checking its image is there too. */
	static String shown(DealActivity d) {
		// finishUpdate commits the adapter's pending fragment work, so the fragment's view exists
		// before it is searched.
		Fragment f = (Fragment) d.mAdapter.instantiateItem(d.mPager, d.mPager.getCurrentItem());
		d.mAdapter.finishUpdate(d.mPager);
		assertNotNull(((ImageView) f.getView().findViewById(R.id.imageDeal)).getDrawable());
		return ((TextView) f.getView().findViewById(R.id.textCaption)).getText().toString();
	}

	@Test
	public void dealsPageThroughAndViewStore() throws Exception {
		DealActivity d = deals();
		assertEquals("Deals", d.getTitle().toString());
		assertEquals(3, d.mAdapter.getCount());
		assertEquals("Winter collection 30% off", shown(d));
		d.findViewById(R.id.btnNext).performClick();
		assertEquals("Two for one on sports socks", shown(d));
		d.findViewById(R.id.btnViewStore).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(StoreDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("Summit Sports", ((StoreModel) i.getSerializableExtra("store")).getName());
	}

	@Test
	public void nextAndPreviousWrapRound() throws Exception {
		DealActivity d = deals();
		// Previous from the first page wraps to the last deal, and next from there wraps back to
		// item 0.
		d.findViewById(R.id.btnPrev).performClick();
		assertEquals("Free muffin with every large coffee", shown(d));
		d.findViewById(R.id.btnNext).performClick();
		assertEquals(0, d.mPager.getCurrentItem());
		assertEquals("Winter collection 30% off", shown(d));
	}
}
