/*
 * Shows the mall's deals as swipeable pages with a title indicator, plus buttons for the next
 * deal, the previous deal and the store that offers it. LoadDealsTask fetches the deals in the
 * background while a blocking progress dialog is shown, and then fills the ImageFragmentAdapter.
 * The currentPage field links the pager to the buttons. It is -1 until a load returns at least one
 * deal and afterwards follows the page-change listener. The next and previous buttons wrap around
 * at both ends of the list.
 */
package za.co.gardarix.mallinfo.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

import model.DealModel;

import za.co.gardarix.mallinfo.android.adapter.ImageFragmentAdapter;

public class DealActivity extends SherlockFragmentActivity {

	ImageFragmentAdapter mAdapter;
	TitlePageIndicator mIndicator;
	ViewPager mPager;
	ProgressDialog pd;
	/**
	 * A value of -1 means no deal is selected yet; the store and next buttons do nothing while it
	 * holds.
	 */
	int currentPage = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deals);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// The launching intent must carry extras with a "title" string; getExtras() on an intent
		// without extras gives no bundle to read from.
		String t = getIntent().getExtras().getString("title");
		this.setTitle(t);
        
        mAdapter = new ImageFragmentAdapter(getSupportFragmentManager());
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setTextColor(Color.WHITE);
        mIndicator.setFooterColor(Color.WHITE);
        Button b = (Button) findViewById(R.id.btnViewStore);
        b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The guard keeps the list lookup from running before any deals are loaded, while
				// the adapter content may still be empty.
				if (currentPage != -1) {
					Intent i = new Intent(DealActivity.this, StoreDetailActivity.class);
					i.putExtra("store", mAdapter.getContent().get(currentPage).getStore());
					DealActivity.this.startActivity(i);
				}
			}
		});
        
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentPage >= 0){			
					// Wraps to the first page from the last one. For example, with 3 deals and
					// currentPage 2, the next page is 0; from page 1, it is 2.
					if (currentPage == mAdapter.getCount()-1)
						mPager.setCurrentItem(0, true);
					else
						mPager.setCurrentItem(currentPage+1, true);				
				}
			}
		});
        
        findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// From the first page this jumps to the last one. For example, with 3 deals it
				// goes from page 0 to page 2 (count - 1); otherwise it goes one page back.
				if (currentPage == 0)
					mPager.setCurrentItem(mAdapter.getCount()-1, true);
				else
					mPager.setCurrentItem(currentPage-1, true);			
			}
		});
        
        // The listener is set on the indicator, which is bound to the pager, so page changes reach
        // it through the indicator and update currentPage.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageSelected(int page) {
				currentPage = page;
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		pd = ProgressDialog.show(DealActivity.this, "", "Loading Deals. Please wait...", false);
		new LoadDealsTask().execute();
	}	
    
	private class LoadDealsTask
	extends
	AsyncTask<Void, Void, AsyncTaskResult<ArrayList<DealModel>>> {
	
	@Override
	protected AsyncTaskResult<ArrayList<DealModel>> doInBackground(
			Void... params) {
		try {
			IntegrationService service = new IntegrationService(DealActivity.this);
			ArrayList<DealModel> deals = service.loadDeals();				
			return new AsyncTaskResult<ArrayList<DealModel>>(deals);
		} catch (Exception e) {
			return new AsyncTaskResult<ArrayList<DealModel>>(e);
		}
	}
	protected void onPostExecute(AsyncTaskResult<ArrayList<DealModel>> result) {
			pd.dismiss();
			if (result.getError() == null) {
				// Replaces the adapter's deals with the loaded list. A successful load with zero
				// deals leaves currentPage at -1.
				mAdapter.setContent(result.getResult());
				if (mAdapter.getCount() > 0) {
					mIndicator.setCurrentItem(0);
					// Set directly as well as through the indicator, so the buttons work without
					// waiting for a page-change callback for page 0.
					currentPage = 0;
				}
			} else {
				createErrorDialog(result.getError().getMessage()).show();
			}		
		}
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
	
	/**
	 * Both branches finish the activity, so the up button and any other menu item close this
	 * screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			finish();
		}
		return true;
	}
}
