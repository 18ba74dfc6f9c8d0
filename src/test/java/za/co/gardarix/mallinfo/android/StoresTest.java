/*
 * Robolectric tests of the store directory, StoresActivity. Its list is grouped alphabetically or
 * by category, with section rows. Search runs through the edit box or the list's own text filter,
 * and the directory also serves as a store picker. Further tests cover a failed load and the
 * on-disk cache kept per stores version. Helpers open the directory and wait for its load, flatten
 * the adapter's rows to a string, and tap a row by name; StoreDetailTest and ScannerTest reuse
 * them. Some tests change MallBackend.db or the default shared preferences before loading.
 */
package za.co.gardarix.mallinfo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import model.StoreModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import za.co.gardarix.mallinfo.android.adapter.StoreAdapter;

import backend.MallBackend;

public class StoresTest extends MallTestBase {

	/**
	 * The full alphabetical listing as rows() renders it: each letter section as "#A" and so on,
	 * followed by its stores, with a comma after every row.
	 */
	static final String ALPHA = "#A,Aurora Fashion,#B,Baby Room,Bay Books,Blue Lagoon Grill,#C,Cedar Bank,"
			+ "Copperwire Electronics,Customer Care Desk,#D,Daybreak Coffee,#F,Fernleaf Savings,#K,Kiddo Toys,"
			+ "#S,Summit Sports,#T,Tandoor House,";

	/**
	 * Taps one home-screen button, such as btnStores or btnDining, and returns the intent it
	 * starts.
	 */
	static Intent home(int button) {
		MallinfoActivity h = Robolectric.buildActivity(MallinfoActivity.class).setup().get();
		h.findViewById(button).performClick();
		return shadowOf(h).getNextStartedActivity();
	}

	static StoresActivity stores(Intent intent) throws Exception {
		// A null intent gives the plain directory; the activity comes back with its first load
		// finished.
		StoresActivity a = Robolectric.buildActivity(StoresActivity.class, intent).setup().get();
		loaded(a);
		return a;
	}

	static void loaded(StoresActivity a) throws Exception {
		// Waits for both the adapter and a closed progress dialog, so that a reload started from
		// the menu has also finished.
		waitFor(() -> a.lv.getAdapter() != null && !a.pd.isShowing());
	}

