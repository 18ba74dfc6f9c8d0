/*
 * Loads stores of one type with their ratings in the background and lists them, each as the
 * store's name over its rating out of 5 and its rating count. onCreate shows a progress dialog and
 * starts LoadStoresTask with the "type" extra. The task's onPostExecute closes the dialog and
 * either fills the list or shows the error message. A tap on a row passes that row's StoreModel to
 * StoreDetailActivity, and this relies on the stores field that onPostExecute sets.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import model.StoreModel;

import za.co.gardarix.mallinfo.android.adapter.TwoLineAdapter;

/**
 * Stores of the "type" extra ranked by their ratings, titled by the "title" extra; a tap opens the
 * store.
 */
public class TopVotedStoresActivity extends SherlockActivity {
	ListView lv;
	/**
	 * Set only when loading succeeds. The click handler indexes it by position, which matches the
	 * rows because the adapter is built on this same list.
	 */
	ArrayList<StoreModel> stores;
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topvotedstores);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		setTitle(getIntent().getStringExtra("title"));

		lv = (ListView) findViewById(R.id.listView);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TopVotedStoresActivity.this, StoreDetailActivity.class);
				intent.putExtra("store", stores.get(position));
				startActivity(intent);
			}
		});

		// Shown before the task starts and dismissed in onPostExecute on both success and failure,
		// so it never stays up.
		pd = ProgressDialog.show(this, "", "Loading Stores. Please wait...", false);
		// The "type" extra becomes params[0] in doInBackground, which runs off the UI thread.
		new LoadStoresTask().execute(getIntent().getStringExtra("type"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only Home is in the action bar: it closes the list.
		finish();
		return true;
	}

	/**
	 * One OK button that only closes the dialog. The activity stays open with an empty list.
	 */
	AlertDialog createErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(true)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		return alert;
	}

	private class LoadStoresTask extends AsyncTask<String, Void, AsyncTaskResult<ArrayList<StoreModel>>> {

		@Override
		protected AsyncTaskResult<ArrayList<StoreModel>> doInBackground(String... params) {
			try {
				// Any exception is caught and wrapped rather than thrown, so onPostExecute on the
				// UI thread chooses between the list and the error dialog.
				return new AsyncTaskResult<ArrayList<StoreModel>>(new IntegrationService(
						TopVotedStoresActivity.this).findStoresWithRatings(params[0]));
			} catch (Exception e) {
				return new AsyncTaskResult<ArrayList<StoreModel>>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<ArrayList<StoreModel>> result) {
			pd.dismiss();
			if (result.getError() == null) {
				stores = result.getResult();
				lv.setAdapter(new TwoLineAdapter<StoreModel>(TopVotedStoresActivity.this, stores) {
					@Override
					protected String line1(StoreModel store, int position) {
						return store.getName();
					}

					@Override
					protected String line2(StoreModel store) {
						// Rating 3 with ratingCount 8 reads "Rating: 3 / 5   (8 ratings)".
						return "Rating: " + store.getRating() + " / 5   (" + store.getRatingCount() + " ratings)";
					}
				});
			} else {
				createErrorDialog(result.getError().getMessage()).show();
			}
		}
	}
}
