/*
 * Shows one friend's wish list and lets the user open an ungranted wish to grant it. The friend's
 * LoginModel arrives as the "model" extra. onCreate shows a progress dialog and starts
 * LoadMyWishesTask, which fetches that friend's wishes by uid off the UI thread, stores them in
 * the data field and binds a WishAdapter in onPostExecute. Tapping an ungranted wish opens
 * ProductDetailActivity for a result. When it returns result code 1 with a wish id, the matching
 * wish is marked granted and the list is rebound.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import model.LoginModel;
import model.ProductModel;
import model.WishModel;

import za.co.gardarix.mallinfo.android.adapter.WishAdapter;

public class FriendsWishesActivity extends SherlockActivity {
	ProgressDialog pd;
	ListView lv;
	/**
	 * Filled by LoadMyWishesTask on its background thread. The click listener and onActivityResult
	 * both index into it, so it is null until the load returns.
	 */
	ArrayList<WishModel> data;
	/**
	 * The friend whose wishes are shown, taken from the launching intent. Its uid drives the load.
	 */
	LoginModel model;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendswishes);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		lv = (ListView) findViewById(R.id.listView);
		lv.setTextFilterEnabled(true);
		// getExtras() must be non-null and carry a LoginModel under "model", which is how
		// FriendsWithWishes launches this screen.
		this.model = (LoginModel) getIntent().getExtras().getSerializable(
				"model");

		// Shown before the task starts and dismissed in its onPostExecute on both success and
		// error.
		pd = ProgressDialog.show(this, "",
				"Loading Wishes. Please wait...", false);
		new LoadMyWishesTask().execute();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long item) {
				// Looks the wish up by the row id passed in as item, not by pos.
				WishModel o = data.get((int) item);
				// Granted wishes ignore taps; only ungranted ones open the product page.
				if (!o.isGranted()) {

					ProductModel product = o.getProduct();

					Intent intent = new Intent(FriendsWishesActivity.this,
							ProductDetailActivity.class);
					intent.putExtra("showGrant", true);
					intent.putExtra("product", product);
					intent.putExtra("showAddWish", false);
					// onActivityResult reads "wishId" back from the result intent to find which
					// wish to mark.
					intent.putExtra("wishId", o.getId());

					// Uses request code 1, but onActivityResult checks only the result code.
					startActivityForResult(intent, 1);
				}
			}

		});
	}

	/**
	 * The parameter named data shadows the field, so the wish list is reached through this.data.
	 * On result code 1 it marks the first wish whose id matches the returned wishId, ignoring
	 * case, as granted. It then rebuilds the adapter so the row reflects the change and shows a
	 * toast. If no id matches, the list is rebound unchanged and the toast still shows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// should be 1 if everything goes ok
		if (resultCode == 1) {
			String wishId = data.getStringExtra("wishId");
			for (int i = 0; i < this.data.size(); i++) {
				if (this.data.get(i).getId().equalsIgnoreCase(wishId)) {
					this.data.get(i).setGranted(true);
					break;
				}
			}

			lv.setAdapter(new WishAdapter(FriendsWishesActivity.this,
					this.data, true));

			Toast.makeText(FriendsWishesActivity.this, "Wish was granted", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Returns an error alert built from args' "message" for dialog id 1, and null for any other
	 * id.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case 1:
			dialog = createErrorDialog(args.getString("message"));
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * Returns a cancelable alert that is not yet shown; its only button, OK, cancels it. Callers
	 * must call show().
	 */
	AlertDialog createErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				FriendsWishesActivity.this);
		builder.setMessage(message).setCancelable(true)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		return alert;
	}

	/**
	 * doInBackground both writes the data field and wraps the list in an AsyncTaskResult. Any
	 * exception is wrapped instead of thrown, so onPostExecute can report it on the UI thread.
	 */
	private class LoadMyWishesTask
			extends
			AsyncTask<Void, Void, AsyncTaskResult<List<WishModel>>> {
		@Override
		protected AsyncTaskResult<List<WishModel>> doInBackground(
				Void... params) {
			try {
				String uid = model.getUid();

				data = new IntegrationService(FriendsWishesActivity.this)
						.loadWishList(uid);

				return new AsyncTaskResult<List<WishModel>>(data);
			} catch (Exception e) {
				return new AsyncTaskResult<List<WishModel>>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<List<WishModel>> result) {
			pd.dismiss();
			if (result.getError() == null) {
				// An empty list still gets an adapter below, so the toast appears over an empty
				// list view.
				if (result.getResult().isEmpty()) {
					Toast.makeText(getApplicationContext(),
							"No Wishes was found for user", Toast.LENGTH_LONG).show();
				} 
					// The cast holds because doInBackground wrapped the data field, which is an
					// ArrayList.
					lv.setAdapter(new WishAdapter(
							FriendsWishesActivity.this,
							(ArrayList<WishModel>) result.getResult(), true));
				

			} else {
				createErrorDialog(result.getError().getMessage()).show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The item is added with a title only and no id, so onOptionsItemSelected recognises it by
		// the title "Home".
		MenuItem m = menu.add("Home");
		m.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;

		// The action-bar up button enabled in onCreate goes back and the added Home item goes
		// home. Any other item returns false.
		if (item.getItemId() == android.R.id.home) {
			MallinfoActivity.goBack(this);
			flag = true;
		} else if (item.getTitle().toString().equalsIgnoreCase("home")) {
			MallinfoActivity.goHome(this);
			flag = true;
		} 
		return flag;
	}

}
