/*
 * Lists the current competitions and lets the user enter them. LoadCompetitionsTask fetches the
 * list off the UI thread through IntegrationService and, on success, stores it in competitions and
 * binds it to the pull-to-refresh list. A tap on a row reads that same list and hands the model to
 * handleCompetitionSelect, which opens another screen or asks a question and runs
 * EnterCompetitionTask. The pd field is shared: it must be showing before EnterCompetitionTask
 * runs, because that task dismisses it when it finishes. Each task catches its own exception and
 * shows its message in an error dialog on the UI thread.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import model.CompetitionModel;

import za.co.gardarix.mallinfo.android.adapter.CompetitionAdapter;

public class CompetitionActivity extends SherlockActivity {
	ListView lv;
	AlertDialog.Builder builder;
	ArrayList<CompetitionModel> competitions;
	ProgressDialog pd;
	CompetitionAdapter adapter;
	PullToRefreshListView pullToRefreshView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The spinner feature must be requested before setContentView; the load tasks later switch
		// it on and off with setSupportProgressBarIndeterminateVisibility.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.competitions);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		findViewById(R.id.btnWinners).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(CompetitionActivity.this, WebViewActivity.class);
				i.putExtra("url", CompetitionActivity.this.getString(R.string.winners_url));
				i.putExtra("title", "Previous Winners");
				CompetitionActivity.this.startActivity(i);
			}
			
		});
		
		findViewById(R.id.btnTerms).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CompetitionActivity.this);
				builder.setMessage(getString(R.string.competition_terms))
						.setCancelable(true)
						.setTitle("Terms and Conditions")
						.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();			
			}
			
		});
		
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.lvCompetitions);
		// Pulling the list down starts a fresh load. That load replaces both competitions and the
		// adapter, so any rows already on screen stay valid until it completes.
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				setSupportProgressBarIndeterminateVisibility(true);
				new LoadCompetitionsTask().execute();	
			}
	    });
		lv = pullToRefreshView.getRefreshableView();
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used as an index into the list the last load put on screen. This
				// relies on the adapter reporting ids that equal list positions.
				CompetitionModel o = competitions.get((int)id);
				handleCompetitionSelect(o);
			}
		});
		// The first load uses the title-bar spinner rather than a dialog, so that
		// LoadCompetitionsTask.onPostExecute can stop it just as it does after a pull.
		setSupportProgressBarIndeterminateVisibility(true);
		new LoadCompetitionsTask().execute();
	}

	/**
	 * Chooses the screen from the model's type, ignoring case, so "top10" and "TOP10" behave the
	 * same. Any type other than TOP10 or LINK, including an unknown one, falls through to the
	 * question prompt.
	 */
	public void handleCompetitionSelect(final CompetitionModel cc) {

		if (cc.getType().equalsIgnoreCase("TOP10")) {
			Intent intent = new Intent(CompetitionActivity.this, Top10Activity.class);
			// The whole model is passed as an extra, so it must be serializable or parcelable for
			// the intent to carry it.
			intent.putExtra("competition", cc);
			CompetitionActivity.this.startActivity(intent);
		} else if (cc.getType().equalsIgnoreCase("LINK")) {
			Intent intent = new Intent(CompetitionActivity.this, WebViewActivity.class);
			intent.putExtra("url", cc.getUrl());
			intent.putExtra("title", cc.getName());
			CompetitionActivity.this.startActivity(intent);
		} else {
			String q = cc.getQuestion();
			final EditText input = new EditText(CompetitionActivity.this);

			new AlertDialog.Builder(CompetitionActivity.this)
					.setTitle("")
					.setMessage(q)
					.setView(input)
					.setPositiveButton("Submit",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// An empty answer is not rejected; it is stored and submitted
									// as-is.
									String answer = input.getText().toString();
									// The answer is stored on the model before the task starts,
									// because EnterCompetitionTask reads it back from
									// params[0].getAnswer().
									cc.setAnswer(answer);
									// Shown before the task starts;
									// EnterCompetitionTask.onPostExecute dismisses this same pd,
									// so the dialog closes whether the entry succeeds or fails.
									pd = ProgressDialog
											.show(CompetitionActivity.this,
													"",
													"Entering Competition. Please wait...",
													false);
									new EnterCompetitionTask()
											.execute(new CompetitionModel[] { cc });
								}
							})
					.setNegativeButton("Cancel",
							null).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Terms").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items are matched by their title text, ignoring case; "Terms" matches the item
		// added in onCreateOptionsMenu. The home check compares the item id instead, because the
		// up button has no title to match.
		if (item.getTitle().toString().equalsIgnoreCase("refresh")) {
			pd = ProgressDialog.show(CompetitionActivity.this, "", "Loading Competitions. Please wait...", false);
			new LoadCompetitionsTask().execute();
		} else if (item.getTitle().toString().equalsIgnoreCase("terms")) {	

			AlertDialog.Builder builder = new AlertDialog.Builder(CompetitionActivity.this);
			builder.setMessage(getString(R.string.competition_terms))
					.setCancelable(true)
					.setTitle("Terms and Conditions")
					.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else if (item.getItemId() == android.R.id.home) {
			this.finish();
		} else {
			// Items this method does not handle go to the superclass, which decides the return
			// value.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	private class LoadCompetitionsTask
			extends
			AsyncTask<Void, Void, AsyncTaskResult<List<CompetitionModel>>> {

		@Override
		protected AsyncTaskResult<List<CompetitionModel>> doInBackground(
				Void... params) {
			try {
				IntegrationService service = new IntegrationService(
						CompetitionActivity.this);
				// Any exception thrown while loading is caught below and wrapped, so onPostExecute
				// receives either a list or an error, never a thrown exception.
				return new AsyncTaskResult<List<CompetitionModel>>(service.loadCompetitions());
			} catch (Exception e) {
				return new AsyncTaskResult<List<CompetitionModel>>(e);
			}

		}

		protected void onPostExecute(
				AsyncTaskResult<List<CompetitionModel>> result) {
			// Both indicators are stopped before the result is checked, so a failed load also ends
			// the spinner and the pull animation.
			setSupportProgressBarIndeterminateVisibility(false);
			pullToRefreshView.onRefreshComplete();
			if (result.getError() == null) {
				// Assigned with the adapter, so a tap reads the list on screen.
				competitions = (ArrayList) result.getResult();
				adapter = new CompetitionAdapter(CompetitionActivity.this,
						competitions);
				lv.setAdapter(adapter);
			} else {
				createErrorDialog(result.getError().getMessage()).show();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		// Only id 1 is handled; it builds an error dialog from the "message" string in args. Any
		// other id returns null.
		switch (id) {
		case 1: // Dialog Type "1" = Error Message Dialog
			return createErrorDialog(args.getString("message"));
		}
		return null;
	}

	/**
	 * Builds the dialog without showing it, so callers call show(). The same builder is also used
	 * for the success message after an entry.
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

	private class EnterCompetitionTask
			extends
			AsyncTask<CompetitionModel, Void, AsyncTaskResult<String>> {

		@Override
		protected AsyncTaskResult<String> doInBackground(
				CompetitionModel... params) {
			try {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				// Returns null if no "uid" was ever stored; that null is passed to
				// enterCompetition unchanged.
				String uid = prefs.getString("uid", null);
				IntegrationService service = new IntegrationService(
						CompetitionActivity.this);
				service.enterCompetition(uid, params[0].getId(),
						params[0].getAnswer());
				// The empty string only marks success; onPostExecute looks at getError alone and
				// never reads the result.
				return new AsyncTaskResult<String>("");
			} catch (Exception e) {
				return new AsyncTaskResult<String>(e);
			}

		}

		protected void onPostExecute(AsyncTaskResult<String> result) {
			pd.dismiss();
			if (result.getError() == null) {
				AlertDialog dialog =  createErrorDialog("Competition was entered successfully !");
				dialog.show();
			} else {
				createErrorDialog(result.getError().getMessage()).show();
			}
		}
	}
}
