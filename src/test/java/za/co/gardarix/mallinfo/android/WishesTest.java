package za.co.gardarix.mallinfo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.co.gardarix.mallinfo.android.Top10Test.longPress;
import static za.co.gardarix.mallinfo.android.Top10Test.pick;
import static za.co.gardarix.mallinfo.android.Top10Test.rows;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import model.ProductModel;

import backend.MallBackend;

public class WishesTest extends MallTestBase {

	static String product(Intent detail) {
		return detail.getComponent().getShortClassName() + " " + ((ProductModel) detail.getSerializableExtra("product")).getName();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	@Test
	public void myWishesOpenViewDeleteRefreshAndShare() throws Exception {
		logIn("u1", "0821234567");
		final WishesTab w = Robolectric.buildActivity(WishesTab.class).setup().get();
		waitFor(() -> list(w) != null && list(w).getAdapter() != null);
		final ListView lv = list(w);
		assertEquals("Silk Scarf/Qty: 1   Size:    Colour: Red;Yoga Mat/Qty: 1   Size:    Colour: Purple;", rows(lv));
		shadowOf(lv).performItemClick(1);
		assertEquals(".ProductDetailActivity Yoga Mat", product(shadowOf(w).getNextStartedActivity()));
		String menu = longPress(lv, 0);
		assertEquals("Delete Wish,View Wish,", menu);
		pick(menu, "View Wish");
		assertEquals(".ProductDetailActivity Silk Scarf", product(shadowOf(w).getNextStartedActivity()));
		pick(longPress(lv, 0), "Delete Wish");
		waitFor(() -> "Wish was removed".equals(ShadowToast.getTextOfLatestToast()));
		String left = rows(lv);
		assertTrue(left.startsWith("Yoga Mat/") && lv.getCount() == 1);
		final Object deleted = lv.getAdapter();
		w.findViewById(R.id.btnRefresh).performClick();
		waitFor(() -> lv.getAdapter() != deleted);
		assertEquals(left, rows(lv));
		w.findViewById(R.id.btnShareFacebook).performClick();
		waitFor(() -> "Successfully posted to Facebook".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowLog.getLogsForTag("AsyncFacebookRunner").toString().contains("message=My Wish List at Mall Info\n\n1) Yoga Mat\n"));
		w.findViewById(R.id.btnShareWishList).performClick();
		assertEquals(ShareWishesActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareWishesAddFromContactsCallDeleteAndRefresh() throws Exception {
		logIn("u1", "0821234567");
		Robolectric.setupContentProvider(AccountTest.Contacts.class, ContactsContract.AUTHORITY);
		final ShareWishesActivity s = Robolectric.buildActivity(ShareWishesActivity.class).setup().get();
		final ListView lv = list(s);
		waitFor(() -> "Sipho/0837654321;".equals(rows(lv)));
		s.findViewById(R.id.btnAddFriend).performClick();
		Intent picker = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK + " " + ContactsContract.Contacts.CONTENT_URI, picker.getAction() + " " + picker.getData());
		shadowOf(s).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		waitFor(() -> "Sipho/0837654321;Lerato/0825551234;".equals(rows(lv)));
		String menu = longPress(lv, 0);
		assertEquals("Delete,Call,", menu);
		pick(menu, "Call");
		Intent dial = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:0837654321", dial.getAction() + " " + dial.getData());
		pick(longPress(lv, 0), "Delete");
		waitFor(() -> "Lerato/0825551234;".equals(rows(lv)));
		final Object deleted = lv.getAdapter();
		shadowOf(s).clickMenuItem(R.id.mnuRefresh);
		waitFor(() -> lv.getAdapter() != deleted);
		assertEquals("Lerato/0825551234;", rows(lv));
	}

	@Test
	public void shareWishesAddsAFriendAfterAFailedLoad() throws Exception {
		logIn("u1", "0821234567");
		Robolectric.setupContentProvider(AccountTest.Contacts.class, ContactsContract.AUTHORITY);
		Object friends = MallBackend.db.remove("friends");
		ShareWishesActivity s = Robolectric.buildActivity(ShareWishesActivity.class).setup().get();
		assertTrue(waitForMessage().startsWith("Server error"));
		MallBackend.db.put("friends", friends);
		AccountTest.addContact(s, "7");
		waitFor(() -> "Lerato/0825551234;".equals(rows(list(s))));
	}

	@Test
	public void friendsWithWishesGrantAWish() throws Exception {
		logIn("u2", "0837654321");
		final WishesTab w = Robolectric.buildActivity(WishesTab.class).setup().get();
		w.getSupportActionBar().setSelectedNavigationItem(1);
		waitFor(() -> list(w) != null && "Thandi/0821234567;".equals(rows(list(w))));
		shadowOf(list(w)).performItemClick(0);
		FriendsWishesActivity f = Robolectric.buildActivity(FriendsWishesActivity.class, shadowOf(w).getNextStartedActivity()).setup().get();
		final ListView lv = list(f);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("Silk Scarf/Qty: 1   Size:    Colour: Red   Not granted;Yoga Mat/Qty: 1   Size:    Colour: Purple   Not granted;", rows(lv));
		shadowOf(lv).performItemClick(0);
		Intent grant = shadowOf(f).getNextStartedActivity();
		assertEquals(".ProductDetailActivity Silk Scarf", product(grant));
		final ProductDetailActivity p = Robolectric.buildActivity(ProductDetailActivity.class, grant).setup().get();
		Button b = (Button) p.findViewById(R.id.btnAddtoWishList);
		assertEquals("Grant Wish", b.getText());
		b.performClick();
		waitFor(() -> p.isFinishing());
		shadowOf(f).receiveResult(grant, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertTrue(rows(lv).startsWith("Silk Scarf/Qty: 1   Size:    Colour: Red   Granted;"));
		assertTrue(new IntegrationService(f).loadWishList("u1").get(0).isGranted());
		shadowOf(lv).performItemClick(0);
		assertNull(shadowOf(f).getNextStartedActivity());
	}
}
