/*
 * Robolectric tests of the Top 10 screen, the Top 10 tab of MeTab and the competitions list.
 * Top10Activity shows four step buttons, each with a check mark as its right-hand drawable once
 * that step is done. The tests show that sharing, adding to the wish list and entering are refused
 * unless the list holds at least 10 items, even after a failed load. They also show that deleting
 * through the long-press menu and refreshing update both the list and the marks. Helpers render
 * rows, drive the long-press menu and its confirmation, simulate a pull-to-refresh drag, and read
 * the four marks as "+" or "x".
 */
package za.co.gardarix.mallinfo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import model.CompetitionModel;
import model.ProductModel;
import model.Top10Model;

import backend.MallBackend;

public class Top10Test extends MallTestBase {

	static String rows(ListView lv) {
		String s = "";
		ListAdapter a = lv.getAdapter();
		// Renders each non-null item as "line1/line2;", e.g. "1. Denim Jacket/Aurora Fashion;".
		// Null items are skipped, and a missing adapter gives "".
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) != null) {
				View v = a.getView(i, null, lv);
				s += ((TextView) v.findViewById(R.id.line1)).getText() + "/" + ((TextView) v.findViewById(R.id.line2)).getText() + ";";
			}
		}
		return s;
	}

	/** Long-presses a laid-out row; answers the titles of the context menu, shown as a list dialog. */
	static String longPress(ListView lv, int pos) {
		// Idling the main looper lets the list lay out, so getChildAt finds row views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Child views are indexed from the first visible row, so the adapter position is shifted
		// by getFirstVisiblePosition.
		lv.getChildAt(pos - lv.getFirstVisiblePosition()).performLongClick();
		String s = "";
		// The context menu shows as an alert dialog listing MenuItem objects; their titles are
		// joined with commas, e.g. "Delete,".
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			s += ((MenuItem) items.getItem(i)).getTitle() + ",";
		}
		return s;
	}

	static void pick(String menu, String title) {
		// Clicks the item at the title's index in the comma list from longPress; a title not in it
		// gives index -1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(menu.split(",")).indexOf(title));
	}

	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Drags a pull-to-refresh view down by 300 px and lets go. */
	static void pull(View ptr) {
		// Idles first so the view is laid out before it receives touches.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		// Down at y 5, then move and up at y 305, all at x 20 and the same time: a 300 px downward
		// drag.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 5 }, { MotionEvent.ACTION_MOVE, 305 }, { MotionEvent.ACTION_UP, 305 } }) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 20, e[1], 0));
		}
	}

	static String marks(Activity a) {
		String s = "";
		for (int id : new int[] { R.id.line1, R.id.line2, R.id.line3, R.id.line4 }) {
			// Index 2 of getCompoundDrawables is the right-hand drawable; "+" means it was made
			// from R.drawable.check. For example, "+xxx" means only the first step is done.
			s += shadowOf(((Button) a.findViewById(id)).getCompoundDrawables()[2]).getCreatedFromResId() == R.drawable.check ? "+" : "x";
		}
		return s;
	}

	@Test
	public void top10StepsShareAddEnterDeleteAndRefresh() throws Exception {
		// u1 starts with 10 items and only the first step done.
		logIn("u1", "0821234567");
		final Top10Activity a = Robolectric.buildActivity(Top10Activity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.listView1);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("+xxx", marks(a));
		assertTrue(rows(lv).startsWith("1. Denim Jacket/Aurora Fashion;2. Silk Scarf/"));
		a.findViewById(R.id.line2).performClick();
		// The share step logs its post under AsyncFacebookRunner, and the log must include the
		// tenth item.
		assertEquals("Successfully posted to Facebook !", waitForMessage());
		assertTrue(ShadowLog.getLogsForTag("AsyncFacebookRunner").toString().contains("10) Grilled Platter for Two"));
		// Each later step adds its check in order.
		a.findViewById(R.id.line3).performClick();
		waitFor(() -> marks(a).equals("+++x"));
		a.findViewById(R.id.line4).performClick();
		waitFor(() -> marks(a).equals("++++"));
		String menu = longPress(lv, 0);
		// The long-press menu offers only Delete, and a confirmation follows.
		assertEquals("Delete,", menu);
		pick(menu, "Delete");
		assertEquals("Are you sure you want to delete the item ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		yes();
		// Deleting one item leaves 9, with Silk Scarf moving to first place.
		waitFor(() -> lv.getAdapter().getCount() == 9);
		assertTrue(rows(lv).startsWith("1. Silk Scarf/"));
		shadowOf(a).clickMenuItem(R.id.mnuRefresh);
		// After the refresh, the first mark is cleared while the other three stay.
		waitFor(() -> marks(a).equals("x+++"));
		assertEquals(9, lv.getAdapter().getCount());
	}

	@Test
	public void top10StepsRefusedUnderTenItems() throws Exception {
		// u2 has fewer than 10 items.
		logIn("u2", "0837654321");
		final Top10Activity a = Robolectric.buildActivity(Top10Activity.class).setup().get();
		waitFor(() -> ((ListView) a.findViewById(R.id.listView1)).getAdapter() != null);
		assertEquals("xxxx", marks(a));
		int[] ids = { R.id.line2, R.id.line3, R.id.line4, R.id.mnuShareFacebook, R.id.mnuAddtoWishList, R.id.mnuEnterTop10 };
		for (int i = 0; i < ids.length; i++) {
			// The first three ids are buttons and the last three are menu items; each gets the
			// same refusal, and its dialog is dismissed before the next.
			if (i < 3) {
				a.findViewById(ids[i]).performClick();
			} else {
				shadowOf(a).clickMenuItem(ids[i]);
			}
			assertEquals("You need at least 10 items on your top 10", waitForMessage());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		Top10Model top10 = new IntegrationService(a).loadTop10("u2");
		// None of the refused steps reached the stored Top10Model.
		assertTrue(!top10.isFacebook() && !top10.isWishlist() && !top10.isEntered());
	}

	@Test
	public void top10StepsRefusedAfterAFailedLoad() throws Exception {
		logIn("u1", "0821234567");
		// With the top10 table removed, the load fails; the steps must still be refused rather
		// than run on an empty list.
		MallBackend.db.remove("top10");
		Top10Activity a = Robolectric.buildActivity(Top10Activity.class).setup().get();
		assertTrue(waitForMessage().startsWith("Server error"));
		a.findViewById(R.id.line4).performClick();
		assertEquals("You need at least 10 items on your top 10", waitForMessage());
	}

	@Test
	public void myTop10TabPullOpenAndDeleteThatItem() throws Exception {
		logIn("u1", "0821234567");
		MeTab me = Robolectric.buildActivity(MeTab.class).setup().get();
		// Navigation item 1 is the Top 10 tab, whose list sits inside a PullToRefreshListView.
		me.getSupportActionBar().setSelectedNavigationItem(1);
		waitFor(() -> me.findViewById(R.id.listView1) != null);
		PullToRefreshListView ptr = (PullToRefreshListView) me.findViewById(R.id.listView1);
		final ListView lv = ptr.getRefreshableView();
		waitFor(() -> lv.getAdapter() != null);
		// The first adapter is kept so that the wait can tell the pull replaced it.
		final Object first = lv.getAdapter();
		pull(ptr);
		waitFor(() -> lv.getAdapter() != first);
		// Position 3 opens Mystery Novel's detail.
		shadowOf(lv).performItemClick(3);
		Intent detail = shadowOf(me).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Mystery Novel", ((ProductModel) detail.getSerializableExtra("product")).getName());
		// Position 2 is Silk Scarf's row; after the delete it is gone from the rows and the
		// service holds 9 items for u1.
		String menu = longPress(lv, 2);
		assertEquals("Delete,", menu);
		pick(menu, "Delete");
		yes();
		waitFor(() -> lv.getAdapter().getCount() == 10);
		assertTrue(!rows(lv).contains("Silk Scarf") && rows(lv).contains("Mystery Novel"));
		assertEquals(9, new IntegrationService(me).findMyTop10("u1").size());
	}

	@Test
	public void competitionsOpenByTypeAndEnterOnce() throws Exception {
		logIn("u1", "0821234567");
		// Position 1 starts Top10Activity with competition c1, position 2 opens a web page, and
		// position 3 asks a question in a dialog.
		CompetitionActivity c = Robolectric.buildActivity(CompetitionActivity.class).setup().get();
		final ListView lv = ((PullToRefreshListView) c.findViewById(R.id.lvCompetitions)).getRefreshableView();
		waitFor(() -> lv.getAdapter() != null);
		shadowOf(lv).performItemClick(1);
		Intent top10 = shadowOf(c).getNextStartedActivity();
		assertEquals(Top10Activity.class.getName(), top10.getComponent().getClassName());
		assertEquals("c1", ((CompetitionModel) top10.getSerializableExtra("competition")).getId());
		shadowOf(lv).performItemClick(2);
		assertEquals("http://www.mallinfo.example/photo-contest", shadowOf(c).getNextStartedActivity().getStringExtra("url"));
		// Answering twice shows an entry is accepted only once.
		for (String answer : new String[] { "Competition was entered successfully !", "You have already entered this competition" }) {
			shadowOf(lv).performItemClick(3);
			ShadowAlertDialog q = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("How many restaurants does the mall have?", q.getMessage());
			((EditText) q.getView()).setText("3");
			yes();
			assertEquals(answer, waitForMessage());
		}
		c.findViewById(R.id.btnWinners).performClick();
		Intent winners = shadowOf(c).getNextStartedActivity();
		// The winners page and the terms text both come from string resources.
		assertEquals(c.getString(R.string.winners_url) + " Previous Winners", winners.getStringExtra("url") + " " + winners.getStringExtra("title"));
		c.findViewById(R.id.btnTerms).performClick();
		ShadowAlertDialog terms = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Terms and Conditions" + c.getString(R.string.competition_terms), terms.getTitle() + "" + terms.getMessage());
	}
}