	/** The list's rows: section dividers as #name, stores by name. */
	static String rows(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			StoreModel s = (StoreModel) lv.getAdapter().getItem(i);
			// Section dividers are StoreModel items whose id is "SECTION", with the letter or
			// category as name; they get a leading "#".
			b.append(s.getId().equals("SECTION") ? "#" : "").append(s.getName()).append(',');
		}
		return b.toString();
	}

	/** Taps the row showing the name; returns the screen it starts, if any. */
	static Intent tap(StoresActivity a, String name) {
		// Clicks every row whose name matches, section rows included; the click sees the position
		// in the adapter as it stands now.
		for (int i = 0; i < a.lv.getAdapter().getCount(); i++) {
			if (((StoreModel) a.lv.getAdapter().getItem(i)).getName().equals(name)) {
				a.lv.performItemClick(null, i, i);
			}
		}
		// Gives null when no click started a screen.
		return shadowOf(a).getNextStartedActivity();
	}

	static StoreModel store(Intent i) {
		return (StoreModel) i.getSerializableExtra("store");
	}

	@Test
	public void directoryListsByLetterAndOpensStore() throws Exception {
		StoresActivity a = stores(home(R.id.btnStores));
		assertEquals(ALPHA, rows(a.lv));
		// "B" is the name of a section row, and tapping it starts nothing.
		assertNull(tap(a, "B"));
		Intent detail = tap(a, "Bay Books");
		assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("s3", store(detail).getId());
	}

	@Test
	public void menuGroupsByCategoryRefreshKeepsItAndAlphabeticalRestores() throws Exception {
		StoresActivity a = stores(null);
		// Every menu choice reloads the list, so loaded() follows each click; the category
		// grouping must survive a refresh.
		shadowOf(a).clickMenuItem(R.id.mnuCategory);
		loaded(a);
		String byCategory = "#Bank,Cedar Bank,Fernleaf Savings,#Books,Bay Books,#Coffee Shop,Daybreak Coffee,"
				+ "#Electronics,Copperwire Electronics,#Fashion,Aurora Fashion,#Restaurant,Blue Lagoon Grill,"
				+ "Tandoor House,#Services,Baby Room,Customer Care Desk,#Sport,Summit Sports,#Toys,Kiddo Toys,";
		assertEquals(byCategory, rows(a.lv));
		shadowOf(a).clickMenuItem(R.id.mnuRefresh);
		loaded(a);
		assertEquals(byCategory, rows(a.lv));
		shadowOf(a).clickMenuItem(R.id.mnuAlpha);
		loaded(a);
		assertEquals(ALPHA, rows(a.lv));
	}

	@Test
	public void diningFromHomeHoldsOnlyDiningInBothGroupings() throws Exception {
		// the load runs before onCreate goes on, as a busy main thread can let it
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		StoresActivity a = stores(home(R.id.btnDining));
		// Only the three dining stores show, even when the load ran before onCreate went on.
		assertEquals("#B,Blue Lagoon Grill,#D,Daybreak Coffee,#T,Tandoor House,", rows(a.lv));
		shadowOf(a).clickMenuItem(R.id.mnuCategory);
		loaded(a);
		assertEquals("#Coffee Shop,Daybreak Coffee,#Restaurant,Blue Lagoon Grill,Tandoor House,", rows(a.lv));
	}

	@Test
	public void searchMatchesNameOrCategoryAndTapOpensMatch() throws Exception {
		StoresActivity a = stores(null);
		// Search ignores case and matches the category ("RESTAURANT") or part of a name ("sav").
		a.et.setText("RESTAURANT");
		assertEquals("Blue Lagoon Grill,Tandoor House,", rows(a.lv));
		a.et.setText("sav");
		assertEquals("Fernleaf Savings,", rows(a.lv));
		// lv.setFilterText goes to the adapter's filter, which must be the StoreFilter written for it
		assertEquals("StoreFilter", ((StoreAdapter) a.lv.getAdapter()).getFilter().getClass().getSimpleName());
		// The filtered row opens its own store, s9.
		assertEquals("s9", store(tap(a, "Fernleaf Savings")).getId());
		a.et.setText("");
		assertEquals(ALPHA, rows(a.lv));
	}

	@Test
	public void searchThenRegroupTapOpensTappedRow() throws Exception {
		StoresActivity a = stores(null);
		// A search and then a regroup rebuild the rows; the row found by name must still open that
		// store, s3.
		a.et.setText("bank");
		shadowOf(a).clickMenuItem(R.id.mnuCategory);
		loaded(a);
		assertEquals("s3", store(tap(a, "Bay Books")).getId());
	}

	@Test
	public void directoryKeepsItsRowsAfterASearchedPicker() throws Exception {
		StoresActivity first = stores(null);
		// A second StoresActivity used as a picker with a search must leave the first directory's
		// rows and taps unchanged.
		StoresActivity picker = stores(new Intent().putExtra("closeOnSelect", true));
		picker.et.setText("bay");
		tap(picker, "Bay Books");
		assertTrue(picker.isFinishing());
		assertEquals(ALPHA, rows(first.lv));
		assertEquals("s12", store(tap(first, "Tandoor House")).getId());
	}

	@Test
	public void typingOnTheListFiltersItAndClearingBringsAllBack() throws Exception {
		StoresActivity a = stores(null);
		// The list's text filter runs asynchronously, so both the filtered and the restored rows
		// are awaited.
		a.lv.setFilterText("Tandoor");
		waitFor(() -> rows(a.lv).equals("Tandoor House,"));
		a.lv.clearTextFilter();
		waitFor(() -> rows(a.lv).equals(ALPHA));
	}

	@Test
	public void anErrorReplyIsNotKeptForTheNextLoad() throws Exception {
		// With the stores table removed, the load fails with a server error. After it is put back,
		// the next load must show the full list, proving the error reply was not cached.
		Object all = MallBackend.db.remove("stores");
		Robolectric.buildActivity(StoresActivity.class).setup();
		assertTrue(waitForMessage().startsWith("Server error"));
		MallBackend.db.put("stores", all);
		assertEquals(ALPHA, rows(stores(null).lv));
	}

	@Test
	public void fastScrollSectionStartsAtItsFirstRow() throws Exception {
		ListView lv = stores(null).lv;
		SectionIndexer index = (SectionIndexer) lv.getAdapter();
		Object[] sections = index.getSections();
		// ALPHA has eight letters: A, B, C, D, F, K, S and T.
		assertEquals(8, sections.length);
		for (int i = 0; i < sections.length; i++) {
			// Each section must start at its divider row; for example, section 1, "B", sits at row
			// 2, after "#A" and Aurora Fashion.
			assertEquals("#" + sections[i], rows(lv).split(",")[index.getPositionForSection(i)]);
		}
	}

	@Test
	public void storesCachedPerStoresVersion() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With storesVersion "0", the first load writes stores_0_.json to the cache dir.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("storesVersion", "0").commit();
		stores(null);
		Path v0 = new File(app.getCacheDir(), "stores_0_.json").toPath();
		// a name changed in the cached copy only shows if the next load reads the cache
		Files.write(v0, new String(Files.readAllBytes(v0), "UTF-8").replace("Aurora Fashion", "Aurora Cached").getBytes("UTF-8"));
		// The edited name appears, so the second load read the cache instead of the backend.
		assertTrue(rows(stores(null).lv).startsWith("#A,Aurora Cached,"));
		// After loadVersions, the version-0 file is deleted and the next load fetches the real
		// rows into stores_1_.json.
		new IntegrationService(app).loadVersions(app);
		assertFalse(Files.exists(v0));
		assertEquals(ALPHA, rows(stores(null).lv));
		assertTrue(new File(app.getCacheDir(), "stores_1_.json").exists());
	}
}
