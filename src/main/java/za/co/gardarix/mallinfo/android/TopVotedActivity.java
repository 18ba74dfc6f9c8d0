/*
 * Lets the user pick age groups and genders with five checkboxes and look up the most-voted top 10
 * products for that choice. The search button calls search, which shows a progress dialog and runs
 * FindTop10Task. On success the task opens ProductsActivity with the product list; on failure it
 * shows an error dialog.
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
import android.widget.CheckBox;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import model.ProductModel;

public class TopVotedActivity extends SherlockActivity {

	ProgressDialog pd;
	CheckBox ageKids;
	CheckBox ageTeens;
	CheckBox ageAdults;
	CheckBox genderMale;
	CheckBox genderFemale;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topvoted);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		findViewById(R.id.searchTop10).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search();
			}
		});
		
		ageKids = (CheckBox)findViewById(R.id.ageKids);
		ageTeens = (CheckBox)findViewById(R.id.ageTeens);
		ageAdults = (CheckBox)findViewById(R.id.ageAdults);
		genderMale = (CheckBox)findViewById(R.id.genderMale);
		genderFemale = (CheckBox)findViewById(R.id.genderFemale);
	}

	/**
	 * Only id 1 is handled, building an error dialog from the "message" string in args; any other
	 * id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			String message = args.getString("message");
			dialog = createErrorDialog(message);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Home").setShowAsAction(
				com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	/**
	 * Always returns true, so no item reaches the superclass. The added item is matched by its
	 * title "Home", ignoring case, because it was added without an id.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
	        // app icon in action bar clicked; close this screen
			finish();
	    } else if (item.getTitle().toString().equalsIgnoreCase("home")) {
			MallinfoActivity.goHome(this);
		}
		return true;
	}

	void search() {
		pd = ProgressDialog.show(TopVotedActivity.this,
				"", "Finding Top10. Please wait...", false);
		new FindTop10Task().execute();
	}

	AlertDialog createErrorDialog(String errortext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errortext)
				.setCancelable(true)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		return alert;
	}

	private class FindTop10Task
			extends
			AsyncTask<Void, Void, AsyncTaskResult<List<ProductModel>>> {

		/**
		 * Passes the five checkbox states to the service in the order kids, teens, adults, male,
		 * female; a thrown exception becomes the error side of AsyncTaskResult.
		 */
		@Override
		protected AsyncTaskResult<List<ProductModel>> doInBackground(
				Void... params) {
			try {
				IntegrationService service = new IntegrationService(TopVotedActivity.this);
				ArrayList<ProductModel> data = service.findTop10(ageKids.isChecked(), ageTeens.isChecked(), ageAdults.isChecked(), genderMale.isChecked(), genderFemale.isChecked());
				AsyncTaskResult<List<ProductModel>> result = new AsyncTaskResult<List<ProductModel>>(
						data);
				return result;
			} catch (Exception e) {
				AsyncTaskResult<List<ProductModel>> result = new AsyncTaskResult<List<ProductModel>>(
						e);
				return result;
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<List<ProductModel>> result) {
			if (result.getError() == null) {
				//move to displaying products activitiy
				Intent intent = new Intent(TopVotedActivity.this, ProductsActivity.class);
				// ProductsActivity gets the list as a Serializable under "products", with title
				// "Top 10" and votes set to true. pd is dismissed only after the new activity has
				// been started.
				intent.putExtra("products", (Serializable)result.getResult());
				intent.putExtra("title","Top 10");
				intent.putExtra("votes",true);
				startActivity(intent);
				pd.dismiss();
			} else {
				pd.dismiss();
				createErrorDialog(result.getError().getLocalizedMessage())
						.show();
			}
		}

	}
}
