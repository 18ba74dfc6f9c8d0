/*
 * Lists mall events in a pull-to-refresh list and opens the details of the event the user taps.
 * LoadEventsTask fetches the events through IntegrationService in the background. On success it
 * stores them in data and binds them through EventAdapter; on failure it shows the exception
 * message in a dialog. The tap handler indexes into that same data list. Every options item,
 * including the up button, finishes the activity.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import model.EventModel;

import za.co.gardarix.mallinfo.android.adapter.EventAdapter;

public class EventsActivity extends SherlockActivity {
    ArrayList<EventModel> data;
    ListView lv;
    PullToRefreshListView pullToRefreshView;    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the spinner it enables marks both the first load and
        // each pull-to-refresh.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);   	
        setContentView(R.layout.events);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.listView1);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				setSupportProgressBarIndeterminateVisibility(true);
				new LoadEventsTask().execute();				
			}
	    });
        lv = pullToRefreshView.getRefreshableView();        
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            	// The row id is used as an index into data, which assumes the adapter reports ids
            	// equal to positions. A tap before the first successful load has no list to read.
            	EventModel o = data.get((int)id);
            	System.out.println(o.toString());         		
        		Intent intent = new Intent(EventsActivity.this, EventDetailActivity.class);
        		// The event is passed whole as the "event" extra, which EventDetailActivity reads
        		// back with getSerializable.
        		intent.putExtra("event", o);
        		EventsActivity.this.startActivity(intent);
            }
        });    
		setSupportProgressBarIndeterminateVisibility(true);
		new LoadEventsTask().execute();
    }
        
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		} else {
			this.finish();
		}
		return true;		
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		// Only id 1 produces a dialog: an error dialog with the "message" string from args. Any
		// other id returns null.
		switch (id) {
		case 1: // Dialog Type "1" = Error Message Dialog					
			return createErrorDialog(args.getString("message"));
		}
		return null;
	}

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

	private class LoadEventsTask
			extends
			AsyncTask<Void, Void, AsyncTaskResult<List<EventModel>>> {

		@Override
		protected AsyncTaskResult<List<EventModel>> doInBackground(
				Void... params) {
			try {
				// A new service is made for each load; any exception it throws is caught below and
				// returned as the error result.
				return new AsyncTaskResult<List<EventModel>>(new IntegrationService(EventsActivity.this).loadEvents());
			} catch (Exception e) {
				return new AsyncTaskResult<List<EventModel>>(e);
			}
		}

		protected void onPostExecute(
				AsyncTaskResult<List<EventModel>> result) {
			// Both the spinner and the pull animation stop before the result is checked, so they
			// also end after a failed load.
			setSupportProgressBarIndeterminateVisibility(false);
			pullToRefreshView.onRefreshComplete();
			if (result.getError() == null) {
				// Assigned with the adapter, so a tap reads the list on screen.
				data = (ArrayList) result.getResult();
				lv.setAdapter(new EventAdapter(EventsActivity.this, data));
			} else {
				createErrorDialog(result.getError().getMessage()).show();
			}
		}
	}
}
