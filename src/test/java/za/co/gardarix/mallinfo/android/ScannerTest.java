/*
 * Robolectric tests of the product-code flow. A code typed into ScannerActivity, or returned by
 * the barcode scanner app, decides which screen opens next: product detail, AssignProductActivity,
 * AddProductActivity, a web page, or nothing. AssignProductActivity then adds the product to Top
 * 10 or the wish list once a store is picked. Helpers drive one tap through to the intent it
 * starts and reduce that intent to "ScreenName productName", so each case is a single
 * assertEquals. Stored results are read back through IntegrationService to prove the backend kept
 * them.
 */
package za.co.gardarix.mallinfo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import model.ProductModel;
import model.WishModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScannerTest extends MallTestBase {

	/**
	 * The autofocus camera feature is set before setup() so that onCreate already sees it on the
	 * package manager.
	 */
	static ScannerActivity scanner() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
		return Robolectric.buildActivity(ScannerActivity.class).setup().get();
	}

	/** Types a code, taps View Product and returns the screen opened (null: none). */
	static Intent typed(String code) throws Exception {
		// A fresh ScannerActivity for every call, so a typed code never meets state left by an
		// earlier lookup.
		ScannerActivity s = scanner();
		s.productCode.setText(code);
		s.findViewById(R.id.btnViewProduct).performClick();
		// Waits for the lookup's progress dialog to close, so the started intent is read only
		// after the result came back; reading earlier would give null even for a known code.
		waitFor(() -> !s.pd.isShowing());
		// getNextStartedActivity consumes the intent it returns, and gives null when the tap
		// started nothing, as for an unknown code.
		return shadowOf(s).getNextStartedActivity();
	}

	/** Taps Scan Product and answers as the barcode scanner app does. */
	static Intent scanned(ScannerActivity s, int result, String contents, String format) throws Exception {
		s.findViewById(R.id.btnScanProduct).performClick();
		Intent scan = shadowOf(s).getNextStartedActivity();
		// The scan button must start the scanner app by its SCAN action; the app's reply is then
		// played back through receiveResult with the SCAN_RESULT and SCAN_RESULT_FORMAT extras.
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(s).receiveResult(scan, result,
				new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", format));
		// pd may still be null when no lookup ran, as after RESULT_CANCELED, so the wait accepts
		// null as well as a closed dialog.
		waitFor(() -> s.pd == null || !s.pd.isShowing());
		return shadowOf(s).getNextStartedActivity();
	}

	/**
	 * The greedy regex drops everything up to the last dot of the short class name, so
	 * ".AssignProductActivity" becomes "AssignProductActivity". The product name comes from the
	 * "product" extra, giving e.g. "AssignProductActivity Denim Jacket"; an intent without that
	 * extra throws.
	 */
	static String opened(Intent i) {
		return i.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " "
				+ ((ProductModel) i.getSerializableExtra("product")).getName();
	}

	/**
	 * The code must be one that leads to AssignProductActivity; otherwise buildActivity receives
	 * the wrong screen's intent or null.
	 */
	static Activity assign(String code) throws Exception {
		return Robolectric.buildActivity(AssignProductActivity.class, typed(code)).setup().get();
	}

	@Test
	public void typedBarCodeOpensAssignProduct() throws Exception {
		// A 13-digit code of a known product goes to AssignProductActivity, not to the product
		// detail.
		assertEquals("AssignProductActivity Denim Jacket", opened(typed("6001234500011")));
	}

	@Test
	public void typedCodesByLength() throws Exception {
		// First case: tapping View Product with the field empty is refused with a message.
		ScannerActivity s = scanner();
		s.findViewById(R.id.btnViewProduct).performClick();
		assertEquals("Product code is not optional", waitForMessage());
		// A short known code ("101") opens the detail of that gift idea with showAddWish set.
		Intent i = typed("101");
		assertEquals("ProductDetailActivity Picture Book", opened(i));
		assertTrue(i.getBooleanExtra("showAddWish", false));
		// An unknown "12345" starts nothing and names the code in the message, while "123456" goes
		// to AddProductActivity carrying the code as barCode.
		assertNull(typed("12345"));
		assertEquals("No gift idea has the code 12345", waitForMessage());
		i = typed("123456");
		assertEquals(AddProductActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("123456", i.getStringExtra("barCode"));
	}

	@Test
	public void scannerAppResults() throws Exception {
		// One activity serves several scans in a row, since scanned() consumes each started
		// intent.
		ScannerActivity s = scanner();
		// A QR code holding the mall's product URL opens that product (id 103 is Silk Scarf),
		// whereas any other URL opens WebViewActivity with that URL.
		Intent i = scanned(s, Activity.RESULT_OK, "http://www.mallinfo.example/mobi/product.php?id=103", "QR_CODE");
		assertEquals("ProductDetailActivity Silk Scarf", opened(i));
		i = scanned(s, Activity.RESULT_OK, "http://www.other.example/page", "QR_CODE");
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://www.other.example/page", i.getStringExtra("url"));
		assertNull(scanned(s, Activity.RESULT_CANCELED, null, null));
		// An EAN-13 of a known product leads to assignment; an unknown one leads to
		// AddProductActivity.
		assertEquals("AssignProductActivity Silk Scarf", opened(scanned(s, Activity.RESULT_OK, "6001234500028", "EAN_13")));
		assertEquals(AddProductActivity.class.getName(),
				scanned(scanner(), Activity.RESULT_OK, "6009990001112", "EAN_13").getComponent().getClassName());
	}

	@Test
	public void addProductWithPhotoThenCodeScans() throws Exception {
		// The unknown bar code opens AddProductActivity with that code, which the saved product
		// must keep.
		AddProductActivity a = Robolectric.buildActivity(AddProductActivity.class, typed("6009990001112")).setup().get();
		a.findViewById(R.id.productImage).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Answers the camera intent with an 8x8 bitmap in the "data" extra, the form a thumbnail
		// capture returns.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		((EditText) a.findViewById(R.id.editName)).setText("Travel Mug");
		((EditText) a.findViewById(R.id.editDescription)).setText("Steel mug");
		a.findViewById(R.id.btnSave).performClick();
		// Saving starts AssignProductActivity for the new product; its image URL shows the photo
		// was uploaded.
		Intent i = waitForStarted(a);
		assertEquals("AssignProductActivity Travel Mug", opened(i));
		ProductModel p = (ProductModel) i.getSerializableExtra("product");
		assertTrue(p.getImage().startsWith("http://www.shopguide.example/guide/uploads/"));
		assertEquals("6009990001112", p.getBarCode());
		// Scanning the same code through the service afterwards proves name, description and image
		// were stored under it.
		ProductModel found = new IntegrationService(a).scan("6009990001112");
		assertEquals("Travel Mug Steel mug " + p.getImage(), found.getName() + " " + found.getDescription() + " " + found.getImage());
	}

	@Test
	public void assignProductToPickedStore() throws Exception {
		// Assigning needs a logged-in user, here u2.
		logIn("u2", "0837654321");
		Activity a = assign("6001234500028");
		a.findViewById(R.id.btnSelectStore).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertTrue(pick.getBooleanExtra("closeOnSelect", false));
		StoresActivity st = Robolectric.buildActivity(StoresActivity.class, pick).setup().get();
		ListView lv = (ListView) st.findViewById(R.id.listView);
		waitFor(() -> lv.getAdapter() != null);
		// Position 1 is Aurora Fashion, the first store, because row 0 is the "#A" section
		// divider.
		lv.performItemClick(null, 1, 1);
		assertTrue(st.isFinishing());
		// The picker's result is passed back by hand, as the two activities were built separately.
		shadowOf(a).receiveResult(pick, shadowOf(st).getResultCode(), shadowOf(st).getResultIntent());
		assertEquals("Aurora Fashion", ((Button) a.findViewById(R.id.btnSelectStore)).getText().toString());
		a.findViewById(R.id.btnAddtoTop10).performClick();
		waitFor(() -> "Top 10 was successfully added ".equals(ShadowToast.getTextOfLatestToast()));
		IntegrationService svc = new IntegrationService(a);
		// The added product is expected as the fourth entry of u2's Top 10.
		assertEquals("Silk Scarf", svc.findMyTop10("u2").get(3).getProduct().getName());
		a.findViewById(R.id.btnAddtoWishList).performClick();
		// Add to wish list opens a dialog for quantity, size and colour; its Add button stores the
		// wish.
		android.app.Dialog w = ShadowDialog.getLatestDialog();
		((EditText) w.findViewById(R.id.editQuantity)).setText("1");
		((EditText) w.findViewById(R.id.editSize)).setText("X L");
		((EditText) w.findViewById(R.id.editColor)).setText("Navy Blue");
		w.findViewById(R.id.btnAdd).performClick();
		waitFor(() -> "Wish was added to your wish list".equals(ShadowToast.getTextOfLatestToast()));
		// The wish is the second of u2's wishes and keeps the picked store, size and colour.
		WishModel wish = svc.loadWishList("u2").get(1);
		assertEquals("Silk Scarf Aurora Fashion X L Navy Blue", wish.getProduct().getName() + " "
				+ wish.getProduct().getStore().getName() + " " + wish.getSize() + " " + wish.getColor());
	}

	@Test
	public void assignProductNeedsStoreThenLogin() throws Exception {
		// Without a store, both buttons refuse with the same message, and each dialog is dismissed
		// before the next tap.
		Activity a = assign("6001234500028");
		for (int b : new int[] { R.id.btnAddtoTop10, R.id.btnAddtoWishList }) {
			a.findViewById(b).performClick();
			assertEquals("Please select a store first for this product", waitForMessage());
			ShadowDialog.getLatestDialog().dismiss();
		}
		a.findViewById(R.id.btnSelectStore).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// A store is fed back under result code 100001, taken from the first special rather than
		// through the picker. After that, both buttons send the user, who is not logged in here,
		// to LoginActivity.
		shadowOf(a).receiveResult(pick, 100001, new Intent().putExtra("store",
				new IntegrationService(a).loadSpecials().get(0).getStore()));
		for (int b : new int[] { R.id.btnAddtoTop10, R.id.btnAddtoWishList }) {
			a.findViewById(b).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
