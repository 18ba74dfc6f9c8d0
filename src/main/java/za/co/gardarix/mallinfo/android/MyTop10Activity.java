/*
 * Shows the signed-in user's top-10 items in a pull-to-refresh list, opens a product's details on
 * tap, and deletes an entry from a long-press menu after the user confirms. Loading and deleting
 * each run in an AsyncTask that calls IntegrationService off the UI thread. Each task returns an
 * AsyncTaskResult holding either its data or the caught exception, and onPostExecute turns that
 * into a new adapter or an error dialog. The top10 field is the list both tasks share: the load
 * replaces it, and the delete removes one entry from it before the list is rebuilt.
 */
package za.co.gardarix.mallinfo.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import model.ProductModel;
import model.Top10ItemModel;

import za.co.gardarix.mallinfo.android.adapter.Top10ItemsAdapter;

public class MyTop10Activity extends SherlockFragment {

	ProgressDialog pd;
	/**
	 * Holds the list shown in the view, in adapter order. DeleteTop10Task looks entries up by row
	 * index, so it depends on that order.
	 */
	ArrayList<Top10ItemModel> top10;
	PullToRefreshListView pullToRefreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.mytop10, container, false);

		pullToRefreshView = (PullToRefreshListView) v
				.findViewById(R.id.listView1);

		// A pull reloads the whole list. The header keeps showing its refreshing state until the
		// load task calls onRefreshComplete.
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new LoadMyTop10Task().execute();
			}
		});

		pullToRefreshView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long item) {
						// The row is looked up through the AdapterView rather than in top10, so
						// the list itself accounts for the header row at position 0.
						Top10ItemModel top10Item = (Top10ItemModel) arg0
								.getItemAtPosition(pos);
						ProductModel product = top10Item.getProduct();
						Intent intent = new Intent(getActivity(),
								ProductDetailActivity.class);

						// The product travels as an Intent extra. The flag is true here and false
						// on the wish-list screen.
						intent.putExtra("product", product);
						intent.putExtra("showAddWish", true);
						startActivity(intent);
					}

				});

		// Registering the inner ListView lets a long press open the menu built in
		// onCreateContextMenu. It also makes item.getMenuInfo() an AdapterContextMenuInfo for that
		// row.
		registerForContextMenu(pullToRefreshView.getRefreshableView());

		// The first load starts as soon as the view exists, and top10 stays null until a load has
		// run.
		new LoadMyTop10Task().execute();

		return v;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("My Top10");
		getActivity().getMenuInflater().inflate(R.menu.mytop10context, menu);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Only the delete entry is handled here. Returning false for any other item leaves that
		// selection to other handlers.
		if (item.getItemId() == R.id.mnuDelete) {
			new AlertDialog.Builder(getActivity())
					.setMessage("Are you sure you want to delete the item ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The menu info is read from the captured item when the user presses
							// Yes. For example, long-pressing the third data row gives position 3,
							// which deletes top10.get(2).
							AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
									.getMenuInfo();
							// The dialog is shown before the task starts because
							// DeleteTop10Task.onPostExecute dismisses pd without checking it.
							pd = ProgressDialog.show(getActivity(), "",
									"Deleting Top10 Item. Please wait...",
									false);
							// the pull-to-refresh header occupies list position 0
							new DeleteTop10Task().execute(top10.get(
					 menuInfo.position - 1).getId());

						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

			return true;
		}
		return false;
	}

	private class LoadMyTop10Task
			extends
			AsyncTask<Void, Void, AsyncTaskResult<ArrayList<Top10ItemModel>>> {

		@Override
		protected AsyncTaskResult<ArrayList<Top10ItemModel>> doInBackground(
				Void... params) {
			try {
				// The uid is null when none was saved, and it is passed to findMyTop10 unchanged.
				String uid = PreferenceManager.getDefaultSharedPreferences(
						getActivity().getApplicationContext()).getString(
						"uid", null);
				IntegrationService intService = new IntegrationService(
						getActivity());
				ArrayList<Top10ItemModel> data = intService.findMyTop10(uid);
				top10 = data;
				return new AsyncTaskResult<ArrayList<Top10ItemModel>>(data);

			} catch (Exception e) {
				return new AsyncTaskResult<ArrayList<Top10ItemModel>>(e);
			}
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(
				AsyncTaskResult<ArrayList<Top10ItemModel>> result) {
			// This call comes first so the pull header stops spinning whether the load succeeded
			// or failed.
			pullToRefreshView.onRefreshComplete();
			if (result.getError() == null) {
				// The SuppressLint annotation silences lint's warning that this constructor uses
				// the default locale.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String formattedDate = sdf.format(new Date());
				pullToRefreshView.setLastUpdatedLabel("Last Updated "
						+ formattedDate);

				// A new adapter is set on each load, so the list is rebuilt from top10 every time.
				pullToRefreshView.getRefreshableView().setAdapter(
						new Top10ItemsAdapter(getActivity(), top10));
			} else {
				createErrorDialog(result.getError().getLocalizedMessage())
						.show();
			}
		}
	}

	private class DeleteTop10Task extends
			AsyncTask<String, Void, AsyncTaskResult<String>> {

		@Override
		protected AsyncTaskResult<String> doInBackground(String... params) {
			try {
				IntegrationService intService = new IntegrationService(
						getActivity());
				intService.deleteTop10(params[0]);
				// This runs only after deleteTop10 returns without throwing. It removes the first
				// entry whose id matches, ignoring case, and leaves the list unchanged if nothing
				// matches.
				for (int i = 0; i < top10.size(); i++) {
					if (top10.get(i).getId().equalsIgnoreCase(params[0])) {
						top10.remove(i);
						break;
					}
				}

				// The empty string only marks success; onPostExecute checks getError and never
				// reads the value.
				return new AsyncTaskResult<String>("");
			} catch (Exception e) {
				return new AsyncTaskResult<String>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			pd.dismiss();

			if (result.getError() == null) {
				pullToRefreshView.getRefreshableView().setAdapter(
						new Top10ItemsAdapter(getActivity(), top10));
			} else {
				createErrorDialog(result.getError().getMessage()).show();
			}
		}
	}

	/**
	 * Builds the dialog but does not show it; callers call show(). The OK button cancels it, and
	 * because it is cancelable, back also dismisses it.
	 */
	AlertDialog createErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message).setCancelable(true)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		return alert;
	}
}
