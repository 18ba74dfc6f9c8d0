/*
 * Home screen of the app. onCreate shows a splash dialog and records the version code, version
 * name and ANDROID_ID in static fields. After 5000 ms a handler removes the splash, shows a
 * progress dialog and runs LoadVersionsTask. When that task succeeds, it compares the stored
 * "appVersion" with the installed version name, adds a specials badge once, and opens
 * BragActivity. The click methods send the user to feature screens; the win, wishes and me screens
 * need a "uid" in default shared preferences, which LoginActivity writes after a successful
 * sign-in, and open LoginActivity instead when it is missing. The static goHome and goBack helpers
 * are called from other activities.
 */
package za.co.gardarix.mallinfo.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.readystatesoftware.viewbadger.BadgeView;

public class MallinfoActivity extends Activity {

	ProgressDialog pd;
	protected Dialog mSplashDialog;
	BadgeView badge;
	/**
	 * Static, so these values are shared across the process; they are set in onCreate, and
	 * versionName is compared in LoadVersionsTask.onPostExecute.
	 */
	static int versionCode;
	static String versionName;
	static String android_id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);
		showSplashScreen();
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pinfo.versionCode;
			versionName = pinfo.versionName;
			android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID); 
			
		} catch (Exception e) {
			// On failure the version becomes -1 / "NONE" and android_id keeps its previous value;
			// "NONE" then differs from any stored appVersion other than "none", so the out-of-date
			// dialog appears.
			versionCode = -1;
			versionName = "NONE";
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.mainmenu, menu);
	    
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ret = false;
	    // Only the exit item is handled here; every other item falls through to the superclass.
	    if (item.getItemId() == R.id.mnuExit) {	
	    	this.finish();
	        ret = true;
	    } 
	    if (!ret) {
	    	ret = super.onOptionsItemSelected(item);
	    }
	    return ret;
	}

	/**
	 * Handles dialog id 1 only, which needs a Bundle with "message"; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
			case 1:
				dialog = createErrorDialog(args.getString("message"));
				break;
		}
		return dialog;

	}

	AlertDialog createErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(true).setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		return alert;
	}

	/**
	 * Besides closing the splash, this step starts the version load; the progress dialog kept in
	 * pd is the one LoadVersionsTask.onPostExecute dismisses.
	 */
	protected void removeSplashScreen() {
		if (pd != null) {
			pd.dismiss();
		}

	    if (mSplashDialog != null) {
	        mSplashDialog.dismiss();
	        mSplashDialog = null;
	    }
	    pd = ProgressDialog.show(this, "", "Loading User Data...", false);
        new LoadVersionsTask().execute();
	}
	
	protected void showSplashScreen() {
		// Not cancelable, so the back key cannot close the splash; only the delayed
		// removeSplashScreen call does.
		mSplashDialog = new Dialog(this, R.style.SplashScreen);
	    mSplashDialog.setContentView(R.layout.splash);
	    mSplashDialog.setCancelable(false);
	    mSplashDialog.show();
	    
	    // Remove the splash screen after a delay
	    final Handler handler = new Handler();
	    // The Handler is created on the main thread in onCreate, so after the 5000 ms delay run()
	    // executes on the UI thread, where dialogs may be touched.
	    handler.postDelayed(new Runnable() {
	      public void run() {
	        removeSplashScreen();
	      }
	    }, 5000);
	}
	
	static void goHome(Context ctx) {
		Intent intent = new Intent(ctx, MallinfoActivity.class);
		// Close the activities above the home screen
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		ctx.startActivity(intent);
		
	}

	
	/**
	 * Only finishes the given activity, which returns to whatever is below it in the back stack.
	 */
	static void goBack(Activity context) {
			context.finish();
	}

	/**
	 * The public method taking a View is the form that a layout's onClick attribute can bind to,
	 * as are the other *Click methods here.
	 */
	public void winClick(View v) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A null uid means no sign-in has been saved, so the login screen opens instead of the
		// competition.
		String uid = sp.getString("uid", null);
		if (uid != null) {
			Intent intent = new Intent(this, CompetitionActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}
	
	public void wishesClick(View v) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String uid = sp.getString("uid", null);
		if (uid != null) {
			Intent intent = new Intent(this, WishesTab.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	public void giftClick(View v) {
		Intent intent = new Intent(this, GiftIdeasActivity.class);
		startActivity(intent);
	}

	public void eventClick(View v) {
		Intent intent = new Intent(this, EventsActivity.class);
		startActivity(intent);
	}
	
	public void meClick(View v) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String uid = sp.getString("uid", null);
		if (uid != null) {
			Intent intent = new Intent(this, MeTab.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	public void saleClick(View v) {
		Intent intent = new Intent(this, SpecialsActivity.class);
		startActivity(intent);
	}
	
	public void storeClick(View v) {
		Intent intent = new Intent(this, StoresActivity.class);
		startActivity(intent);
	}
	
	public void movieClick(View v) {
		Intent intent = new Intent(this, MoviesActivity.class);
		startActivity(intent);
	}
	
	public void scanClick(View v) {
		Intent intent = new Intent(this, ScannerActivity.class);
		startActivity(intent);
	}
	
	public void theMallClick(View v) {
		Intent intent = new Intent(this, WebViewActivity.class);
		// Both the URL and the title come from this activity; WebViewActivity receives them as the
		// "url" and "title" extras.
		intent.putExtra("url", getString(R.string.the_mall_url));
		intent.putExtra("title", "The Mall");
		startActivity(intent);
	}
	
	public void conciergeClick(View v) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", getString(R.string.concierge_url));
		intent.putExtra("title", "Concierge");
		startActivity(intent);
	}
	
	public void fashionClick(View v) {
		// Fashion and Deals open the same DealActivity and differ only in the "title" extra.
		Intent intent = new Intent(this, DealActivity.class);
		intent.putExtra("title","Fashion");
		startActivity(intent);
	}
	
	public void dealsClick(View v) {
		Intent intent = new Intent(this, DealActivity.class);
		intent.putExtra("title","Deals");
		startActivity(intent);
	}
	
	public void diningClick(View v) {
		Intent intent = new Intent(this, StoresActivity.class);
		// Dining, banking and amenities all open StoresActivity and differ only in the "type"
		// extra; storeClick opens it with no type.
		intent.putExtra("type", "dining");
		startActivity(intent);
	}
	
	public void banksClick(View v) {
		Intent intent = new Intent(this, StoresActivity.class);
		intent.putExtra("type", "banking");
		startActivity(intent);
	}
	
	public void amenitiesClick(View v) {
		Intent intent = new Intent(this, StoresActivity.class);
		intent.putExtra("type", "amenities");
		startActivity(intent);
	}
	
	public void popularClick(View v) {
		Intent intent = new Intent(this, MostPopularActivity.class);
		startActivity(intent);
	}
	
	public void parkingClick(View v) {
		Intent intent = new Intent(this, ParkingActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Loads version data through IntegrationService on a worker thread; any exception is returned
	 * as the error instead of being thrown.
	 */
	private class LoadVersionsTask extends  AsyncTask<Void, Void, AsyncTaskResult<Void>> {

    	@Override
		protected AsyncTaskResult<Void> doInBackground(Void... params) {
    		AsyncTaskResult<Void> result = null;
    		try {
    			IntegrationService service = new IntegrationService(MallinfoActivity.this);
    			service.loadVersions(getApplicationContext());
    			result = new AsyncTaskResult<Void>((Void) null);
    			
    		} catch (Exception e) {
    			result = new AsyncTaskResult<Void>(e);
    		}
    		return result;
		}
    	@Override
    	protected void onPostExecute(AsyncTaskResult<Void> result) {
    		pd.dismiss();
    		if (result.getError() == null) {
    			
    			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    			// A missing "appVersion" is read as "1.0". Example: a stored "1.2" against an
    			// installed "1.3" fails the case-insensitive match and shows the update dialog.
    			String appVersion = sp.getString("appVersion", "1.0");
    			if (!appVersion.equalsIgnoreCase(versionName)) {
    				createErrorDialog("Your application is out of date please go the Google App Store to update your application.").show();
    			}
    			// The badge is created only once, so running this task again does not stack extra
    			// badges on the sale button.
    			if (badge == null) {
	    			
	    			try {
	    		        // Only a showSpecials value of "true" (any case) adds the badge; the
	    		        // NoSuchFieldError catch stops an absent showSpecials resource field from
	    		        // aborting the rest of this method.
	    		        if (getString(R.string.showSpecials) != null && getString(R.string.showSpecials).equalsIgnoreCase("true")) {
	    		        	View v = findViewById(R.id.btnOnSale);
	    		        	badge = new BadgeView(MallinfoActivity.this, v);
	    		        	badge.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
	    		        	// The count text comes from "specialCount", and "0" is shown when it
	    		        	// is not stored.
	    		        	badge.setText(sp.getString("specialCount", "0"));
	    		        	badge.show();
				        }
		        	} catch (NoSuchFieldError e) {
			        	System.out.println(e);
			        }
    			}
    			// BragActivity starts on every success, even when the out-of-date dialog was just
    			// shown; on error only the error dialog appears.
    			Intent intent = new Intent(MallinfoActivity.this, BragActivity.class);
				startActivity(intent);
    		} else {
    			createErrorDialog(result.getError().getMessage()).show();
    		}
    	}
    }
}
