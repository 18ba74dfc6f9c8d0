/*
 * Lists the mall's stores with letter or category section rows and a live search box.
 * LoadStoresTask fetches stores through IntegrationService on a worker thread and builds the
 * shared data list with viewAlpha or viewByCategory, depending on isAlpha. It keeps only stores
 * matching the optional "type" extra and inserts divider rows whose id is "SECTION". Typing runs
 * doMySearch, which swaps in an adapter over matching stores or back over data. A tap either
 * returns the chosen store to the caller, when "closeOnSelect" was passed, or opens
 * StoreDetailActivity.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import model.StoreModel;

import za.co.gardarix.mallinfo.android.adapter.StoreAdapter;

public class StoresActivity extends SherlockActivity
{
    EditText et;
    
    StoreAdapter adapter;
    
    /**
     * data is the full display list including divider rows, rebuilt on each load; filterData is
     * reused and cleared for each non-empty search.
     */
    ArrayList<StoreModel> data, filterData;
    
    ProgressDialog pd;
    
    ListView lv;
    
    /**
     * When true, a selection ends this activity with the store as its result instead of opening
     * details.
     */
    boolean closeOnSelect = false;
    
    /**
     * Optional store type to keep; null keeps every store.
     */
    String type;
    
    /**
     * Chooses the grouping for the next load: true for first letter, false for category. The menu
     * sets it before reloading.
     */
    boolean isAlpha = true;
    
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        
        setContentView (R.layout.store);
        
        {
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        getSupportActionBar().setHomeButtonEnabled(true);
        }
        
        lv = (ListView)findViewById (R.id.listView);
        lv.setTextFilterEnabled (true);
        lv.setFastScrollEnabled (true);
        lv.setOnItemClickListener (new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id)
            {
            	StoreModel o;
            	// The id is the row's position in the adapter on screen.
            	o = adapter.getItem((int)id);
            	
            	// Section dividers are not selectable
            	if (!o.getId().equalsIgnoreCase ("SECTION"))
            	{
            		// Result code 100001 carries the picked store under "store" back to the
            		// activity that started this one.
            		if (closeOnSelect)
            		{
            			Intent data = new Intent();
            			data.putExtra ("store", o);
            			setResult (100001, data);
            			finish();
            		}
            		else
            		{
	            		Intent intent = new Intent (StoresActivity.this, StoreDetailActivity.class);
	            		intent.putExtra ("store", o);
	            		startActivity (intent);
            		}
            	}
            }
        });

        et = (EditText)findViewById (R.id.search);
        et.addTextChangedListener (new TextWatcher()
        {
               public void afterTextChanged (Editable s)
               {
               }
            
               public void beforeTextChanged (CharSequence s, int start, int count, int after)
               {
               }
            
               // Runs on every keystroke, including deletions, so clearing the box restores the
               // full grouped list.
               public void onTextChanged (CharSequence s, int start, int before, int count)
               {
                   // When user changed the Text
            	   StoresActivity.this.doMySearch (s.toString());
                   
               }
        });
        
        // Without extras, both settings keep their defaults: closeOnSelect stays false and type is
        // null.
        Bundle extras = getIntent().getExtras();
        
        if (extras != null)
        	closeOnSelect = extras.getBoolean ("closeOnSelect");
        if (extras != null)
        	type = extras.getString ("type");
        else
        	type = null;
            
        // data is always null on a fresh instance, so every onCreate starts a load.
        if (data == null || data.size() == 0)
        {
            pd = ProgressDialog.show (this, "", "Loading Stores. Please wait...", false);
            new LoadStoresTask().execute();
        }
        	
    }
    
    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
    	MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate (R.menu.stores, menu);
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected (MenuItem item) 
    {
    	// Each menu choice refetches from the service rather than regrouping the current data.
    	// Refresh keeps the current isAlpha, while alpha and category switch it first.
    	if (item.getItemId() == R.id.mnuRefresh)
    	{
    		pd = ProgressDialog.show (this, "", "Loading Stores. Please wait...", false);
            new LoadStoresTask().execute();
    	}
    	else if (item.getItemId() == R.id.mnuAlpha)
    	{
    		isAlpha = true;
    		pd = ProgressDialog.show (this, "", "Updating. Please wait...", false);
            new LoadStoresTask().execute();
    	}
    	else if (item.getItemId() == R.id.mnuCategory)
    	{
    		isAlpha = false;
    		pd = ProgressDialog.show (this, "", "Updating. Please wait...", false);
            new LoadStoresTask().execute();
    	}
    	else if (item.getItemId() == android.R.id.home)
    	{
    		finish();
    	}
    	else
    	{
    		return super.onOptionsItemSelected (item);
    	}
    	
        return true;
    }
    
    protected Dialog onCreateDialog (int id, Bundle args)
    {
        Dialog dialog;
        
        switch (id)
        {
        case 1:
            dialog = createErrorDialog(args.getString("message"));
            break;
            
        default:
            dialog = null;
            break;
        }
        
        return dialog;
    }
    
    AlertDialog createErrorDialog (String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setMessage(message).setCancelable(true)
        .setNeutralButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick (DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        
        AlertDialog alert = builder.create();
        
        return alert;
    }

    /**
     * Fetches all stores, groups them on the worker thread, and hands the grouped list to the UI
     * thread, where a new adapter replaces the old one.
     */
    private class LoadStoresTask extends AsyncTask<Void, Void, AsyncTaskResult<List<StoreModel>>>
    {
        protected AsyncTaskResult<List<StoreModel>> doInBackground (Void...unused)
        {
            AsyncTaskResult<List<StoreModel>> result;
            
            try
            {
                IntegrationService l = new IntegrationService (StoresActivity.this);
                ArrayList<StoreModel> d = l.loadStores();
                
                if (isAlpha)
                {
                	viewAlpha(d);
                }
                else
                {
                	viewByCategory(d);
                }
        		
                // Wraps the data field that the grouping call just rebuilt, not the raw list d.
                result = new AsyncTaskResult<List<StoreModel>> (data);
            }
            catch (Exception e)
            {
                result = new AsyncTaskResult<List<StoreModel>> (e);
            }
            
            return result;
        }
        
        protected void onPostExecute (AsyncTaskResult<List<StoreModel>> result)
        {
            pd.dismiss();
            
            if (result.getError() == null)
            {
            	adapter = new StoreAdapter (StoresActivity.this, (ArrayList<StoreModel>)result.getResult());
                lv.setAdapter (adapter);
            }
            else
            {
                createErrorDialog (result.getError().getMessage()).show();
            }
        }
    }
    
    /**
     * A non-empty filter matches non-divider stores whose name or category contains it, ignoring
     * case; "sh" matches both "Shoe City" and the category "Fashion". Results have no section
     * rows. Any exception is swallowed, so typing before the first load fills data leaves the list
     * unchanged.
     */
    void doMySearch (String filter)
    {
       try
       {
           if (filterData == null)
               filterData = new ArrayList<StoreModel>();
            else
                filterData.clear();
           
           if (!TextUtils.isEmpty (filter))
           {
	           // This text will be parameter to filter
	           lv.setFilterText (filter);
	           
	           for (int i = 0 ; i < data.size() ; i++)
	           {
	               StoreModel sm = data.get(i);
	               
	               if (!sm.getId().equalsIgnoreCase ("SECTION") && 
	            	  (sm.getName().toLowerCase().contains (filter.toLowerCase()) ||
	            	   sm.getCategory().toLowerCase().contains (filter.toLowerCase())))
	               {
	                   filterData.add(sm);
	               }
	           }
	            
	           adapter = new StoreAdapter (this, filterData);
	           lv.setAdapter (adapter);
           }
           else
           {
               // Empty text clears the ListView filter and shows data again, dividers included.
               lv.clearTextFilter();
               
               adapter = new StoreAdapter (this, data);
               lv.setAdapter (adapter);
           }
       }
       catch (Exception ex)
       {
           //no need to do anything
       }
    }
    
    /**
     * Does not sort. A divider is added whenever a kept store's first character differs from the
     * previous kept store's, compared case-sensitively. So "Apple", "Avo", "Book" gives A, Apple,
     * Avo, B, Book, while "Apple", "Book", "Avo" gives a second A divider before Avo.
     */
    void viewAlpha (ArrayList<StoreModel> d)
    {
    	data = new ArrayList<StoreModel>();
    	
    	char first = 0;
        
        for (int i = 0 ; i < d.size() ; i++)
        {
        	StoreModel sm = d.get(i);
            
            if (type == null || sm.getType().equalsIgnoreCase(type))
            {
	            // first starts at char 0, so the first kept store always gets a divider.
	            if (sm.getName().charAt(0) != first)
	            {
	                first = sm.getName().charAt(0);
	                
	                StoreModel divider = new StoreModel();
	                divider.setName(String.valueOf(first));
	                divider.setId ("SECTION");
	                data.add(divider);
	                
	                data.add(sm);
	            }
	            else
	            {
	                data.add(sm);
	            }
            }
        }
    }
    
    /**
     * Sorts d in place by category, ignoring case, then adds a divider at each case-insensitive
     * category change. The divider is named with the spelling of the first store in that run.
     * Categories "fashion", "Food", "food" give dividers fashion and Food, with both food stores
     * under Food.
     */
    void viewByCategory (ArrayList<StoreModel> d)
    {
    	Collections.sort (d, new Comparator<StoreModel>()
    	{
			@Override
			public int compare (StoreModel o1, StoreModel o2)
			{
				return o1.getCategory().compareToIgnoreCase(o2.getCategory());
			}
    	});
    	
    	data = new ArrayList<StoreModel>();
    	
    	// Starting from "" means the first kept store gets a divider unless its category is empty.
    	String first = "";
        
        for (int i = 0 ; i < d.size() ; i++)
        {
        	StoreModel sm = d.get(i);
            
            if (type == null || sm.getType().equalsIgnoreCase(type))
            {
	            if (!sm.getCategory().equalsIgnoreCase(first))
	            {
	                first = sm.getCategory();
	                
	                StoreModel divider = new StoreModel();
	                divider.setName(first);
	                divider.setId ("SECTION");
	                data.add(divider);
	                
	                data.add(sm);
	            }
	            else
	            {
	                data.add(sm);
	            }
            }
        }
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	
    	// Hides the soft keyboard opened by the search box whenever the screen loses focus.
    	InputMethodManager imm = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
    	 
    	imm.hideSoftInputFromWindow (et.getWindowToken(), 0); 
    }
}
