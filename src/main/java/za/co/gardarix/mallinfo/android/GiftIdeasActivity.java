/*
 * Activity that collects gift-search filters from checkboxes for age group, gender and price band,
 * then runs a search. The Search button sets type and calls search(), which shows a progress
 * dialog and starts FindGiftsTask. That task reads the checkboxes, calls
 * IntegrationService.findGifts off the UI thread and, on success, opens ProductsActivity with the
 * products and the title "Gift Ideas". FindTop10Task works the same way but sends no price filters
 * and adds a "votes" flag. Both tasks dismiss the progress dialog on either outcome and show an
 * alert on error.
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
import com.actionbarsherlock.view.MenuItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import model.ProductModel;

public class GiftIdeasActivity extends SherlockActivity {

	/**
	 * Bound in onCreate and read by the tasks when they run, so the filters reflect checkbox state
	 * at search time.
	 */
	CheckBox ageKids, ageTeens, ageAdults;
	CheckBox genderMale, genderFemale;
	/**
	 * The four price boxes are independent, so several bands can be selected at once.
	 */
	CheckBox costLess100, cost100_249, cost250_500, cost500;

	ProgressDialog pd;
	/**
	 * Set to "GIFTIDEAS" both here and in the button handler, so the "TOP" branch and
	 * FindTop10Task are never reached.
	 */
	String type = "GIFTIDEAS";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.giftideas);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		findViewById(R.id.searchGifts).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						type = "GIFTIDEAS";
						search();
					}
				});

		ageKids = (CheckBox) findViewById(R.id.ageKids);
		ageTeens = (CheckBox) findViewById(R.id.ageTeens);
		ageAdults = (CheckBox) findViewById(R.id.ageAdults);

		genderMale = (CheckBox) findViewById(R.id.genderMale);
		genderFemale = (CheckBox) findViewById(R.id.genderFemale);

		costLess100 = (CheckBox) findViewById(R.id.costLess100);
		cost100_249 = (CheckBox) findViewById(R.id.cost100_249);
		cost250_500 = (CheckBox) findViewById(R.id.cost250_500);
		cost500 = (CheckBox) findViewById(R.id.cost500);

		// Shows or hides the four price boxes and their label together, so the visible filters
		// match what each task sends.
		if (type.equalsIgnoreCase("TOP")) {
			costLess100.setVisibility(View.INVISIBLE);
			cost100_249.setVisibility(View.INVISIBLE);
			cost250_500.setVisibility(View.INVISIBLE);
			cost500.setVisibility(View.INVISIBLE);
			findViewById(R.id.txtPriceRange).setVisibility(View.INVISIBLE);
		} else {
			costLess100.setVisibility(View.VISIBLE);
			cost100_249.setVisibility(View.VISIBLE);
			cost250_500.setVisibility(View.VISIBLE);
			cost500.setVisibility(View.VISIBLE);
			findViewById(R.id.txtPriceRange).setVisibility(View.VISIBLE);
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
	 * Chooses the task from type: "GIFTIDEAS" in any letter case runs FindGiftsTask, and any other
	 * value runs FindTop10Task. The progress dialog is created first so the task's onPostExecute
	 * has one to dismiss.
	 */
	void search() {
		if (type.equalsIgnoreCase("GIFTIDEAS")) {
			pd = ProgressDialog.show(this, "",
					"Finding Gifts. Please wait...", false);
			new FindGiftsTask().execute();
		} else {

			pd = ProgressDialog.show(this, "",
					"Finding Top10. Please wait...", false);
			new FindTop10Task().execute();
		}
	}

	/**
	 * Returns an alert that is not yet shown; its OK button only cancels it.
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

	private class FindGiftsTask
			extends
			AsyncTask<Void, Void, AsyncTaskResult<List<ProductModel>>> {
		@Override
		protected AsyncTaskResult<List<ProductModel>> doInBackground(
				Void... params) {
			try {
				boolean costLess100_flag = false;
				boolean cost100_249_flag = false;
				boolean cost250_500_flag = false;
				boolean cost500_flag = false;

				// Each checked price box sends its range. If none is checked, all four flags stay
				// false.
				if (costLess100.isChecked())
					costLess100_flag = true;
				if (cost100_249.isChecked())
					cost100_249_flag = true;
				if (cost250_500.isChecked())
					cost250_500_flag = true;
				if (cost500.isChecked())
					cost500_flag = true;

				// Arguments follow findGifts' order: four price flags, then three age flags, then
				// two gender flags. With only Teens and Female checked it sends false, false,
				// false, false, false, true, false, false, true.
				ArrayList<ProductModel> data = new IntegrationService(
						GiftIdeasActivity.this).findGifts(costLess100_flag,
						cost100_249_flag, cost250_500_flag, cost500_flag,
						ageKids.isChecked(), ageTeens.isChecked(),
						ageAdults.isChecked(), genderMale.isChecked(),
						genderFemale.isChecked());
				return new AsyncTaskResult<List<ProductModel>>(data);
			} catch (Exception e) {
				return new AsyncTaskResult<List<ProductModel>>(e);
			}
		}

		@Override
		protected void onPostExecute(
				AsyncTaskResult<List<ProductModel>> result) {
			if (result.getError() == null) {

				Intent intent = new Intent(GiftIdeasActivity.this,
						ProductsActivity.class);
				// The cast to Serializable is needed for putExtra. The list is the ArrayList
				// returned by findGifts, which is Serializable.
				intent.putExtra("products", (Serializable) result.getResult());
				intent.putExtra("title", "Gift Ideas");
				startActivity(intent);

				// On success the dialog is dismissed after startActivity; on error it is dismissed
				// before the alert appears.
				pd.dismiss();
			} else {
				pd.dismiss();
				AlertDialog dialog = createErrorDialog(result.getError()
						.getLocalizedMessage());
				dialog.show();
			}
		}
	}

	private class FindTop10Task
			extends
			AsyncTask<Void, Void, AsyncTaskResult<List<ProductModel>>> {
		@Override
		protected AsyncTaskResult<List<ProductModel>> doInBackground(
				Void... params) {
			try {

				// findTop10 takes only the five age and gender flags; the price boxes play no
				// part.
				ArrayList<ProductModel> data = new IntegrationService(
						GiftIdeasActivity.this).findTop10(ageKids.isChecked(),
						ageTeens.isChecked(), ageAdults.isChecked(),
						genderMale.isChecked(), genderFemale.isChecked());
				return new AsyncTaskResult<List<ProductModel>>(data);
			} catch (Exception e) {
				return new AsyncTaskResult<List<ProductModel>>(e);
			}
		}

		@Override
		protected void onPostExecute(
				AsyncTaskResult<List<ProductModel>> result) {
			if (result.getError() == null) {

				Intent intent = new Intent(GiftIdeasActivity.this,
						ProductsActivity.class);
				intent.putExtra("products", (Serializable) result.getResult());
				intent.putExtra("title", "Top 10");
				// Only this task sets "votes"; FindGiftsTask sends the list without it.
				intent.putExtra("votes", true);
				startActivity(intent);

				pd.dismiss();
			} else {
				pd.dismiss();
				AlertDialog dialog = createErrorDialog(result.getError()
						.getLocalizedMessage());
				dialog.show();
			}
		}
	}

	/**
	 * Up finishes this activity; any other item goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;

		if (item.getItemId() == android.R.id.home) {
			finish();
			flag = true;
		} else
			flag = super.onOptionsItemSelected(item);

		return flag;
	}

}
