/*
 * Lists the user's wishes, deletes or opens one from a long-press menu, and shares the list
 * through ShareWishesActivity or as a Facebook wall post. The data field holds the loaded wishes.
 * LoadMyWishesTask fills it, DeleteWishTask removes from it, and the click, menu and share code
 * index into it by row. The Facebook button starts sign-in through FBHelper. Its callback builds
 * the post, and postToWall reports back through a request listener whose answers are moved to the
 * main thread. The shared pd field holds whichever progress dialog is open, and the task or
 * listener that ends the operation dismisses it.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import model.ProductModel;
import model.WishModel;

import za.co.gardarix.mallinfo.android.adapter.WishAdapter;
import za.co.gardarix.mallinfo.facebook.FBHelper;

public class MyWishesActivity extends SherlockFragment {

	ListView lv;
	Facebook facebook;
	FBHelper fbhelper;
	/**
	 * Holds the wishes shown in lv, in adapter order; it is null until a load has assigned it.
	 */
	ArrayList<WishModel> data;
	AsyncFacebookRunner fbrunner;

	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mywishes, container, false);
		lv = (ListView) v.findViewById(R.id.listView);
		lv.setTextFilterEnabled(true);
		// A long press now opens the menu from onCreateContextMenu, and each item's getMenuInfo()
		// gives an AdapterContextMenuInfo with the row position.
		registerForContextMenu(lv);
		v.findViewById(R.id.btnRefresh).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each refresh stores a new dialog in pd before starting the task, because
						// LoadMyWishesTask.onPostExecute dismisses pd.
						pd = ProgressDialog.show(getActivity(), "",
								"Loading Wishes. Please wait...", false);
						new LoadMyWishesTask().execute();
					}
				});

		v.findViewById(R.id.btnShareWishList).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ShareWishesActivity.class);
						startActivity(intent);
					}
				});

		v.findViewById(R.id.btnShareFacebook).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fbhelper.FacebookSingleSignIn();
					}
				});
		// The Facebook objects are built after the listeners are attached. Clicks are only
		// delivered after this method returns, so fbhelper is set by the time the share button can
		// run.
		String fbAppId = getActivity().getApplicationContext().getString(
				R.string.FACEBOOK_APP_ID);
		facebook = new Facebook(fbAppId);
		fbhelper = new FBHelper(getActivity(), facebook);
		fbrunner = new AsyncFacebookRunner(facebook);
		// This callback runs once FBHelper finishes sign-in. The token argument is not used here;
		// postToWall receives only the title, the message and the link.
		fbhelper.setSignInFinishListener(new FBHelper.FBHelperCallbacks() {

			@Override
			public void onSignedInFinished(String accesToken) {
				pd = ProgressDialog.show(getActivity(), "",
									"Sharing Wishes. Please wait...",
									false);
				
				// With wishes named Shoes and Hat, the message is the app-name header, a blank
				// line, then "1) Shoes" and "2) Hat" on separate lines. It reads data, so it
				// relies on a completed load.
				String message = "My Wish List at "
						+ getString(R.string.app_name) + "\n\n";
				for (int i = 0; i < data.size(); i++) {
					message += (i + 1) + ") "
							+ data.get(i).getProduct().getName();
					message += "\n";
				}
				String mallname = getString(R.string.app_name);
				String mobiUrl = getString(R.string.mobi_url);
				String uid = PreferenceManager.getDefaultSharedPreferences(
						getActivity().getApplicationContext()).getString(
						"uid", null);
				// The link points at the mobile site's friend-list page, with this user's uid as
				// the friendId query value.
				mobiUrl += "/wishlist/showFriendlist.php?friendId=" + uid;

				fbhelper.postToWall(mallname, message, mobiUrl,
						new AsyncFacebookRunner.RequestListener() {

							@Override
							public void onMalformedURLException(
									final MalformedURLException arg0,
									Object arg1) {
								// Listener methods may be called off the main thread, so all
								// dialog and toast work is posted to the main looper. Each branch
								// dismisses pd before it reports.
								runOnUiThread(new Runnable() {
									public void run() {
										pd.dismiss();
										createErrorDialog(
												"Failed to post to wall, please try again")
												.show();
									}
								});

							}

							@Override
							public void onIOException(final IOException arg0,
									Object arg1) {
								runOnUiThread(new Runnable() {
									public void run() {
										pd.dismiss();
										createErrorDialog(
												"Failed to post to wall, please try again")
												.show();
									}
								});
							}

							@Override
							public void onFileNotFoundException(
									final FileNotFoundException arg0,
									Object arg1) {
								runOnUiThread(new Runnable() {
									public void run() {
										pd.dismiss();
										createErrorDialog(
												"Failed to post to wall, please try again")
												.show();
									}
								});

							}

							@Override
							public void onFacebookError(
									final FacebookError arg0, Object arg1) {
								// Only the Facebook error shows its own message; the three
								// exception branches share one generic text.
								runOnUiThread(new Runnable() {
									public void run() {
										pd.dismiss();
										createErrorDialog(arg0.getMessage())
												.show();
									}
								});

							}

							@Override
							public void onComplete(String arg0, Object arg1) {
								runOnUiThread(new Runnable() {
									public void run() {
										pd.dismiss();
										Toast.makeText(
												getActivity(),
												"Successfully posted to Facebook",
												Toast.LENGTH_LONG).show();
									}
								});
							}
						});
			}

			@Override
			public void onError(String arg0) {
				// Unlike the wall-post answers, this error dialog is shown directly, without
				// posting through runOnUiThread.
				createErrorDialog("Facebook login failed :" + arg0)
						.show();
			}
		});
		// The first load runs when the view is created, using the same dialog-then-task order as
		// the refresh button.
		pd = ProgressDialog.show(getActivity(), "",
				"Loading Wishes. Please wait...", false);
		new LoadMyWishesTask().execute();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long item) {
				// The adapter's row id, not pos, is used as the index into data, so this relies on
				// WishAdapter returning each row's position as its id.
				WishModel o = data.get((int) item);
				ProductModel product = o.getProduct();
				Intent intent = new Intent(getActivity(),
						ProductDetailActivity.class);
				intent.putExtra("product", product);
				intent.putExtra("showAddWish", false);
				startActivity(intent);
			}

		});
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// Items are added by title, each with its own click listener, so no menu resource or
		// onContextItemSelected is involved. No header row is added to lv, so menuInfo.position
		// indexes data directly.
		menu.add("Delete Wish").setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final MenuItem item) {

						// The dialog is shown before the deletion starts, and
						// DeleteWishTask.onPostExecute dismisses it.
						pd = ProgressDialog.show(getActivity(), "",
								"Delete Wish. Please wait...", false);

						AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
								.getMenuInfo();

						WishModel wish = data.get(menuInfo.position);

						// The WishModel object itself is passed so the success branch can remove
						// that object from data.
						new DeleteWishTask().execute(wish);

						return true;
					}
				});

		menu.add("View Wish").setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {

						AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
								.getMenuInfo();

						WishModel wish = data.get(menuInfo.position);
						ProductModel product = wish.getProduct();
						Intent intent = new Intent(getActivity(),
								ProductDetailActivity.class);
						intent.putExtra("product", product);
						intent.putExtra("showAddWish", false);
						startActivity(intent);

						return true;
					}
				});
	}

	/**
	 * Turns id 1 into an error dialog built from the "message" argument, and returns null for any
	 * other id.
	 */
	protected Dialog onCreateDialog(final int id, final Bundle args) {
		Dialog dialog;
		switch (id) {
		case 1:
			dialog = createErrorDialog(args.getString("message"));
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Runs the action on the UI thread while this fragment still has its activity. The wall post
	 * answers off the UI thread, and may answer after the user has left the screen.
	 */
	void runOnUiThread(final Runnable action) {
		// Posting to a main-looper Handler defers the action even when the caller is already on
		// the main thread. The getActivity check runs when the action executes, not when it is
		// posted.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (getActivity() != null) {
					action.run();
				}
			}
		});
	}

	/**
	 * Returns the dialog without showing it; callers call show(). OK cancels it, and because it is
	 * cancelable, back also dismisses it.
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

	private class DeleteWishTask extends
			AsyncTask<WishModel, Void, AsyncTaskResult<WishModel>> {

		@Override
		protected AsyncTaskResult<WishModel> doInBackground(WishModel... params) {
			try {
				IntegrationService intService = new IntegrationService(
						getActivity());
				intService.deleteWish(params[0]);
				// Returning the same argument lets onPostExecute remove that instance from data.
				return new AsyncTaskResult<WishModel>(params[0]);
			} catch (Exception e) {
				return new AsyncTaskResult<WishModel>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<WishModel> result) {
			pd.dismiss();

			if (result.getError() == null) {
				Toast.makeText(getActivity().getApplicationContext(),
						"Wish was removed", Toast.LENGTH_SHORT).show();
				// remove(Object) drops the first element that is equal to the deleted wish. A new
				// adapter then rebuilds the rows.
				data.remove(result.getResult());
				lv.setAdapter(new WishAdapter(getActivity(), data, false));
			} else {
				createErrorDialog(result.getError().getLocalizedMessage())
						.show();
			}
		}
	}

	private class LoadMyWishesTask extends
			AsyncTask<Void, Void, AsyncTaskResult<List<WishModel>>> {

		@Override
		protected AsyncTaskResult<List<WishModel>> doInBackground(Void... params) {
			try {
				String uid = PreferenceManager.getDefaultSharedPreferences(
						getActivity().getApplicationContext()).getString(
						"uid", null);
				IntegrationService intService = new IntegrationService(
						getActivity());
				// The shared field is replaced here, so the click, menu and share handlers use
				// this list from now on.
				data = intService.loadWishList(uid);

				return new AsyncTaskResult<List<WishModel>>(data);
			} catch (Exception e) {
				return new AsyncTaskResult<List<WishModel>>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<List<WishModel>> result) {
			pd.dismiss();

			if (result.getError() == null) {
				// An empty result still gets an adapter, which clears rows from the previous load,
				// and it also shows a toast.
				if (result.getResult().isEmpty()) {
					Toast.makeText(getActivity().getApplicationContext(),
							"No Wishes was found for user", Toast.LENGTH_SHORT)
							.show();
				}
				// The cast holds because the result wraps the same object stored in data, whose
				// type is ArrayList.
				lv.setAdapter(new WishAdapter(getActivity(),
						(ArrayList<WishModel>) result.getResult(), false));
			} else {
				createErrorDialog(result.getError().getMessage()).show();
			}
		}
	}
}
