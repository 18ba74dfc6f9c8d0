/*
 * Shows the user's top 10 product list and lets them delete items, share the list on Facebook, add
 * it to their wish list or enter it in a competition. Each IntegrationService call runs in an
 * AsyncTask whose onPostExecute dismisses the shared progress dialog pd, then updates the list or
 * the check/cross icons, or shows an error dialog. The items live in top10, which LoadTop10Task
 * replaces and DeleteTop10Task edits in place. Sharing, the wish list and the competition need at
 * least 10 items. Facebook sharing runs sign-in, then a wall post, then FaceBookPostedTask to
 * record the post on the server.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import model.CompetitionModel;
import model.Top10ItemModel;
import model.Top10Model;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import za.co.gardarix.mallinfo.android.adapter.Top10ItemsAdapter;
import za.co.gardarix.mallinfo.facebook.FBHelper;

public class Top10Activity extends SherlockActivity {

	/**
	 * Progress dialog shared by loading, deleting and the three list actions. Each one assigns a
	 * new dialog before starting its work, and the task's onPostExecute or a Facebook error
	 * callback dismisses whichever dialog is current at that time.
	 */
	ProgressDialog pd;
	Facebook facebook;
	/**
	 * Wraps facebook for sign-in and wall posting; the sign-in listener set in onCreate starts the
	 * post.
	 */
	FBHelper fbhelper;
	/**
	 * Empty until LoadTop10Task has finished, so the click and menu handlers find no items when
	 * the load fails.
	 */
	Top10Model top10 = new Top10Model();
	ListView lv;
	/**
	 * Set only when the starting intent carries a "competition" extra; while null, LoadTop10Task
	 * leaves the competition end date text untouched.
	 */
	CompetitionModel competition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top10);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Registering makes a long press on a row call onCreateContextMenu, which offers to delete
		// that row.
		lv = (ListView) findViewById(R.id.listView1);
		registerForContextMenu(lv);

		// The four buttons share one listener that tells them apart by view id: line1 opens the
		// scanner, line2 shares, line3 adds to the wish list and line4 enters the competition. The
		// tasks below set their right-hand icons to check or cross.
		findViewById(R.id.line1).setOnClickListener(clickListener);
		findViewById(R.id.line2).setOnClickListener(clickListener);
		findViewById(R.id.line3).setOnClickListener(clickListener);
		findViewById(R.id.line4).setOnClickListener(clickListener);
		
		if(getIntent().getSerializableExtra("competition") != null){
			competition = (CompetitionModel)this.getIntent().getExtras().getSerializable("competition");
		}
		 		
		facebook = new Facebook(getApplicationContext().getString(R.string.FACEBOOK_APP_ID));
		fbhelper = new FBHelper(this,facebook);
		// Runs after FacebookSingleSignIn succeeds. It builds the heading, a blank line, then one
		// "1) Name", "2) Name" line per item in top10 order, and posts that to the wall with the
		// app name as caption and the mobile site link.
		fbhelper.setSignInFinishListener(new FBHelper.FBHelperCallbacks() {
			
			@Override
			public void onSignedInFinished(String accesToken) {
				pd = ProgressDialog.show(Top10Activity.this,
						"", "Sharing Top 10. Please wait...", false);
				pd.show();
				String message = getString(R.string.facebook_post_heading)+"\n\n";
				for(int i=0;i<top10.getItems().size();i++){
					message += (i + 1) + ") "+top10.getItems().get(i).getProduct().getName();
					message += "\n";
				}
				String caption = getString(R.string.app_name);
				String link = getString(R.string.mobi_url);
				// Each failure callback dismisses pd and shows an error. On success pd stays up
				// until FaceBookPostedTask has recorded the post on the server.
				fbhelper.postToWall(caption, message, link, new AsyncFacebookRunner.RequestListener() {

					@Override
					public void onMalformedURLException(MalformedURLException e, Object state) {
						pd.dismiss();
						createErrorDialog("Failed to post to wall, please try again").show();
					}
					
					@Override
					public void onIOException(IOException e, Object state) {
						pd.dismiss();
						createErrorDialog("Failed to post to wall, please try again").show();
					}
					
					@Override
					public void onFileNotFoundException(FileNotFoundException e,
							Object state) {
						pd.dismiss();
						createErrorDialog("Failed to post to wall, please try again").show();
					}
					
					@Override
					public void onFacebookError(FacebookError e, Object state) {
						pd.dismiss();
						createErrorDialog(e.getMessage()).show();
					}
					
					@Override
					public void onComplete(String response, Object state) {
						new FaceBookPostedTask().execute();
					}
				});
				
			}
			
			@Override
			public void onError(String error) {
				createErrorDialog("Facebook login failed :"+error).show();
			}
		});
		
		ImageView v = (ImageView)findViewById(R.id.bannerView);
		String bannerUrl = "http://images.example/images/"+getString(R.string.mall)+"/top10/banner.png";
		// The last argument is a cache age in milliseconds: 24*60*60*1000 = 86,400,000, one day.
		// The nobanner drawable shows until the image loads, or if it can't be fetched.
		UrlImageViewHelper.setUrlDrawable(v, bannerUrl, R.drawable.nobanner, 24 * 60
				* 60 * 1000);
		
		// First load on entry; the refresh menu item runs the same dialog-and-task pair again.
		pd = ProgressDialog.show(Top10Activity.this,
				"", "Loading Top10. Please wait...", false);
		new LoadTop10Task().execute();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	        ContextMenu.ContextMenuInfo menuInfo) {       
		// A single "Delete" entry; the user must confirm in a dialog before anything is sent to
		// the server.
		menu.add("Delete").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(final MenuItem item) {
				
				new AlertDialog.Builder(Top10Activity.this)
				.setMessage("Are you sure you want to delete the item ?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// info.position indexes top10's items directly. The adapter is always
						// built from that same list, so positions match as long as the list hasn't
						// changed since the menu opened.
						AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
						pd = ProgressDialog.show(Top10Activity.this, "",
								"Deleting Top10. Please wait...", false);
						Top10ItemModel top = top10.getItems().get(info.position);
						new DeleteTop10Task().execute(top.getId());
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.show();
				
				return false;
			}
		});
	    
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.line1){
				Intent intent = new Intent(Top10Activity.this, ScannerActivity.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.line2){
				// Sharing, the wish list and the competition all need a full list: with 9 items
				// the error dialog appears, with 10 or more the action proceeds.
				// onOptionsItemSelected repeats the same check.
				if (top10.getItems().size() < 10) {
					createErrorDialog("You need at least 10 items on your top 10").show();
				}else{
					fbhelper.FacebookSingleSignIn();
				}
			}
			else if(v.getId() == R.id.line3){
				if (top10.getItems().size() < 10) {
					createErrorDialog("You need at least 10 items on your top 10").show();
				}else{
					pd = ProgressDialog.show(Top10Activity.this, "",
							"Adding Top10 to Wish List. Please wait...", false);
					new AddToWishListTask().execute();
				}
			}
			else if(v.getId() == R.id.line4){
				if (top10.getItems().size() < 10) {
					createErrorDialog("You need at least 10 items on your top 10").show();
				}else{
					pd = ProgressDialog.show(Top10Activity.this, "",
							"Enter Top10 Competition. Please wait...", false);
					new EnterTop10Task().execute();
				}
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.top10menu, menu);
		return true;

	}
	
	/**
	 * The menu items mirror the four buttons, plus refresh and up navigation. Handled items return
	 * true; any other id falls through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean processed = true;
		if (item.getItemId() == R.id.mnuRefresh) {
			pd = ProgressDialog.show(Top10Activity.this,
					"", "Loading Top10. Please wait...", false);
			new LoadTop10Task().execute();
		} 
		else if (item.getItemId() == R.id.mnuAddtoWishList) {
			if (top10.getItems().size() < 10) {
				createErrorDialog("You need at least 10 items on your top 10").show();
			}else{
				pd = ProgressDialog.show(Top10Activity.this, "",
						"Adding Top10 to Wish List. Please wait...", false);
				new AddToWishListTask().execute();
			}
		}
		else if (item.getItemId() == R.id.mnuShareFacebook) {
			if (top10.getItems().size() < 10) {
				createErrorDialog("You need at least 10 items on your top 10").show();
			}else{
				fbhelper.FacebookSingleSignIn();
			}
		}
		else if (item.getItemId() == R.id.mnuEnterTop10) {
			if (top10.getItems().size() < 10) {
				createErrorDialog("You need at least 10 items on your top 10").show();
			}else{
				pd = ProgressDialog.show(Top10Activity.this, "",
						"Enter Top10 Competition. Please wait...", false);
				new EnterTop10Task().execute();
			}
		}
		else if (item.getItemId() == R.id.mnuAddTop10) {
			Intent intent = new Intent(Top10Activity.this, ScannerActivity.class);
			startActivity(intent);
		}
		else if (item.getItemId() == android.R.id.home) {
	        // app icon in action bar clicked; close this screen
			finish();
	    } else {
			processed = super.onOptionsItemSelected(item);
		}

		return processed;
	}

	/**
	 * Builds the dialog but doesn't show it; each caller calls show(). It also carries the
	 * Facebook success message.
	 */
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
	
	/**
	 * Fetches the list for the "uid" kept in default preferences, which is null when none is
	 * stored. It wraps either the model or the thrown exception in AsyncTaskResult, so
	 * onPostExecute on the UI thread can branch on getError().
	 */
	private class LoadTop10Task extends
	AsyncTask<Void, Void, AsyncTaskResult<Top10Model>> {

		@Override
		protected AsyncTaskResult<Top10Model> doInBackground(Void... params) {
			try {
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String uid = preferences.getString("uid", null);
				
				IntegrationService service = new IntegrationService(Top10Activity.this);
				top10 = service.loadTop10(uid);
				AsyncTaskResult<Top10Model> result = new AsyncTaskResult<Top10Model>(
						top10);
				return result;

			} catch (Exception e) {
				AsyncTaskResult<Top10Model> result = new AsyncTaskResult<Top10Model>(e);
				return result;
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<Top10Model> result) {
			pd.dismiss();
			if (result.getError() == null) {
				top10 = result.getResult();
				
				// Status icons: line1 gets a check at 10 or more items, and line2 to line4 follow
				// the server's Facebook, wish list and entry flags.
				if(result.getResult().getItems().size() >= 10){
					((Button)findViewById(R.id.line1)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
				}
				else{
					((Button)findViewById(R.id.line1)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross, 0);
				}
				if(result.getResult().isFacebook()){
					((Button)findViewById(R.id.line2)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
				}
				else{
					((Button)findViewById(R.id.line2)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross, 0);
				}
				if(result.getResult().isWishlist()){
					((Button)findViewById(R.id.line3)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
				}
				else{
					((Button)findViewById(R.id.line3)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross, 0);
				}
				if(result.getResult().isEntered()){
					((Button)findViewById(R.id.line4)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
				}
				else{
					((Button)findViewById(R.id.line4)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross, 0);
				}
				
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// With no stored name the heading becomes " Top 10", with a leading space.
				String name = preferences.getString("name", "");
				
				((TextView) findViewById(R.id.textHeading)).setText(name+" Top 10");
				if(competition != null){
					((TextView) findViewById(R.id.textDates)).setText("Competition end "+competition.getEndDate());
				}
				// A new adapter is built on each load from the same list now held in top10, so the
				// positions used by the delete menu match.
				Top10ItemsAdapter adapter = new Top10ItemsAdapter(Top10Activity.this, result.getResult().getItems());
				lv.setAdapter(adapter);
				
			} else {
				createErrorDialog(result.getError().getMessage()).show();
			}
		}

	}
	
	/**
	 * Takes the item id as its only parameter. The server delete runs first. Only if it doesn't
	 * throw is the first item whose id matches, ignoring case, removed from top10, so a failed
	 * delete leaves the list as it was.
	 */
	private class DeleteTop10Task extends AsyncTask<String, Void, AsyncTaskResult<String>> {

		@Override
		protected AsyncTaskResult<String> doInBackground(String... params) {
			try {
				IntegrationService service = new IntegrationService(Top10Activity.this);
				service.deleteTop10(params[0]);
				
				for(int i=0 ;i<top10.getItems().size();i++){
					if(top10.getItems().get(i).getId().equalsIgnoreCase(params[0])){
						top10.getItems().remove(i);
						break;
					}
				}
				AsyncTaskResult<String> result = new AsyncTaskResult<String>("");
				return result;
			} catch (Exception e) {
				AsyncTaskResult<String> result = new AsyncTaskResult<String>(e);
				return result;
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			pd.dismiss();
			if (result.getError() == null) {
				// Rebuilds the adapter from the edited list, so the removed row disappears and
				// later rows move up one position.
				Top10ItemsAdapter adapter = new Top10ItemsAdapter(Top10Activity.this, top10.getItems());
				lv.setAdapter(adapter);
				
			} else {
				createErrorDialog(result.getError().getMessage()).show();
			}
		}

	}

	/**
	 * Tells the server that the list was posted, for the stored uid. It runs only after a
	 * successful wall post, and its result sets line2's icon and shows a success or error message.
	 */
	private class FaceBookPostedTask extends AsyncTask<Void, Void, AsyncTaskResult<String>> {

		@Override
		protected AsyncTaskResult<String> doInBackground(Void... params) {
			try {
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String uid = preferences.getString("uid", null);
				
				IntegrationService service = new IntegrationService(Top10Activity.this);
				service.faceBookPosted(uid);
				AsyncTaskResult<String> result = new AsyncTaskResult<String>("");
				return result;
			} catch (Exception e) {
				AsyncTaskResult<String> result = new AsyncTaskResult<String>(e);
				return result;
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			pd.dismiss();
			if (result.getError() == null) {
				((Button)findViewById(R.id.line2)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
				createErrorDialog("Successfully posted to Facebook !").show();
			} else {
				((Button)findViewById(R.id.line2)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross, 0);
				createErrorDialog(result.getError().getMessage()).show();
			}
		}

	}
	
	/**
	 * Adds the top 10 to the wish list for the stored uid. line3 shows a check on success, or a
	 * cross plus the error message on failure.
	 */
	private class AddToWishListTask extends AsyncTask<Void, Void, AsyncTaskResult<String>> {

		@Override
		protected AsyncTaskResult<String> doInBackground(Void... params) {
			try {
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String uid = preferences.getString("uid", null);
				
				IntegrationService service = new IntegrationService(Top10Activity.this);
				service.addTop10ToWishList(uid);
				AsyncTaskResult<String> result = new AsyncTaskResult<String>("");
				return result;
			} catch (Exception e) {
				AsyncTaskResult<String> result = new AsyncTaskResult<String>(e);
				return result;
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			pd.dismiss();
			if (result.getError() == null) {
				((Button)findViewById(R.id.line3)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
			} else {
				((Button)findViewById(R.id.line3)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross, 0);
				createErrorDialog(result.getError().getMessage()).show();
			}
		}

	}
	
	/**
	 * Enters the top 10 in the competition for the stored uid; line4 shows a check or a cross by
	 * outcome.
	 */
	private class EnterTop10Task extends AsyncTask<Void, Void, AsyncTaskResult<String>> {

		@Override
		protected AsyncTaskResult<String> doInBackground(Void... params) {
			try {
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String uid = preferences.getString("uid", null);
				
				IntegrationService service = new IntegrationService(Top10Activity.this);
				service.enterTop10(uid);
				AsyncTaskResult<String> result = new AsyncTaskResult<String>("");
				return result;
			} catch (Exception e) {
				AsyncTaskResult<String> result = new AsyncTaskResult<String>(e);
				return result;
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<String> result) {
			pd.dismiss();
			if (result.getError() == null) {
				((Button)findViewById(R.id.line4)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
			} else {
				((Button)findViewById(R.id.line4)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross, 0);
				createErrorDialog(result.getError().getMessage()).show();
			}
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Hands the sign-in activity's result to the Facebook object, so the single sign-on
		// started by FacebookSingleSignIn can complete.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

}
