/*
 * Fragment that lists the current user's friends who have wishes. When its view is created it
 * looks for a "uid" in the default shared preferences. Without one it starts LoginActivity and
 * loads nothing. Otherwise it shows a progress dialog and runs LoadFriendsWithWishesTask, which
 * fetches the friends off the UI thread into the friends field and binds a FriendAdapter. Tapping
 * a friend opens FriendsWishesActivity with that friend's LoginModel as the "model" extra.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.List;

import model.LoginModel;

import za.co.gardarix.mallinfo.android.adapter.FriendAdapter;

public class FriendsWithWishes extends SherlockFragment {

	ProgressDialog pd;
	ListView lv;
	/**
	 * Set by the load task. The click listener indexes it by position, so it stays null until the
	 * load returns.
	 */
	ArrayList<LoginModel> friends;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.friendswithwishes, container, false);
		lv = (ListView) v.findViewById(R.id.listView);
		lv.setTextFilterEnabled(true);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());

		// A missing uid sends the user to LoginActivity. In that case pd is never created and no
		// load runs.
		if (sp.getString("uid", null) == null) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			pd = ProgressDialog.show(getActivity(), "",
					"Loading Friends with Wishes. Please wait...", false);
			new LoadFriendsWithWishesTask().execute();
		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long item) {
				// pos indexes friends, the same list that was handed to FriendAdapter.
				LoginModel lm = friends.get(pos);
				Intent intent = new Intent(getActivity(),
						FriendsWishesActivity.class);
				intent.putExtra("model", lm);
				startActivity(intent);
			}

		});
		return v;

	}

	/**
	 * Returns an error alert built from args' "message" for id 1, and null for any other id.
	 */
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
	 * Builds, but does not show, a cancelable alert whose OK button cancels it.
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

	/**
	 * Reads uid again from the default preferences, falling back to an empty string. Errors are
	 * wrapped in the result instead of thrown, so onPostExecute can show them.
	 */
	private class LoadFriendsWithWishesTask
			extends
			AsyncTask<Void, Void, AsyncTaskResult<List<LoginModel>>> {
		@Override
		protected AsyncTaskResult<List<LoginModel>> doInBackground(
				Void... params) {
			try {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(getActivity()
								.getApplicationContext());
				friends = new IntegrationService(getActivity())
						.findMyFriendsWithWishes(sp.getString("uid", ""));
				return new AsyncTaskResult<List<LoginModel>>(friends);
			} catch (Exception e) {
				return new AsyncTaskResult<List<LoginModel>>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<List<LoginModel>> result) {
			// Dismissed before the branch, so the progress dialog closes on both success and
			// failure.
			pd.dismiss();
			if (result.getError() == null) {
				lv.setAdapter(new FriendAdapter(getActivity(),
						(ArrayList<LoginModel>) result.getResult()));
			} else {
				// This alert uses getLocalizedMessage, whereas FriendsWishesActivity uses
				// getMessage.
				AlertDialog dialog = createErrorDialog(result.getError()
						.getLocalizedMessage());
				dialog.show();
			}
		}
	}



}
