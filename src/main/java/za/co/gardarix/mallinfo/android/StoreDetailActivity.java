/*
 * Shows one mall store's details and opens the screens related to it. onCreate reads a serialized
 * StoreModel from the launching intent, hides or relabels buttons by store type, fills the text
 * and logo views, and starts LoadStoreInfoTask to refresh the store and its badge counts. The
 * shared clickListener sends map and rating clicks straight to other activities. For specials,
 * gift ideas and top voted, it shows a progress dialog in pd and starts a background task whose
 * onPostExecute dismisses that dialog. The task then opens ProductsActivity, or shows an error
 * dialog built by createErrorDialog.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.Serializable;
import java.util.List;

import model.ProductModel;
import model.StoreModel;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class StoreDetailActivity extends SherlockActivity {
	
	TextView txtLocation;
	TextView txtTelephone;
	
	/**
	 * Only the badges created by the onCreate type branch are non-null, so LoadStoreInfoTask must
	 * null-check each before writing a count.
	 */
	BadgeView top10Badge;
	BadgeView specialsBadge;
	BadgeView giftsBadge;
	
	/**
	 * Starts as the intent's copy. LoadStoreInfoTask then replaces it on a worker thread, and
	 * every click handler reads the field at click time rather than a captured copy.
	 */
	StoreModel store;
	
	/**
	 * Holds the dialog from the latest list-button click; whichever load task finishes dismisses
	 * whatever pd refers to at that moment.
	 */
	ProgressDialog pd;
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView (R.layout.storedetail);
		
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		
		txtLocation = (TextView)findViewById (R.id.txtLocation);
		// setPadding takes pixels, so this is a 3px left inset that does not scale with screen
		// density.
		txtLocation.setPadding (3, 0, 0, 0);
		txtTelephone = (TextView)findViewById (R.id.txtTelephone);
		txtTelephone.setPadding (3, 0, 0, 0);
		
		findViewById (R.id.btnMap).setOnClickListener(clickListener);
		findViewById (R.id.btnSpecials).setOnClickListener(clickListener);
		findViewById (R.id.btnTopVoted).setOnClickListener(clickListener);
		findViewById (R.id.btnGiftIdeas).setOnClickListener(clickListener);
		findViewById (R.id.btnRating).setOnClickListener(clickListener);
	    
		// Precondition: the intent must carry extras with a Serializable StoreModel under "store";
		// with no extras, getExtras returns null and this line throws.
		store = (StoreModel)getIntent().getExtras().getSerializable("store");
		
		// Type matching ignores case and a null type falls to the last branch. Amenities keep only
		// Map; banking also keeps the rating button, relabelled "Rate". Dining keeps specials and
		// top voted with badges; any other type keeps every button and gets three badges.
		if (store.getType() != null && store.getType().equalsIgnoreCase("amenities"))
		{
			findViewById (R.id.btnSpecials).setVisibility (View.GONE);
			findViewById (R.id.btnTopVoted).setVisibility (View.GONE);
			findViewById (R.id.btnGiftIdeas).setVisibility (View.GONE);
			findViewById (R.id.btnRating).setVisibility (View.GONE);
		}
		else if (store.getType() != null && store.getType().equalsIgnoreCase("banking"))
		{
			findViewById (R.id.btnSpecials).setVisibility (View.GONE);
			findViewById (R.id.btnTopVoted).setVisibility (View.GONE);
			findViewById (R.id.btnGiftIdeas).setVisibility (View.GONE);
			
			((Button)findViewById (R.id.btnRating)).setText ("Rate");
		}
		else if (store.getType() != null && store.getType().equalsIgnoreCase("dining"))
		{
			findViewById (R.id.btnGiftIdeas).setVisibility (View.GONE);
			
			((Button)findViewById (R.id.btnRating)).setText ("Rate");
			
			// Badges start at "0" and show right away; the real counts arrive later in
			// LoadStoreInfoTask.onPostExecute.
			specialsBadge = new BadgeView (this, findViewById (R.id.btnSpecials));
			specialsBadge.setText("0");
			specialsBadge.show();
			
			top10Badge = new BadgeView (this, findViewById (R.id.btnTopVoted));
			top10Badge.setText("0");
			top10Badge.show();
		}
		else
		{
			specialsBadge = new BadgeView (this, findViewById (R.id.btnSpecials));
			specialsBadge.setText("0");
			specialsBadge.show();
			
			top10Badge = new BadgeView (this, findViewById (R.id.btnTopVoted));
			top10Badge.setText("0");
			top10Badge.show();
			
			giftsBadge = new BadgeView (this, findViewById (R.id.btnGiftIdeas));
			giftsBadge.setText("0");
			giftsBadge.show();
		}
	     
		((TextView) findViewById (R.id.txtName)).setText(store.getName());
		// Shop number and floor are joined with no separator, so "G12" and "Ground" display as
		// "G12Ground".
		txtLocation.setText (new StringBuilder ().append(store.getShopNumber()).append(store.getFloor()).toString());
		txtTelephone.setText(store.getTelNumber());
		
		ImageView imageView = (ImageView)findViewById(R.id.imageLogo);
		imageView.setScaleType (ImageView.ScaleType.CENTER_INSIDE);
		// Uses the library's placeholder resource (noimage) until the logo from store.getLogo() is
		// available.
		UrlImageViewHelper.setUrlDrawable (imageView, store.getLogo(), R.drawable.noimage, 259200000L);
		imageView.setClickable(true);
		imageView.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				Intent intent = new Intent (StoreDetailActivity.this, ImageViewActivity.class);
				intent.putExtra ("url", store.getLogo());
				intent.putExtra ("title", store.getName());
				startActivity (intent);
			}
		});
		
		// Started after the badges exist, so its onPostExecute, which runs on the UI thread after
		// onCreate returns, can overwrite their "0" text.
		new LoadStoreInfoTask().execute ();
		
		// Each action button is revealed only when its title is non-null and non-empty; otherwise
		// it keeps the visibility set by the layout. A click opens the matching URL in
		// WebViewActivity, using the title as the page title.
		if (store.getAction1Title() != null && store.getAction1Title().length() > 0)
		{
			Button action1 = (Button)findViewById (R.id.btnAction1);
			action1.setVisibility (View.VISIBLE);
			action1.setText (store.getAction1Title());
			action1.setOnClickListener (new View.OnClickListener()
			{
				@Override
				public void onClick (View arg0)
				{
					Intent intent = new Intent (StoreDetailActivity.this, WebViewActivity.class);
					intent.putExtra ("url", store.getAction1URL());
					intent.putExtra ("title", store.getAction1Title());
					startActivity (intent);
				}
			});
		}
		
		if (store.getAction2Title() != null && store.getAction2Title().length() > 0)
		{
			Button action2 = (Button)findViewById (R.id.btnAction2);
			action2.setText (store.getAction2Title());
			action2.setVisibility (View.VISIBLE);
			action2.setOnClickListener (new View.OnClickListener()
			{
				@Override
				public void onClick (View arg0)
				{
					Intent intent = new Intent (StoreDetailActivity.this, WebViewActivity.class);
					intent.putExtra ("url", store.getAction2URL());
					intent.putExtra ("title", store.getAction2Title());
					startActivity (intent);
				}
			});
		}
	}
	
	/**
	 * Picks the action by the clicked view's id. Map and rating pass the whole store under
	 * "store". The three product-list buttons show pd before starting their task, because each
	 * task's onPostExecute calls pd.dismiss() unconditionally.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick (View v)
		{
			if (v.getId() == R.id.btnMap)
			{
				Intent intent = new Intent (StoreDetailActivity.this, MallMapActivity.class);
				intent.putExtra ("store", store);
				startActivity (intent);
			}
			else if (v.getId() == R.id.btnSpecials)
			{
				pd = ProgressDialog.show (StoreDetailActivity.this, "", "Loading Specials. Please wait...", false);
				new LoadSpecialsTask().execute();
			}
			else if (v.getId() == R.id.btnGiftIdeas)
			{
				pd = ProgressDialog.show (StoreDetailActivity.this, "", "Loading Gift Ideas. Please wait...", false);
				new LoadGiftsTask().execute();
			}
			else if (v.getId() == R.id.btnTopVoted)
			{
				pd = ProgressDialog.show (StoreDetailActivity.this, "", "Loading Top Voted. Please wait...", false);
				new LoadTopVotedTask().execute();
			}
			else if (v.getId() == R.id.btnRating)
			{
				Intent intent = new Intent (StoreDetailActivity.this, RateStoreActivity.class);
				intent.putExtra ("store", store);
				startActivity (intent);
			}
		}
	};
	
	/**
	 * Only id 1 yields a dialog, an error dialog whose text comes from the "message" entry of
	 * args. Any other id returns null.
	 */
	protected Dialog onCreateDialog (int id, Bundle args)
	{
		Dialog dialog;
		
		switch (id)
		{
			case 1:
				dialog = createErrorDialog (args.getString("message"));
				break;
			
			default:
				dialog = null;
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Builds, but does not show, a cancelable alert whose single OK button just cancels it;
	 * callers append .show().
	 */
	AlertDialog createErrorDialog (String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage (message).setCancelable (true)
			   .setNeutralButton ("OK", new DialogInterface.OnClickListener()
			   {
				   public void onClick (DialogInterface dialog, int id)
				   {
				   dialog.cancel();
				   }
			   });
		
		AlertDialog alert = builder.create();
		
		return alert;
	}
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {      
        if (requestCode == 100002)
        {
        	float rating = data.getExtras().getFloat("rating");
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    // The item is added without an id, so onOptionsItemSelected recognises it by its title
	    // instead.
	    menu.add ("Home").setShowAsAction (MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected (MenuItem item) 
    {
    	// The action-bar up/home icon closes this screen. The "Home" menu item instead calls
    	// MallinfoActivity.goHome, and the method returns true either way.
    	if (item.getItemId() == android.R.id.home)
    	{
    		finish();
    	}
    	else if (item.getTitle().toString().equalsIgnoreCase("home"))
    	{
    		MallinfoActivity.goHome (this);
    	}
    	
    	return true;
    }
	
	/**
	 * Calls IntegrationService.storeInfo off the UI thread and reports success as a null-valued
	 * result, or failure as the caught exception.
	 */
	private class LoadStoreInfoTask extends AsyncTask<Void, Void, AsyncTaskResult<Void>>
	{
	    @Override
	    protected AsyncTaskResult<Void> doInBackground (Void... unused)
	    {
	        AsyncTaskResult<Void> result;
	            
            try
	        {
	            IntegrationService l = new IntegrationService (StoreDetailActivity.this);
	            // Reassigns the shared store field on the worker thread; clicks made before this
	            // completes use the intent's copy.
	            store = l.storeInfo(store);
	                
	            result = new AsyncTaskResult<Void> ((Void) null);
	        }
	        catch (Exception e)
	        {
	            result = new AsyncTaskResult<Void> (e);
	        }
	            
	        return result;
	    }
	            
	    @Override
	    protected void onPostExecute (AsyncTaskResult<Void> result)
	    {
	        // On success, each existing badge gets its count from the refreshed store, e.g.
	        // specials, top 10 and gift ideas for the default branch.
	        if (result.getError() == null)
	        {
	        	if (specialsBadge != null)
	        		specialsBadge.setText(store.getSpecials());
	        	if (top10Badge != null)
	        		top10Badge.setText (store.getTop10());
	        	if (giftsBadge != null)
	        		giftsBadge.setText (store.getGiftIdeas());
	        }
	        else
	        {
	            createErrorDialog(result.getError().getMessage()).show();
	        }
	    }
	}
	
	/**
	 * Fetches gift ideas by store id on a worker thread. Any exception becomes the error half of
	 * AsyncTaskResult, so onPostExecute handles failure on the UI thread.
	 */
	private class LoadGiftsTask extends AsyncTask<Void, Void, AsyncTaskResult<List<ProductModel>>>
	{
		@Override
	    protected AsyncTaskResult<List<ProductModel>> doInBackground (Void... unused)
	    {
	        AsyncTaskResult<List<ProductModel>> result;
	        
	        try
	        {
	            IntegrationService l = new IntegrationService (StoreDetailActivity.this);
	            List<ProductModel> d = l.loadGiftIdeasForStore(store.getId());
	        
	            result = new AsyncTaskResult<List<ProductModel>> (d);
	        }
	        catch (Exception e)
	        {
	            result = new AsyncTaskResult<List<ProductModel>> (e);
	        }
	        
	        return result;
	    }
	    
	    @Override
	    protected void onPostExecute (AsyncTaskResult<List<ProductModel>> result)
	    {
	    	// Dismissed first so the spinner goes away on success, empty result and error alike.
	    	pd.dismiss();
	        
	        if (result.getError() == null)
	        {
	            // An empty list gets a message instead of opening ProductsActivity with nothing to
	            // show.
	            if (result.getResult().size() == 0)
	            {
	                createErrorDialog("No Gift Ideas found for this store").show();
	            }
	            else
	            {
	                Intent intent = new Intent (StoreDetailActivity.this, ProductsActivity.class);
	                // The cast requires the service's list to be Serializable at runtime;
	                // otherwise putExtra's cast throws here.
	                intent.putExtra ("products", (Serializable) result.getResult());
	                startActivity (intent);
	            }
	        }
	        else
	        {
	        	createErrorDialog (result.getError().getMessage()).show();
	        }
	    }
	}
	
	/**
	 * Same flow as LoadGiftsTask but fetches the top-10 list via loadTop10ForStore.
	 */
	private class LoadTopVotedTask extends AsyncTask<Void, Void, AsyncTaskResult<List<ProductModel>>>
	{
		@Override
		protected AsyncTaskResult<List<ProductModel>> doInBackground (Void... unused)
	    {
	        AsyncTaskResult<List<ProductModel>> result;
	        
	        try
	        {
	            IntegrationService l = new IntegrationService (StoreDetailActivity.this);
	            List<ProductModel> d = l.loadTop10ForStore(store.getId());
	            
	            result = new AsyncTaskResult<List<ProductModel>> (d);
	        }
	        catch (Exception e)
	        {
	            result = new AsyncTaskResult<List<ProductModel>> (e);
	        }
	        
	        return result;
	    }
	    
	    @Override
	    protected void onPostExecute (AsyncTaskResult<List<ProductModel>> result)
	    {
	    	pd.dismiss();
	        
	        if (result.getError() == null)
	        {
	            if (result.getResult().size() == 0)
	            {
	                createErrorDialog ("No Top Voted Products found for this store").show();
	            }
	            else
	            {
	                Intent intent = new Intent (StoreDetailActivity.this, ProductsActivity.class);
	                intent.putExtra ("products", (Serializable)result.getResult());
	                // Extra flag passed only for this list, letting ProductsActivity treat these
	                // products as voted items.
	                intent.putExtra("votes", true);
	                startActivity (intent);
	            }
	        }
	        else
	        {
	            createErrorDialog (result.getError().getMessage()).show();
	        }
	    }
	}
	
	/**
	 * Same flow as LoadGiftsTask for specials, except that errors are shown with
	 * getLocalizedMessage.
	 */
	private class LoadSpecialsTask extends AsyncTask<Void, Void, AsyncTaskResult<List<ProductModel>>>
	{
		@Override
	    protected AsyncTaskResult<List<ProductModel>> doInBackground (Void... unused)
	    {
	        AsyncTaskResult<List<ProductModel>> result;
	            
	        try
	        {
	            IntegrationService l = new IntegrationService (StoreDetailActivity.this);
	            List<ProductModel> d = l.loadSpecialsForStore (store.getId());
	                
	            result = new AsyncTaskResult<List<ProductModel>> (d);
	        }
	        catch (Exception e)
	        {
	            result = new AsyncTaskResult<List<ProductModel>> (e);
	        }
	            
	        return result;
	    }
	            
	    @Override
	    protected void onPostExecute (AsyncTaskResult<List<ProductModel>> result)
	    {
	    	pd.dismiss();
	            
	        if (result.getError() == null)
	        {
	            if (result.getResult().size() == 0)
	            {
	            	createErrorDialog ("No Specials found for this store").show();
	            }
	            else
	            {
	                Intent intent = new Intent (StoreDetailActivity.this, ProductsActivity.class);
	                intent.putExtra ("products", (Serializable)result.getResult());
	                startActivity (intent);
	            }
	        }
	        else
	        {
	        	createErrorDialog (result.getError().getLocalizedMessage()).show();
	        }
	    }
	}
}
