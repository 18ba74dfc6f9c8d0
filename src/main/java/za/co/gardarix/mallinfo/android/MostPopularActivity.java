/*
 * Screen of three image tiles that open ranking lists. The top-voted tile opens TopVotedActivity,
 * and the restaurants and stores tiles both open TopVotedStoresActivity with a different "type"
 * and "title" extra. Any action bar item closes the screen.
 */
package za.co.gardarix.mallinfo.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class MostPopularActivity extends SherlockActivity {

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mostpopular);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		ImageView topVoted = (ImageView) findViewById(R.id.imageTopVoted);
		topVoted.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MostPopularActivity.this, TopVotedActivity.class);
				startActivity(intent);
				
			}
			
		});
		
		ImageView topRes = (ImageView) findViewById(R.id.imageTopRestaurants);
		topRes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MostPopularActivity.this, TopVotedStoresActivity.class);
				// The same activity shows restaurants or stores depending on this "type" extra
				// ("dining" here, "store" for the next tile), with a matching "title".
				intent.putExtra("type", "dining");
				intent.putExtra("title", "Top Restaurants");
				startActivity(intent);
				
			}
			
		});
		
		ImageView topStores = (ImageView) findViewById(R.id.imageTopStores);
		topStores.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MostPopularActivity.this, TopVotedStoresActivity.class);
				intent.putExtra("type", "store");
				intent.putExtra("title", "Top Stores");
				startActivity(intent);
				
			}
			
		});
		
       
    }

    //handles the action bar item click
 	@Override
 	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
 		// Both branches finish, so the Up button and any other item simply close this screen.
 		if (item.getItemId() == android.R.id.home) {
 			finish();
 		} else {
 			finish();
 		}
 		return true;
 	}
    
}
